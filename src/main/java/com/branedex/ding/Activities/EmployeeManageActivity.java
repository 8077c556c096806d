/*
 * Hosts the screens used after registration: attendance entry, leave and attendance requests, the
 * shift list and reports, all swapped into one fragment_container by showScreen. onCreate sets up
 * a right-side navigation drawer whose content depends on DingApplication.isOwner, then picks the
 * first screen from the "firstfragment" intent extra. Fragments are found again by their string
 * tags, and onBackPressed looks up those tags to decide where back goes, so the tags in showScreen
 * and onBackPressed must match. Logout runs through ProfileApi.logout and routes to SplashActivity
 * according to the callback's result and message.
 */
package com.branedex.ding.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Fragments.AttendanceFragment;
import com.branedex.ding.Fragments.AttendanceRequestViewFragment;
import com.branedex.ding.Fragments.EmployeeSendProgress;
import com.branedex.ding.Fragments.EmployeeShiftListFragment;
import com.branedex.ding.Fragments.LiveDetailFragment;
import com.branedex.ding.Fragments.ManageListFragment;
import com.branedex.ding.Fragments.RequestAttendanceAddFragment;
import com.branedex.ding.Fragments.RequestLeaveAddFragment;
import com.branedex.ding.Fragments.RequestLeaveEditFragment;
import com.branedex.ding.Fragments.RequestMainFragment;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.constants.EmployeeManageScreen;
import com.branedex.ding.util.AppHelper;

public class EmployeeManageActivity extends AppCompatActivity {
    /**
     * Toolbar refresh button. showScreen makes it visible only for the report list and hides it
     * for most other screens; the attendance, send-progress and request-main screens leave it as
     * it was.
     */
    private ImageButton refreshButton;

    /**
     * RestrictedApi is suppressed for setShowHideAnimationEnabled, which AppCompat marks as
     * restricted to its library group.
     */
    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_manage_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        refreshButton = toolbar.findViewById(R.id.refresh_btn);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setShowHideAnimationEnabled(false);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Open and close both use Gravity.RIGHT, which must match the drawer gravity declared in
        // the layout.
        drawer.closeDrawer(Gravity.RIGHT);
        ImageButton toggleDrawer = toolbar.findViewById(R.id.toggle_drawer);

        toggleDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.RIGHT);
            }
        });

        Log.d("ContextStatus", "EmployeeManageActivity");
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Owners get the manager drawer and everyone else gets the employee drawer; the two
        // boolean flags differ between the calls.
        if (DingApplication.getInstance().isOwner()) {
            AppHelper.setupManagerDrawer(navigationView, EmployeeManageActivity.this, drawer, false, true);
        } else {
            AppHelper.setupEmployeeDrawer(navigationView, EmployeeManageActivity.this, drawer, false, false);
        }


        ImageView logoutButton = navigationView.findViewById(R.id.logout_btn);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        AppHelper.applyTypefaceRecursive(toolbar);
        // The extra names the first screen to open; when it is absent, the attendance screen is
        // shown.
        String firstFragment = getIntent().getStringExtra("firstfragment");
        if (null == firstFragment) {
            showScreen(EmployeeManageScreen.EMPLOYE_MANAGE_INSERTSTATE_FRAGMENT, "");
        } else {
            // For non-owners, the extra is matched against fixed strings, and an unknown value
            // falls back to the attendance screen. "SHOW_TODAY_LIST" opens the report list, which
            // showScreen still gates on canViewReport.
            if (!DingApplication.getInstance().isOwner()) {
                if (firstFragment.equals("MANAGE_REQUESTMAIN_FRAGMENT")) {
                    showScreen(EmployeeManageScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "");
                } else if (firstFragment.equals("MANAGE_REQUESTMAIN_FRAGMENT")) {
                    showScreen(EmployeeManageScreen.EMPLOYE_MANAGE_INSERTSTATE_FRAGMENT, "");
                } else if (firstFragment.equals("EMPLOYEE_SHIFT_LIST_FRAGMENT")) {
                    showScreen(EmployeeManageScreen.EMPLOYEE_SHIFT_LIST_FRAGMENT, "");

                } else if(firstFragment.equals("SHOW_TODAY_LIST")){
                    showScreen(EmployeeManageScreen.MANAGE_LIST_FRAGMENT,  "");

                }
                else {
                    showScreen(EmployeeManageScreen.EMPLOYE_MANAGE_INSERTSTATE_FRAGMENT, "");
                }
            } else {
                // For owners, the attendance screen opens only when
                // AppHelper.canManageAttendance() is true, after the manager drawer is set up
                // again. Otherwise the container stays empty.
                if (AppHelper.canManageAttendance()) {
                    AppHelper.setupManagerDrawer(navigationView, EmployeeManageActivity.this, drawer, false, true);
                    showScreen(EmployeeManageScreen.EMPLOYE_MANAGE_INSERTSTATE_FRAGMENT, "");
                }
            }
        }
    }


    /**
     * Asks for confirmation before logging out. Ok calls ProfileApi.logout and dismisses the
     * dialog at once, without waiting for the callback.
     */
    private void showLogoutDialog() {

        final Dialog dialog = new Dialog(EmployeeManageActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        AppCompatButton okButton = dialog.findViewById(R.id.ok_btn);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout goes through ProfileApi.logout. The callback's result and message text decide
                // what happens next.
                ProfileApi.logout(new RegisterCallback() {
                    @Override
                    public void onRegisterResultListener(boolean result, String message) {
                        // The callback has three outcomes. A success whose message contains
                        // "toserror" restarts SplashActivity in a fresh task with a toserror
                        // extra. A success containing "logout", or any failure, clears local data
                        // through AppHelper.resetAllData and opens SplashActivity with EXIT=true.
                        // Any other success only shows the message as a toast. Exceptions, such as
                        // one from a null message on success, are printed and swallowed.
                        try {
                            if (result) {
                                if (message.contains("toserror")) {
                                    Intent intent = new Intent(EmployeeManageActivity.this, SplashActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("toserror", "true");
                                    startActivity(intent);
                                } else if (message.contains("logout")) {
                                    AppHelper.resetAllData();
                                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                                    // CLEAR_TOP removes the activities above an existing
                                    // SplashActivity in this task, if there is one.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("EXIT", true);
                                    startActivity(intent);

                                } else {
                                    Toast.makeText(EmployeeManageActivity.this,
                                            message,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                AppHelper.resetAllData();
                                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("EXIT", true);
                                startActivity(intent);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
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
        // The shared exit_dialog layout gets the logout prompt as its message.
        TextView messageTxt = dialog.findViewById(R.id.message_txt);
        messageTxt.setText(getResources().getString(R.string.logout_confirm_msg));


        ViewGroup rootView2 = (ViewGroup) dialog.getWindow().getDecorView();
        AppHelper.applyTypefaceRecursive(rootView2);


        // Width and height are set on a copy of the window attributes and applied after show().
        WindowManager.LayoutParams lp2 = new WindowManager.LayoutParams();
        lp2.copyFrom(dialog.getWindow().getAttributes());

        lp2.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp2.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp2);
    }


    /**
     * Replaces the content of fragment_container with the requested screen. s is passed as the
     * argument to send progress, leave edit, attendance request view and live detail, and is
     * ignored by the other screens. No transaction is added to the back stack, so back navigation
     * depends entirely on onBackPressed and the tags.
     */
    public void showScreen(EmployeeManageScreen card, String s) {
        switch (card) {

            case EMPLOYE_MANAGE_INSERTSTATE_FRAGMENT:
                // Hides any soft keyboard left open by a form screen before returning to
                // attendance; with no focused view there is nothing to hide.
                View view = getCurrentFocus();
                if (view != null) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Only this screen sets enter and exit animations.
                transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
                transaction.replace(R.id.fragment_container, AttendanceFragment.newInstance(), "EMPLOYEEMANAGE_INSERT_FRAGMENT").commit();
                break;
            case EMPLOYEE_MANAGE_SENDPROGRESS:
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, EmployeeSendProgress.newInstance(s), "EMPLOYEEMANAGE_SEND_FRAGMENT").commit();
                break;
            case MANAGE_REQUEST_MAIN_FRAGMENT:
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, RequestMainFragment.newInstance(), "MANAGE_REQUESTMAIN_FRAGMENT").commit();
                break;
            case MANAGE_REQUEST_EDITLEAVE_FRAGMENT:
                refreshButton.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, RequestLeaveEditFragment.newInstance(s), "MANAGE_REQUESTEDITLEAVE_FRAGMENT").commit();
                break;
            case MANAGE_REQUEST_ADDLEAVE_FRAGMENT:
                refreshButton.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, RequestLeaveAddFragment.newInstance(), "MANAGE_REQUESTADDLEAVE_FRAGMENT").commit();
                break;
            case MANAGE_REQUEST_ADDATTENDANCE_FRAGMENT:
                refreshButton.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, RequestAttendanceAddFragment.newInstance(), "MANAGE_REQUESTADDATTENDANCE_FRAGMENT").commit();
                break;
            case MANAGE_REQUEST_VIEWATTENDANCE_FRAGMENT:
                refreshButton.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, AttendanceRequestViewFragment.newInstance(s), "MANAGE_REQUESTVIEWATTENDANCE_FRAGMENT").commit();
                break;
            case MANAGE_LIST_FRAGMENT:
                // Report screens require AppHelper.canViewReport(); without it a toast is shown
                // and the current screen stays in place.
                if(AppHelper.canViewReport()) {
                    refreshButton.setVisibility(View.VISIBLE);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, ManageListFragment.newInstance(), "MANAGE_LIST_FRAGMENT").commit();
                }else {
                    Toast.makeText(EmployeeManageActivity.this,
                            getResources().getString(R.string.access_block_msg),
                            Toast.LENGTH_SHORT).show();
                }

                break;

            case MANAGE_LIVE_DETAILES_FRAGMENT:
                if(AppHelper.canViewReport()) {
                    refreshButton.setVisibility(View.GONE);

                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, LiveDetailFragment.newInstance(s), "MANAGE_LIVEDETAILES_FRAGMENT").commit();
                }else {
                    Toast.makeText(EmployeeManageActivity.this,
                            getResources().getString(R.string.access_block_msg),
                            Toast.LENGTH_SHORT).show();                }
                break;
            case EMPLOYEE_SHIFT_LIST_FRAGMENT:
                refreshButton.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, EmployeeShiftListFragment.newInstance(), "EMPLOYEE_GET_SHIFT_FRAGMENT").commit();
                break;

        }
    }

    /**
     * Back order: the attendance request view, add leave, add attendance and edit leave screens
     * return to the request main screen, which returns to attendance, while the send-progress
     * screen ignores back. On any other screen, a task root asks before exiting, a non-owner
     * leaves normally, and an owner is sent to ManagerActivity in a cleared task.
     */
    @Override
    public void onBackPressed() {


        // A fragment with the tag must exist and also be visible before its branch applies.
        if (getSupportFragmentManager().findFragmentByTag("MANAGE_REQUESTVIEWATTENDANCE_FRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("MANAGE_REQUESTVIEWATTENDANCE_FRAGMENT").isVisible()) {

            showScreen(EmployeeManageScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "");
        } else if (getSupportFragmentManager().findFragmentByTag("EMPLOYEEMANAGE_SEND_FRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("EMPLOYEEMANAGE_SEND_FRAGMENT").isVisible()) {
            // Back is ignored while sending is in progress.

        } else if (getSupportFragmentManager().findFragmentByTag("MANAGE_REQUESTADDLEAVE_FRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("MANAGE_REQUESTADDLEAVE_FRAGMENT").isVisible()) {
            showScreen(EmployeeManageScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "");

        } else if (getSupportFragmentManager().findFragmentByTag("MANAGE_REQUESTADDATTENDANCE_FRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("MANAGE_REQUESTADDATTENDANCE_FRAGMENT").isVisible()) {
            showScreen(EmployeeManageScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "");

        } else if (getSupportFragmentManager().findFragmentByTag("MANAGE_REQUESTEDITLEAVE_FRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("MANAGE_REQUESTEDITLEAVE_FRAGMENT").isVisible()) {
            showScreen(EmployeeManageScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "");

        } else if (getSupportFragmentManager().findFragmentByTag("MANAGE_REQUESTMAIN_FRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("MANAGE_REQUESTMAIN_FRAGMENT").isVisible()) {
            showScreen(EmployeeManageScreen.EMPLOYE_MANAGE_INSERTSTATE_FRAGMENT, "");

        } else if (isTaskRoot()) {
            showExitDialog();
        } else if(!DingApplication.getInstance().isOwner()){
            super.onBackPressed();

        } else {
            // The activity is started from the application context, which requires NEW_TASK;
            // CLEAR_TASK drops this activity together with the rest of the task.
            Intent intent = new Intent(DingApplication.getInstance().getAppContext(), ManagerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            DingApplication.getInstance().getAppContext().startActivity(intent);

        }
    }

    /**
     * Confirm-exit dialog on the shared exit_dialog layout: ok finishes this activity, cancel only
     * dismisses the dialog.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(EmployeeManageActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);

        AppCompatButton okButton = dialog.findViewById(R.id.ok_btn);

        okButton.setOnClickListener(new View.OnClickListener() {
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

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }


}
