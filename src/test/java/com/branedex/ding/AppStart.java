package com.branedex.ding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

/**
 * The app's start here: Robolectric is its host. Starts the stand-in server, points the app at it,
 * launches the manifest's launcher activity, follows the screens it opens by itself and prints the
 * visible texts of the one it stops on. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(0);
        // Set before the first activity is built.
        System.setProperty("ding.api.url", server.baseUrl());
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // At most 10 screens are followed. Each round idles the main looper 50 times with 20
            // ms sleeps, about 1 s, so replies from other threads are delivered.
            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 50; j++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                // This removes the intent from the queue, so each started screen is built once;
                // null means the current screen started nothing and is the one reported.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null) {
                    break;
                }
                // Robolectric only records the start; the activity is built here from that intent,
                // extras included.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            StringBuilder out = new StringBuilder("First screen: " + activity.getClass().getSimpleName() + "\n");
            collectTexts(activity.getWindow().getDecorView(), out);
            System.out.println(out);
        } finally {
            // Stops the server even when a step throws.
            server.stop();
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        // isShown is false when this view or an ancestor is hidden, so hidden subtrees print
        // nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
