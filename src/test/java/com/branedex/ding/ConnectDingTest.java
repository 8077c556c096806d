/*
 * Runs the owner's device-connection wizard in ConnectDingActivity, plus one refusal case. The
 * happy path feeds the seeded device QR to the scanner fragment directly and enters the seeded
 * device password. It then fills the business details using seeded spinner positions and confirms
 * through the confirm, final and check fragments until the activity finishes and ManagerActivity
 * opens. The second test enters a wrong password and expects the server's message as a toast while
 * the password fragment stays shown. Each test logs in with its own mobile number.
 */
package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import com.branedex.ding.Activities.ConnectDingActivity;
import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.Fragments.ConfirmInfoFragment;
import com.branedex.ding.Fragments.ConnectDingFragment;
import com.branedex.ding.Fragments.FinalRegisterFragment;
import com.branedex.ding.Fragments.InsertInfoFragment;
import com.branedex.ding.Fragments.RegisterCheckFragment;
import com.branedex.ding.Fragments.RegisterDeviceFragment;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.PreferenceStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import me.dm7.barcodescanner.zbar.Result;
import standin.ApiServer;

public class ConnectDingTest extends AppTestBase {

    @Test
    public void ownerConnectsTheDingAndLandsInTheManagerScreen() {
        Activity menu = loginThroughApp("9121110001");
        click(menu, R.id.have_ding_btn);
        Activity act = follow(menu);
        assertEquals(ConnectDingActivity.class, act.getClass());

        // the scanner library hands the decoded QR text to the fragment's ResultHandler
        Result scanned = new Result();
        // Scanning is bypassed: the Result is built by hand, so no camera is needed.
        scanned.setContents(ApiServer.SEED_DEVICE_QR);
        ((ConnectDingFragment) shownFragment(act)).handleResult(scanned);
        waitFor(() -> shownFragment(act) instanceof RegisterDeviceFragment && act.findViewById(R.id.device_pass_txt) != null);
        type(act, R.id.device_pass_txt, ApiServer.SEED_DEVICE_PASSWORD);
        click(act, R.id.next_step_btn);
        // A count above one means the categories arrived, since position 0 is the prompt.
        assertTrue(waitFor(() -> shownFragment(act) instanceof InsertInfoFragment
                && ((Spinner) act.findViewById(R.id.category_spinner)).getCount() > 1));

        // Seeded ids are passed as spinner positions, so this relies on each seeded id equalling
        // its row index after the prompt.
        select(act, R.id.category_spinner, ApiServer.SEED_CATEGORY_ID);
        select(act, R.id.job_spinner, ApiServer.SEED_BUSINESS_ID);
        select(act, R.id.type_spinner, ApiServer.SEED_TYPE_ID);
        select(act, R.id.state_spinner, ApiServer.SEED_STATE_ID);
        select(act, R.id.city_spinner, ApiServer.SEED_CITY_ID);
        select(act, R.id.gender_spinner, 1);
        type(act, R.id.unitname_edttxt, "شعبه یک");
        type(act, R.id.yourname_edttxt, "علی");
        type(act, R.id.yourlastname_edttxt, "رضایی");
        click(act, R.id.continue_btn);
        assertTrue(waitFor(() -> shownFragment(act) instanceof ConfirmInfoFragment && act.findViewById(R.id.ok_btn) != null));
        click(act, R.id.ok_btn);
        assertTrue(waitFor(() -> shownFragment(act) instanceof FinalRegisterFragment && act.findViewById(R.id.continue_btn) != null));
        click(act, R.id.continue_btn);
        assertTrue(waitFor(() -> shownFragment(act) instanceof RegisterCheckFragment && act.findViewById(R.id.yes_btn) != null));
        click(act, R.id.yes_btn);
        // The wizard's last step finishes the activity; follow then picks up the activity it
        // started.
        waitFor(() -> act.isFinishing());
        Activity home = follow(act);

        assertEquals(ManagerActivity.class, home.getClass());
        // The stored user info must now hold the unit name typed above, showing the server's reply
        // was saved on the device.
        String info = new PreferenceStore(home).getString(PreferenceKey.USER_INFO.toString());
        assertTrue(info, info.contains("شعبه یک"));
    }

    @Test
    public void aWrongDevicePasswordIsRefusedWithTheServersMessage() {
        Activity menu = loginThroughApp("9121110008");
        click(menu, R.id.have_ding_btn);
        Activity act = follow(menu);
        Result scanned = new Result();
        scanned.setContents(ApiServer.SEED_DEVICE_QR);
        ((ConnectDingFragment) shownFragment(act)).handleResult(scanned);
        waitFor(() -> act.findViewById(R.id.device_pass_txt) != null);
        type(act, R.id.device_pass_txt, "111111");
        click(act, R.id.next_step_btn);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // trim() drops surrounding whitespace from the server's text before comparing.
        assertEquals("رمز دستگاه نادرست است", ShadowToast.getTextOfLatestToast().trim());
        assertTrue(shownFragment(act) instanceof RegisterDeviceFragment);
    }

    /** Picks the item at the position (the prompt is 0) and lets the spinner report it. */
    private static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // The 100 ms pause lets the selection listener run before the next spinner is set.
        idle(100);
    }
}
