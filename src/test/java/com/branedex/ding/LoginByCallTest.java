/*
 * Exercises login where the user asks for a voice call after a code was texted. The test records
 * the texted code from the test server and requests the call. It then logs in with the newer code,
 * accepts the terms and must land on FirstMenuActivity.
 */
package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.branedex.ding.Activities.FirstMenuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginByCallTest extends AppTestBase {

    /** The code read out in the call replaces the texted one: only the new code logs in. */
    @Test
    public void userAsksForACallAndLogsInWithTheCodeHeard() {
        Activity activity = launchApp();
        // Skips the intro; follow then takes the activity that this click started.
        click(activity, R.id.skip_btn);
        Activity main = follow(activity);
        waitFor(() -> main.findViewById(R.id.mobile_txt) != null);
        type(main, R.id.mobile_txt, "9121110006");
        click(main, R.id.tos_check);
        click(main, R.id.send_btn);
        waitFor(() -> main.findViewById(R.id.code_txt) != null);
        // The server keys codes by the number with a leading zero, while the field is typed
        // without it.
        String texted = server.lastCode("09121110006");

        click(main, R.id.call_btn);
        assertTrue(waitFor(() -> main.getString(R.string.call_request_sent_msg).equals(ShadowToast.getTextOfLatestToast())));
        String heard = server.lastCode("09121110006");
        // The call must issue a different code, or the test could not tell which code logged in.
        assertTrue(!heard.equals(texted));
        type(main, R.id.code_txt, heard);
        click(main, R.id.confirm_btn);
        // Each wait holds until a next activity has been started, so follow has one to pick up.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity next = follow(main);
        click(next, R.id.accept_tos_btn);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(FirstMenuActivity.class, follow(next).getClass());
    }
}
