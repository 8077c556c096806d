package com.branedex.ding;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.ApiServer;

/**
 * Shared by the tests that run the app against the stand-in server: starts the server, points the
 * app at it, launches the launcher activity and follows the screens it opens, and logs a user in the
 * way a person does (intro, phone number, code from the server's log).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("ding.api.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("ding.api.url");
    }

    /** Runs the main looper for about the given time, so Volley's replies are delivered. */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds (10 s at most); returns whether it did. */
    protected static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** Launches the manifest's launcher activity and follows the screens it opens by itself. */
    protected static Activity launchApp() {
        return follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Follows every activity that has been started since, and returns the last one. */
    protected static Activity follow(Activity activity) {
        for (int i = 0; i < 10; i++) {
            idle(300);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                return activity;
            }
            activity = start(next);
        }
        return activity;
    }

    protected static Activity start(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static Fragment shownFragment(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Logs in from the app's start as a person does; returns the screen the app then shows. */
    protected static Activity loginThroughApp(String mobile) {
        Activity activity = launchApp();
        click(activity, R.id.skip_btn);
        activity = follow(activity);
        final Activity main = activity;
        waitFor(() -> main.findViewById(R.id.mobile_txt) != null);
        type(main, R.id.mobile_txt, mobile);
        click(main, R.id.tos_check);
        click(main, R.id.send_btn);
        waitFor(() -> main.findViewById(R.id.code_txt) != null);
        type(main, R.id.code_txt, server.lastCode("0" + mobile));
        click(main, R.id.confirm_btn);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        activity = follow(main);
        if (activity instanceof SplashActivity && activity.findViewById(R.id.tos_layout).isShown()) {
            // a new user accepts the terms first
            click(activity, R.id.accept_tos_btn);
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            activity = follow(activity);
        }
        return activity;
    }
}
