/*
 * Lets the user switch the current node between the simple and advanced modes with one button. A
 * click sends the mode not in use to the server through changeNodeMode. On success,
 * refreshUserInfo fetches the user info, stores it, reschedules alarms and redraws the labels.
 * Failures go to handleError, which either restarts at the splash screen or shows a toast. The
 * loading dialog stays up across both requests, and modeChanged records an accepted change so that
 * Back can rebuild the settings screen.
 */
package com.branedex.ding.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.PreferenceStore;

/**
 * Switches the current node between the simple and the advanced mode. After a change the user info
 * is loaded again, so the mode shown here and in the rest of the app is the one the server holds.
 */
public class ChangeModeActivity extends AppCompatActivity {

    private LoadingDialog loadingDialog;
    private TextView currentModeText;
    private TextView modeDescText;
    private AppCompatButton appModeButton;
    /**
     * Set once the server accepts a change, even if the later refresh fails; onBackPressed reads
     * it.
     */
    private boolean modeChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_mode_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.change_mode_page_title);
        AppHelper.applyTypefaceRecursive(findViewById(android.R.id.content));
        Log.d("ContextStatus", "ChangeModeActivity");

        loadingDialog = new LoadingDialog();
        currentModeText = findViewById(R.id.current_mode_txt);
        modeDescText = findViewById(R.id.mode_desc_txt);
        appModeButton = findViewById(R.id.app_mode_btn);
        showMode();

        appModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is the mode not in use: simple asks for ADVANCED_MODE, and anything
                // else asks for SIMPLE_MODE.
                changeMode(AppHelper.isSimpleMode() ? AppConstants.ADVANCED_MODE : AppConstants.SIMPLE_MODE);
            }
        });
    }

    /**
     * The button's label names the mode a click switches to, not the current one.
     */
    private void showMode() {
        if (AppHelper.isSimpleMode()) {
            currentModeText.setText(R.string.setting_status_simple_title);
            modeDescText.setText(R.string.simple_mode_desc);
            appModeButton.setText(R.string.setting_changestatus_advance_title);
        } else {
            currentModeText.setText(R.string.setting_status_advance_title);
            modeDescText.setText(R.string.advanced_mode_desc);
            appModeButton.setText(R.string.setting_changestatus_simple_title);
        }
    }

    private void changeMode(String mode) {
        // isAdded keeps the same dialog fragment from being shown twice, since showing an added
        // fragment again throws.
        if (!loadingDialog.isAdded()) {
            loadingDialog.show(getSupportFragmentManager(), "");
        }
        // The API takes the node id as its decimal string.
        String nodeId = String.valueOf(DingApplication.getInstance().getUserNodeId());
        ProfileApi.changeNodeMode(nodeId, mode, new RegisterCallback() {
            @Override
            public void onRegisterResultListener(boolean isError, String message) {
                try {
                    if (!isError) {
                        // The dialog is left open here and closed by refreshUserInfo's callback,
                        // so both requests share one wait.
                        modeChanged = true;
                        refreshUserInfo();
                    } else {
                        // The raw server message is passed on here, while the refresh path
                        // localizes its message first.
                        loadingDialog.dismiss();
                        handleError(message);
                    }
                } catch (Exception ex) {
                    // Any exception thrown in the callback is printed and ignored.
                    ex.printStackTrace();
                }
            }
        });
    }

    private void refreshUserInfo() {
        final PreferenceStore spref = new PreferenceStore(getApplicationContext());
        ProfileApi.refreshUserInfo(new RegisterCallback() {
            @Override
            public void onRegisterResultListener(boolean isError, String message) {
                try {
                    loadingDialog.dismiss();
                    if (!isError) {
                        // The response is the user info itself and is stored whole before the
                        // alarms are rescheduled and the labels redrawn, so both of those steps
                        // run after the new info is saved.
                        spref.putString(PreferenceKey.USER_INFO.toString(), message);
                        AppHelper.rescheduleAlarms();
                        showMode();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.success_settings_change_msg), Toast.LENGTH_SHORT).show();
                    } else {
                        handleError(AppHelper.localizeErrorMessage(message));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks for markers in a fixed order, and the first match wins. "toserror" restarts the
     * splash screen in a cleared task with a "toserror" extra. "logout" wipes all data and reopens
     * the splash screen with EXIT set. "resetnodes" restarts it with no extra. Any other message
     * is shown as a toast.
     */
    private void handleError(String message) {
        if (message.contains("toserror")) {
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("toserror", "true");
            startActivity(intent);
        } else if (message.contains("logout")) {
            // The data is reset before the splash screen starts, so it does not start with the old
            // data.
            AppHelper.resetAllData();
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);
        } else if (message.contains("resetnodes")) {
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // After a change the settings screen is built again, so it shows the new mode.
        if (modeChanged) {
            // CLEAR_TASK empties the task, so the new SettingsActivity is its only activity, and
            // finish() ends this one.
            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // Closes the loading dialog whenever the screen leaves the foreground, whether or not a
        // request is still running.
        if (loadingDialog != null && loadingDialog.isVisible()) {
            loadingDialog.dismiss();
        }
        super.onPause();
    }
}
