/*
 * Follows an invited employee through EmployeeActivity. Once the invite exists for the mobile
 * number, login lands on the accept step and accepting leads to the QR step. A scanned device
 * verification code then leads to the final step, whose ok button opens EmployeeManageActivity.
 */
package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.branedex.ding.Activities.EmployeeActivity;
import com.branedex.ding.Activities.EmployeeManageActivity;
import com.branedex.ding.Fragments.EmployeeAcceptFragment;
import com.branedex.ding.Fragments.EmployeeQrFragment;
import com.branedex.ding.Fragments.FinalEmployeeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import standin.ApiServer;

public class EmployeeJoinTest extends AppTestBase {

    @Test
    public void invitedEmployeeAcceptsScansTheDeviceAndReachesTheEmployeeScreens() {
        invitedEmployee("9121110001", "علی", "رضایی");
        // Camera permission is granted on Robolectric's application shadow before the scan button
        // is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        Activity activity = loginThroughApp("9121110001");
        assertEquals(EmployeeActivity.class, activity.getClass());
        assertTrue(shownFragment(activity) instanceof EmployeeAcceptFragment);
        click(activity, R.id.accept_btn);
        assertTrue("no QR step", waitFor(() -> shownFragment(activity) instanceof EmployeeQrFragment));

        click(activity, R.id.scan_btn);
        Result scanned = new Result();
        // The QR step takes the device verification code, not the device QR used when an owner
        // connects a device.
        scanned.setContents(ApiServer.SEED_DEVICE_VERIFICATION_CODE);
        ((ZBarScannerView.ResultHandler) shownFragment(activity)).handleResult(scanned);
        assertTrue("no final step", waitFor(() -> shownFragment(activity) instanceof FinalEmployeeFragment));

        click(activity, R.id.ok_btn);
        assertEquals(EmployeeManageActivity.class, follow(activity).getClass());
    }
}
