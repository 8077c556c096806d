/*
 * Routes an employee to the registration step that matches the first node in the saved user info,
 * and handles the camera permission needed before QR scanning. onCreate parses the stored
 * user-info JSON and calls showScreen with a step and that node serialized back to JSON.
 * showScreen either swaps the fragment in fragment_container or, for the final step, starts
 * EmployeeManageActivity. QR scanning goes through showQrScanner, which opens a permission dialog
 * when the camera is not granted. The grant sets pendingQrScan, and onPostResume then re-enters
 * showScreen, with AppHelper.cameraPermissionGranted and AppHelper.selectedTitle carrying state
 * across these calls.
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

import com.branedex.ding.Fragments.EmployeeAcceptFragment;
import com.branedex.ding.Fragments.EmployeeQrFragment;
import com.branedex.ding.Fragments.EmployeeWaitFragment;
import com.branedex.ding.Fragments.FinalEmployeeFragment;
import com.branedex.ding.Model.AuthInfoModel;
import com.branedex.ding.Model.UserNode;
import com.branedex.ding.R;
import com.branedex.ding.constants.ApprovalStep;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;

public class EmployeeActivity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Set to true only when the camera permission is granted in onRequestPermissionsResult, and
     * read and cleared in onPostResume, so the QR fragment is committed after the activity has
     * resumed rather than inside the permission callback.
     */
    private boolean pendingQrScan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_activity);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        Log.d("ContextStatus","EmployActivity");
        // The user info is stored as a JSON string under the USER_INFO key and parsed into
        // AuthInfoModel to choose the starting step.
        PreferenceStore preferenceStore = new PreferenceStore(EmployeeActivity.this);
        String authModel = preferenceStore.getString(PreferenceKey.USER_INFO.toString());
        JsonMapper<AuthInfoModel> userInfoMapper = new JsonMapper<>();
        AuthInfoModel authInfoModel = userInfoMapper.fromJson(authModel, AuthInfoModel.class);
        // Only a user who cannot add nodes and has at least one node takes the invite steps; any
        // other user, including one with an empty node list, gets the wait screen. Only the first
        // node is examined.
        if (!authInfoModel.isCan_add_node() && authInfoModel.getNodes().size() > 0) {
            // The first node is serialized back to JSON and passed to the chosen step as its
            // string argument.
            String authModel2 = new JsonMapper<UserNode>().toJson(authInfoModel.getNodes().get(0));

            // The node type picks the step: invited shows the accept screen, accepted shows QR
            // scanning, and activated records the user type and leaves for the manage screen. A
            // type matching none of the three shows no fragment.
            if (authInfoModel.getNodes().get(0).getType().equals(AppConstants.INVITED_STATE)) {
                showScreen(ApprovalStep.ACCEPT_FRAGMENT, authModel2);

            } else if (authInfoModel.getNodes().get(0).getType().equals(AppConstants.ACCEPTED_STATUS)) {

                showScreen(ApprovalStep.QRCODE_FRAGMENT, authModel2);
            } else if (authInfoModel.getNodes().get(0).getType().equals(AppConstants.ACTIVATED_STATUS)) {
                // The user type is saved as employee before AFTER_REGISTER finishes this activity.
                preferenceStore.putString(PreferenceKey.User_TYPE.toString(), "employee");
                showScreen(ApprovalStep.AFTER_REGISTER, authModel2);


            }
        } else {
            showScreen(ApprovalStep.WAIT_FRAGMENT, null);
        }
    }

    /**
     * Shows the QR fragment, but on Android 6.0 (API 23) and later first checks the camera runtime
     * permission; older versions grant it at install time, so the fragment is shown directly. When
     * the permission is missing, the argument is kept in AppHelper.selectedTitle so onPostResume
     * can pass it back to showScreen after the user grants access.
     */
    private void showQrScanner(String selectedTitle) {
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.qrcode_scan);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(EmployeeActivity.this.getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                AppHelper.cameraPermissionGranted = false;
                AppHelper.selectedTitle = selectedTitle;
                showPermissionDialog();

            } else {
                AppHelper.cameraPermissionGranted = true;
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, EmployeeQrFragment.newInstance(selectedTitle), "EMPLOYEE_QRCODE_FRAGMENT").commit();
            }
        } else {
            AppHelper.cameraPermissionGranted = true;
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, EmployeeQrFragment.newInstance(selectedTitle), "EMPLOYEE_QRCODE_FRAGMENT").commit();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (pendingQrScan) {
            showScreen(ApprovalStep.QRCODE_FRAGMENT, AppHelper.selectedTitle);
        }
        pendingQrScan = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 671:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppHelper.cameraPermissionGranted = true;
                    pendingQrScan = true;

                } else {
                    AppHelper.cameraPermissionGranted = false;
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.set_permission_msg), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
        }
    }

    /**
     * Central step switch. Each fragment step replaces the content of fragment_container under its
     * own tag. ACCEPT and FINAL receive param as their argument, QR hands it to showQrScanner, and
     * AFTER_REGISTER starts EmployeeManageActivity in a cleared task and finishes this activity,
     * so back cannot return here.
     */
    public void showScreen(ApprovalStep card, String param) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titlebarText = toolbar.findViewById(R.id.toolbar_title);
        // The toolbar fonts are reapplied on every step change.
        AppHelper.applyTypefaceRecursive(toolbar);
        switch (card) {
            case WAIT_FRAGMENT:

                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, EmployeeWaitFragment.newInstance(), "EMPLOYEE_WAIT_FRAGMENT").commit();
                titlebarText.setText(getResources().getString(R.string.employee_waitpage_title));
                break;
            case ACCEPT_FRAGMENT:
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, EmployeeAcceptFragment.newInstance(param), "EMPLOYEE_ACCEPT_FRAGMENT").commit();

                break;
            case QRCODE_FRAGMENT:
                showQrScanner(param);

                break;
            case FINAL_LEVEL_FRAGMENT:
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, FinalEmployeeFragment.newInstance(param), "FINALEMPLOYEE_FRAGMENT").commit();
                titlebarText.setText(getResources().getString(R.string.welcome_msg));
                break;
            case AFTER_REGISTER:
                Intent intent = new Intent(getApplicationContext(), EmployeeManageActivity.class);
                // NEW_TASK with CLEAR_TASK removes this activity and everything else in the task,
                // so the manage screen becomes the new root.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Builds the confirm-exit dialog from the shared exit_dialog layout: ok finishes the activity,
     * cancel only dismisses the dialog.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(EmployeeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);

        AppCompatButton loginButton = dialog.findViewById(R.id.ok_btn);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });

        AppCompatButton cancelButton = dialog.findViewById(R.id.cancel_btn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ViewGroup rootView = (ViewGroup) dialog.getWindow().getDecorView();

        AppHelper.applyTypefaceRecursive(rootView);

        // The dialog is widened to full screen width by copying its current window attributes and
        // overriding width and height; the copy is applied after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Uses request code 671, which onRequestPermissionsResult matches, so the two values must stay
     * equal.
     */
    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(EmployeeActivity.this, new String[]{Manifest.permission.CAMERA}, 671);
    }

    /**
     * Reuses the exit_dialog layout with its message replaced by a fixed string. Ok launches the
     * system permission request; cancel only dismisses, so the QR fragment is not shown.
     */
    private void showPermissionDialog() {
        final Dialog dialog = new Dialog(EmployeeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        TextView messageTxt = dialog.findViewById(R.id.message_txt);
        messageTxt.setText("\u0628\u0631\u0627\u06cc \u0627\u0633\u06a9\u0646 \u0628\u0627\u0631\u06a9\u062f \u062a\u06cc\u0627\u0632 \u0628\u0647 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u062f\u0648\u0631\u0628\u06cc\u0646 \u062f\u0633\u062a\u06af\u0627\u0647 \u0627\u0633\u062a.");
        AppCompatButton loginButton = dialog.findViewById(R.id.ok_btn);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer to the system prompt arrives in onRequestPermissionsResult.
                requestCameraPermission();
                dialog.dismiss();
            }
        });

        AppCompatButton cancelButton = dialog.findViewById(R.id.cancel_btn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ViewGroup rootView = (ViewGroup) dialog.getWindow().getDecorView();

        AppHelper.applyTypefaceRecursive(rootView);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }


}
