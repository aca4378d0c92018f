/*
 * Drives a bracelet sync from start to end under Robolectric. Each test registers and profiles a
 * fresh user, opens the home screen, plugs a BraceletStandIn into BraceletJack and sends a plug
 * broadcast, so the app's receiver starts recording and opens the sync dialog. The dialog's
 * buttons, or a proxy listener, then drive SyncMediator's sync thread. Its outcome is checked on
 * the band (profile, level, record count, clock), in MCSharePreference, in the daily data and on
 * the home, list and graph screens. The tear-down order matters: it stops recording, waits out the
 * sync thread, and only then unplugs.
 */
package com.belrevex.magic.bracelet;

import static com.belrevex.magic.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.lepao.community.LepaoProtocol;
import com.belrevex.magic.dao.SportRepository;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.entity.braceletdata.BRDailyData;
import com.belrevex.magic.model.sports.DailyMovement;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.util.TimeUtil;
import com.belrevex.magic.view.guide.BraceletDebugHelpActivity;
import com.belrevex.magic.view.home.HomepageActivity;
import com.belrevex.magic.view.home.SportGraphActivityV2;
import com.belrevex.magic.view.sleep.BraceletDataListActivity;
import com.belrevex.magic.view.sleep.SleepGraphActivity;
import com.belrevex.magic.view.sync.BraceletRecognizeFailedDialogActivity;
import com.belrevex.magic.view.sync.SyncDialogActivityV2;
import com.belrevex.magic.view.welcome.WelcomeActivityV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.Date;

import bracelet.BraceletStandIn;

/** The bracelet on the audio jack, from the plug broadcast on the home screen through the sync dialog. */
@RunWith(RobolectricTestRunner.class)
public class BraceletSyncTest {

    /**
     * Kept for the last test, which logs in again with the same address.
     */
    private String email;
    /**
     * Its id is what a band must carry to be taken as this user's, and it keys every data lookup.
     */
    private User user;
    /**
     * The screen that receives every plug broadcast; the last test replaces it with a fresh home.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        // The DAOs are reset before registering, so the new user and its rows land in this test's
        // database.
        device();
        freshDaos(); // the DAOs start afresh on this test's database, as in a new process
        // A registered user with a profile, logged in on this phone (AccountJobsTest covers the account jobs).
        email = freshEmail();
        registered(email, open(WelcomeActivityV2.class));
        // The weight of 70 differs from the 68 that bandWithANight reports, so a sync has to push
        // the profile to the band. The first test checks this as getProfile()[3] == 70.
        user = profiled(born(30), 70);
        MCSharePreference.put("isNew", false);
        home = open(HomepageActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        // Off the jack first, so a running sync fails at once and can be cancelled where it waits.
        LepaoProtocol.getInstance().stopRecording();
        // cancelSync is called again on every poll, because a sync may start or reach its wait
        // after an earlier call. The loop ends only when no sync is running.
        idleUntil(() -> {
            SyncMediator.cancelSync();
            return !SyncMediator.isSyncing();
        }, 30);
        assertFalse("the sync thread ended", SyncMediator.isSyncing());
        // Releases the protocol and clears the shadow recorder source, so the next test's plugIn
        // starts with an empty jack.
        BraceletJack.unplug();
    }

    // ---- the host's part: the jack and the screen's frames ----

    /** Plugs the band in and opens the sync dialog that the receiver starts. */
    private Activity plugInBand(BraceletStandIn band) {
        // The band goes on the jack before the broadcast, so the recorder reads from it as soon as
        // the receiver starts recording.
        BraceletJack.plugIn(band);
        plug(home, home, 1, 1);
        // The broadcast alone must start recording; no button has been pressed yet.
        assertTrue(LepaoProtocol.getInstance().isRecording());
        // Fails unless the receiver started the sync dialog from the home screen.
        return opened(home, SyncDialogActivityV2.class);
    }

