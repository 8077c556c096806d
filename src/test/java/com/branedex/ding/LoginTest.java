/*
 * Logs a new number in through the app's screens, then checks that the login flag is stored as
 * true in preferences and that the resulting screen is the first menu.
 */
package com.branedex.ding;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.branedex.ding.Activities.FirstMenuActivity;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.PreferenceStore;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void newUserLogsInWithTheCodeAndGetsTheFirstMenu() {
        Activity activity = loginThroughApp("9121234567");
        PreferenceStore prefs = new PreferenceStore(activity);
        assertEquals(true, prefs.getBoolean(PreferenceKey.LOGIN_STATE.toString()));
        assertEquals(FirstMenuActivity.class, activity.getClass());
    }
}
