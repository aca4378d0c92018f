/*
 * Runs the app's start as a user sees it. The first launch goes from the splash to the five-page
 * guide, whose last page shows the button that opens the login screen. A later launch in the same
 * application goes from the splash straight to login.
 */
package com.belrevex.magic;

import static com.belrevex.magic.Host.awaitInitialized;
import static com.belrevex.magic.Host.idle;
import static com.belrevex.magic.Host.launch;
import static com.belrevex.magic.Host.next;
import static com.belrevex.magic.Host.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.belrevex.happyrun.R;
import com.belrevex.magic.view.guide.GuideActivityV2;
import com.belrevex.magic.view.welcome.WelcomeActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start, from the manifest's launcher through the guide to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstLaunchShowsTheGuideWhoseLastPageOpensTheLoginScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // Waits for the asset load on MainApplication's thread before reading ApplicationData.
        awaitInitialized();
        assertEquals(4, ApplicationData.getInstance().getHobbies().size());

        Activity splash = launch();
        // Allows the splash up to five seconds to start the guide.
        Intent guideIntent = next(splash, 5);
        assertEquals(GuideActivityV2.class.getName(), guideIntent.getComponent().getClassName());

        Activity guide = open(guideIntent);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.buyingguide);
        assertEquals(5, pager.getAdapter().getCount());
        View button = guide.findViewById(R.id.btn_rightnow);
        // Steps to the last page, index 4, one page at a time; idle then runs what the page
        // changes posted.
        for (int page = 1; page < 5; page++) {
            pager.setCurrentItem(page);
        }
        idle();
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The click must start the login screen within a second.
        Intent welcomeIntent = next(guide, 1);
        assertEquals(WelcomeActivityV2.class.getName(), welcomeIntent.getComponent().getClassName());

        Activity welcome = open(welcomeIntent);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.login_account).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.login_password).getVisibility());
    }

    @Test
    public void laterLaunchGoesThroughTheSplashToTheLoginScreen() throws Exception {
        awaitInitialized();
        Activity first = launch();
        // This launch shows the guide. The next launch, in the same application, must skip it and
        // reach the login screen within 20 seconds.
        assertEquals(GuideActivityV2.class.getName(), next(first, 5).getComponent().getClassName());

        Activity splash = launch();
        Intent next = next(splash, 20);
        assertNotNull("the splash moves on", next);
        assertEquals(WelcomeActivityV2.class.getName(), next.getComponent().getClassName());
    }
}
