/*
 * Drives the settings screen from an owner's home screen. Each switch click leads back to a
 * ManagerActivity, after which AppHelper reports the option as on. At the end, the stored user
 * info carries the two flags as JSON. openSettings is the shared step: it opens settings from the
 * drawer item and checks which activity came up.
 */
package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.Activities.SettingsActivity;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.PreferenceStore;

import org.junit.Test;

public class SettingsTest extends AppTestBase {

    /** Each switch is sent to the server, kept locally, and the app starts again with the server's user info. */
    @Test
    public void ownerTurnsOnTelegramPhotosAndPushNotifications() {
        Activity home = ownerWithWorkplace("9121110003");
        // Both options start off for a newly set up owner.
        assertFalse(AppHelper.isTelegramEnabled());
        assertFalse(AppHelper.isFcmEnabled());

        Activity settings = openSettings(home);
        String version = ((TextView) settings.findViewById(R.id.version_title)).getText().toString();
        // The version title must end with the version name and build number, for example "Version
        // 1.0 (Build No.:1)".
        assertTrue(version, version.endsWith(" 1.0 (Build No.:1)"));
        click(settings, R.id.telegram_status_switch);
        // After a switch is flipped, the next screen is the manager home again, not settings.
        home = follow(settings);
        assertEquals(ManagerActivity.class, home.getClass());
        assertTrue(AppHelper.isTelegramEnabled());

        settings = openSettings(home);
        click(settings, R.id.can_fcm_switch);
        home = follow(settings);
        assertEquals(ManagerActivity.class, home.getClass());
        assertTrue(AppHelper.isFcmEnabled());
        // The stored USER_INFO is raw JSON text.
        String info = new PreferenceStore(home).getString(PreferenceKey.USER_INFO.toString());
        // These are plain substring checks, so a serializer that puts a space after the colon
        // would fail them.
        assertTrue(info, info.contains("\"has_push_notification\":true"));
        assertTrue(info, info.contains("\"use_telegram_photo\":true"));
    }

    private static Activity openSettings(Activity home) {
        clickDrawerItem(home, R.string.drawer_settings_title);
        Activity settings = follow(home);
        assertEquals(SettingsActivity.class, settings.getClass());
        return settings;
    }
}
