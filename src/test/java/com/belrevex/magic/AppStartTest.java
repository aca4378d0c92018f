package com.belrevex.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.belrevex.happyrun.R;
import com.belrevex.magic.view.guide.GuideActivityV2;
import com.belrevex.magic.view.welcome.WelcomeActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Step 1: the app's start, from the manifest's launcher through the guide to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Launches the manifest's LAUNCHER activity with the launcher intent, as Android would. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest names a launcher", intent);
        return start(intent);
    }

    /** Creates the activity that an intent names, through the manifest's class name. */
    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Runs the main looper (and background tasks) until the activity starts another one. */
    static Intent nextStarted(Activity activity, int seconds) throws InterruptedException {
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

    static void awaitInitialized() throws InterruptedException {
        for (int i = 0; i < 200 && !MainApplication.initialized; i++) {
            Thread.sleep(20);
        }
        assertTrue("the assets are loaded", MainApplication.initialized);
    }

    @Test
    public void firstLaunchShowsTheGuideWhoseLastPageOpensTheLoginScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        awaitInitialized();
        assertEquals(4, ApplicationData.getInstance().getHobbies().size());

        Activity splash = launch();
        Intent guideIntent = nextStarted(splash, 5);
        assertEquals(GuideActivityV2.class.getName(), guideIntent.getComponent().getClassName());

        Activity guide = start(guideIntent);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.buyingguide);
        assertEquals(5, pager.getAdapter().getCount());
        View button = guide.findViewById(R.id.btn_rightnow);
        for (int page = 1; page < 5; page++) {
            pager.setCurrentItem(page);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent welcomeIntent = nextStarted(guide, 1);
        assertEquals(WelcomeActivityV2.class.getName(), welcomeIntent.getComponent().getClassName());

        Activity welcome = start(welcomeIntent);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.login_account).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.login_password).getVisibility());
    }

    @Test
    public void laterLaunchGoesThroughTheSplashToTheLoginScreen() throws Exception {
        awaitInitialized();
        Activity first = launch();
        assertEquals(GuideActivityV2.class.getName(), nextStarted(first, 5).getComponent().getClassName());

        Activity splash = launch();
        Intent next = nextStarted(splash, 20);
        assertNotNull("the splash moves on", next);
        assertEquals(WelcomeActivityV2.class.getName(), next.getComponent().getClassName());
    }
}
