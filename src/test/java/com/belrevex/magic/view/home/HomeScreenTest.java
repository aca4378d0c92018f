/*
 * Checks the home screen end to end under Robolectric, reached through the launcher and splash as
 * a newly registered user. setUp resets the DAOs, adds an accelerometer and creates the step
 * service, and walk() then feeds it a 2 Hz sine so steps arrive as they would from a phone. Tests
 * store steps, timeline events, plans or sleep, launch home, then tap views and read texts,
 * started intents, toasts, alarms and server reports. Timing rests on real sleeps past the 800 ms
 * tap guard and on settle and idle for the main looper. tearDown cancels the screen's timer
 * through the controller kept by launchHome.
 */
package com.belrevex.magic.view.home;

import static com.belrevex.magic.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.bracelet.EventMediator;
import com.belrevex.magic.bracelet.SyncMediator2;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.component.progressBar.CircleProgressBar;
import com.belrevex.magic.dao.BraceletDataDao;
import com.belrevex.magic.dao.ExcutionDao;
import com.belrevex.magic.dao.MagicEventDao;
import com.belrevex.magic.dao.PersonalSportDao;
import com.belrevex.magic.dao.ScheduleRepository;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.entity.braceletdata.BRSleepData;
import com.belrevex.magic.entity.braceletdata.BRSportData;
import com.belrevex.magic.entity.personalTraining.Excution;
import com.belrevex.magic.entity.personalTraining.Schedule;
import com.belrevex.magic.entity.personalTraining.TrainingDay;
import com.belrevex.magic.entity.social.MagicEvent;
import com.belrevex.magic.entity.social.MagicEventType;
import com.belrevex.magic.model.sports.DailyMovement;
import com.belrevex.magic.model.sports.Measure;
import com.belrevex.magic.model.sports.PersonalSport;
import com.belrevex.magic.model.sports.Sport;
import com.belrevex.magic.service.SportService;
import com.belrevex.magic.service.TCNetWorkManage;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.util.TimeUtil;
import com.belrevex.magic.view.braceletAlarm.BraceletAlarmListActivityV2;
import com.belrevex.magic.view.guide.BuyingGuideActivityV2;
import com.belrevex.magic.view.guide.HelpActivity;
import com.belrevex.magic.view.personalTraining.PTPlanDetailActivity;
import com.belrevex.magic.view.personalTraining.PTPlanListActivityV2;
import com.belrevex.magic.view.personalTraining.PTPlanResultActivity;
import com.belrevex.magic.view.settings.SettingsActivityV2;
import com.belrevex.magic.view.settings.SettingsProfileActivityV2;
import com.belrevex.magic.view.settings.VisitorMessageDialogActivity;
import com.belrevex.magic.view.sleep.BraceletDataListActivity;
import com.belrevex.magic.view.sleep.SleepGraphActivity;
import com.belrevex.magic.view.welcome.WelcomeActivityV2;
import com.slidingmenu.lib.SlidingMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import appserver.AppServer;

