package com.belrevex.magic.bracelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.lepao.community.LepaoProtocol;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.MainApplication;
import com.belrevex.magic.component.sensor.StepService;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.entity.braceletdata.BRDailyData;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import appserver.AppServer;
import bracelet.BraceletStandIn;

/** Step 5: the bracelet on the audio jack, from the plug broadcast on the home screen through the sync dialog. */
@RunWith(RobolectricTestRunner.class)
public class BraceletSyncTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private static final String PASSWORD = "secret123";
    private String email;
    private User user;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppServer.ensureStarted();
        for (int i = 0; i < 200 && !MainApplication.initialized; i++) {
            Thread.sleep(20);
        }
        // A device's networks carry type names (TelePhoneInfoUtil reads them); Robolectric's have none.
        for (NetworkInfo n : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        // Robolectric creates no service for bindService: hand it the real StepService's binder.
        shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
                Robolectric.setupService(StepService.class).onBind(null));
        // A registered user with a profile, logged in on this phone (the account jobs are step 2's).
        email = "band" + System.nanoTime() % 1000000000L + "@example.com";
        assertTrue(UserMediator.register(email, PASSWORD, Robolectric.buildActivity(WelcomeActivityV2.class).setup().get()));
        UserMediator.updateNickname("band" + System.nanoTime() % 100000);
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        birthday.add(Calendar.DAY_OF_YEAR, -10);
        UserMediator.updateBodyProfile(1, birthday.getTimeInMillis(), 70, 175);
        user = ApplicationData.getInstance().getUser();
        MCSharePreference.put("isNew", false);
        home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Off the jack first, so a running sync fails at once and can be cancelled where it waits.
        LepaoProtocol.getInstance().stopRecording();
        idleUntil(() -> {
            SyncMediator.cancelSync();
            return !SyncMediator.isSyncing();
        }, 30);
        assertFalse("the sync thread ended", SyncMediator.isSyncing());
        BraceletJack.unplug();
    }

    // ---- the host's part: the jack, the running task, the looper ----

    private static void idleUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void plug(int state, int microphone) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = home.getComponentName();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(top));
        Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", microphone);
        // Android hands a receiver registered by an activity that activity as its context (Robolectric's
        // sendBroadcast would hand a ContextImpl), so the broadcast is delivered here as Android does.
        List<BroadcastReceiver> receivers = shadowOf((android.app.Application) app).getReceiversForIntent(intent);
        assertEquals("the home screen listens for the plug", 1, receivers.size());
        receivers.get(0).onReceive(home, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(home).getNextStartedActivity();
    }

    private static Activity open(Intent intent, Class<? extends Activity> expected) {
        assertNotNull("a screen was opened", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Plugs the band in and opens the sync dialog that the receiver starts. */
    private Activity plugInBand(BraceletStandIn band) {
        BraceletJack.plugIn(band);
        plug(1, 1);
        assertTrue(LepaoProtocol.getInstance().isRecording());
        return open(nextStarted(), SyncDialogActivityV2.class);
    }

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

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static long daysAgo(int days, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTimeInMillis();
    }

    /** A band reset two days ago, holding a walk that day, a night into yesterday and a walk yesterday morning (19 records). */
    private BraceletStandIn bandWithANight() {
        BraceletStandIn band = new BraceletStandIn().setUser(user.getId(), 1, 30, 175, 68).setBaseDate(daysAgo(2, 7));
        for (int i = 0; i < 10; i++) {
            band.addSport(0, 1080 + 6 * i, 6, 300, 210);
        }
        band.addSleep(0, 2760, 0, 0, 20, 20, 0, 0, 0, 80);
        band.addSport(1, 960, 60, 4000, 2800);
        return band;
    }

    private Activity syncedDialog(BraceletStandIn band) throws InterruptedException {
        final Activity dialog = plugInBand(band);
        dialog.findViewById(R.id.right_btn).performClick();
        idleUntil(dialog::isFinishing, 30);
        assertTrue("the sync ends", dialog.isFinishing());
        return dialog;
    }

    // ---- the jobs ----

    @Test
    public void pluggingTheBandInSyncsItsRecordsAndTheHomeShowsThem() throws Exception {
        MCSharePreference.put("appTarget", 380);
        BraceletStandIn band = bandWithANight();
        Activity dialog = syncedDialog(band);

        assertEquals("手环电量68%，还剩5天电量", text(dialog, R.id.battery_text));
        assertEquals("100%", text(dialog, R.id.progress_text));
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertNotNull(shadowOf(dialog).getNextStartedActivity());
        // The band: profile pushed (weight differed), target set, records read and cleared, clock reset today.
        assertEquals(70, band.getProfile()[3]);
        assertEquals(10000, band.getLevel());
        assertEquals(0, band.getRecordCount());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), band.getBaseDate().get(Calendar.DAY_OF_YEAR));
        assertTrue(MCSharePreference.getBoolean("hasSyncData", false));
        // The device report (addDeviceInfo) told the server this phone model talks to the band.
        SettingMediator.checkConfirmedDevice();
        assertTrue(MCSharePreference.getBoolean("isCheckedWhiteList", false));

        int yesterday = TimeUtil.getDayCountFrom1970(System.currentTimeMillis()) - 1;
        assertEquals(3000, SyncMediator.getDailyData(yesterday - 1).stepCount);
        BRDailyData daily = SyncMediator.getDailyData(yesterday);
        assertEquals("the moving half hour of the night counts too", 4080, daily.stepCount);
        assertEquals(60, daily.getLightSleepTime());
        assertEquals(150, daily.getDeepSleepTime());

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
        Activity list = open(shadowOf(dialog).getNextStartedActivity(), BraceletDataListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.data_list);
        shadowOf(rows).populateItems();
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount());
        android.view.View yesterdayRow = rows.getChildAt(rows.getHeaderViewsCount());
        assertEquals("4080", ((TextView) yesterdayRow.findViewById(R.id.sport_data)).getText().toString());
        assertEquals("3", ((TextView) yesterdayRow.findViewById(R.id.sleep_data_hour)).getText().toString());
        assertEquals("30", ((TextView) yesterdayRow.findViewById(R.id.sleep_data_minute)).getText().toString());

        yesterdayRow.findViewById(R.id.sport_layout).performClick();
        open(shadowOf(list).getNextStartedActivity(), SportGraphActivityV2.class);
        Thread.sleep(850); // the rows ignore a second tap within 800 ms
        yesterdayRow.findViewById(R.id.sleep_layout).performClick();
        open(shadowOf(list).getNextStartedActivity(), SleepGraphActivity.class);
    }

    @Test
    public void aBandOfAnotherUserIsWipedAndBoundWhenTheUserConfirms() throws Exception {
        BraceletStandIn band = bandWithANight().setUser(user.getId() + 1, 0, 25, 160, 50);
        Activity dialog = plugInBand(band);
        dialog.findViewById(R.id.right_btn).performClick();
        idleUntil(() -> text(dialog, R.id.right_btn).equals("更换账号"), 15);
        assertEquals("重新绑定", text(dialog, R.id.left_btn));

        dialog.findViewById(R.id.left_btn).performClick();
        assertEquals("绑定", text(dialog, R.id.right_btn));
        dialog.findViewById(R.id.right_btn).performClick();
        idleUntil(dialog::isFinishing, 20);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(user.getId(), band.getUserId());
        assertEquals(0, band.getRecordCount());
        assertTrue("the other user's records are not taken", SyncMediator.getSyncedDays().isEmpty());
    }

    @Test
    public void aSilentBandFailsTheSyncAndUnpluggingFailsTheRetryUpToTheHelpScreen() throws Exception {
        MCSharePreference.put("syncFailedCount", 3);
        Activity dialog = plugInBand(new BraceletStandIn().setSilent(true));
        dialog.findViewById(R.id.right_btn).performClick();
        idleUntil(() -> text(dialog, R.id.right_btn).equals("重试"), 20);
        assertEquals("同步失败", text(dialog, R.id.tip_line1));
        assertEquals(4, MCSharePreference.getInt("syncFailedCount", 0));

        plug(0, 0);
        assertFalse(LepaoProtocol.getInstance().isRecording());
        dialog.findViewById(R.id.right_btn).performClick();
        idleUntil(dialog::isFinishing, 10);
        open(shadowOf(dialog).getNextStartedActivity(), BraceletDebugHelpActivity.class);
        assertEquals(0, MCSharePreference.getInt("syncFailedCount", 0));
        idleUntil(() -> !SyncMediator.isSyncing(), 5);
        assertFalse("the fifth failure cancels the sync", SyncMediator.isSyncing());
    }

    @Test
    public void unpluggingInTheMiddleKeepsTheRecordsReadSoFar() throws Exception {
        final BraceletStandIn band = bandWithANight();
        Activity dialog = plugInBand(band);
        dialog.findViewById(R.id.right_btn).performClick();
        idleUntil(() -> band.getHeard().size() > 0 && (band.getHeard().get(band.getHeard().size() - 1)[0] == 2
                && band.getHeard().get(band.getHeard().size() - 1)[3] == 32), 15);
        Thread.sleep(400);
        plug(0, 0);
        idleUntil(() -> text(dialog, R.id.right_btn).equals("重试"), 10);
        assertEquals(32, MCSharePreference.getInt("last_sync_index", 0));
        assertEquals(19, band.getRecordCount());
        int today = TimeUtil.getDayCountFrom1970(System.currentTimeMillis());
        assertEquals(3000, SyncMediator.getDailyData(today - 2).stepCount);

        dialog.findViewById(R.id.left_btn).performClick();
        assertTrue(dialog.isFinishing());
        idleUntil(() -> !SyncMediator.isSyncing(), 5);
        assertFalse(SyncMediator.isSyncing());
    }

    @Test
    public void aPlugWithoutMicrophoneIsNotABandAndUnpluggingStopsRecording() throws Exception {
        plug(1, 0);
        Activity failed = open(nextStarted(), BraceletRecognizeFailedDialogActivity.class);
        assertFalse(LepaoProtocol.getInstance().isRecording());
        failed.findViewById(R.id.confirm_btn).performClick();
        assertTrue(failed.isFinishing());

        BraceletJack.plugIn(new BraceletStandIn());
        plug(1, 1);
        assertTrue(LepaoProtocol.getInstance().isRecording());
        assertEquals(SyncDialogActivityV2.class.getName(), nextStarted().getComponent().getClassName());
        plug(0, 0);
        assertFalse(LepaoProtocol.getInstance().isRecording());
    }

    @Test
    public void firstLoginOnANewPhoneDownloadsTheUploadedDataAndShowsIt() throws Exception {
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
            Activity welcome = Robolectric.buildActivity(WelcomeActivityV2.class).setup().get();
            ((TextView) welcome.findViewById(R.id.login_account)).setText(email);
            ((TextView) welcome.findViewById(R.id.login_password)).setText(PASSWORD);
            welcome.findViewById(R.id.login).performClick();
            idleUntil(welcome::isFinishing, 15);
            open(shadowOf(welcome).getNextStartedActivity(), HomepageActivity.class);
            assertFalse(MCSharePreference.getBoolean(user.getId(), "isFirstLogin", true));

            BRDailyData daily = SyncMediator.getDailyData(yesterday);
            assertEquals(4080, daily.stepCount);
            assertEquals(3000, SyncMediator.getDailyData(yesterday - 1).stepCount);
            assertEquals(60, daily.getLightSleepTime());
            assertEquals(150, daily.getDeepSleepTime());
        }
        home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        home.findViewById(R.id.left_button).performClick();
        assertEquals("4080", text(home, R.id.tab1_textView));
    }
}
