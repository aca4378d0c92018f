/*
 * Drives the personal-sport screens end to end under Robolectric, with the test class acting as
 * the device. A small stack of ActivityControllers stands in for the task: open, next and back
 * move screens on and off it. services runs the TimerService the screens start and stop, tick and
 * idle advance the main looper's clock, and move pushes GPS fixes through the shadow
 * LocationManager. Each test builds on the path helpers (home, settings, pattern, start), so every
 * test starts from a freshly registered 60 kg account. The figures it checks (time, distance,
 * speed, calories, progress) all follow from how far and how long move was called.
 */
package com.belrevex.magic.view.personalSport;

import static com.belrevex.magic.Host.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.component.progressBar.CircleProgressBarV2;
import com.belrevex.magic.dao.PersonalSportDao;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.view.home.HomepageActivity;
import com.belrevex.magic.view.welcome.WelcomeActivityV2;
import com.belrevex.magic.model.sports.PersonalSport;
import com.belrevex.magic.service.TimerService;
import com.belrevex.magic.util.Constant;
import com.belrevex.magic.view.home.TimerGoActivity;
import com.belrevex.magic.view.register.ValuePickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import appserver.AppServer;

/**
 * Personal sport. The host plays Android's part: it runs the services the screens start
 * and bind, lets the clock run and feeds GPS fixes through the platform's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalSportTest {

    /**
     * The one application instance that every shadow call in this class queries: started screens,
     * started and stopped services, system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The screens, top first, as the task holds them. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Null whenever no TimerService is running; only services() sets and clears it, so tests
     * assert on null to check that the clock stopped.
     */
    private ServiceController<TimerService> timer;
    /**
     * Latitude of the last fix; move() only ever adds to it, and the longitude stays at 116.4, so
     * the route runs due north.
     */
    private double latitude = 39.9;

    @Before
    public void setUp() throws Exception {
        // The server must be up before the account helpers below register and log in.
        AppServer.ensureStarted();
        // A fresh process: no session running, the assets loaded again, the DAOs on this test's database.
        freshDaos();
        ApplicationData.reset();
        // Polls for up to 200 × 20 ms, about 4 s of real time, because the reset reloads the
        // hobbies off the main thread; if they never load, the loop just ends and later steps see
        // an empty list.
        for (int i = 0; i < 200 && ApplicationData.getInstance().getHobbies().isEmpty(); i++) {
            Thread.sleep(20);
        }
        UserMediator.enterVisitorMode();
        // Bound services are created, bound and unbound as on a device (without a call to
        // onServiceDisconnected on unbind).
        System.setProperty("robolectric.bindRealServices", "true");
        // With onServiceDisconnected off, unbinding behaves as on a device, where that callback
        // comes only when the service dies.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        nameNetworks();
    }

    @After
    public void tearDown() {
        // The property is set for each test in setUp, so it is cleared here to keep it from
        // leaking into other test classes.
        System.clearProperty("robolectric.bindRealServices");
    }

    // ---- the host: screens, services, clock and GPS ----

    private static void idle(long millis) {
        // Runs every main-looper task due within the given span and moves the shadow clock forward
        // by it, so the timer's posted ticks fire as if that much time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Creates the screen an intent names on top of the others (which are paused and stopped), or
     * brings forward the live one that a singleTask launch mode reuses.
     */
    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        // The class name is taken from the intent's component, so only explicit intents can be
        // opened here; an implicit one would fail on getComponent().
        String name = intent.getComponent().getClassName();
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        ActivityController<? extends Activity> top = stack.peek();
        if (top != null) {
            // The screen below is always paused and stopped first, even when it is the one about
            // to be reused; in that case the restart below brings it back.
            top.pause().stop();
            if (top.get().isFinishing()) {
                stack.pop().destroy();
            }
        }
        // Every live entry is checked against the launch mode of the requested screen. Example:
        // with the running screen under the home screen, reopening the running screen pops and
        // destroys the home screen, then restarts the running one with the new intent.
        for (ActivityController<? extends Activity> live : stack) {
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && live.get().getClass().getName().equals(name)) {
                while (stack.peek() != live) {
                    stack.pop().destroy();
                }
                live.newIntent(intent).restart().resume();
                idle(10);
                return live.get();
            }
        }
        ActivityController<? extends Activity> created =
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
        stack.push(created);
        idle(10);
        return created.get();
    }

    /** Opens the next screen the app asked for. */
    private Activity next() throws Exception {
        // Lets the click that asked for the screen run its posted work before the started-activity
        // queue is read.
        idle(10);
        // This call consumes the intent, so each started screen is opened at most once; callers
        // that only check an intent drain it the same way.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        return open(intent);
    }

    /** The top screen has finished: the one below comes back, with the result if it asked for one. */
    private Activity back() {
        // Requires the top screen to have called finish(), so a test cannot pop a screen that is
        // still live.
        ActivityController<? extends Activity> child = stack.pop();
        assertTrue(child.get().isFinishing());
        child.pause().stop().destroy();
        ActivityController<? extends Activity> caller = stack.peek();
        // The caller restarts before it gets the result and resumes only after, the same order a
        // device uses for onActivityResult.
        caller.restart();
        ShadowActivity.IntentForResult request = shadowOf(caller.get()).peekNextStartedActivityForResult();
        // A result goes back only when the caller's pending request named the child's class; a
        // plain start gets nothing back.
        if (request != null && request.intent.getComponent().getClassName().equals(child.get().getClass().getName())) {
            shadowOf(caller.get()).getNextStartedActivityForResult();
            shadowOf(caller.get()).receiveResult(request.intent, shadowOf(child.get()).getResultCode(),
                    shadowOf(child.get()).getResultIntent());
        }
        caller.resume();
        idle(10);
        return caller.get();
    }

    /** Runs the services the screens started and stopped. */
    private void services() {
        ShadowApplication shadow = shadowOf(app);
        // Every pending start is drained. The first TimerService start creates the service; later
        // starts reuse it and just send another start command, as a device does for a running
        // service.
        for (Intent i; (i = shadow.getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(TimerService.class.getName())) {
                if (timer == null) {
                    timer = Robolectric.buildService(TimerService.class, i).create();
                }
                timer.startCommand(0, 1);
            }
        }
        // A stop destroys the service and clears the field, so the next start creates a fresh one.
        for (Intent i; (i = shadow.getNextStoppedService()) != null; ) {
            if (timer != null && i.getComponent().getClassName().equals(TimerService.class.getName())) {
                timer.destroy();
                timer = null;
            }
        }
        idle(10);
    }

    private void tick(int seconds) {
        idle(seconds * 1000L);
    }

    /** A GPS fix this many metres north of the last one; then the clock runs on. */
    private void move(double metres, int seconds) {
        // 111319.49 m is about one degree of latitude, so move(50, …) adds 50 / 111319.49 ≈
        // 0.000449°. Fixes only go north, so the distance between fixes equals the metres passed
        // in.
        latitude += metres / 111319.49;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(116.4);
        // The fix gets both a wall time and an elapsed-realtime stamp; the elapsed stamp comes
        // from SystemClock, which follows the shadow clock, so fixes line up with the timer's
        // ticks.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        tick(seconds);
    }

    /** The running screen drops clicks within 500 ms of the last one (wall clock). */
    private static void click(Activity screen, int id) throws InterruptedException {
        // The wait must be real time, not idle(), because the running screen compares clicks by
        // wall clock and the looper's clock does not move that.
        Thread.sleep(510);
        screen.findViewById(id).performClick();
        idle(10);
    }

    private static AlertDialog dialog() {
        // The newest dialog any screen showed; a test that expects a dialog must read it right
        // after the click that opens it.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static View page(Activity screen) {
        // The pager's first child is the page tests read figures from: the data page on the
        // running screen, the map page on the result screen.
        return ((ViewPager) screen.findViewById(R.id.view_pager)).getChildAt(0);
    }

    // ---- the app's paths ----

    /** Waits (the app's tasks run on their own threads) until a screen is started, and opens it. */
    private Activity await(Class<?> type) throws Exception {
        // Polls up to 200 times (idle 50 ms of looper time, then sleep 20 ms of real time),
        // because the login finishes on another thread and starts the next screen only afterwards.
        // The first screen that starts must be the expected one.
        for (int i = 0; i < 200; i++) {
            idle(50);
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                assertEquals(type.getName(), intent.getComponent().getClassName());
                return open(intent);
            }
            Thread.sleep(20);
        }
        // The last toast is in the message because the app reports failed steps that way.
        throw new AssertionError(type.getSimpleName() + " does not open; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** A fresh account (60 kg) registered through the app's mediator and logged in on the login screen. */
    private Activity home() throws Exception {
        // A new address each run keeps registration from clashing with accounts made by earlier
        // tests on the same server.
        String email = freshEmail();
        Activity welcome = open(new Intent(app, WelcomeActivityV2.class));
        registered(email, welcome);
        // The 60 passed here is the weight behind every calorie figure below, e.g. 0.3 × 60 ×
        // 80/60 = 24 kcal.
        profiled(0L, 60);
        login(welcome, email, PASSWORD);
        return await(HomepageActivity.class);
    }

    /** The home screen's personal-sport button. */
    private Activity personalSport(Activity home) throws Exception {
        // Drains the screens already queued, so next() opens the one this click starts and not one
        // left over from login.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // starts the home screen made by itself
        }
        home.findViewById(R.id.personal_sport_entrance).performClick();
        // A full second on the shadow clock, so the timer ticks once here if a sport is running;
        // the reuse test counts on that second.
        idle(1000);
        return next();
    }

    /** The settings screen, from the home screen's personal-sport button. */
    private Activity settings() throws Exception {
        Activity settings = personalSport(home());
        // Fails early if the entrance led anywhere other than the settings screen.
        assertEquals(PersonalSportActivityV2.class, settings.getClass());
        return settings;
    }

    /** Picks a pattern on the pattern screen: option is the wheel's position (0.5 km or 5 min steps). */
    private void pattern(Activity settings, int row, int option) throws Exception {
        // Goes settings → pattern screen → row dialog → wheel → OK → back, so the chosen target
        // lands on the settings screen. Example: option 1 on the distance row gives 1 km, option 0
        // on the time row gives 5 min.
        settings.findViewById(R.id.sport_pattern).performClick();
        Activity patterns = next();
        patterns.findViewById(row).performClick();
        AlertDialog picker = dialog();
        ((ValuePickerView) shadowOf(picker).getView()).setCurrentItem(option);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        // The pattern screen must have finished itself after OK, or back() fails its assertion.
        back();
    }

    /** Start on the settings screen; the 3-2-1-go returns at once. Returns the running screen. */
    private Activity start(Activity settings) throws Exception {
        // The click opens the running screen, and that screen opens the countdown for a result.
        // Both starts are taken off their queues, and result code 2 is delivered at once, so the
        // countdown never runs.
        settings.findViewById(R.id.btn_start).performClick();
        Activity run = next();
        Intent go = shadowOf(run).getNextStartedActivityForResult().intent;
        // The app-level copy of the countdown start is consumed too; otherwise a later next()
        // would open the countdown.
        assertEquals(TimerGoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(run).receiveResult(go, 2, null);
        // The running screen has started the TimerService by now; services() runs it, which sets
        // the timer field.
        services();
        idle(500); // half a second off the timer's ticks
        return run;
    }

    /** Finish reaching the target: straight to the result; returns the stored sport's pattern. */
    private int finishedPattern(Activity run) throws Exception {
        // When the target is already reached, finishing shows no confirm dialog, so next() gets
        // the result screen directly.
        click(run, R.id.btn_finish);
        Activity result = next();
        assertEquals(PersonalSportResultActivityV2.class, result.getClass());
        // The result screen gets the sport through its intent; only the id is used, and the stored
        // row is read back from the DAO so the check covers what was saved.
        int id = ((PersonalSport) result.getIntent().getSerializableExtra("personalSport")).getId();
        return PersonalSportDao.getInstance().getSportById(id).getPattern();
    }

    // ---- one test a job ----

    @Test
    public void settingsPickTypeAndDistanceWithEstimatesThenStart() throws Exception {
        // Checks, in order: the one-time guide, picking a sport type, picking a 2.5 km distance
        // with its time estimate, and the choices that starting leaves in ApplicationData.
        Activity home = home();
        Activity settings = personalSport(home);
        View guide = settings.findViewById(R.id.new_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        settings.findViewById(R.id.entrance).performClick();
        // Hiding the guide takes up to 1.5 s of looper time.
        idle(1500);
        assertEquals(View.GONE, guide.getVisibility());
        settings.findViewById(R.id.back).performClick();
        // back() returns the screen below; it must be the same home instance, not a new one.
        assertEquals(home, back());
        settings = personalSport(home);
        // Opening the settings screen again must not show the guide.
        assertEquals("the guide shows once", View.GONE, settings.findViewById(R.id.new_guide).getVisibility());

        settings.findViewById(R.id.sport_type).performClick();
        Activity types = next();
        ListView list = (ListView) types.findViewById(R.id.sport_type_list_view);
        // The type list has 4 rows; row 1 is the type checked here by name and icon, and clicking
        // it sets the selection shown back on the settings screen.
        assertEquals(4, list.getAdapter().getCount());
        View running = list.getAdapter().getView(1, null, list);
        assertEquals("跑步", text(running, R.id.sport_type_name));
        assertEquals(R.drawable.sel_ps_type_run, shadowOf(((android.widget.ImageView) running.findViewById(R.id.sport_type_icon)).getDrawable()).getCreatedFromResId());
        shadowOf(list).performItemClick(1);
        back();
        assertEquals("跑步", text(settings.getWindow().getDecorView(), R.id.sport_type_selected));

        settings.findViewById(R.id.sport_pattern).performClick();
        Activity patterns = next();
        patterns.findViewById(R.id.sport_pattern_layout_distance).performClick();
        AlertDialog picker = dialog();
        ValuePickerView wheel = (ValuePickerView) shadowOf(picker).getView();
        // 100 wheel steps of 0.5 km each, so the last item, index 99, is 50.0 km; index 4 is 2.5
        // km.
        assertEquals(100, wheel.getAdapter().getItemsCount());
        assertEquals("50.0", wheel.getAdapter().getItem(99));
        wheel.setCurrentItem(4);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        // The estimate is 150 minutes for 2.5 km, that is 60 minutes per km.
        assertEquals("预计时间：150分钟", text(patterns.getWindow().getDecorView(), R.id.sport_pattern_time_count));
        back();
        assertEquals("距离模式", text(settings.getWindow().getDecorView(), R.id.sport_pattern_selected));
        assertEquals("2.5公里", text(settings.getWindow().getDecorView(), R.id.sport_pattern_detail));

        settings.findViewById(R.id.btn_start).performClick();
        // Starting finishes the settings screen, so after the run the user does not land back on
        // it.
        assertEquals(StartPersonalSportActivityV2.class, next().getClass());
        assertTrue(settings.isFinishing());
        ApplicationData data = ApplicationData.getInstance();
        // The picked type, pattern and distance are read back from ApplicationData's
        // getDeviceName, getDeviceAddress and getCalibration.
        assertEquals("跑步", data.getDeviceName());
        assertEquals("距离模式", data.getDeviceAddress());
        assertEquals(2.5, data.getCalibration(), 0);
    }

    @Test
    public void runCountsDownTimesTracksPausesLocksAndFinishes() throws Exception {
        Activity settings = settings();
        // A 1 km target, so the 200 m below fills 20% of the ring.
        pattern(settings, R.id.sport_pattern_layout_distance, 1); // 1 km
        settings.findViewById(R.id.btn_start).performClick();
        // Unlike start(), this test lets the countdown run by itself; it needs real time, so it
        // sleeps up to 60 × 100 ms.
        Activity run = next();
        Activity countdown = next();
        for (int i = 0; i < 60 && !countdown.isFinishing(); i++) {
            Thread.sleep(100);
            idle(10);
        }
        assertTrue("3-2-1-go ends by itself", countdown.isFinishing());
        // back() hands the countdown's own result to the running screen, which then starts the
        // timer.
        back();
        services();
        idle(500); // half a second off the timer's ticks
        assertNotNull("the clock runs", timer);

        View data = page(run);
        // on the host's screen (320x470 dp) the pause and finish buttons show whole
        for (int id : new int[] { R.id.btn_pause, R.id.btn_finish }) {
            assertTrue("shows whole", shownWhole(data.findViewById(id)));
        }
        // The first fix only sets the starting point. Four 50 m fixes 20 s apart make 200 m over
        // 80 s, while the clock has run 100 s in all.
        move(0, 20);
        for (int i = 0; i < 4; i++) {
            move(50, 20);
        }
        // 200 m in 80 s: 9 km/h; no sport type picked burns 0.3 kcal per kg and minute
        assertEquals("00:01:40", text(run.getWindow().getDecorView(), R.id.timerTextView));
        // Speed is 0.2 km / (80/3600 h) = 9 km/h, and calories are 0.3 × 60 kg × 80/60 min = 24.
        assertEquals("0.20", text(data, R.id.km));
        assertEquals("9.00", text(data, R.id.km_per_hour));
        assertEquals("24", text(data, R.id.calorie));
        // 200 m of the 1 km target is 20%.
        assertEquals(20, ((CircleProgressBarV2) data.findViewById(R.id.circle)).getProgress(), 0.01);
        // the ring's track, arc and figure show on the white page
        Canvas canvas = new Canvas();
        data.findViewById(R.id.circle).draw(canvas);
        ShadowCanvas ring = shadowOf(canvas);
        // The arc sweeps 20% of 360°, which is 72°; the colour checks below mask off alpha and
        // require RGB other than white.
        assertEquals(72, ring.getDrawnArc(0).sweepAngle, 0.01);
        assertEquals("20%", ring.getDrawnTextEvent(0).text);
        for (Paint paint : new Paint[] { ring.getDrawnOval(0).paint, ring.getDrawnArc(0).paint, ring.getDrawnTextEvent(0).paint }) {
            assertNotEquals(0xffffff, paint.getColor() & 0xffffff);
        }

        // While paused the counter stays at 100 through 30 s; after resuming, 5 s bring it to 105.
        // Each toggle sends a start command to the service, so services() must run after it.
        click(run, R.id.btn_pause);
        services();
        tick(30);
        assertEquals(100, ApplicationData.getInstance().getCounter());
        click(run, R.id.btn_pause);
        services();
        tick(5);
        assertEquals(105, ApplicationData.getInstance().getCounter());

        // Locking shows the lock layer, makes the finish button unclickable and holds a wake lock;
        // sliding the handle far right undoes all three.
        click(run, R.id.sport_lock);
        assertEquals(View.VISIBLE, run.findViewById(R.id.locked_layout).getVisibility());
        assertFalse(data.findViewById(R.id.btn_finish).isClickable());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        View slider = run.findViewById(R.id.locked);
        int[] at = new int[2];
        slider.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        float y = at[1] + slider.getHeight() / 2f;
        // The swipe starts 5 px inside the slider's left edge, at its vertical middle, and ends at
        // x = 5000, well past any screen width, so the slide always reaches its end.
        run.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, y, 0));
        run.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 5000, y, 0));
        run.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 5000, y, 0));
        assertEquals(View.INVISIBLE, run.findViewById(R.id.locked_layout).getVisibility());
        assertTrue(data.findViewById(R.id.btn_finish).isClickable());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        click(run, R.id.sport_music);
        // Music is an implicit intent, so it is only checked on the queue and never passed to
        // open().
        assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(app).getNextStartedActivity().getAction());

        // Finishing short of the target asks first; OK saves the sport and opens the result
        // screen.
        click(run, R.id.btn_finish);
        assertEquals("尚未完成目标，是否结束运动？", message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity result = next();
        assertEquals(PersonalSportResultActivityV2.class, result.getClass());
        services();
        assertNull("the clock stops", timer);
        // A fix after the finish must add nothing, since location updates stopped with the sport.
        move(100, 1);
        assertEquals("GPS tracking stops", 0, ApplicationData.getInstance().getLocations().size());
        assertFalse(ApplicationData.getInstance().isRunning());
        PersonalSport stored = PersonalSportDao.getInstance().getSportById(
                ((PersonalSport) result.getIntent().getSerializableExtra("personalSport")).getId());
        // The stored time is the 105 s counted without the 30 s pause, the distance is 200 m, and
        // the type is 5, the type stored when none was picked.
        assertEquals(105, stored.getTimeCount());
        assertEquals(200, stored.getDistance(), 0.5);
        assertEquals(5, stored.getType());
    }

    @Test
    public void reachingTheDistanceVibratesAndShowsTheTargetDialog() throws Exception {
        Activity settings = settings();
        // 0.5 km target; six 100 m fixes give 600 m, which passes it on the fifth fix.
        pattern(settings, R.id.sport_pattern_layout_distance, 0); // 0.5 km
        Activity run = start(settings);
        move(0, 1);
        for (int i = 0; i < 6; i++) {
            move(100, 10);
        }
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibration pattern in ms runs from offset 0: 100 on, 10 off, 100 on, 1000 off.
        assertArrayEquals(new long[] {100, 10, 100, 1000}, shadowOf(vibrator).getPattern());
        Activity reached = next();
        assertEquals(PersonalSportReachTargetDialogActivity.class, reached.getClass());
        assertEquals("您的运动目标已完成！", text(reached.getWindow().getDecorView(), R.id.dialog_content));
        // Dismissing the target dialog closes only that dialog; the sport keeps running.
        reached.findViewById(R.id.negative_btn).performClick();
        assertTrue(reached.isFinishing());
        assertFalse(run.isFinishing());
    }

    @Test
    public void resultShowsTheFiguresAndRouteSharesAndSavesTheMapPicture() throws Exception {
        // No pattern picked here. The same 200 m as the run test, but the result divides by the
        // full 100 s: 0.2 / (100/3600) = 7.2 km/h and 0.3 × 60 × 100/60 = 30 kcal.
        Activity run = start(settings());
        move(0, 20);
        for (int i = 0; i < 4; i++) {
            move(50, 20);
        }
        click(run, R.id.btn_finish);
        Activity result = next();
        // The picture's file name below is built from this value and the user id.
        long time = result.getIntent().getLongExtra("currentTime", 0);
        View map = page(result);
        assertEquals("200m", text(map, R.id.map_distance));
        assertEquals("00:01:40", text(map, R.id.map_time));
        assertEquals("7.2Km/h", text(map, R.id.map_speed));
        assertEquals("30", text(map, R.id.result_calories));
        MapView mapView = (MapView) map.findViewById(R.id.map);
        RouteOverlay route = (RouteOverlay) mapView.getOverlays().get(0);
        // Five fixes make five route points, with the start marker at the first.
        assertEquals(5, route.getRoute().getPoints().length);
        assertEquals(R.drawable.ps_result_start, shadowOf(route.getStMarker()).getCreatedFromResId());

        result.findViewById(R.id.next).performClick();
        // Sharing builds its dialog off the main thread, so this waits up to 100 rounds for a
        // dialog with the share title.
        for (int i = 0; i < 100 && (dialog() == null || !"选择分享".equals(String.valueOf(shadowOf(dialog()).getTitle()))); i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertNotNull("the share dialog opens", dialog());
        dialog().dismiss();

        // A real-time gap before the next click, as click() uses on the running screen.
        Thread.sleep(810);
        result.findViewById(R.id.back).performClick();
        // Back saves the map picture before the screen finishes, so this waits up to 100 rounds
        // for the finish.
        for (int i = 0; i < 100 && !result.isFinishing(); i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertTrue(result.isFinishing());
        assertEquals("保存运动结果成功！", ShadowToast.getTextOfLatestToast());
        File picture = new File(Constant.BASE_DATA_DIR + "/magic_" + ApplicationData.getInstance().getUser().getId() + "_" + time + ".png");
        assertTrue(picture.isFile());

        // back on the home screen, the timeline row shows that picture and opens the result again
        Activity home = back();
        ListView timeline = (ListView) home.findViewById(R.id.list_view);
        View row = null;
        // Scans the timeline rows for the first one with a map view, i.e. the sport row; rows
        // without one are skipped.
        for (int i = 0; i < timeline.getAdapter().getCount() && row == null; i++) {
            View item = timeline.getAdapter().getView(i, null, timeline);
            row = item == null ? null : item.findViewById(R.id.map_view);
        }
        assertNotNull("the timeline has the sport", row);
        assertNotNull(row.getBackground());
        row.performClick();
        // Opening the result from the timeline shows the same time; back then finishes at once,
        // unlike the save-on-back path above.
        Activity again = next();
        assertEquals(PersonalSportResultActivityV2.class, again.getClass());
        assertEquals("00:01:40", text(page(again), R.id.map_time));
        Thread.sleep(810);
        again.findViewById(R.id.back).performClick();
        assertTrue("back just closes it", again.isFinishing());
    }

    @Test
    public void mapShowsMyLocationAndTheRouteSoFar() throws Exception {
        Activity run = start(settings());
        move(0, 20);
        move(50, 20);
        // The map opens after two fixes, so the route has 2 points and 50 m.
        click(run, R.id.next);
        Activity map = next();
        assertEquals(MapActivity.class, map.getClass());
        View root = map.getWindow().getDecorView();
        assertEquals("公里\n50m", text(root, R.id.map_distance));
        MapView mapView = (MapView) map.findViewById(R.id.map);
        RouteOverlay route = (RouteOverlay) mapView.getOverlays().get(0);
        assertEquals(2, route.getRoute().getPoints().length);
        assertEquals(R.drawable.icon_map_begin, shadowOf(route.getStMarker()).getCreatedFromResId());

        move(50, 20);
        // The map follows each new fix: its centre is the last latitude in micro-degrees,
        // truncated as in the cast.
        assertEquals("the map centres on my location", (int) (latitude * 1e6), mapView.getMapCenter().getLatitudeE6());
        move(50, 20);
        route = (RouteOverlay) mapView.getOverlays().get(0);
        assertEquals(4, route.getRoute().getPoints().length);
        assertEquals("公里\n150m", text(root, R.id.map_distance));
        // 150 m over the 60 s between the first and last fix is 0.15 / (60/3600) = 9 km/h.
        assertEquals("00:01:00", text(root, R.id.map_time));
        assertEquals("9Km/h", text(root, R.id.map_speed));

        Thread.sleep(810);
        map.findViewById(R.id.icon_location).performClick();
        assertEquals("正在定位……", ShadowToast.getTextOfLatestToast());
        Thread.sleep(810);
        map.findViewById(R.id.icon_map_back).performClick();
        assertTrue(map.isFinishing());
    }

    // ---- the rules ----

    @Test
    public void timeTarget() throws Exception {
        Activity settings = settings();
        // Option 0 on the time wheel is 5 min, i.e. 300 s.
        pattern(settings, R.id.sport_pattern_layout_time, 0); // 5 min
        Activity run = start(settings);
        move(0, 1);
        for (int i = 0; i < 10; i++) {
            move(20, 10);
        }
        // Distance here does not count: 200 m still leaves the time target open, so finishing
        // asks, and cancel keeps the sport going.
        click(run, R.id.btn_finish);
        assertEquals("尚未完成目标，是否结束运动？", message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Brings the counter to 299 s whatever it was, so no target screen starts yet; the next
        // second reaches 300 and starts it. Pattern 3 marks a timed sport.
        tick(300 - 1 - ApplicationData.getInstance().getCounter());
        assertNull(shadowOf(app).getNextStartedActivity());
        tick(1);
        assertEquals(PersonalSportReachTargetDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("a timed sport", 3, finishedPattern(run));
    }

    @Test
    public void distanceTargetAndNoMovement() throws Exception {
        Activity settings = settings();
        pattern(settings, R.id.sport_pattern_layout_distance, 0); // 0.5 km
        Activity run = start(settings);
        // Finishing with no distance yet gives a different message from the one for an unmet
        // target.
        move(0, 5);
        click(run, R.id.btn_finish);
        assertEquals("还未检测到运动，是否结束运动？", message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        move(300, 60);
        click(run, R.id.btn_finish);
        assertEquals("尚未完成目标，是否结束运动？", message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // 300 + 250 = 550 m passes the 500 m target, so the target screen starts. Five more
        // seconds start nothing more, showing the alert comes once; pattern 2 marks a distance
        // sport.
        move(250, 1);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        tick(5);
        assertNull("the alert comes once", shadowOf(app).getNextStartedActivity());
        assertEquals("a distance sport", 2, finishedPattern(run));
    }

    @Test
    public void noMovementEndsWithoutRecord() throws Exception {
        Activity run = start(settings());
        tick(5);
        click(run, R.id.btn_finish);
        assertEquals("还未检测到运动，是否结束运动？", message(dialog()));
        // Confirming with no movement finishes the running screen without opening a result, and
        // the counter goes back to 0.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(run.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(ApplicationData.getInstance().isRunning());
        assertEquals(0, ApplicationData.getInstance().getCounter());
    }

    @Test
    public void figuresForARideOverAKilometre() throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.sport_type).performClick();
        Activity types = next();
        // List row 2 is the riding type, checked on the settings screen by its name.
        shadowOf((ListView) types.findViewById(R.id.sport_type_list_view)).performItemClick(2);
        back();
        assertEquals("骑行", text(settings.getWindow().getDecorView(), R.id.sport_type_selected));
        Activity run = start(settings);
        // Fixes at 0, 100, 200 and 300 s cover 1500 m: 1.5 / (300/3600) = 18 km/h, and 0.111666 ×
        // 60 × 5 min ≈ 33.5 kcal, which the running page shows as 33 and the result page as 33.5.
        move(0, 100);
        move(500, 100);
        move(500, 100);
        move(500, 0);
        // 1500 m in 300 s by bike: 18 km/h, in the 16-19 km/h band of 0.111666 kcal per kg and minute
        View data = page(run);
        assertEquals("1.50", text(data, R.id.km));
        assertEquals("18.00", text(data, R.id.km_per_hour));
        assertEquals("33", text(data, R.id.calorie));
        click(run, R.id.btn_finish);
        View map = page(next());
        assertEquals("1.5", text(map, R.id.map_distance));
        assertEquals("00:05:00", text(map, R.id.map_time));
        assertEquals("18Km/h", text(map, R.id.map_speed));
        assertEquals("33.5", text(map, R.id.result_calories));
    }

    @Test
    public void timerTicksOncePerSecondAndTheRunningScreenIsReused() throws Exception {
        Activity home = home();
        Activity run = start(personalSport(home));
        // After 3 s the counter and the clock text both read 3.
        tick(3);
        assertEquals(3, ApplicationData.getInstance().getCounter());
        assertEquals("00:00:03", text(run.getWindow().getDecorView(), R.id.timerTextView));
        // the home screen comes back to the front while the sport runs on
        ActivityController<? extends Activity> running = stack.peek();
        // Puts the home screen back on top by hand, as pressing home would, without finishing the
        // running screen.
        running.pause().stop();
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == home) {
                stack.remove(c);
                stack.push(c);
                c.restart().resume();
                break;
            }
        }
        // The running screen is singleTask, so open() reuses it and destroys the home screen above
        // it; the second of idle in personalSport moves the clock to 4.
        Activity again = personalSport(home); // a second on
        assertEquals("the running screen is reused", run, again);
        assertEquals("00:00:04", text(again.getWindow().getDecorView(), R.id.timerTextView));
        click(again, R.id.btn_pause);
        services();
        // Paused, 3 s leave the counter at 4; after resuming, 2 s bring it to 6.
        tick(3);
        assertEquals(4, ApplicationData.getInstance().getCounter());
        click(again, R.id.btn_pause);
        services();
        tick(2);
        assertEquals(6, ApplicationData.getInstance().getCounter());
    }
}
