package com.belrevex.magic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn test -Pstart): it starts the server stand-in, then the host
 * creates MainApplication from the
 * manifest, launches the LAUNCHER activity with the launcher intent, follows the screens that the
 * app opens by itself, and prints each screen with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        appserver.AppServer.ensureStarted();
        Host.awaitInitialized();
        Activity screen = Host.launch();
        for (int hop = 0; hop < 5 && screen != null; hop++) {
            print(screen);
            Intent next = Host.next(screen, 20);
            screen = next == null || next.getComponent() == null ? null : Host.open(next);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getName());
        texts(activity.getWindow().getDecorView());
    }

    private static void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                System.out.println("   " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("   (" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i));
            }
        }
    }
}