    /**
     * Robolectric draws no frames, so this plays one by hand. getTransformation at the current
     * animation time starts any pending animation, which fires its start callback. Children are
     * visited recursively, so an animation on a nested view gets its frame too.
     */
    private static void playAnimationFrame(android.view.View view) {
        if (view.getAnimation() != null) {
            view.getAnimation().getTransformation(android.view.animation.AnimationUtils.currentAnimationTimeMillis(),
                    new android.view.animation.Transformation());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                playAnimationFrame(group.getChildAt(i));
            }
        }
    }

    /**
     * Only the hour and minute are set, so seconds and milliseconds keep the current values. For
     * example, daysAgo(2, 7) is 07:00 two calendar days back, plus the current seconds.
     */
    private static long daysAgo(int days, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTimeInMillis();
    }

    /** A band reset two days ago, holding a walk that day, a night into yesterday and a walk yesterday morning (19 records). */
    private BraceletStandIn bandWithANight() {
        // The band carries this user's id, so it syncs without a question. It is based at 07:00
        // two days ago, which makes its day 0 the day before yesterday.
        BraceletStandIn band = new BraceletStandIn().setUser(user.getId(), 1, 30, 175, 68).setBaseDate(daysAgo(2, 7));
        // Ten walks of 300 steps each, at minutes 1080, 1086 … 1134 of day 0, give the 3000 steps
        // asserted for the day before yesterday.
        for (int i = 0; i < 10; i++) {
            band.addSport(0, 1080 + 6 * i, 6, 300, 210);
        }
        band.addSleep(0, 2760, 0, 0, 20, 20, 0, 0, 0, 80);
        // The 4000 steps and 2800 of yesterday morning; the mileage test adds 700 to this same
        // hour.
        band.addSport(1, 960, 60, 4000, 2800);
        return band;
    }

    /**
     * The right button starts the sync. The dialog finishes itself when the sync ends, so its
     * finishing is the signal to wait for.
     */
    private Activity syncedDialog(BraceletStandIn band) throws InterruptedException {
        final Activity dialog = plugInBand(band);
        dialog.findViewById(R.id.right_btn).performClick();
        idleUntil(dialog::isFinishing, 30);
        assertTrue("the sync ends", dialog.isFinishing());
        return dialog;
    }

    /** Syncs the plugged band without the dialog; a question is answered at once, before the sync thread waits. */
    private static void syncAnsweringAtOnce() throws InterruptedException {
        // A dynamic proxy answers only onWaiting, and every other callback returns null. That
        // holds only while no listener method returns a primitive, since a null for a primitive
        // return would make the proxy throw.
        SyncMediator.startSync((SyncMediator.SyncListener) Proxy.newProxyInstance(SyncMediator.class.getClassLoader(),
                new Class<?>[] { SyncMediator.SyncListener.class }, (proxy, method, args) -> {
                    if (method.getName().equals("onWaiting")) {
                        // The answer is given inside the callback, so it can reach the mediator
                        // before the sync thread starts waiting for it.
                        SyncMediator.goOnSync();
                    }
                    return null;
                }));
        // Blocks until the sync thread ends, because the callers check the band right after.
        idleUntil(() -> !SyncMediator.isSyncing(), 30);
    }

    // ---- the jobs ----

    @Test
    public void pluggingTheBandInSyncsItsRecordsAndTheHomeShowsThem() throws Exception {
        MCSharePreference.put("appTarget", 380);
        BraceletStandIn band = bandWithANight();
        Activity dialog = syncedDialog(band);

        assertEquals("手环电量68%，还剩5天电量", text(dialog, R.id.battery_text));
        assertEquals("100%", text(dialog, R.id.progress_text));
        // A successful sync ends with RESULT_OK and starts a next screen, which the data-list test
        // opens as BraceletDataListActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertNotNull(shadowOf(dialog).getNextStartedActivity());
        // The band: profile pushed (weight differed), target set, records read and cleared, clock reset today.
        assertEquals(70, band.getProfile()[3]);
        assertEquals(10000, band.getLevel());
        assertEquals(0, band.getRecordCount());
        // Only the day of the year is compared, so the hour at which the band's clock was reset
        // does not matter.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), band.getBaseDate().get(Calendar.DAY_OF_YEAR));
        assertTrue(MCSharePreference.getBoolean("hasSyncData", false));
        // The device report (addDeviceInfo) told the server this phone model talks to the band.
        SettingMediator.checkConfirmedDevice();
        assertTrue(MCSharePreference.getBoolean("isCheckedWhiteList", false));

        // Day numbers count days since 1970, so yesterday - 1 is the band's day 0 with its 3000
        // steps.
        int yesterday = TimeUtil.getDayCountFrom1970(System.currentTimeMillis()) - 1;
        assertEquals(3000, SyncMediator.getDailyData(yesterday - 1).stepCount);
        BRDailyData daily = SyncMediator.getDailyData(yesterday);
        assertEquals("the moving half hour of the night counts too", 4080, daily.stepCount);
        assertEquals(60, daily.getLightSleepTime());
        assertEquals(150, daily.getDeepSleepTime());

        // Steps the home back one day, to yesterday, which holds the synced 4080 steps.
        home.findViewById(R.id.left_button).performClick(); // the day before
        assertEquals("4080", text(home, R.id.tab1_textView));
        Thread.sleep(850); // the home ignores a second tap within 800 ms
        home.findViewById(R.id.sleep_btn).performClick();
        // The switch happens when the fade starts, on a frame: the host's screen plays that frame.
        playAnimationFrame(home.getWindow().getDecorView());
        assertEquals("1小时", text(home, R.id.tab1_textView));
        assertEquals("2小时", text(home, R.id.tab2_textView));
    }

    @Test
    public void theDataListShowsTheSyncedDaysAndARowOpensItsGraphs() throws Exception {
        Activity dialog = syncedDialog(bandWithANight());
        Activity list = opened(dialog, BraceletDataListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.data_list);
        // Lays out the adapter's rows, so getChildAt returns real row views with the header at
        // index 0.
        shadowOf(rows).populateItems();
        assertEquals(1, rows.getHeaderViewsCount());
        android.view.View head = rows.getChildAt(0);
        assertTrue(text(head, R.id.sync_time).startsWith("上次同步手环时间："));
        assertEquals("the head gives its caption once", head.findViewById(R.id.sync_time),
                find(head, v -> v instanceof TextView && ((TextView) v).length() > 0));
        // The two synced days, yesterday and the day before; the header row is left out of the
        // count.
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount());
        // The first row after the header is yesterday, so the newest day comes first.
        android.view.View yesterdayRow = rows.getChildAt(rows.getHeaderViewsCount());
        assertEquals("4080", ((TextView) yesterdayRow.findViewById(R.id.sport_data)).getText().toString());
        // 3 h 30 min is 210 minutes, which is the 60 minutes of light sleep plus the 150 of deep
        // sleep from the first test.
        assertEquals("3", ((TextView) yesterdayRow.findViewById(R.id.sleep_data_hour)).getText().toString());
        assertEquals("30", ((TextView) yesterdayRow.findViewById(R.id.sleep_data_minute)).getText().toString());

        // Tapping a row's sport half opens the sport graph, and its sleep half opens the sleep
        // graph.
        yesterdayRow.findViewById(R.id.sport_layout).performClick();
        opened(list, SportGraphActivityV2.class);
        Thread.sleep(850); // the rows ignore a second tap within 800 ms
        yesterdayRow.findViewById(R.id.sleep_layout).performClick();
        opened(list, SleepGraphActivity.class);
    }

    @Test
    public void aBandOfAnotherUserIsWipedAndBoundWhenTheUserConfirms() throws Exception {
        // Re-registering the band to user id + 1 makes it belong to another user, while its 19
        // records stay on it.
        BraceletStandIn band = bandWithANight().setUser(user.getId() + 1, 0, 25, 160, 50);
        Activity dialog = plugInBand(band);
        dialog.findViewById(R.id.right_btn).performClick();
        // The sync stops to ask a question, and the dialog relabels its buttons; that new label is
        // what the loop waits for.
        idleUntil(() -> text(dialog, R.id.right_btn).equals("更换账号"), 15);
        assertEquals("重新绑定", text(dialog, R.id.left_btn));

        // Choosing to bind anew turns the right button into a confirm button, whose click binds
        // the band and wipes its records.
        dialog.findViewById(R.id.left_btn).performClick();
        assertEquals("绑定", text(dialog, R.id.right_btn));
        dialog.findViewById(R.id.right_btn).performClick();
        idleUntil(dialog::isFinishing, 20);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(user.getId(), band.getUserId());
        assertEquals(0, band.getRecordCount());
        // The records came from the other user, so the wipe must not store any of them as this
        // user's days.
        assertTrue("the other user's records are not taken", SyncMediator.getSyncedDays().isEmpty());
    }

    @Test
    public void aBandOfAnotherUserConfirmedAtOnceIsStillBound() throws Exception {
        // The same foreign band, but its question is answered from inside the callback. The
        // binding must still happen.
        BraceletStandIn band = bandWithANight().setUser(user.getId() + 1, 0, 25, 160, 50);
        plugInBand(band);
        syncAnsweringAtOnce();
        assertFalse("the sync ends", SyncMediator.isSyncing());
        assertEquals(user.getId(), band.getUserId());
    }

    @Test
    public void aSecondSyncOfAnHourStoresTheHoursTotalMileage() throws Exception {
        // The first sync stores 4000 steps and 2800 for yesterday's 08:00-hour slot, and opening
        // the list takes that dialog's next screen.
        opened(syncedDialog(bandWithANight()), BraceletDataListActivity.class);
        // The second band has the profile's weight of 70 and reports the same hour again with 1000
        // steps and 700.
        syncedDialog(new BraceletStandIn().setUser(user.getId(), 1, 30, 175, 70).setBaseDate(daysAgo(2, 7))
                .addSport(1, 960, 60, 1000, 700));
        int mileage = -1;
        // daysAgo(1, 8) is a moment of yesterday. The hour whose steps reach 5000 (4000 + 1000) is
        // the merged one; if none does, mileage stays -1 and the assertion fails.
        for (DailyMovement hour : SportRepository.getInstance().getMovementsOfDay(new Date(daysAgo(1, 8)), user.getId())) {
            if (hour.getSport().getSteps() == 5000) {
                mileage = (int) hour.getSport().getMileage();
            }
        }
        assertEquals("2800 m and then 700 m more in that hour", 3500, mileage);
    }

    @Test
    public void aSilentBandFailsTheSyncAndUnpluggingFailsTheRetryUpToTheHelpScreen() throws Exception {
        // Three earlier failures are preset, so this failure is the fourth and the retry below is
        // the fifth.
        MCSharePreference.put("syncFailedCount", 3);
        Activity dialog = plugInBand(new BraceletStandIn().setSilent(true));
        dialog.findViewById(R.id.right_btn).performClick();
        idleUntil(() -> text(dialog, R.id.right_btn).equals("重试"), 20);
        assertEquals("同步失败", text(dialog, R.id.tip_line1));
        assertEquals(4, MCSharePreference.getInt("syncFailedCount", 0));

        // An unplug broadcast stops the recorder, so pressing retry fails again without hearing
        // the band.
        plug(home, home, 0, 0);
        assertFalse(LepaoProtocol.getInstance().isRecording());
        dialog.findViewById(R.id.right_btn).performClick();
        // The fifth failure closes the dialog, opens the help screen and resets the failure count
        // to 0.
        idleUntil(dialog::isFinishing, 10);
        opened(dialog, BraceletDebugHelpActivity.class);
        assertEquals(0, MCSharePreference.getInt("syncFailedCount", 0));
        idleUntil(() -> !SyncMediator.isSyncing(), 5);
        assertFalse("the fifth failure cancels the sync", SyncMediator.isSyncing());
    }

    @Test
    public void unpluggingInTheMiddleKeepsTheRecordsReadSoFar() throws Exception {
        final BraceletStandIn band = bandWithANight();
        Activity dialog = plugInBand(band);
        dialog.findViewById(R.id.right_btn).performClick();
        // Waits until the last frame the band heard has 2 in its first byte and 32 in its fourth.
        // That same 32 is asserted below as last_sync_index. After that, 400 ms more pass before
        // the unplug.
        idleUntil(() -> band.getHeard().size() > 0 && (band.getHeard().get(band.getHeard().size() - 1)[0] == 2
                && band.getHeard().get(band.getHeard().size() - 1)[3] == 32), 15);
        Thread.sleep(400);
        plug(home, home, 0, 0);
        idleUntil(() -> text(dialog, R.id.right_btn).equals("重试"), 10);
        assertEquals(32, MCSharePreference.getInt("last_sync_index", 0));
        // The band still holds all 19 records, because the sync broke off before it could clear
        // them.
        assertEquals(19, band.getRecordCount());
        int today = TimeUtil.getDayCountFrom1970(System.currentTimeMillis());
        // Day 0's walks were read before the unplug, so they are stored even though the sync
        // failed.
        assertEquals(3000, SyncMediator.getDailyData(today - 2).stepCount);

        // In the failed state the left button closes the dialog and lets the sync thread end.
        dialog.findViewById(R.id.left_btn).performClick();
        assertTrue(dialog.isFinishing());
        idleUntil(() -> !SyncMediator.isSyncing(), 5);
        assertFalse(SyncMediator.isSyncing());
    }

    @Test
    public void aPlugWithoutMicrophoneIsNotABandAndUnpluggingStopsRecording() throws Exception {
        // A plug broadcast whose last argument is 0 is not taken as a band. The app shows the
        // recognize-failed dialog and does not start recording.
        plug(home, home, 1, 0);
        Activity failed = opened(home, BraceletRecognizeFailedDialogActivity.class);
        assertFalse(LepaoProtocol.getInstance().isRecording());
        failed.findViewById(R.id.confirm_btn).performClick();
        assertTrue(failed.isFinishing());

        // The same broadcast with a last argument of 1 and a band on the jack starts recording and
        // opens the sync dialog. The unplug broadcast then stops recording again.
        BraceletJack.plugIn(new BraceletStandIn());
        plug(home, home, 1, 1);
        assertTrue(LepaoProtocol.getInstance().isRecording());
        expect(SyncDialogActivityV2.class, shadowOf(home).getNextStartedActivity());
        plug(home, home, 0, 0);
        assertFalse(LepaoProtocol.getInstance().isRecording());
    }

    @Test
    public void firstLoginOnANewPhoneDownloadsTheUploadedDataAndShowsIt() throws Exception {
        // The sync also uploads the data, which is what the fresh login is expected to download
        // again.
        syncedDialog(bandWithANight());
        // A new phone: none of the user's sport, band and sleep rows are held here.
        android.database.sqlite.SQLiteDatabase db = com.belrevex.magic.dao.SportDatabaseHelper.getInstance().getWritableDatabase();
        String[] id = { String.valueOf(user.getId()) };
        db.delete("daily_movement", "user_id = ?", id);
        db.delete("t_bracelet_sport_data", "userId = ?", id);
        db.delete("t_bracelet_sleep_data", "userId = ?", id);
        int yesterday = TimeUtil.getDayCountFrom1970(System.currentTimeMillis()) - 1;
        assertEquals(0, SyncMediator.getDailyData(yesterday).stepCount);

        for (int login = 0; login < 2; login++) {
            // The second time stands for a first-login download repeated on a phone that holds the data.
            MCSharePreference.put(user.getId(), "isFirstLogin", true);
            Activity welcome = loginOnWelcome(email, PASSWORD);
            idleUntil(welcome::isFinishing, 15);
            opened(welcome, HomepageActivity.class);
            assertFalse(MCSharePreference.getBoolean(user.getId(), "isFirstLogin", true));

            BRDailyData daily = SyncMediator.getDailyData(yesterday);
            // The same totals in both rounds show that a second download does not add the days on
            // top of the rows already held.
            assertEquals(4080, daily.stepCount);
            assertEquals(3000, SyncMediator.getDailyData(yesterday - 1).stepCount);
            assertEquals(60, daily.getLightSleepTime());
            assertEquals(150, daily.getDeepSleepTime());
        }
        // A fresh home screen reads the downloaded rows; stepping back one day shows yesterday's
        // steps.
        home = open(HomepageActivity.class);
        home.findViewById(R.id.left_button).performClick();
        assertEquals("4080", text(home, R.id.tab1_textView));
    }
}
