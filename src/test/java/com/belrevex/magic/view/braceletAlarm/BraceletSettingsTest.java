package com.belrevex.magic.view.braceletAlarm;

import static com.belrevex.magic.Host.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrevex.happyrun.R;
import com.belrevex.lepao.community.LepaoProtocol;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.bracelet.BraceletJack;
import com.belrevex.magic.bracelet.CommunitySyncMediator;
import com.belrevex.magic.bracelet.SportUploader;
import com.belrevex.magic.bracelet.TargetSyncMediator;
import com.belrevex.magic.dao.BraceletAlarmDao;
import com.belrevex.magic.entity.braceletAlarm.BraceletAlarm;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.util.TimeUtil;
import com.belrevex.magic.view.braceletRemind.BraceletRemindActivity;
import com.belrevex.magic.view.home.HomepageActivity;
import com.belrevex.magic.view.settings.SettingsActivityV2;
import com.belrevex.magic.view.settings.SettingsUserInfoActivityV2;
import com.belrevex.magic.view.sync.BraceletAlarmSyncDialogActivityV2;
import com.belrevex.magic.view.sync.SensitivityNotSyncedDialogActivity;
import com.belrevex.magic.view.sync.SensitivitySyncDialogActivityV2;
import com.belrevex.magic.view.sync.TargetNotSyncedDialogActivity;
import com.belrevex.magic.view.sync.TargetSyncDialogActivityV2;
import com.belrevex.magic.view.welcome.WelcomeActivityV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import bracelet.BraceletStandIn;
import kankan.wheel.widget.WheelView;

/** The bracelet's settings (daily target, sensitivity, alarms) and the reminder screen. */
@RunWith(RobolectricTestRunner.class)
public class BraceletSettingsTest {

    /**
     * Application context, used to build intents for screens opened directly.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test method, so this captures the default zone before
     * that test's body runs, and tearDown puts it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Set in setUp; the menu and alarm list open from it, and plug() is always given it as the
     * first argument.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        device();
        // A registered 30-year-old user with a profile, logged in on this phone.
        registered(freshEmail(), open(WelcomeActivityV2.class));
        profiled(born(30), 70);
        MCSharePreference.put("isNew", false);
        home = open(HomepageActivity.class);
        drain(home);
    }

    @After
    public void tearDown() {
        // These are static or singleton calls, so a recording, mediator, uploader or plugged band
        // left running would carry over into the next test.
        LepaoProtocol.getInstance().stopRecording();
        TargetSyncMediator.stop();
        CommunitySyncMediator.stop();
        SportUploader.pause();
        BraceletJack.unplug();
        TimeZone.setDefault(zone);
    }

    // ------------------------------------------------------------------ the host's part

    /** The band plugged in while a settings screen is on top: the data sync dialog stays away. */
    private BraceletStandIn plugIn(Activity top) {
        BraceletStandIn band = BraceletJack.plugIn(new BraceletStandIn()
                .setUser(ApplicationData.getInstance().getUser().getId(), 1, 30, 175, 70));
        plug(home, top, 1, 1);
        assertTrue(LepaoProtocol.getInstance().isRecording());
        // Nothing started from home confirms that the data sync dialog did not open while a
        // settings screen was on top.
        assertNull(shadowOf(home).getNextStartedActivity());
        return band;
    }

    /** The screen that from started for a result; its result goes back to from by deliver(). */
    private static ShadowActivity.IntentForResult forResult(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("a screen opens for a result", started);
        return started;
    }

