/*
 * Builds the settings screen: stored flags read through AppHelper set up the switches, the owner
 * or employee rows, the profile photo and the version text, and each switch change sends one
 * ProfileApi or ShiftApi request. Most request callbacks follow the same shape. A false result is
 * handled as the saved path, while a true result whose message contains "toserror" restarts at
 * SplashActivity with a cleared task. A new photo goes from a picker to loadBitmapFromPath, which
 * fills encodedImage, and then to uploadProfileImage, so those two steps must run in that order.
 * onResume refreshes the cached user info when its timestamp is missing or at least two hours old.
 */
package com.branedex.ding.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.SendImageProfile;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.BitmapEncoder;
import com.branedex.ding.util.PreferenceStore;
import com.branedex.ding.util.UriPathResolver;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.robertlevonyan.components.picker.ItemModel;
import com.robertlevonyan.components.picker.PickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The reminder, daily-notification and Telegram listeners compare the new switch state with the
 * value stored by AppHelper. Because of this, putting a switch back after a rejected change does
 * not send a second request.
 */
public class SettingsActivity extends AppCompatActivity
{


    /**
     * One LoadingDialog instance is shared by every method that shows a spinner. Each shows it
     * only when isAdded() is false, so overlapping requests reuse the visible dialog instead of
     * adding the same fragment a second time.
     */
    private LoadingDialog loadingDialog;
    /**
     * Only a change to checked has an effect. Once checked, the switch is disabled, and it is
     * re-enabled only when the add-as-employee request returns a non-"toserror" message.
     */
    private SwitchCompat attendanceSwitch;
    private SwitchCompat reminderSwitch;
    private SwitchCompat dailyNotifSwitch;
    private SwitchCompat fcmSwitch;
    private SwitchCompat telegramSwitch;
    private CircularImageView employeeImage;
    /**
     * Holds the dialog built by showImageSourceDialog so that its button handlers and onPause can
     * dismiss it. It stays null until that dialog is first built, which is why onPause checks for
     * null.
     */
    private Dialog imageDialog;
    /**
     * Base64 text of the last loaded and resized photo. loadBitmapFromPath writes it and
     * uploadProfileImage reads it; a load whose file does not exist leaves the previous value in
     * place.
     */
    private String encodedImage;
    private AppCompatButton appModeButton;
    private TextView currentModeText;

