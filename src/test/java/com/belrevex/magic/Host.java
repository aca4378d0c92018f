package com.belrevex.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.component.sensor.StepService;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.util.CropImageActivity;
import com.belrevex.magic.view.home.HomepageActivity;
import com.belrevex.magic.view.welcome.WelcomeActivityV2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import appserver.AppServer;

/**
 * The host's part that the tests share: the pieces of a device that Robolectric leaves out, the main
 * looper, the screens the app starts, the views, and fresh accounts on the server stand-in.
 */
public final class Host {

    public static final String PASSWORD = "secret123";
    private static final AtomicInteger SEQ = new AtomicInteger();

    private Host() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // ------------------------------------------------------------------ the device

    /** The server stand-in up, the assets loaded, the networks named and the step service bindable. */
    public static void device() throws Exception {
        AppServer.ensureStarted();
        awaitInitialized();
        nameNetworks();
        bindStepService();
    }

    /** Waits for MainApplication's load of the assets (on its own thread). */
    public static void awaitInitialized() throws InterruptedException {
        for (int i = 0; i < 200 && !MainApplication.initialized; i++) {
            Thread.sleep(20);
        }
        assertTrue("the assets are loaded", MainApplication.initialized);
    }

    /** A device's networks carry type names (TelePhoneInfoUtil.getNetwork reads them); Robolectric's have none. */
    public static void nameNetworks() {
        for (NetworkInfo n : ((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /** Robolectric creates no service for bindService: hand it the real StepService's binder. */
    public static void bindStepService() {
        Application app = app();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
                Robolectric.setupService(StepService.class).onBind(null));
    }

    /**
     * Robolectric ends each test's application (onTerminate drops the shared database helper), but the
     * DAO singletons keep helpers on the old one: start them afresh, as a new process would.
     */
    public static void freshDaos() throws ClassNotFoundException {
        for (String dao : new String[] { "AlarmDao", "BraceletAlarmDao", "BraceletDataDao", "ExcutionDao",
                "MagicEventDao", "PersonalSportDao", "ScheduleRepository", "SportRepository" }) {
            ReflectionHelpers.setStaticField(Class.forName("com.belrevex.magic.dao." + dao), "instance", null);
        }
    }

    /** The task on top, as getRunningTasks reports it (the app asks whether it is in front). */
    public static void topTask(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * The headset plug broadcast, with top on screen. Android hands a receiver registered by an activity
     * that activity as its context (Robolectric's sendBroadcast would hand a ContextImpl), so the broadcast
     * is delivered to the home screen's receiver here as Android does.
     */
    public static void plug(Activity home, Activity top, int state, int microphone) {
        topTask(top.getComponentName());
        Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", microphone);
        List<BroadcastReceiver> receivers = shadowOf(app()).getReceiversForIntent(intent);
        assertEquals("the home screen listens for the plug", 1, receivers.size());
        receivers.get(0).onReceive(home, intent);
        idle();
    }

    // ------------------------------------------------------------------ the main looper

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for about millis of real time (tasks and timers run on their own threads). */
    public static void settle(int millis) throws InterruptedException {
        for (int i = 0; i < Math.max(1, millis / 50); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Runs the main looper until done holds or seconds have passed. */
    public static void idleUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        idle();
    }

    /** Runs the main looper (background tasks run on their own threads) until the activity starts another one. */
    public static Intent next(Activity activity, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    // ------------------------------------------------------------------ screens

    /** Launches the manifest's LAUNCHER activity with the launcher intent, as Android would. */
    public static Activity launch() throws Exception {
        Context context = app();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest names a launcher", intent);
        return open(intent);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app(), type));
    }

    /** Creates the activity that an intent names, through the manifest's class name. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        assertNotNull("a screen opens; last toast: " + ShadowToast.getTextOfLatestToast(), intent);
        return open((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Checks that an intent opens the expected screen. */
    public static Intent expect(Class<?> type, Intent intent) {
        assertNotNull("a screen opens; last toast: " + ShadowToast.getTextOfLatestToast(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the expected screen that an intent names. */
    public static <T extends Activity> T opened(Intent intent, Class<T> type) {
        return open(type, expect(type, intent));
    }

    /** Opens the expected screen that from has started. */
    public static <T extends Activity> T opened(Activity from, Class<T> type) {
        return opened(shadowOf(from).getNextStartedActivity(), type);
    }

    /** Drops the starts already seen. */
    public static void drain(Activity activity) {
        shadowOf(activity).clearNextStartedActivities();
    }

    // ------------------------------------------------------------------ views

    public static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The first view of the tree, depth first, that passes the test. */
    public static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether a laid-out view shows whole on the screen, none of it clipped. */
    public static boolean shownWhole(View v) {
        Rect shown = new Rect();
        return v.getHeight() > 0 && v.getGlobalVisibleRect(shown) && shown.width() == v.getWidth() && shown.height() == v.getHeight();
    }

    /**
     * What of a laid-out chart does not read on the screen (native graphics only): the first opaque colour
     * behind it must let the white labels that the app gives its charts read (4.5:1), each text the chart
     * draws must read on the pixels beneath it, and each stick must stand apart from that colour (2:1).
     */
    public static List<String> unreadable(View chart) {
        int backdrop = Color.WHITE;  // the page, where no view behind the chart has a colour of its own
        for (View v = chart; v.getParent() instanceof View; ) {
            v = (View) v.getParent();
            if (v.getBackground() instanceof ColorDrawable && Color.alpha(((ColorDrawable) v.getBackground()).getColor()) == 255) {
                backdrop = ((ColorDrawable) v.getBackground()).getColor();
                break;
            }
        }
        final int behind = backdrop;
        final List<String> faults = new ArrayList<String>();
        if (contrast(Color.WHITE, behind) < 4.5) {
            faults.add(String.format("white labels on #%06x", behind & 0xffffff));
        }
        final Bitmap shot = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        shot.eraseColor(behind);
        chart.draw(new Canvas(shot) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                float half = paint.measureText(text) / 2;
                float middle = paint.getTextAlign() == Paint.Align.CENTER ? x : paint.getTextAlign() == Paint.Align.RIGHT ? x - half : x + half;
                Paint.FontMetrics fm = paint.getFontMetrics();
                if (contrast(paint.getColor(), pixel(shot, middle, y + (fm.ascent + fm.descent) / 2)) < 4.5) {
                    faults.add(text);
                }
                super.drawText(text, x, y, paint);
            }

            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                super.drawRect(left, top, right, bottom, paint);
                if (contrast(pixel(shot, (left + right) / 2, (top + bottom) / 2), behind) < 2) {
                    faults.add(String.format("stick at %.0f", left));
                }
            }
        });
        return faults;
    }

    private static int pixel(Bitmap shot, float x, float y) {
        return shot.getPixel(Math.max(0, Math.min(shot.getWidth() - 1, (int) x)), Math.max(0, Math.min(shot.getHeight() - 1, (int) y)));
    }

    /** The WCAG contrast ratio of two opaque colours. */
    private static double contrast(int a, int b) {
        double la = luminance(a);
        double lb = luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    private static double luminance(int colour) {
        double[] c = { Color.red(colour) / 255.0, Color.green(colour) / 255.0, Color.blue(colour) / 255.0 };
        for (int i = 0; i < 3; i++) {
            c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }

    public static View withText(View view, String text) {
        return find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    public static void touch(View v, int action, float rawY) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, 10, rawY, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A PNG picture of the given size and colour in the app's cache directory. */
    public static File png(String name, int width, int height, int colour) throws IOException {
        File file = new File(app().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * On an avatar screen: "从相册选择" from the avatar's dialog, the album hands back the photo, and the crop
     * screen that opens confirms its result. Gives the crop screen's intent.
     */
    public static Intent pickAvatar(Activity screen, File photo) throws Exception {
        click(screen, R.id.avatar);
        assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick());
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cropIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity crop = open(cropIntent);
        click(crop, CropImageActivity.ID_CONFIRM);
        shadowOf(screen).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return cropIntent;
    }

    /** The latest toast's text; the next toast() sees only later ones. */
    public static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    // ------------------------------------------------------------------ accounts on the server stand-in

    public static int seq() {
        return SEQ.incrementAndGet();
    }

    public static String freshEmail() {
        return "u" + System.nanoTime() % 100000000 + "x" + seq() + "@example.com";
    }

    public static String freshPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + seq()) % 100000000);
    }

    /** Registers by e-mail through the app's own mediator (register + login), as a known user. */
    public static User registered(String email, Activity activity) throws Exception {
        assertTrue(UserMediator.register(email, PASSWORD, activity));
        return ApplicationData.getInstance().getUser();
    }

    /** A birthday that many years (and ten days) ago. */
    public static long born(int years) {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -years);
        birthday.add(Calendar.DAY_OF_YEAR, -10);
        return birthday.getTimeInMillis();
    }

    /** Gives the user a nickname and a body profile (a man of 175 cm). */
    public static User profiled(long birthday, int weight) throws Exception {
        UserMediator.updateNickname("runner" + seq());
        UserMediator.updateBodyProfile(1, birthday, weight, 175);
        return ApplicationData.getInstance().getUser();
    }

    /** Types the account and password on a login screen and taps "login". */
    public static Activity login(Activity welcome, String account, String password) {
        type(welcome, R.id.login_account, account);
        type(welcome, R.id.login_password, password);
        click(welcome, R.id.login);
        return welcome;
    }

    public static Activity loginOnWelcome(String account, String password) {
        return login(open(WelcomeActivityV2.class), account, password);
    }

    /** A fresh account (nickname and body data set), logged in on the login screen: its home screen. */
    public static Activity loggedInHome() throws Exception {
        String email = freshEmail();
        Activity welcome = open(WelcomeActivityV2.class);
        registered(email, welcome);
        profiled(0L, 70);
        return open(expect(HomepageActivity.class, next(login(welcome, email, PASSWORD), 10)));
    }
}