    private static void deliver(Activity to, ShadowActivity.IntentForResult started, Activity child) {
        // Idles first so the child's setResult and finish have run before it is checked for
        // finishing.
        idle();
        assertTrue(child.isFinishing());
        // Feeds the child's result code and intent to the parent as its activity result; the
        // second idle lets whatever that posts run.
        shadowOf(to).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private Activity settings() {
        click(home, R.id.sliding_settings_button);
        return opened(home, SettingsActivityV2.class);
    }

    private Activity alarmList() {
        ListView menu = (ListView) home.getWindow().getDecorView().findViewById(R.id.menuList);
        // getView(2, null, menu) inflates a fresh third row, and clicking its layout fires
        // whatever listener the adapter attached, so this relies on the alarm entry sitting at
        // position 2.
        menu.getAdapter().getView(2, null, menu).findViewById(R.id.sliding_menu_item_layout).performClick();
        return opened(home, BraceletAlarmListActivityV2.class);
    }

    private static void touchScale(Activity info, float yInRectParent) {
        int[] at = new int[2];
        ((View) info.findViewById(R.id.calorie_rect).getParent()).getLocationOnScreen(at);
        // The touch y is absolute: the rect parent's screen top plus an offset inside that parent,
        // so passing the rect's topMargin lands on the top of the bar.
        touch(info.findViewById(R.id.calorie_scale_container), MotionEvent.ACTION_DOWN, at[1] + yInRectParent);
    }

    private static int levelOf(int calories) {
        // The float is promoted to double for the division, then truncated: 550 gives 14473.68… →
        // 14473, and 400 gives 10526.
        return (int) ((float) calories / 0.038);
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void aNewDailyTargetReachesTheBandAndIsMarkedSynced() throws Exception {
        // An earlier sync left 400 kcal on both sides.
        MCSharePreference.put("appTarget", 400);
        MCSharePreference.put("braceletTarget", 400);
        MCSharePreference.put("isTargetSynced", true);
        Activity settings = settings();
        click(settings, R.id.settings_item_target);
        Activity target = opened(settings, SettingsUserInfoActivityV2.class);
        // Before any touch, the bubble shows the stored 400.
        assertEquals("400", text(target, R.id.calorie_bubble_value));
        BraceletStandIn band = plugIn(target);

        // The top of the bar is the row's highest target (a 30-year-old: 250..550).
        RelativeLayout.LayoutParams rect = (RelativeLayout.LayoutParams) target.findViewById(R.id.calorie_rect).getLayoutParams();
        // Touching the bar's top picks the row's highest value, 550.
        touchScale(target, rect.topMargin);
        assertEquals("550", text(target, R.id.calorie_bubble_value));
        click(target, R.id.sync);
        ShadowActivity.IntentForResult started = forResult(target);
        Activity dialog = opened(started.intent, TargetSyncDialogActivityV2.class);
        // Polls until the dialog finishes, bounded by 20.
        idleUntil(dialog::isFinishing, 20);

        assertEquals(SettingsUserInfoActivityV2.RESULT_CODE_SYNC_SUCCESS, shadowOf(dialog).getResultCode());
        assertEquals("the battery and progress callbacks reach the dialog", "手环电量68%，还剩5天电量", text(dialog, R.id.battery_text));
        assertEquals("100%", text(dialog, R.id.progress_text));
        // 550 kcal becomes level 14473 on the band.
        assertEquals("the band holds the new target", levelOf(550), band.getLevel());
        assertEquals(550, MCSharePreference.getInt("braceletTarget", 0));
        assertTrue(MCSharePreference.getBoolean("isTargetSynced", false));
        // Hands the success result back so the target screen can react before the unplugged part.
        deliver(target, started, dialog);

        // Unplugged, a changed target (推荐: the row's middle) can't be synced: leaving asks, and
        // "退出" keeps it unsynced.
        plug(home, target, 0, 0);
        click(target, R.id.calorie_recommend);
        assertEquals("400", text(target, R.id.calorie_bubble_value));
        // Back with an unsynced change opens the not-synced dialog for a result rather than
        // closing.
        click(target, R.id.back);
        started = forResult(target);
        Activity notSynced = opened(started.intent, TargetNotSyncedDialogActivity.class);
        click(notSynced, R.id.negative_btn);
        deliver(target, started, notSynced);
        assertTrue(target.isFinishing());
        assertEquals(400, MCSharePreference.getInt("appTarget", 0));
        assertFalse(MCSharePreference.getBoolean("isTargetSynced", true));
        // The band still holds the level from the earlier sync, 550, while the app keeps 400 and
        // the flag stays false.
        assertEquals(levelOf(550), band.getLevel());
    }

    @Test
    public void aHighSensitivityReachesTheBand() throws Exception {
        Activity settings = settings();
        BraceletStandIn band = plugIn(settings);
        // One click turns the switch to high.
        settings.findViewById(R.id.switch_sensitivity).performClick();
        assertEquals("（高）", text(settings, R.id.sensitivity_status));
        click(settings, R.id.sync);
        Activity dialog = opened(settings, SensitivitySyncDialogActivityV2.class);
        idleUntil(dialog::isFinishing, 20);

        // The result code is compared as the literal the dialog returns.
        assertEquals(31, shadowOf(dialog).getResultCode());
        assertEquals("100%", text(dialog, R.id.progress_text));
        // The band's params are compared as a whole against the expected bytes.
        assertArrayEquals(new byte[] { (byte) 0xa0, 0x08, 0x50, (byte) 0xff }, band.getParams());
        assertEquals(2, MCSharePreference.getInt("braceletSensitivity", 0));

        // Unplugged, switching it back can't be synced: leaving asks, and "退出" closes the page.
        plug(home, settings, 0, 0);
        // This click switches back to low, a change that is never synced.
        settings.findViewById(R.id.switch_sensitivity).performClick();
        click(settings, R.id.back);
        ShadowActivity.IntentForResult started = forResult(settings);
        Activity notSynced = opened(started.intent, SensitivityNotSyncedDialogActivity.class);
        click(notSynced, R.id.negative_btn);
        deliver(settings, started, notSynced);
        assertTrue(settings.isFinishing());
        // The stored level remains the synced 2, even though the switch was changed.
        assertEquals(2, MCSharePreference.getInt("braceletSensitivity", 0));
        assertFalse(MCSharePreference.getBoolean("isSensitivitySynced", true));

        // Reopened: the switch shows the high sensitivity and the label does not contradict it.
        settings = settings();
        // On reopen, the switch is driven by the stored high level, not by the unsynced click.
        assertTrue(((ToggleButton) settings.findViewById(R.id.switch_sensitivity)).isChecked());
        assertEquals("", text(settings, R.id.sensitivity_status));
    }

    /** Adds an alarm through the edit screen: time on the wheels, then the checked days. */
    private static BraceletAlarm addAlarm(Activity list, int hour, int minute, int... days) {
        click(list, R.id.add_alarm);
        ShadowActivity.IntentForResult started = forResult(list);
        Activity edit = opened(started.intent, BraceletAlarmEditActivityV2.class);
        ((WheelView) edit.findViewById(R.id.hour)).setCurrentItem(hour);
        ((WheelView) edit.findViewById(R.id.mins)).setCurrentItem(minute);
        // A day index picks from this array: 0 is Sunday and 6 is Saturday. In the alarm cycle,
        // day n is bit 1 << n, so Monday (1) and Friday (5) give 2 + 32 = 0x22.
        int[] ids = { R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday };
        for (int day : days) {
            // Each click toggles the day, so listing the same index twice would leave it
            // unchecked.
            edit.findViewById(ids[day]).performClick();
        }
        click(edit, R.id.save);
        deliver(list, started, edit);
        // The saved alarm travels back in the edit screen's result under "braceletAlarm".
        return (BraceletAlarm) shadowOf(edit).getResultIntent().getSerializableExtra("braceletAlarm");
    }

    private static View row(Activity list, int position) {
        ListView rows = (ListView) list.findViewById(R.id.alarm_list);
        // populateItems lays out the rows so that getChildAt returns a view; the position is a
        // child index, which matches the item position only while every row fits on screen.
        shadowOf(rows).populateItems();
        return rows.getChildAt(position);
    }

    private static String rowText(Activity list, int position) {
        View row = row(list, position);
        return ((TextView) row.findViewById(R.id.alarm_time)).getText() + " "
                + ((TextView) row.findViewById(R.id.alarm_cycle)).getText();
    }

    @Test
    public void alarmsAreEditedInTheListAndWrittenToTheBandsSlots() throws Exception {
        Activity list = alarmList();
        BraceletStandIn band = plugIn(list);
        // Days 1 and 5 give Monday and Friday, 0 to 6 give every day, and 0 and 6 give the
        // weekend, each with its own label in the row.
        addAlarm(list, 7, 30, 1, 5);
        addAlarm(list, 6, 0, 0, 1, 2, 3, 4, 5, 6);
        addAlarm(list, 22, 15, 0, 6);
        assertEquals("07:30 周一 周五", rowText(list, 0));
        assertEquals("06:00 每天", rowText(list, 1));
        assertEquals("22:15 周末", rowText(list, 2));

        // Edit the first: the wheels and days open as saved.
        ((ListView) list.findViewById(R.id.alarm_list)).performItemClick(row(list, 0), 0, 0);
        ShadowActivity.IntentForResult started = forResult(list);
        Activity edit = opened(started.intent, BraceletAlarmEditActivityV2.class);
        assertEquals(7, ((WheelView) edit.findViewById(R.id.hour)).getCurrentItem());
        assertTrue(((ToggleButton) edit.findViewById(R.id.friday)).isChecked());
        ((WheelView) edit.findViewById(R.id.mins)).setCurrentItem(45);
        click(edit, R.id.save);
        deliver(list, started, edit);
        assertEquals("07:45 周一 周五", rowText(list, 0));

        // Delete the second through its edit screen; switch the weekend one off.
        ((ListView) list.findViewById(R.id.alarm_list)).performItemClick(row(list, 1), 1, 1);
        started = forResult(list);
        edit = opened(started.intent, BraceletAlarmEditActivityV2.class);
        click(edit, R.id.delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        deliver(list, started, edit);
        // With the second alarm gone, the weekend alarm moves up to position 1.
        assertEquals("22:15 周末", rowText(list, 1));
        // Switches the weekend alarm off before syncing.
        row(list, 1).findViewById(R.id.alarm_status).performClick();

        click(list, R.id.sync);
        Activity dialog = opened(list, BraceletAlarmSyncDialogActivityV2.class);
        idleUntil(dialog::isFinishing, 30);
        // The result code is compared as the literal the dialog returns.
        assertEquals(24, shadowOf(dialog).getResultCode());
        assertEquals("100%", text(dialog, R.id.progress_text));
        // Slot 0 holds the edited Monday and Friday alarm, cycle 0x22; the switched-off weekend
        // alarm is not written, so slots 1 to 6 stay empty.
        assertArrayEquals(new int[] { 930, 0x22, 0 }, band.getAlarm(0));
        for (int slot = 1; slot < 7; slot++) {
            assertEquals("slot " + slot + " is empty", 0xFFFF, band.getAlarm(slot)[0]);
        }
        List<BraceletAlarm> saved = BraceletAlarmDao.getInstance().getAlarms(ApplicationData.getInstance().getUser().getId());
        assertEquals(2, saved.size());
        // The DAO keeps both alarms, and the second is stored with status 0 (off).
        assertEquals(0, saved.get(1).getStatus());
        // Everything synced: back closes the list at once.
        click(list, R.id.back);
        assertTrue(list.isFinishing());
    }

    @Test
    public void theReminderScreenOpensItsWheelPanelsOneAtATime() throws Exception {
        Intent intent = new Intent(app, BraceletRemindActivity.class);
        // A non-null resolve shows that the screen is declared in the manifest.
        assertNotNull("declared in the manifest", app.getPackageManager().resolveActivity(intent, 0));
        Activity remind = opened(intent, BraceletRemindActivity.class);
        click(remind, R.id.pick_duration);
        assertEquals(View.VISIBLE, remind.findViewById(R.id.duration).getVisibility());
        click(remind, R.id.pick_starttime);
        // Opening the start-time panel hides the duration panel, so only one wheel panel shows at
        // a time.
        assertEquals(View.GONE, remind.findViewById(R.id.duration).getVisibility());
        assertEquals(View.VISIBLE, remind.findViewById(R.id.start_time).getVisibility());
        click(remind, R.id.back);
        assertTrue(remind.isFinishing());
    }

    // ------------------------------------------------------------------ the rules

    @Test
    public void leavingTheTargetPageSyncsAChangedTargetAndClosesAtOnceWhenNothingChanged() throws Exception {
        MCSharePreference.put("appTarget", 400);
        MCSharePreference.put("braceletTarget", 400);
        // The flag says unsynced, but both stored targets are equal, which the next back click
        // treats as synced.
        MCSharePreference.put("isTargetSynced", false);
        Activity settings = settings();
        click(settings, R.id.settings_item_target);
        Activity target = opened(settings, SettingsUserInfoActivityV2.class);
        click(target, R.id.back);
        assertTrue("the same target on both sides counts as synced", target.isFinishing());
        assertTrue(MCSharePreference.getBoolean("isTargetSynced", false));

        click(settings, R.id.settings_item_target);
        target = opened(settings, SettingsUserInfoActivityV2.class);
        BraceletStandIn band = plugIn(target);
        RelativeLayout.LayoutParams rect = (RelativeLayout.LayoutParams) target.findViewById(R.id.calorie_rect).getLayoutParams();
        // Moves the shown target to 550 without syncing.
        touchScale(target, rect.topMargin);
        click(target, R.id.back);
        ShadowActivity.IntentForResult started = forResult(target);
        Activity dialog = opened(started.intent, TargetSyncDialogActivityV2.class);
        // Leaving with a change clears the flag as soon as the sync dialog opens.
        assertFalse(MCSharePreference.getBoolean("isTargetSynced", true));
        // The right button starts the sync from the dialog.
        click(dialog, R.id.right_btn);
        idleUntil(dialog::isFinishing, 20);
        assertEquals("the shown target, not the stored one", levelOf(550), band.getLevel());
        deliver(target, started, dialog);
        assertTrue(target.isFinishing());
        // After the sync, the app's stored target follows the shown 550.
        assertEquals(550, MCSharePreference.getInt("appTarget", 0));
    }

    @Test
    public void unsyncedAlarmsAskBeforeLeavingAndNeedABandToSync() throws Exception {
        Activity list = alarmList();
        // Days 1 to 5 give the weekday label 工作日.
        addAlarm(list, 8, 0, 1, 2, 3, 4, 5);
        assertEquals("08:00 工作日", rowText(list, 0));
        // No band is plugged in for this test, so sync opens the not-found dialog instead of a
        // sync dialog.
        click(list, R.id.sync);
        Activity notFound = opened(list, BraceletNotFoundDialogActivity.class);
        assertEquals("请插入手环", text(notFound, R.id.dialog_content));

        click(list, R.id.back);
        ShadowActivity.IntentForResult started = forResult(list);
        Activity exit = opened(started.intent, BraceletAlarmExitDialogActivity.class);
        // The positive button stays on the list; the negative button below leaves it.
        click(exit, R.id.positive_btn);
        deliver(list, started, exit);
        assertFalse("staying keeps the list open", list.isFinishing());
        click(list, R.id.back);
        started = forResult(list);
        exit = opened(started.intent, BraceletAlarmExitDialogActivity.class);
        click(exit, R.id.negative_btn);
        deliver(list, started, exit);
        assertTrue(list.isFinishing());
        // Leaving without syncing discards the alarms, so the DAO holds none for this user.
        assertTrue(BraceletAlarmDao.getInstance().getAlarms(ApplicationData.getInstance().getUser().getId()).isEmpty());
    }

    @Test
    public void switchingYesterdaysOneShotAlarmOnMovesItToTodayButTodaysStaysToday() throws Exception {
        int today = TimeUtil.getCurrentDayOfWeek();
        // Yesterday's one-shot alarm has expired (on a Sunday, Saturday's bit wraps to Sunday's).
        int expiredDay = (today + 6) % 7;
        BraceletAlarm expired = new BraceletAlarm();
        expired.setAlertTime(1200);
        // The test marks its one-shot alarms with bit 0x80 next to a single day bit.
        expired.setCycle(0x80 | 1 << expiredDay);
        BraceletAlarm todays = new BraceletAlarm();
        todays.setAlertTime(1300);
        todays.setCreateTime(1);
        todays.setCycle(0x80 | 1 << today);
        todays.setStatus(1);
        BraceletAlarmDao.getInstance().saveAlarms(Arrays.asList(expired, todays), ApplicationData.getInstance().getUser().getId());
        Activity list = alarmList();
        BraceletStandIn band = plugIn(list);
        row(list, 1).findViewById(R.id.alarm_status).performClick();
        // The second click on row 1 returns it to its saved state after it has passed through the
        // other state.
        row(list, 1).findViewById(R.id.alarm_status).performClick();
        row(list, 0).findViewById(R.id.alarm_status).performClick();
        click(list, R.id.sync);
        Activity dialog = opened(list, BraceletAlarmSyncDialogActivityV2.class);
        idleUntil(dialog::isFinishing, 30);
        // The expired alarm, switched on, now carries today's bit, and the alarm already set for
        // today keeps its own.
        assertArrayEquals(new int[] { 1200, 0x80 | 1 << today, 0 }, band.getAlarm(0));
        assertArrayEquals(new int[] { 1300, 0x80 | 1 << today, 0 }, band.getAlarm(1));
    }

    @Test
    public void sixAlarmsFillTheListAndTheBandsSeventhSlotStaysEmpty() throws Exception {
        Activity list = alarmList();
        BraceletStandIn band = plugIn(list);
        for (int i = 0; i < 6; i++) {
            // Hours run from 6 to 11 and days are 1 + i % 5, that is 1, 2, 3, 4, 5, 1: each alarm
            // is on one weekday.
            addAlarm(list, 6 + i, 0, 1 + i % 5);
        }
        // After six alarms, the add button is hidden.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.add_alarm).getVisibility());
        click(list, R.id.back);
        // With a band plugged in, back with unsynced alarms opens the sync dialog for a result,
        // rather than the exit dialog the unplugged test gets.
        Activity dialog = opened(forResult(list).intent, BraceletAlarmSyncDialogActivityV2.class);
        click(dialog, R.id.right_btn);
        idleUntil(dialog::isFinishing, 30);
        for (int i = 0; i < 6; i++) {
            // For example, i = 5 expects time 11 × 120 = 1320 and cycle 1 << 1 = 2; these
            // single-day alarms carry no 0x80 bit.
            assertArrayEquals(new int[] { (6 + i) * 120, 1 << (1 + i % 5), 0 }, band.getAlarm(i));
        }
        // The band has a seventh slot (index 6), and with only six alarms it stays empty.
        assertEquals(0xFFFF, band.getAlarm(6)[0]);
    }
}