    /**
     * Every switch gets setChecked from stored state before its listener is attached, so these
     * first calls fire no listener and send no request. The visible rows depend on isOwner and on
     * attendance capability.
     */
    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_main_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setShowHideAnimationEnabled(false);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer sits on the right edge: it starts closed and the toolbar toggle opens it from
        // Gravity.RIGHT.
        drawer.closeDrawer(Gravity.RIGHT);
        final ImageButton toggleDrawer = toolbar.findViewById(R.id.toggle_drawer);
        toggleDrawer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                drawer.openDrawer(Gravity.RIGHT);
            }
        });

        loadingDialog = new LoadingDialog();

        attendanceSwitch = findViewById(R.id.can_attandance_switch);
        // When AppHelper already reports attendance capability, the switch starts checked and
        // locked. The two tint lists cover only the disabled state: a green thumb, with a track of
        // the same RGB at 0x55 alpha.
        attendanceSwitch.setChecked(AppHelper.canManageAttendance());

        if (AppHelper.canManageAttendance())
        {
            attendanceSwitch.setEnabled(false);
            final int[][] states = {
                    {-android.R.attr.state_enabled}
            };
            final int[] trackColors = {android.graphics.Color.parseColor("#557FC241")};
            final int[] thumbColors = {android.graphics.Color.parseColor("#7FC241")};
            attendanceSwitch.setTrackTintList(new ColorStateList(states, trackColors));
            attendanceSwitch.setThumbTintList(new ColorStateList(states, thumbColors));
        }

        // Listener for the attendance switch, which is the only one that reacts just to checking.
        attendanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The switch is locked and tinted before the request is sent, so it cannot be
                // toggled again while the request runs. Unchecking, which
                // updateAttendanceCapability does on its error path, falls through this check and
                // does nothing.
                if (isChecked)
                {
                    attendanceSwitch.setEnabled(false);
                    final int[][] states = {
                            {-android.R.attr.state_enabled}
                    };
                    final int[] trackColors = {android.graphics.Color.parseColor("#557FC241")};
                    final int[] thumbColors = {android.graphics.Color.parseColor("#7FC241")};
                    attendanceSwitch.setTrackTintList(new ColorStateList(states, trackColors));
                    attendanceSwitch.setThumbTintList(new ColorStateList(states, thumbColors));
                    updateAttendanceCapability();
                }
            }
        });

        // This single PreferenceStore is captured by both the tour-guide button and the FCM
        // listener below.
        final PreferenceStore spref = new PreferenceStore(getApplicationContext());

        reminderSwitch = findViewById(R.id.reminder_switch);
        reminderSwitch.setChecked(AppHelper.isReminderEnabled());
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Comparing with the stored flag skips the request when the switch is only being
                // put back to the stored value after a rejected change.
                if (isChecked != AppHelper.isReminderEnabled())
                    setReminderEnabled(isChecked);
            }
        });

        dailyNotifSwitch = findViewById(R.id.dailynotif_switch);
        boolean showDaily = AppHelper.isDailyNotificationEnabled();

        dailyNotifSwitch.setChecked(showDaily);

        dailyNotifSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Same guard as the reminder switch: setDailyNotification resets this switch to
                // the stored value on error, and that reset must not send another request.
                if (isChecked != AppHelper.isDailyNotificationEnabled())
                    setDailyNotification(isChecked);
            }
        });

        AppCompatButton btn = findViewById(R.id.layout_five_btn);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Sets all nine tour-guide preference keys to true in one tap, then shows the
                // save-changes toast. Nothing is sent to the server.
                spref.putBoolean(PreferenceKey.VIEW_TOUR_GUID_DRAWER.toString(), true);
                spref.putBoolean(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST.toString(), true);
                spref.putBoolean(PreferenceKey.VIEW_TOUR_GUID_INSERT.toString(), true);
                spref.putBoolean(PreferenceKey.VIEW_TOUR_GUID_MANAGER.toString(), true);
                spref.putBoolean(PreferenceKey.VIEW_TOUR_GUID_REPORT.toString(), true);
                spref.putBoolean(PreferenceKey.VIEW_TOUR_GUID_REQUEST.toString(), true);
                spref.putBoolean(PreferenceKey.VIEW_TOUR_GUID_SHIFT_LIST.toString(), true);
                spref.putBoolean(PreferenceKey.VIEW_TOUR_GUID_REQUEST_MISSION.toString(), true);
                spref.putBoolean(PreferenceKey.VIEW_TOUR_GUID_SHIFT.toString(), true);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_changes_msg), Toast.LENGTH_SHORT).show();
            }
        });

        TextView versionTxt = findViewById(R.id.version_title);
        // Combines the label, the version name and the build number. For example, name 2.1 and
        // code 40 give "label 2.1 (Build No.:40)".
        String versionText = getResources().getString(R.string.setting_version_string) + " " + DingApplication.getInstance().getVersionName() + " (Build No.:" + DingApplication.getInstance().getVersionCode() + ")";

        versionTxt.setText(versionText);

        fcmSwitch = findViewById(R.id.can_fcm_switch);
        fcmSwitch.setChecked(AppHelper.isFcmEnabled());
        fcmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The preference is written before toggleFcmRegistration runs, because that method
                // reads it back as the value to send. Swapping the two steps would send the old
                // setting. There is no compare-with-stored guard here, so any programmatic
                // setChecked on this switch would also send a request.
                if (isChecked)
                    spref.putBoolean(PreferenceKey.FCM_IS_ENABLED.toString(), true);
                else
                    spref.putBoolean(PreferenceKey.FCM_IS_ENABLED.toString(), false);
                toggleFcmRegistration();
            }
        });
        appModeButton = findViewById(R.id.app_mode_btn);
        currentModeText = findViewById(R.id.current_mode_txt);

        // The button offers the other mode while currentModeText shows the active one. For
        // example, in simple mode the button carries the advance title.
        if(AppHelper.isSimpleMode())
        {
            appModeButton.setText(getResources().getString(R.string.setting_changestatus_advance_title));
            currentModeText.setText(getResources().getString(R.string.setting_status_simple_title));
        }
        else
        {
            appModeButton.setText(getResources().getString(R.string.setting_changestatus_simple_title));
            currentModeText.setText(getResources().getString(R.string.setting_status_advance_title));
        }
        appModeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // ChangeModeActivity is started without a result request, so this screen keeps its
                // current labels until it is created again.
                Intent goToChangeMode = new Intent(SettingsActivity.this,ChangeModeActivity.class);
                startActivity(goToChangeMode);
            }
        });

        telegramSwitch = findViewById(R.id.telegram_status_switch);
        telegramSwitch.setChecked(AppHelper.isTelegramEnabled());
        telegramSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Same compare-with-stored guard as the reminder switch, because setTelegramStatus
                // resets this switch after a rejected change.
                if (isChecked != AppHelper.isTelegramEnabled())
                    setTelegramStatus(isChecked);
            }
        });

        final NavigationView navigationView = findViewById(R.id.nav_view);

        // Owners get the manager drawer and everyone else gets the employee drawer; both receive
        // the same trailing false and true arguments.
        if (DingApplication.getInstance().isOwner())
        {
            AppHelper.setupManagerDrawer(navigationView, this, drawer, false, true);
        }
        else
        {
            AppHelper.setupEmployeeDrawer(navigationView, this, drawer, false, true);
        }

        RelativeLayout layout1 = findViewById(R.id.layout_one);
        RelativeLayout layout2 = findViewById(R.id.layout_two);
        RelativeLayout layout3 = findViewById(R.id.layout_three);
        RelativeLayout profileLayout = findViewById(R.id.layout_profile);
        RelativeLayout layout5 = findViewById(R.id.layout_five);
        final RelativeLayout layout6 = findViewById(R.id.layout_reminder);
        final RelativeLayout layout7 = findViewById(R.id.layout_dailynotif);

        // Owners see rows one, two, three and five. The reminder row is shown to owners only when
        // attendance capability exists, and the daily-notification row is hidden for them.
        if (DingApplication.getInstance().isOwner())
        {
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);
            layout3.setVisibility(View.VISIBLE);
            layout5.setVisibility(View.VISIBLE);

            if (AppHelper.canManageAttendance())
            {
                layout6.setVisibility(View.VISIBLE);
            }
            else
            {
                layout6.setVisibility(View.GONE);
            }
            layout7.setVisibility(View.GONE);
        }
        else
        {
            // Employees lose the owner-only rows and get the reminder and daily-notification rows.
            // The daily-notification row is hidden again at the end of onCreate.
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
            layout3.setVisibility(View.GONE);
            layout5.setVisibility(View.GONE);
            layout6.setVisibility(View.VISIBLE);
            layout7.setVisibility(View.VISIBLE);
        }

        employeeImage = findViewById(R.id.employee_image);

        // A null URL, an empty URL and the literal text "null" all count as having no photo and
        // show the user1 drawable.
        if (AppHelper.getProfileImageUrl() != null && !AppHelper.getProfileImageUrl().isEmpty() && !AppHelper.getProfileImageUrl().equals("null"))
        {
            String token = DingApplication.getInstance().getToken();
            // The image loader is built with the session token. It puts the loaded bitmap into
            // employeeImage itself, so only failure and cancellation need handling, and both fall
            // back to user1.
            DingApplication.getInstance().initImageLoader(token).displayImage(AppHelper.getProfileImageUrl(), employeeImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason)
                {
                    employeeImage.setImageResource(R.drawable.user1);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {
                    employeeImage.setImageResource(R.drawable.user1);
                }
            });

        }
        else
        {
            employeeImage.setImageResource(R.drawable.user1);
        }

        TextView usernameTxt = findViewById(R.id.employee_name);

        // The label and the full name are joined by one space; the cellphone line below is built
        // the same way.
        String labelUsername = getResources().getString(R.string.setting_page_namelastname_title) + " " + DingApplication.getInstance().getUserFullName();

        usernameTxt.setText(labelUsername);

        TextView cellphoneTxt = findViewById(R.id.employee_cellphone);
        String labelCellphone = getResources().getString(R.string.contact_number_title) + " " + AppHelper.getCellphone();
        cellphoneTxt.setText(labelCellphone);

        // The logout button is looked up inside the navigation drawer, not in the activity layout.
        ImageView logoutBtn = navigationView.findViewById(R.id.logout_btn);
        logoutBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showLogoutDialog();
            }
        });

        TextView remineDayTxt = findViewById(R.id.remine_day_txt);
        // The remaining-days number is appended after " : ". For example, 12 gives "label : 12".
        String remineLabel = getResources().getString(R.string.setting_expiredate_title) + " : " + String.valueOf(AppHelper.getRemainingDays());
        remineDayTxt.setText(remineLabel);

        // The avatar and the edit text both lead to the same version-dependent choice of picker.
        employeeImage.setOnClickListener(this::onAvatarClick);

        TextView editImageBtn = findViewById(R.id.image_edit_btn);
        editImageBtn.setOnClickListener(this::onEditImageClick);

        // The typeface is applied after all texts are set. Dialogs are outside this view tree, so
        // showLogoutDialog applies it to its own decor view.
        AppHelper.applyTypefaceRecursive(toolbar);
        AppHelper.applyTypefaceRecursive((ViewGroup) findViewById(android.R.id.content));

        // These run last, so the daily-notification row and its switch end up hidden for every
        // user, whatever the branches above set.
        dailyNotifSwitch.setVisibility(View.GONE);
        layout7.setVisibility(View.GONE);

    }

    /**
     * Below Android 4.4 (KITKAT), the in-app source dialog is used. From 4.4 up, the ImagePicker
     * flow starts directly and its result arrives in onActivityResult under request code 1034.
     */
    private void onAvatarClick(View v)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            showImageSourceDialog();
        }
        else
        {
            launchImagePicker();
        }
    }

    /**
     * Same branch as onAvatarClick, reached from the edit text under the photo.
     */
    private void onEditImageClick(View v)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            showImageSourceDialog();
        }
        else
        {
            launchImagePicker();
        }
    }

    /**
     * Sends the daily-notification choice to the server. The choice is stored locally only after
     * the server accepts it, so AppHelper keeps the old value until then.
     */
    private void setDailyNotification(final boolean dailyNotif)
    {
        if (!loadingDialog.isAdded())
        {
            loadingDialog.show(getSupportFragmentManager(), "");
        }

        ProfileApi.setDailyNotificationEnabled(dailyNotif, new RegisterCallback()
        {
            @Override
            public void onRegisterResultListener(boolean result, String message)
            {
                try
                {
                    // The spinner is dismissed before branching, so every outcome of the request
                    // clears it.
                    loadingDialog.dismiss();

                    // A false result is the saved path: the toast is shown and the new value is
                    // stored, so later listener comparisons see it as current.
                    if (!result)
                    {
                        Toast.makeText(SettingsActivity.this, getResources().getString(R.string.save_changes_msg), Toast.LENGTH_SHORT).show();
                        AppHelper.saveDailyNotificationEnabled(dailyNotif);
                    }
                    else
                    {
                        // A "toserror" message restarts the app at SplashActivity in a cleared
                        // task, passing the string "true" under the key "toserror".
                        if (message.contains("toserror"))
                        {

                            Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("toserror", "true");
                            startActivity(intent);
                        }
                        else
                        {
                            Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_SHORT).show();
                            // Resetting the switch re-triggers onCheckedChanged, which sends no
                            // request because the switch then matches the stored value.
                            dailyNotifSwitch.setChecked(AppHelper.isDailyNotificationEnabled());
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the reminder choice for the current user node id. On the saved path it stores the
     * value and then restarts at SplashActivity in a cleared task.
     */
    private void setReminderEnabled(final boolean canRemindMe)
    {
        final int userNodeId = DingApplication.getInstance().getUserNodeId();

        if (!loadingDialog.isAdded())
        {
            loadingDialog.show(getSupportFragmentManager(), "");
        }

        ProfileApi.setReminderEnabled(userNodeId, canRemindMe, new RegisterCallback()
        {
            @Override
            public void onRegisterResultListener(boolean result, String message)
            {
                try
                {
                    loadingDialog.dismiss();

                    // As in setDailyNotification, false is the saved path. This method also
                    // replaces the task with SplashActivity right after storing the value.
                    if (!result)
                    {
                        Toast.makeText(SettingsActivity.this, getResources().getString(R.string.save_changes_msg), Toast.LENGTH_SHORT).show();
                        AppHelper.saveReminderEnabled(canRemindMe);
                        Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    }
                    else
                    {
                        if (message.contains("toserror"))
                        {

                            Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("toserror", "true");
                            startActivity(intent);
                        }
                        else
                        {
                            Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_SHORT).show();
                            // Resetting the switch re-triggers onCheckedChanged, which sends no
                            // request because the switch then matches the stored value.
                            reminderSwitch.setChecked(AppHelper.isReminderEnabled());
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a confirmation dialog from exit_dialog. Only the OK button sends the logout request;
     * cancel just closes the dialog.
     */
    private void showLogoutDialog()
    {
        final Dialog logoutDialog = new Dialog(SettingsActivity.this);
        logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        logoutDialog.setContentView(R.layout.exit_dialog);
        final AppCompatButton ok_btn = logoutDialog.findViewById(R.id.ok_btn);

        ok_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed right after the request is sent, not when the reply
                // arrives. No spinner is shown during logout.
                ProfileApi.logout(new RegisterCallback()
                {
                    @Override
                    public void onRegisterResultListener(boolean result, String message)
                    {
                        try
                        {
                            if (result)
                            {
                                // The contains checks run in order, so a message that holds both
                                // "toserror" and "logout" takes the "toserror" branch.
                                if (message.contains("toserror"))
                                {
                                    Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("toserror", "true");
                                    startActivity(intent);
                                }
                                else if (message.contains("logout"))
                                {
                                    // Both this branch and a false result wipe local data through
                                    // resetAllData. Then SplashActivity starts with CLEAR_TOP and
                                    // EXIT set to true.
                                    AppHelper.resetAllData();
                                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("EXIT", true);
                                    startActivity(intent);
                                }
                                else
                                    Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                AppHelper.resetAllData();
                                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("EXIT", true);
                                startActivity(intent);
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
                logoutDialog.dismiss();
            }
        });

        final AppCompatButton cancel_btn = logoutDialog.findViewById(R.id.cancel_btn);

        cancel_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                logoutDialog.dismiss();
            }
        });

        TextView textView = logoutDialog.findViewById(R.id.message_txt);
        String confirmMessage = getResources().getString(R.string.logout_confirm_msg);
        textView.setText(confirmMessage);

        // The dialog window's decor view is not under the activity content, so the typeface has to
        // be applied to it separately.
        View decorView = logoutDialog.getWindow().getDecorView();
        AppHelper.applyTypefaceRecursive((ViewGroup) decorView);

        // params starts as a copy of the window's current attributes, so only the width (full
        // screen) and the height (wrap content) change. It is applied after show().
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(logoutDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        logoutDialog.show();
        logoutDialog.getWindow().setAttributes(params);
    }

    /**
     * Sends the Telegram photo choice. The flow is the same as setReminderEnabled: on the saved
     * path it stores the value and restarts at SplashActivity.
     */
    private void setTelegramStatus(final boolean isEnabled)
    {
        final PreferenceStore spref = new PreferenceStore(getApplicationContext());

        if (!loadingDialog.isAdded())
        {
            loadingDialog.show(getSupportFragmentManager(), "");
        }

        ProfileApi.setTelegramPhotoEnabled(isEnabled, new RegisterCallback()
        {
            @Override
            public void onRegisterResultListener(boolean result, String message)
            {
                try
                {
                    loadingDialog.dismiss();

                    if (!result)
                    {
                        Toast.makeText(SettingsActivity.this, getResources().getString(R.string.save_changes_msg), Toast.LENGTH_SHORT).show();
                        AppHelper.saveTelegramEnabled(isEnabled);
                        Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    }
                    else
                    {
                        if (message.contains("toserror"))
                        {

                            Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("toserror", "true");
                            startActivity(intent);
                        }
                        else
                        {
                            Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_SHORT).show();
                            // Putting the switch back re-triggers its listener. That call sends
                            // nothing, because the switch then matches the stored flag.
                            telegramSwitch.setChecked(AppHelper.isTelegramEnabled());
                        }
                    }

                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

            }
        });
    }

    /**
     * Sends the FCM flag together with the stored FCM token, both read from preferences. No
     * spinner is shown, and every branch except the exception path ends by leaving this screen or
     * logging.
     */
    private void toggleFcmRegistration()
    {
        PreferenceStore spref = new PreferenceStore(getApplicationContext());

        final boolean canFcm = spref.getBoolean(PreferenceKey.FCM_IS_ENABLED.toString());

        String fcmToken = spref.getString(PreferenceKey.FCM_TOKEN_VALUE.toString());

        ProfileApi.sendFcmToken(canFcm, fcmToken, new RegisterCallback()
        {
            @Override
            public void onRegisterResultListener(boolean result, String message)
            {
                try
                {
                    // A false result counts as success: the success toast is shown and the task is
                    // replaced by SplashActivity. The preference written by the switch listener
                    // stays as it is.
                    if (!result)
                    {
                        Toast.makeText(SettingsActivity.this, getResources().getString(R.string.success_settings_change_msg), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    }
                    else
                    {
                        if (message.contains("toserror"))
                        {

                            Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("toserror", "true");
                            startActivity(intent);
                        }
                        else
                        {
                            // the request failed, so restore the previous preference value
                            if (canFcm)
                                spref.putBoolean(PreferenceKey.FCM_IS_ENABLED.toString(), false);
                            else
                                spref.putBoolean(PreferenceKey.FCM_IS_ENABLED.toString(), true);

                            // After the flag is flipped back, the task is replaced. This screen is
                            // then no longer in the task, and a later settings screen reads the
                            // reverted flag.
                            Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                        // Logged for both true-result branches, including the "toserror" restart.
                        Log.d("FIREBASE-REGISTER", message);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks ShiftApi to add the owner as an employee, using the session token and user node id. The
     * spinner stays up on the false path until resetAttendance dismisses it.
     */
    private void updateAttendanceCapability()
    {
        String token = DingApplication.getInstance().getToken();
        int userId = DingApplication.getInstance().getUserNodeId();

        if (!loadingDialog.isAdded())
        {
            loadingDialog.show(getSupportFragmentManager(), "");
        }

        ShiftApi.addOwnerAsEmployee(token, userId, new RegisterCallback()
        {
            @Override
            public void onRegisterResultListener(boolean result, String message)
            {
                try
                {
                    // A false result passes to resetAttendance, which reloads user info. A true
                    // result is an error, or "toserror", which leaves the spinner undismissed as
                    // the app restarts.
                    if (result)
                    {
                        if (message.contains("toserror"))
                        {

                            Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("toserror", "true");
                            startActivity(intent);
                        }
                        else
                        {
                            // On error the switch is unlocked and unchecked. setChecked(false)
                            // fires the listener with false, which does nothing, so no second
                            // request is sent.
                            loadingDialog.dismiss();
                            attendanceSwitch.setEnabled(true);
                            attendanceSwitch.setChecked(false);
                            Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                        resetAttendance();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Reloads user info after a successful add-as-employee. It also dismisses the spinner that
     * updateAttendanceCapability left showing.
     */
    private void resetAttendance()
    {
        ProfileApi.refreshUserInfo(new RegisterCallback()
        {
            @Override
            public void onRegisterResultListener(boolean result, String message)
            {
                try
                {
                    loadingDialog.dismiss();

                    if (result)
                    {
                        if (message.contains("toserror"))
                        {

                            Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("toserror", "true");
                            startActivity(intent);
                        }
                        else
                        {
                            // The switch stays locked and checked even though the refresh failed,
                            // because the add itself already succeeded.
                            attendanceSwitch.setEnabled(false);
                            Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        // The message body is stored as the new USER_INFO and reloaded, so
                        // AppHelper.canManageAttendance reflects the change the next time this
                        // screen is built.
                        PreferenceStore spref = new PreferenceStore(SettingsActivity.this);
                        spref.putString(PreferenceKey.USER_INFO.toString(), message);
                        attendanceSwitch.setEnabled(false);
                        Toast.makeText(SettingsActivity.this, getResources().getString(R.string.success_addemplyee_change_msg), Toast.LENGTH_SHORT).show();
                        // Alarms are rescheduled only after the new USER_INFO has been stored.
                        AppHelper.rescheduleAlarms();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * super.onBackPressed is not called. Back instead replaces the whole task with the manager or
     * employee home screen, depending on isOwner.
     */
    @Override
    public void onBackPressed()
    {
        if (DingApplication.getInstance().isOwner())
        {
            Intent intent = new Intent(SettingsActivity.this, ManagerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(getApplicationContext(), EmployeeManageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * A missing or empty LAST_UPDATE_USERINFO always triggers a refresh. Otherwise the stored
     * value is read as epoch milliseconds and compared with the current time.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        PreferenceStore spref = new PreferenceStore(getApplicationContext());
        String pvalue = spref.getString(PreferenceKey.LAST_UPDATE_USERINFO.toString());

        DingApplication.getInstance().getToken();

        if (pvalue == null || pvalue.isEmpty())
        {
            refreshUserInfo();
        }
        else
        {
            // The stored text must parse as a long, or parseLong throws here.
            long lastUpdate = Long.parseLong(pvalue);
            Calendar calendar = Calendar.getInstance();
            long currentLong = calendar.getTimeInMillis();

            // For example, a last update at 1,000,000 ms and now at 8,201,000 ms give 7,201
            // seconds. That reaches 7,200 (60 × 120) and triggers a refresh.
            long diffInSeconds = (currentLong - lastUpdate) / 1000;

            // refresh the user info once it is two hours old
            if (diffInSeconds >= (60 * 120))
            {
                refreshUserInfo();
            }

        }
    }

    /**
     * Fetches fresh user info without a spinner; a false result is the success path.
     */
    private void refreshUserInfo()
    {
        final PreferenceStore spref = new PreferenceStore(getApplicationContext());
        String pvalue = spref.getString(PreferenceKey.LAST_UPDATE_USERINFO.toString());


        ProfileApi.refreshUserInfo(new RegisterCallback()
        {
            @Override
            public void onRegisterResultListener(boolean result, String message)
            {
                if (!result)
                {
                    // The whole message is stored as USER_INFO, and alarms are rescheduled after
                    // that.
                    spref.putString(PreferenceKey.USER_INFO.toString(), message);
                    AppHelper.rescheduleAlarms();
                }
                else
                {
                    // Checks run in order: "toserror", "logout", then "resetnodes". Only "logout"
                    // wipes local data, while "resetnodes" restarts at SplashActivity with data
                    // kept and no extras.
                    if (message.contains("toserror"))
                    {
                        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("toserror", "true");
                        startActivity(intent);
                    }
                    else if (message.contains("logout"))
                    {
                        AppHelper.resetAllData();
                        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXIT", true);
                        startActivity(intent);
                    }
                    else if (message.contains("resetnodes"))
                    {
                        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void launchImagePicker()
    {
        // The picker crops, compresses to at most 1024 KB and limits the result to 400×400 pixels.
        // Request code 1034 must match the check in onActivityResult.
        ImagePicker.with(this).crop().compress(1024).maxResultSize(400, 400).start(1034);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for code 1034 are handled here; other request codes pass through after the
        // super call.
        if (requestCode == 1034)
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    try
                    {

                        // The returned URI is resolved to a file path, and loadBitmapFromPath also
                        // fills encodedImage. The preview is set and the upload starts only when
                        // decoding produced a bitmap.
                        String imagePath = UriPathResolver.getPath(this, data.getData());
                        Bitmap myBitmap = loadBitmapFromPath(imagePath);

                        if (myBitmap != null)
                        {
                            employeeImage.setImageBitmap(myBitmap);
                            uploadProfileImage();
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                else
                {
                    // Missing data, a picker error and any other result code all show the same
                    // fixed message.
                    Toast.makeText(this, "عکس انتخاب نشده است", Toast.LENGTH_LONG).show();
                }
            }
            else if (resultCode == ImagePicker.RESULT_ERROR)
            {
                Toast.makeText(this, "عکس انتخاب نشده است", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(this, "عکس انتخاب نشده است", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Dialog used below KitKat. It is kept in imageDialog so the change and cancel handlers, and
     * onPause, can close it.
     */
    private void showImageSourceDialog()
    {
        imageDialog = new Dialog(SettingsActivity.this);
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.setContentView(R.layout.dialog_image_select);

        final AppCompatButton changeBtn = imageDialog.findViewById(R.id.change_btn);
        changeBtn.setOnClickListener(this::onChangeImageClick);

        final AppCompatButton cancelBtn = imageDialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this::onCancelImageDialog);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(imageDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        imageDialog.show();
        imageDialog.getWindow().setAttributes(params);
    }

    /**
     * Opens the camera/gallery chooser first and then closes this dialog. The chooser is a
     * separate dialog, so it stays open.
     */
    private void onChangeImageClick(View v)
    {
        showImageSourceOptions();
        imageDialog.dismiss();
    }

    private void onCancelImageDialog(View v)
    {
        imageDialog.dismiss();
    }

    private void showImageSourceOptions()
    {
        // Item ids 10 (camera) and 11 (gallery) come back as the request code in onImagePicked,
        // which accepts only these two.
        ItemModel cameraItem = new ItemModel(10, getString(R.string.take_picture_title), R.drawable.ic_img_camera, false,0,0);

        ItemModel galleryItem = new ItemModel(11, getString(R.string.select_picture_title), R.drawable.ic_img_gallery, false,0,0);

        final ArrayList<ItemModel> list = new ArrayList<>();
        list.add(cameraItem);
        list.add(galleryItem);

        PickerDialog imagePicker = new PickerDialog.Builder(this)
                .setTitle(R.string.image_picker_title)
                .setTitleTextSize(12f)
                .setTitleTextColor(R.color.dark_text_color)
                .setListType(0,0)
                .setItems(list)
                .setDialogStyle(20)
                .create();

        imagePicker.show();
        // The close listener receives the chosen item's id and the resulting URI.
        imagePicker.setPickerCloseListener(this::onImagePicked);
    }

    /**
     * Any other code, or a null URI, is ignored. Otherwise the flow matches onActivityResult:
     * resolve the path, load the bitmap, show the preview, upload.
     */
    private void onImagePicked(int requestCode, Uri uri)
    {
        if ((requestCode == 10 || requestCode == 11) && uri != null)
        {
            try
            {
                String imagePath = UriPathResolver.getPath(this, uri);
                Bitmap myBitmap = loadBitmapFromPath(imagePath);

                if (myBitmap != null)
                {
                    employeeImage.setImageBitmap(myBitmap);
                    uploadProfileImage();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns null and leaves encodedImage unchanged when the file does not exist. A null path
     * makes the File constructor throw NullPointerException, which both callers catch.
     */
    private Bitmap loadBitmapFromPath(String imagePath)
    {
        Bitmap result = null;
        File imgFile = new File(imagePath);
        if (imgFile.exists())
        {
            result = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            // The decoded bitmap is passed through AppHelper.resizeBitmap with 300 before both the
            // preview and the Base64 text use it.
            result = AppHelper.resizeBitmap(result, 300);

            // Side effect that uploadProfileImage depends on: the upload sends whatever
            // encodedImage holds when it runs.
            encodedImage = BitmapEncoder.encodeToBase64(result);
        }
        return result;
    }

    /**
     * Uploads encodedImage for the current user node id; a false result counts as success.
     */
    private void uploadProfileImage()
    {
        String token = DingApplication.getInstance().getToken();
        int userId = DingApplication.getInstance().getUserNodeId();

        // The model captures encodedImage at this moment, so it must follow the loadBitmapFromPath
        // call that set it.
        SendImageProfile model = new SendImageProfile(encodedImage, userId);

        if (!loadingDialog.isAdded())
        {
            loadingDialog.show(getSupportFragmentManager(), "");
        }

        ProfileApi.uploadProfileImage(model, new RegisterCallback()
        {
            @Override
            public void onRegisterResultListener(boolean result, String message)
            {
                // The spinner is dismissed outside the try, before any branch, so even a failing
                // branch clears it.
                loadingDialog.dismiss();

                try
                {
                    if (result)
                    {
                        // A true result is an error. "toserror" restarts the app, and any other
                        // message is shown, while the new preview stays in employeeImage.
                        if (message.contains("toserror"))
                        {

                            Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("toserror", "true");
                            startActivity(intent);
                        }
                        else
                        {
                            Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                        Toast.makeText(SettingsActivity.this, getString(R.string.success_settings_change_msg), Toast.LENGTH_SHORT).show();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Closes the image-source dialog whenever the activity pauses; it is skipped while no dialog
     * has been built yet.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (imageDialog != null)
            imageDialog.dismiss();
    }
}
