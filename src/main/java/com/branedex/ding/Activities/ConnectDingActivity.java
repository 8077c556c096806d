/*
 * Runs the wizard that links a unit to the owner's account, one fragment at a time in
 * fragment_container. Each step is shown by showStep, which records the step and its data in
 * currentStep and currentData. onBackPressed uses those two fields to pick the step to return to.
 * On the scan step the camera permission is checked, and AppHelper.cameraPermissionGranted is kept
 * in line with it through the explanation dialog, the system request, the permission result and
 * onPostResume. After the final steps, Back restarts the app at the splash screen.
 */
package com.branedex.ding.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.branedex.ding.Fragments.ConfirmInfoFragment;
import com.branedex.ding.Fragments.ConnectDingFragment;
import com.branedex.ding.Fragments.FinalRegisterFragment;
import com.branedex.ding.Fragments.InsertInfoFragment;
import com.branedex.ding.Fragments.RegisterCheckFragment;
import com.branedex.ding.Fragments.RegisterDeviceFragment;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.constants.RegisterStep;
import com.branedex.ding.util.AppHelper;

/**
 * Connects a Ding unit to the owner's account: scan the unit's QR code, enter its password, fill
 * in and confirm the unit info, then the final and result steps.
 */
public class ConnectDingActivity extends AppCompatActivity {

    /**
     * onPostResume and onBackPressed both branch on this field.
     */
    private RegisterStep currentStep = RegisterStep.SCAN_QRCODE;
    /**
     * Kept so that Back from CONFIRM_INFO can rebuild INSERT_INFO with the same data.
     */
    private String currentData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_ding_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Log.d("ContextStatus", "ConnectDingActivity");
        // The wizard always opens on the scan step with no data.
        showStep(RegisterStep.SCAN_QRCODE, "");
    }

    /**
     * The meaning of data depends on the step: the scanned QR code for INSERT_PASSWORD, the
     * InfoModel JSON to prefill (or empty) for INSERT_INFO and CONFIRM_INFO, the unit name for
     * FINAL_LEVEL. SCAN_QRCODE and RESULT_REGISTER ignore it.
     */
    public void showStep(RegisterStep step, String data) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titlebarText = toolbar.findViewById(R.id.toolbar_title);
        AppHelper.applyTypefaceRecursive(toolbar);
        // Each step starts from the default title, and FINAL_LEVEL and RESULT_REGISTER overwrite
        // it below.
        titlebarText.setText(R.string.connect_ding_title_frag);
        currentStep = step;
        currentData = data;
        switch (step) {
            case SCAN_QRCODE:
                // The flag is decided before the scanner fragment is committed, and the commit is
                // carried out afterwards, so the fragment starts with the flag already set.
                checkCameraPermission();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, ConnectDingFragment.newInstance(), "CONNECT_DING_FRAGMENT").commit();
                break;
            case INSERT_PASSWORD:
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, RegisterDeviceFragment.newInstance(data), "REGISTER_DEVICE_FRAGMENT").commit();
                break;
            case INSERT_INFO:
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, InsertInfoFragment.newInstance(data), "INSERT_INFO_FRAGMENT").commit();
                break;
            case CONFIRM_INFO:
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, ConfirmInfoFragment.newInstance(data), "CONFIRM_INFO_FRAGMENT").commit();
                break;
            case FINAL_LEVEL:
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, FinalRegisterFragment.newInstance(data), "FINAL_REGISTER_FRAGMENT").commit();
                titlebarText.setText(R.string.welcome_msg);
                break;
            case RESULT_REGISTER:
                // The result step takes no argument, so data is not passed to it.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new RegisterCheckFragment(), "REGISTER_CHECK_FRAGMENT").commit();
                titlebarText.setText(R.string.welcome_msg);
                break;
        }
    }

    /**
     * ConnectDingFragment starts the scanner only while AppHelper.cameraPermissionGranted is set, so the
     * flag follows the camera permission.
     */
    private void checkCameraPermission() {
        // Before Android 6.0 the camera permission is granted at install time, so the flag is
        // simply set to true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            AppHelper.cameraPermissionGranted = false;
            // When the permission is missing, an explanation dialog comes first, and the system
            // prompt only appears if its OK button is pressed.
            showPermissionDialog();
        } else {
            AppHelper.cameraPermissionGranted = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 671 is the request code of requestCameraPermission.
        if (requestCode == 671) {
            // An empty grantResults, as from an interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppHelper.cameraPermissionGranted = true;
            } else {
                AppHelper.cameraPermissionGranted = false;
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.set_permission_msg), Toast.LENGTH_LONG).show();
                // On denial the app's system details page is opened so the permission can be
                // turned on there, and onPostResume picks up the change when the user returns.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Coming back from the system settings, the flag is brought up to date.
        if (currentStep == RegisterStep.SCAN_QRCODE && !AppHelper.cameraPermissionGranted
                && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            AppHelper.cameraPermissionGranted = true;
        }
    }

    /**
     * Asks the system for the camera permission, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(ConnectDingActivity.this, new String[]{Manifest.permission.CAMERA}, 671);
    }

    @Override
    public void onBackPressed() {
        switch (currentStep) {
            // On the first step, Back leaves the wizard.
            case SCAN_QRCODE:
                finish();
                break;
            // Back from the password or info step drops the scanned code and goes back to
            // scanning.
            case INSERT_PASSWORD:
            case INSERT_INFO:
                showStep(RegisterStep.SCAN_QRCODE, "");
                break;
            case CONFIRM_INFO:
                // currentData still holds the info JSON that the confirm step was opened with, so
                // the entered values are filled in again.
                showStep(RegisterStep.INSERT_INFO, currentData);
                break;
            default:
                // The unit is already connected, so the app starts again from the splash screen.
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                // CLEAR_TASK removes the wizard and every activity under it, so the splash screen
                // starts alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }

    private void showPermissionDialog() {
        // Reuses the two-button exit_dialog layout for the permission explanation.
        final Dialog dialog = new Dialog(ConnectDingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        TextView messageTxt = dialog.findViewById(R.id.message_txt);
        messageTxt.setText("\u0628\u0631\u0627\u06cc \u0627\u0633\u06a9\u0646 \u0628\u0627\u0631\u06a9\u062f \u062a\u06cc\u0627\u0632 \u0628\u0647 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u062f\u0648\u0631\u0628\u06cc\u0646 \u062f\u0633\u062a\u06af\u0627\u0647 \u0627\u0633\u062a.");
        AppCompatButton okButton = dialog.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraPermission();
                dialog.dismiss();
            }
        });

        AppCompatButton cancelButton = dialog.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the flag false, so the scanner stays off until the permission is
                // granted.
                dialog.dismiss();
            }
        });
        // The typeface is applied to the whole dialog view tree, the message and both buttons
        // included.
        AppHelper.applyTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());

        // The window's attributes are copied and changed to full width with content height, then
        // applied after show(), once the window exists.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }
}
