/*
 * Logs an owner out from the settings screen. After the confirm dialog, the stored login flag must
 * turn false and the app must go to a finishing SplashActivity with the saved user info emptied. A
 * fresh launch afterwards must start at PageViewActivity.
 */
package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.branedex.ding.Activities.PageViewActivity;
import com.branedex.ding.Activities.SettingsActivity;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.PreferenceStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LogoutTest extends AppTestBase {

    @Test
    public void ownerLogsOutFromTheSettingsAndTheAppStartsAtTheIntro() {
        Activity home = ownerWithWorkplace("9121110004");
        clickDrawerItem(home, R.string.drawer_settings_title);
        Activity settings = follow(home);
        assertEquals(SettingsActivity.class, settings.getClass());
        click(settings, R.id.logout_btn);
        // The logout button only opens a confirm dialog; its ok button is what starts the logout.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok_btn).performClick();
        PreferenceStore prefs = new PreferenceStore(settings);
        // The flag is checked through waitFor, so logout work that completes after the click is
        // still seen.
        assertTrue(waitFor(() -> !prefs.getBoolean(PreferenceKey.LOGIN_STATE.toString())));
        Activity exit = follow(settings);
        assertEquals(SplashActivity.class, exit.getClass());
        assertTrue(exit.isFinishing());
        // The stored user info is emptied to an empty string, not left as the owner's data.
        assertEquals("", prefs.getString(PreferenceKey.USER_INFO.toString()));

        // Relaunching after logout must start at the intro pages, and the login flag must stay
        // off.
        Activity again = launchApp();
        assertEquals(PageViewActivity.class, again.getClass());
        assertFalse(prefs.getBoolean(PreferenceKey.LOGIN_STATE.toString()));
    }
}
