/*
 * Checks the owner's switch to simple mode. It starts from a workplace owner on ManagerActivity in
 * the default mode, opens the settings from the drawer, then the mode screen, and presses
 * app_mode_btn there. Success is judged three ways: the settings-changed toast,
 * AppHelper.isSimpleMode() turning true, and current_mode_txt reading the simple-mode title.
 */
package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.branedex.ding.Activities.ChangeModeActivity;
import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.Activities.SettingsActivity;
import com.branedex.ding.util.AppHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChangeModeTest extends AppTestBase {

    @Test
    public void ownerSwitchesTheWorkplaceToSimpleModeFromTheSettings() {
        Activity home = ownerWithWorkplace("9121110002");
        assertEquals(ManagerActivity.class, home.getClass());
        // Asserting the starting mode first shows that the later isSimpleMode() result comes from
        // this switch.
        assertFalse(AppHelper.isSimpleMode());
        clickDrawerItem(home, R.string.drawer_settings_title);
        Activity settings = follow(home);
        assertEquals(SettingsActivity.class, settings.getClass());
        click(settings, R.id.app_mode_btn);
        Activity change = follow(settings);
        assertEquals(ChangeModeActivity.class, change.getClass());

        // app_mode_btn is pressed on two screens: in settings it opens ChangeModeActivity, and
        // here it sends the change.
        click(change, R.id.app_mode_btn);
        assertTrue(waitFor(() -> change.getString(R.string.success_settings_change_msg).equals(ShadowToast.getTextOfLatestToast())));
        // the mode shown comes from the user info loaded again from the server
        assertTrue(AppHelper.isSimpleMode());
        assertEquals(change.getString(R.string.setting_status_simple_title),
                ((TextView) change.findViewById(R.id.current_mode_txt)).getText().toString());
    }
}