/** The home screen, from the app's start as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The test's application; its system services supply the sensor, alarm, notification and
     * location managers used below.
     */
    private Application app;
    private SensorManager sensors;
    /**
     * Advanced 20 ms per sample and never reset, so event timestamps keep increasing across
     * separate walk calls in one test.
     */
    private long sensorClock;  // the accelerometer's own clock (ns); it runs on across walks
    private User user;
    /**
     * Set by launchHome or the visitor test, and read by tearDown and by the test that drives the
     * screen through pause, stop and destroy.
     */
    private ActivityController<HomepageActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Robolectric ends each test's application: the DAOs start afresh on this one's database.
        freshDaos();
        // The phone's accelerometer, then the step service as Android creates it (device() binds it).
        app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer must exist before device() creates the step service, so the service
        // can find it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        device();
        ApplicationData.getInstance().setSchedule(null);  // process-wide: no plan left by an earlier test
    }

    @After
    public void tearDown() {
        // The home screen never cancels its 1 s timer: in one JVM it would tick on into later tests.
        if (controller != null) {
            ((Timer) ReflectionHelpers.getField(controller.get(), "timer")).cancel();
        }
    }

    /** A fresh e-mail user, registered and named on the server stand-in. */
    private void signUp() throws Exception {
        // Registers through the welcome screen with a new e-mail, so every test starts from its
        // own account.
        registered(freshEmail(), open(WelcomeActivityV2.class));
        // nanoTime mod 100000 plus seq() keeps nicknames distinct across tests and runs.
        UserMediator.updateNickname("h" + System.nanoTime() % 100000 + "h" + seq());
        user = ApplicationData.getInstance().getUser();
    }

    /** Starts the app from its launcher; the splash leads the logged-in user home. */
    private HomepageActivity launchHome() throws Exception {
        // "isFirst" is set false before launch, and the splash is then expected to lead straight
        // to home.
        MCSharePreference.put("isFirst", false);
        Activity splash = launch();
        Intent next = null;
        // Polls for up to 200 × 100 ms for the splash to start its next screen, and fails below if
        // it never does.
        for (int i = 0; i < 200 && next == null; i++) {
            settle(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(HomepageActivity.class.getName(), name(next));
        // The home screen is built from the splash's own intent and taken through create, start
        // and resume; the controller is kept for tearDown.
        controller = Robolectric.buildActivity(HomepageActivity.class, next).setup();
        settle(100);
        return controller.get();
    }

    /** Taps a view, waiting out the home screen's 800 ms double-tap guard first. */
    private static void tap(View view) throws InterruptedException {
        // 850 ms clears the 800 ms guard. idle afterwards lets the click's posted work run before
        // the caller reads the screen.
        Thread.sleep(850);
        view.performClick();
        idle();
    }

    private static String name(Intent intent) {
        assertNotNull("a screen opens", intent);
        return intent.getComponent().getClassName();
    }

    /** The calorie ring, added last to the list header's layout. */
    private static CircleProgressBar ring(Activity home) {
        ViewGroup layout = (ViewGroup) home.findViewById(R.id.homepage_layout);
        // Depends on the ring being the last child; adding a view after it in the layout would
        // break this lookup.
        return (CircleProgressBar) layout.getChildAt(layout.getChildCount() - 1);
    }

    private int savedSteps(Date day) {
        // Reads the day's stored record, so it counts only steps already saved, not those still
        // pending.
        return new SportService().getDailyMovementByDay(day, user.getId()).getSport().getSteps();
    }

    private void storeSteps(Date time, int steps) {
        DailyMovement movement = new DailyMovement();
        movement.setSport(new Sport());
        movement.getSport().setSteps(steps);
        // 0.4 m per step: 2500 steps make 1000 m, shown as "1.00", and 800 make 320 m, shown as
        // "0.32".
        movement.getSport().setMileage(steps * 0.4);
        movement.setRecordTime(time);
        new SportService().createDailyMovement(movement, user.getId());
    }

    /** Walks: the accelerometer swings ±3 m/s² around gravity at 2 Hz, 50 samples a second. */
    private void walk(int seconds) {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // One sample per 20 ms gives 50 a second. The z value swings ±3 m/s² around gravity at 2
        // Hz, so each second holds two peaks and 30 seconds hold 60, which the tests expect as
        // roughly 56–60 steps.
        for (int i = 0; i < seconds * 50; i++) {
            sensorClock += 20000000L;
            float z = (float) (SensorManager.GRAVITY_EARTH + 3 * Math.sin(2 * Math.PI * 2 * sensorClock / 1e9));
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(sensorClock).setValues(new float[] { 0f, 0f, z }).build());
        }
    }

    private MagicEvent event(MagicEventType type, long time, String content) {
        // Inserted at once under the signed-in user; the event is returned so callers can set more
        // fields and save it again.
        MagicEvent event = new MagicEvent();
        event.setEventType(type);
        event.setTime(time);
        event.setCreater(user.getId());
        event.setContent(content);
        MagicEventDao.getInstance().insertMagicEvent(event);
        return event;
    }

    private static MagicEventAdapter timeline(Activity home) {
        ListView list = (ListView) home.findViewById(R.id.list_view);
        // The list carries header and footer views, so the event adapter sits inside a
        // HeaderViewListAdapter.
        return (MagicEventAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static List<Long> times(Activity home) {
        List<Long> times = new ArrayList<Long>();
        for (int i = 0; i < timeline(home).getCount(); i++) {
            // Event times in adapter order, used to check both paging and ordering.
            times.add(((MagicEvent) timeline(home).getItem(i)).getTime());
        }
        return times;
    }

    /** The row of the first event of a type, as the list draws it. */
    private static View row(Activity home, MagicEventType type) {
        MagicEventAdapter adapter = timeline(home);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MagicEvent) adapter.getItem(i)).getEventType() == type) {
                // A fresh row view, built with a null convertView, for the first event of that
                // type.
                return adapter.getView(i, null, (ListView) home.findViewById(R.id.list_view));
            }
        }
        throw new AssertionError("no row of type " + type);
    }

    /** The chart of the first row of a type, laid out as the list lays it out. */
    private static View chartOf(Activity home, MagicEventType type) {
        View row = row(home, type);
        // Measured at the list's exact width with an unconstrained height, then laid out, so the
        // chart has real bounds before it is inspected.
        row.measure(MeasureSpec.makeMeasureSpec(home.findViewById(R.id.list_view).getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        return row.findViewById(R.id.stickchart);
    }

    /** Taps a row's content and gives the screen it opens. */
    private static Intent tapRow(Activity home, MagicEventType type) throws InterruptedException {
        // The row's first body child is what the timeline treats as the tap target.
        tap(((ViewGroup) row(home, type).findViewById(R.id.feed_post_body)).getChildAt(0));
        return shadowOf(home).getNextStartedActivity();
    }

    private static SlidingMenu menu(Activity home) {
        // The sliding menu wraps the screen as the first child of the content view.
        return (SlidingMenu) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static View menuItem(Activity home, int position) {
        ListView list = (ListView) menu(home).getMenu().findViewById(R.id.menuList);
        // Row views from the menu's adapter; position 0 is plans, 1 trends, 2 alarms and 3 help,
        // as the tests below assert.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.sliding_menu_item_layout);
    }

    /** Taps a view of the sliding menu (it has no double-tap guard) and names the screen it opens. */
    private static String opens(Activity home, View view) {
        // performClick returns true only when a click listener is set, so a view with no listener
        // fails here.
        assertTrue(view.performClick());
        return name(shadowOf(home).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void homeShowsTodaysRingStepsAndKmWithTheGuideOverlayAndTheSleepToggle() throws Exception {
        signUp();
        storeSteps(new Date(), 2500);
        HomepageActivity home = launchHome();

        assertEquals("今天", text(home, R.id.title));
        // 2500 steps at 0.4 m per step are 1000 m, shown as "1.00" km.
        assertEquals("2500", text(home, R.id.tab1_textView));
        assertEquals("1.00", text(home, R.id.tab2_textView));
        assertEquals("23.8", ring(home).getProgress());  // 95 of 400 calories
        assertEquals(View.VISIBLE, home.findViewById(R.id.new_guide).getVisibility());
        // Tapping the guide overlay hides it and clears the "isNew" flag, so it stays hidden
        // later.
        tap(home.findViewById(R.id.new_guide));
        assertEquals(View.GONE, home.findViewById(R.id.new_guide).getVisibility());
        assertTrue(!MCSharePreference.getBoolean("isNew", true));

        tap(home.findViewById(R.id.sleep_btn));
        // Without synced data, the sleep button opens the sleep graph.
        assertEquals(SleepGraphActivity.class.getName(), name(shadowOf(home).getNextStartedActivity()));
        MCSharePreference.put("hasSyncData", true);
        tap(home.findViewById(R.id.sleep_btn));
        // With synced data the same button switches the home screen into its sleep view; 600 ms
        // lets the switch finish before the texts are read.
        settle(600);
        assertEquals("浅睡", text(home, R.id.tip1));
        assertEquals("0小时", text(home, R.id.tab1_textView));
    }

    @Test
    public void stepsFromTheAccelerometerAreCountedSavedAndShown() throws Exception {
        signUp();
        HomepageActivity home = launchHome();
        assertEquals("0.0", ring(home).getProgress());
        walk(30);
        settle(1500);
        // 30 s of walking gives 60 swings; the range allows a few to be lost at the start of
        // detection.
        int saved = savedSteps(new Date());
        assertTrue("steps saved: " + saved, saved >= 56 && saved <= 60);
        assertEquals(String.valueOf(saved), text(home, R.id.tab1_textView));
        assertEquals("0.5", ring(home).getProgress());  // 2 of 400 calories
        // The pending count is back to 0 once the one-second save has stored it.
        assertEquals(0, ApplicationData.getInstance().getCount());

        // Steps still pending when 今天 is tapped, before the next one-second save, are kept too.
        walk(30);
        // Tapping 今天 inside the 30 s walk, before the next save, must still keep those steps.
        tap(home.findViewById(R.id.today));
        settle(1500);
        int both = savedSteps(new Date());
        assertTrue("steps saved: " + both, both >= saved + 56 && both <= saved + 60);
        assertEquals(String.valueOf(both), text(home, R.id.tab1_textView));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void timelineShowsEachEventTypeAndItsTapOpensItsScreen() throws Exception {
        signUp();
        long now = System.currentTimeMillis();
        int day = TimeUtil.getCurrentDay();
        // Bracelet data is stored first, and syncBraceletEvents then adds the bracelet sport and
        // sleep rows to the timeline.
        BraceletDataDao.getInstance().mergeSportData(Arrays.asList(new BRSportData(day, 8, 40, 3000, 2100)), user.getId());
        BraceletDataDao.getInstance().insertSleepData(Arrays.asList(
                new BRSleepData(day, 120, day, 480, BRSleepData.DEEP_SLEEP)), user.getId());
        EventMediator.syncBraceletEvents(now);
        event(MagicEventType.privateteach1, now - 9000, "开始了新计划");
        event(MagicEventType.privateteach4, now - 8000, "放弃了计划");
        event(MagicEventType.syncData, now - 7000, "同步了手环数据");
        MagicEvent notes = event(MagicEventType.hournotes, now - 6000, "这一小时");
        notes.setMeasure(new Measure());
        notes.getMeasure().setSteps(420);
        notes.getMeasure().setCalories(17);
        // Saved again so the measure of 420 steps and 17 calories is stored with the event.
        MagicEventDao.getInstance().saveMagicEvent(notes);
        PersonalSport run = new PersonalSport();
        run.setUserId(user.getId());
        run.setEndTime(now - 5000);
        run.setTimeCount(600);
        run.setId(PersonalSportDao.getInstance().insertSport(run));
        // Adds the movement row for the run, which the map tap below opens.
        EventMediator.addMovementEvent(run);
        // A day of the training plan of programme "5", done in 1:02:05.
        Schedule schedule = new Schedule();
        schedule.setProgrammeId("5");
        Excution done = new Excution();
        // 3725 = 3600 + 120 + 5, which the plan-result intent splits into 1 h, 2 min and 5 s.
        done.setUsedMinutes(3725);
        MagicEvent result = event(MagicEventType.privateteach2, now - 4000, "完成了今天的计划");
        // The result event's busId links it to the stored execution, and the execution is tied to
        // the stored schedule.
        result.setBusId(ExcutionDao.getInstance().insertExcution(done,
                ScheduleRepository.getInstance().insertSchedule(schedule, user.getId())));
        MagicEventDao.getInstance().saveMagicEvent(result);
        HomepageActivity home = launchHome();

        // Eight events: bracelet sport and sleep, plan start, plan quit, sync, hour notes,
        // movement and plan result.
        assertEquals(9, times(home).size());  // the eight above and the tip
        assertEquals(1, ((ViewGroup) row(home, MagicEventType.timelineTip).findViewById(R.id.feed_post_body)).getChildCount());
        // The quit-plan row hides its detail link.
        assertEquals(View.GONE, row(home, MagicEventType.privateteach4).findViewById(R.id.feed_show_detail).getVisibility());
        assertEquals("累计420步", text(row(home, MagicEventType.hournotes), R.id.feed_step));
        assertEquals("17卡路里", text(row(home, MagicEventType.hournotes), R.id.comment_button_text));
        // Both bracelet charts are laid out as the list would lay them out before their texts are
        // checked.
        assertEquals(new ArrayList<String>(), unreadable(chartOf(home, MagicEventType.braceletSport)));
        assertEquals(new ArrayList<String>(), unreadable(chartOf(home, MagicEventType.braceletSleep)));

        assertEquals(BraceletDataListActivity.class.getName(), name(tapRow(home, MagicEventType.syncData)));
        // The bracelet-sport row's intent carries flags exactly 1.
        assertEquals(1, tapRow(home, MagicEventType.braceletSport).getFlags());
        assertEquals(SleepGraphActivity.class.getName(), name(tapRow(home, MagicEventType.braceletSleep)));
        assertEquals(PTPlanDetailActivity.class.getName(), name(tapRow(home, MagicEventType.privateteach1)));
        // A movement row opens from its map, not from its body, and passes the run itself as an
        // extra.
        tap(row(home, MagicEventType.movement).findViewById(R.id.map_view));
        Intent sport = shadowOf(home).getNextStartedActivity();
        assertEquals(600, ((PersonalSport) sport.getSerializableExtra("personalSport")).getTimeCount());

        Intent plan = tapRow(home, MagicEventType.privateteach2);
        assertEquals(PTPlanResultActivity.class.getName(), name(plan));
        assertEquals(1, plan.getIntExtra("hour", -1));
        assertEquals(2, plan.getIntExtra("minute", -1));
        assertEquals(5, plan.getIntExtra("second", -1));
        // 1 / 6 = 0.1667 gives 16%, cut rather than rounded.
        assertEquals("16%", plan.getStringExtra("percent"));  // day 1 of 6
        assertEquals("颈部放松", ((TrainingDay) plan.getSerializableExtra("trainingDay")).getTrainingList().get(0).getName());
    }

    @Test
    public void slidingMenuShowsTheUserAndOpensItsScreens() throws Exception {
        signUp();
        File photo = png("face.png", 40, 30, 0);
        // The 40 × 30 picture is uploaded and set as the profile avatar before home opens.
        UserMediator.updateProfile(user.getNickname(), TCNetWorkManage.uploadFile(photo.getPath()));
        HomepageActivity home = launchHome();
        View menuView = menu(home).getMenu();
        assertEquals(user.getNickname(), text(menuView, R.id.head_nickname));
        ImageView avatar = (ImageView) menuView.findViewById(R.id.head_img);
        // The avatar loads after the screen opens, so this polls up to 100 × 50 ms for a bitmap.
        for (int i = 0; i < 100 && !(avatar.getDrawable() instanceof BitmapDrawable); i++) {
            settle(50);
        }
        // A width of 40 shows the uploaded picture is the one displayed.
        assertEquals(40, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

        tap(home.findViewById(R.id.menu));
        assertTrue(menu(home).isMenuShowing());
        // The menu key follows the same guard as taps, hence the 850 ms wait, and it closes the
        // open menu.
        Thread.sleep(850);
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(!menu(home).isMenuShowing());

        assertEquals(SettingsProfileActivityV2.class.getName(), opens(home, avatar));
        assertEquals(BuyingGuideActivityV2.class.getName(), opens(home, menuView.findViewById(R.id.sliding_buyingguide_button)));
        assertEquals(SettingsActivityV2.class.getName(), opens(home, menuView.findViewById(R.id.sliding_settings_button)));
        assertEquals(PTPlanListActivityV2.class.getName(), opens(home, menuItem(home, 0)));
        assertEquals(TrendlineActivityV2.class.getName(), opens(home, menuItem(home, 1)));
        assertEquals(BraceletAlarmListActivityV2.class.getName(), opens(home, menuItem(home, 2)));
        assertEquals(HelpActivity.class.getName(), opens(home, menuItem(home, 3)));

        String nickname = "n" + System.nanoTime() % 100000 + seq();
        UserMediator.updateNickname(nickname);
        // The broadcast makes the open menu reread the user, so the new nickname shows without
        // reopening the screen.
        app.sendBroadcast(new Intent("com.belrevex.magic.action.AVATAR_AND_NICKNAME_UPDATED"));
        settle(100);
        assertEquals(nickname, text(menuView, R.id.head_nickname));
    }

    @Test
    public void backKeyOffersBackgroundOrFullExitWithAReminderInThreeDays() throws Exception {
        signUp();
        HomepageActivity home = launchHome();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The negative button sends the app to the background: a home-category intent starts and
        // the activity keeps running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(100);
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(!home.isFinishing());

        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {  // System.exit would end the test JVM
            // Every other permission check is allowed, so only System.exit is stopped.
            @Override public void checkPermission(Permission perm) {
            }

            @Override public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            throw new AssertionError("the app exits");
        } catch (SecurityException exited) {
            // the steps before System.exit have run
        } finally {
            System.setSecurityManager(previous);
        }
        // Finishing happens before System.exit, as does scheduling the reminder checked below.
        assertTrue(home.isFinishing());
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar due = Calendar.getInstance();
        due.setTime(TimeUtil.afterDate(new Date(), 3));
        // The reminder is due three days ahead at 10:00:00.000.
        due.set(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH), 10, 0, 0);
        due.set(Calendar.MILLISECOND, 0);
        assertEquals(due.getTimeInMillis(), alarm.getTriggerAtMs());

        // Firing the alarm's PendingIntent must post the reminder notification, whose id is
        // R.string.app_name.
        alarm.operation.send();
        settle(100);
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.app_name);
        assertNotNull("the reminder is posted", reminder);
        // Tapping the reminder starts the app again at the splash.
        assertEquals(SplashActivity.class.getName(), name(shadowOf(reminder.contentIntent).getSavedIntent()));
    }

    @Test
    public void theFirstNetworkLocationFixIsReportedOnce() throws Exception {
        signUp();
        launchHome();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // One GPS fix followed by two network fixes. Only the first network fix may be reported,
        // so the GPS latitude 39.9 must not appear and the second fix must not send a second
        // report.
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.NETWORK_PROVIDER }) {
            Location fix = new Location(provider);
            fix.setLatitude(provider.equals(LocationManager.GPS_PROVIDER) ? 39.9 : 31.2);
            fix.setLongitude(121.5);
            shadowOf(locations).simulateLocation(fix);
        }
        List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
        // Polls for up to 100 rounds, settling 50 ms after each, until a report for this user
        // arrives; the count is checked afterwards.
        for (int i = 0; i < 100 && mine.isEmpty(); i++, settle(50)) {
            for (Map<String, String> report : AppServer.loginInfoReports()) {
                if (report.get("userId").equals(user.getId() + "")) {
                    mine.add(report);
                }
            }
        }
        assertEquals(1, mine.size());
        // "mail" matches the e-mail sign-up done by signUp.
        assertEquals("mail", mine.get(0).get("method"));
        assertTrue(mine.get(0).get("detail"), mine.get(0).get("detail").contains("jd:121.5,wd:31.2"));
    }

    @Test
    public void leavingTheHomeScreenUploadsTheAppSteps() throws Exception {
        signUp();
        launchHome();
        walk(5);
        settle(1500);
        // While the home screen stays open, no app upload has happened yet.
        assertEquals(0L, (long) SyncMediator2.getLastSyncTime().get("app"));
        // Leaving the screen through pause, stop and destroy triggers the upload; the loop then
        // waits up to 100 × 50 ms for a last-sync time.
        controller.pause().stop().destroy();
        long last = 0;
        for (int i = 0; i < 100 && last == 0; i++) {
            settle(50);
            last = SyncMediator2.getLastSyncTime().get("app");
        }
        assertTrue("the stand-in holds the upload", last > 0);
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void dayNavigationStopsAtTheFirstRecordAndAtTodayAndTheTitleOrTodayComesBack() throws Exception {
        signUp();
        storeSteps(new Date(), 2500);
        storeSteps(TimeUtil.afterDate(new Date(), -2), 800);
        HomepageActivity home = launchHome();

        // Going forward from today is refused with a toast.
        tap(home.findViewById(R.id.right_button));
        assertEquals("请耐心等待明天的到来", toast());
        tap(home.findViewById(R.id.left_button));
        // Yesterday has no record, so the title shows its date and the steps read 0.
        assertEquals(TimeUtil.formatDateMD(TimeUtil.afterDate(new Date(), -1)), text(home, R.id.title));
        assertEquals("0", text(home, R.id.tab1_textView));
        tap(home.findViewById(R.id.left_button));
        assertEquals("800", text(home, R.id.tab1_textView));
        // 800 × 0.4 m = 320 m, shown as "0.32" km.
        assertEquals("0.32", text(home, R.id.tab2_textView));
        tap(home.findViewById(R.id.left_button));
        // Two days back is the first record, so going further back is refused with a toast and the
        // title stays put.
        assertEquals("没有更早的数据", toast());
        assertEquals(TimeUtil.formatDateMD(TimeUtil.afterDate(new Date(), -2)), text(home, R.id.title));
        tap(home.findViewById(R.id.right_button));
        // Going forward from there is allowed, so no toast is shown.
        assertEquals(null, toast());

        tap(home.findViewById(R.id.today));
        assertEquals("今天", text(home, R.id.title));
        assertEquals("2500", text(home, R.id.tab1_textView));
        tap(home.findViewById(R.id.left_button));
        // Tapping the title from an earlier day also returns to today.
        tap(home.findViewById(R.id.title));
        assertEquals("今天", text(home, R.id.title));
        assertEquals("2500", text(home, R.id.tab1_textView));
        assertEquals("1.00", text(home, R.id.tab2_textView));
    }

    @Test
    public void timelineComesTenAPageWithLoadMoreAndPullToRefresh() throws Exception {
        signUp();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 24; i++) {
            // 24 sync events a minute apart, newest first; with the tip that makes 25 rows.
            event(MagicEventType.syncData, now - i * 60000L, "同步" + i);
        }
        HomepageActivity home = launchHome();
        ListView list = (ListView) home.findViewById(R.id.list_view);
        assertEquals(10, times(home).size());
        // The list's position 0 is the pull-to-refresh header, and it has zero height when no pull
        // is in progress.
        assertEquals("at rest the pull header takes no space", 0, list.getAdapter().getView(0, null, list).getHeight());
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // Pages of 10 grow the list to 20 and then 25, and the third click finds nothing more.
        for (int page = 0; page < 3; page++) {  // the third finds no more
            footer.performClick();
            settle(200);
        }
        List<Long> times = times(home);
        assertEquals(25, times.size());  // with the tip, the last page holds 5
        assertEquals(25, new HashSet<Long>(times).size());
        // The tip carries time 0, so it sorts last.
        assertEquals(0L, (long) times.get(24));

        event(MagicEventType.syncData, now + 1000, "新的");
        long t = SystemClock.uptimeMillis();
        // Down at y 10, then moves to 200 and 600 and release at 600, 50 ms apart: a pull of 590
        // px, enough to trigger a refresh.
        int[][] pull = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
                { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } };
        for (int[] e : pull) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, e[0], 100, e[1], 0));
        }
        settle(300);
        // The refresh resets the list to its first page of 10 with the newest event on top.
        assertEquals(10, times(home).size());
        assertEquals(now + 1000, (long) times(home).get(0));
        footer.performClick();  // load more works again after the refresh
        settle(200);
        assertEquals(20, times(home).size());
    }

    @Test
    public void stepsAreSavedOnceEachAndOnlyWhileTheSwitchIsOnAndOnlyTodayFollowsThem() throws Exception {
        signUp();
        storeSteps(TimeUtil.afterDate(new Date(), -1), 300);
        HomepageActivity home = launchHome();
        walk(10);
        settle(1200);
        int first = savedSteps(new Date());
        walk(10);
        settle(1200);
        int second = savedSteps(new Date());
        // 10 s of walking gives 20 swings; a difference of 18–20 between saves shows each step is
        // stored once and not again.
        assertTrue(first + " then " + second, second - first >= 18 && second - first <= 20);

        tap(home.findViewById(R.id.left_button));
        walk(10);
        settle(1200);
        // On yesterday's page the shown steps and the stored record stay at 300, while walking
        // keeps adding to today.
        assertEquals("300", text(home, R.id.tab1_textView));
        assertEquals(300, savedSteps(TimeUtil.afterDate(new Date(), -1)));
        int third = savedSteps(new Date());
        assertTrue(third > second);

        ApplicationData.getInstance().setEnabled(false);  // what the settings' step switch sets
        try {
            walk(10);
            settle(1200);
            // With counting switched off, nothing is saved and the pending count stays 0.
            assertEquals(third, savedSteps(new Date()));
            assertEquals(0, ApplicationData.getInstance().getCount());
        } finally {
            // Switched back on in finally because ApplicationData is process-wide and later tests
            // expect counting.
            ApplicationData.getInstance().setEnabled(true);
        }
    }

    @Test
    public void aVisitorsMenuSendsAvatarAndAlarmsToTheVisitorDialogAndAPlanOpensItsDetail() throws Exception {
        UserMediator.enterVisitorMode();
        // Built without an intent, straight to home, since a visitor has no account to take
        // through the splash.
        controller = Robolectric.buildActivity(HomepageActivity.class).setup();
        HomepageActivity home = controller.get();
        View menuView = menu(home).getMenu();
        assertEquals("未登录", text(menuView, R.id.head_nickname));
        assertEquals(VisitorMessageDialogActivity.class.getName(), opens(home, menuView.findViewById(R.id.head_img)));
        // The alarms entry, position 2, also goes to the visitor dialog for a visitor.
        assertEquals(VisitorMessageDialogActivity.class.getName(), opens(home, menuItem(home, 2)));
        ApplicationData.getInstance().setSchedule(new Schedule());
        // With a current schedule, the plans entry opens the plan's detail instead of the plan
        // list that the signed-in menu test sees with no schedule.
        assertEquals(PTPlanDetailActivity.class.getName(), opens(home, menuItem(home, 0)));
    }
}
