/*
 * Hosts the manager-side screens in one container and swaps fragments in it by ManagerScreen
 * value. onCreate builds the toolbar and the right-edge drawer, and wires up the logout button. It
 * sends non-owners on to EmployeeManageActivity and picks the first screen from the
 * "firstfragment" intent extra. onBackPressed finds which tagged fragment is visible and switches
 * to that screen's parent. The static flags and pendingEmployeeId are state shared with other
 * classes; they decide where back from the add-shift screen lands. Logout and exit both use the
 * exit_dialog layout, and logout routes to SplashActivity according to the server reply.
 */
package com.branedex.ding.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Fragments.RequestAttTimeEditFragment;
import com.branedex.ding.Fragments.RequestAttendanceEditFragment;
import com.branedex.ding.Fragments.AttendanceRequestViewFragment;
import com.branedex.ding.Fragments.RequestLeaveEditFragment;
import com.branedex.ding.Fragments.RequestMainFragment;
import com.branedex.ding.Fragments.RequestLeaveAddFragment;
import com.branedex.ding.Fragments.HolidayFragment;
import com.branedex.ding.Fragments.ManageAddEmployeeConfirmFragment;
import com.branedex.ding.Fragments.ManageAddEmployeeFinalFragment;
import com.branedex.ding.Fragments.AddEmployeeFragment;
import com.branedex.ding.Fragments.EmployeeListFragment;
import com.branedex.ding.Fragments.EmployeeSpecFragment;
import com.branedex.ding.Fragments.ManageListFragment;
import com.branedex.ding.Fragments.LiveDetailFragment;
import com.branedex.ding.Fragments.ShiftFragment;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.constants.ManagerScreen;
import com.branedex.ding.util.AppHelper;

import java.util.HashMap;

public class ManagerActivity extends AppCompatActivity {
    /**
     * Static, so it outlives any one activity instance and other classes can reach it without a
     * reference to this activity.
     */
    public static HashMap<String, String> extras = new HashMap<>();
    /**
     * Read by onBackPressed to send back from the add-shift screen to the add-employee form. It is
     * cleared whenever that form is shown, and also on the back press that uses it.
     */
    public static boolean addEmployeePending = false;
    /**
     * When set, back from the add-shift screen reopens the employee spec screen for
     * pendingEmployeeId. It is checked only after addEmployeePending, and it is cleared on use.
     */
    public static boolean editSpecPending = false;
    /**
     * Passed to EmployeeSpecFragment as a decimal string, so 42 becomes "42".
     */
    public static long pendingEmployeeId = 0;

    /**
     * This class only ever sets it to GONE, on form and detail screens. The list screens leave its
     * visibility as it was.
     */
    private ImageButton refreshButton;


    /**
     * Sets up the chrome, redirects non-owners, then commits the first screen into
     * fragment_container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        refreshButton = toolbar.findViewById(R.id.refresh_btn);
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar only after setSupportActionBar has run, so
        // these calls must come after it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setShowHideAnimationEnabled(false);

        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        Log.d("ContextStatus", "ManagerActivity");
        // The drawer is anchored to the right edge, so open and close both use Gravity.RIGHT, here
        // and in the toggle listener.
        drawerLayout.closeDrawer(Gravity.RIGHT);
        ImageButton imageButton = toolbar.findViewById(R.id.toggle_drawer);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });


        NavigationView navigationView = findViewById(R.id.nav_view);

        AppHelper.setupManagerDrawer(navigationView, this, drawerLayout, false, false);

        ((ImageView)navigationView.findViewById(R.id.logout_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        AppHelper.applyTypefaceRecursive(toolbar);


        // Non-owners get a fresh task with this activity cleared from it. finish() does not return
        // from onCreate, so the fragment selection below still runs before the activity is torn
        // down.
        if (!DingApplication.getInstance().isOwner()) {
            Intent employeeIntent = new Intent(ManagerActivity.this, EmployeeManageActivity.class);
            employeeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(employeeIntent);
            finish();
        }

        // A null or unrecognised value falls through to MANAGE_LIST_FRAGMENT. For example,
        // "MANAGE_SHIFT_FRAGMENT" opens the shift list, and a missing extra opens the main manage
        // list.
        String firstFragment = getIntent().getStringExtra("firstfragment");

        if (firstFragment != null && firstFragment.equals("MANAGE_EMPLOYEE_LIST_FRAGMENT")) {
            switchFragment(ManagerScreen.MANAGE_EMPLOYEE_LIST_FRAGMENT, "");
        } else if (firstFragment != null && firstFragment.equals("MANAGE_REQUEST_MAIN_FRAGMENT")) {
            switchFragment(ManagerScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "");
        }
        else if (firstFragment != null && firstFragment.equals("MANAGE_SHIFT_FRAGMENT")) {
            switchFragment(ManagerScreen.MANAGE_SHIFT_FRAGMENT, "");
        }
        else switchFragment(ManagerScreen.MANAGE_LIST_FRAGMENT, "");
    }

    /**
     * Replaces whatever is in fragment_container with the screen for state, under a string tag.
     * Nothing is added to the back stack, so onBackPressed finds the current screen only through
     * these tags; changing a tag changes back navigation. extra is handed to newInstance on detail
     * screens and ignored on list screens. It must not be null, because the add-employee case
     * calls isEmpty() on it. An enum value with no case here does nothing.
     */
    public void switchFragment(ManagerScreen state, String extra) {
        switch (state) {
            case MANAGE_LIST_FRAGMENT:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, ManageListFragment.newInstance(), "MANAGE_LIST_FRAGMENT")
                        .commit();
                break;
            case MANAGE_EMPLOYEE_LIST_FRAGMENT:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, EmployeeListFragment.newInstance(), "MANAGE_EMPLOYEE_LIST_FRAGMENT")
                        .commit();
                break;
            case MANAGE_SHIFT_FRAGMENT:

                // The shift list is tagged "MANAGE_SHIFT_LIST_FRAGMENT", which no onBackPressed
                // branch tests. Back from it therefore reaches the exit dialog or the default
                // behaviour.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, ShiftFragment.newInstance(), "MANAGE_SHIFT_LIST_FRAGMENT")
                        .commit();
                break;
            case MANAGE_ADD_EMPLOYEE_FRAGMENT:
                // Reopening the form clears the flag, so a later back from the add-shift screen no
                // longer routes here unless the flag is set again.
                addEmployeePending = false;
                refreshButton.setVisibility(View.GONE);
                if (extra.isEmpty())
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, AddEmployeeFragment.newInstance(""), "MANAGE_ADDEMPLOYEE_FRAGMENT")
                        .commit();
                else
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, AddEmployeeFragment.newInstance(extra), "MANAGE_ADDEMPLOYEE_FRAGMENT")
                            .commit();
                break;
            case MANAGE_CONFIRM_ADDEMPLOYEE_FRAGMENT:
                refreshButton.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, ManageAddEmployeeConfirmFragment.newInstance(extra), "MANAGE_CONFIRMADDEMPLOYEE_FRAGMENT")
                        .commit();
                break;
            case MANAGE_FINAL_ADDEMPLOYEE_FRAGMENT:
                refreshButton.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, ManageAddEmployeeFinalFragment.newInstance(extra), "MANAGE_OCNFIRMADDEMPLOYEE_FRAGMENT")
                        .commit();
                break;

            case MANAGE_EMPLOYE_SPEC_FRAGMENT:
                refreshButton.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, EmployeeSpecFragment.newInstance(extra), "MANAGE_EMPLOYESPEC_FRAGMENT")
                        .commit();
                break;
            // The add-shift screen is a HolidayFragment tagged "MANAGE_SHIFT_FRAGMENT". That tag
            // is what the first onBackPressed branch tests.
            case MANAGE_ADD_SHIFT_FRAGMENT:
                refreshButton.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, HolidayFragment.newInstance(), "MANAGE_SHIFT_FRAGMENT")
                        .commit();
                break;
            // The same fragment class as add-shift, but under another tag, so onBackPressed does
            // not treat it as the add-shift screen.
            case MANAGE_HOLLIDAY_SHIFT_FRAGMENT:
                refreshButton.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, HolidayFragment.newInstance(), "MANAGE_HOLIDAYSHIFT_FRAGMENT")
                        .commit();
                break;
            case MANAGE_REQUEST_MAIN_FRAGMENT:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, RequestMainFragment.newInstance(), "MANAGE_REQUESTMAIN_FRAGMENT")
                        .commit();
                break;
            case MANAGE_REQUEST_EDITLEAVE_FRAGMENT:
                refreshButton.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, RequestLeaveEditFragment.newInstance(extra), "MANAGE_REQUESTEDITLEAVE_FRAGMENT")
                        .commit();
                break;
            case MANAGE_REQUEST_EDITATTENDANCE_FRAGMENT:
                refreshButton.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, RequestAttendanceEditFragment.newInstance(extra), "MANAGE_REQUESTEDITATTENDANCE_FRAGMENT")
                        .commit();
                break;
            case MANAGE_REQUEST_TIMEEDITATTENDANCE_FRAGMENT:
                refreshButton.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, RequestAttTimeEditFragment.newInstance(extra), "REQUEST_TIMEEDITATTENDANCE_FRAGMENT")
                        .commit();
                break;
            case MANAGE_REQUEST_VIEWATTENDANCE_FRAGMENT:
                refreshButton.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, AttendanceRequestViewFragment.newInstance(extra), "REQUEST_VIEWATTENDANCE_FRAGMENT")
                        .commit();
                break;
            case MANAGE_REQUEST_ADDLEAVE_FRAGMENT:
                refreshButton.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, RequestLeaveAddFragment.newInstance(), "MANAGE_REQUESTADDLEAVE_FRAGMENT")
                        .commit();
                break;
            case MANAGE_LIVE_DETAILES_FRAGMENT:
                refreshButton.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, LiveDetailFragment.newInstance(extra), "MANAGE_LIVEDETAILES_FRAGMENT")
                        .commit();
        }
    }

    /**
     * Tests tags in order, and the first visible match wins. Because switchFragment uses replace,
     * at most one of these fragments sits in the container at a time. isVisible() guards against a
     * tagged fragment that is present but not shown. For example, back on the add-leave request
     * screen opens the request main screen, and back on the employee list opens the main manage
     * list. With no match, a task-root activity asks before closing, and any other activity takes
     * the default back behaviour.
     */
    @Override
    public void onBackPressed() {

        // The add-shift screen returns to whichever screen opened it
        if (getSupportFragmentManager().findFragmentByTag("MANAGE_SHIFT_FRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("MANAGE_SHIFT_FRAGMENT").isVisible()) {
            // Each flag is cleared before switching, so the next back press from the add-shift
            // screen does not repeat the detour. If both flags are set, add-employee wins and
            // editSpecPending stays set.
            if (addEmployeePending) {
                addEmployeePending = false;
                switchFragment(ManagerScreen.MANAGE_ADD_EMPLOYEE_FRAGMENT, "");
            }
            else if (editSpecPending) {
                editSpecPending = false;
                switchFragment(ManagerScreen.MANAGE_EMPLOYE_SPEC_FRAGMENT, String.valueOf( pendingEmployeeId));
            }
            else {
                // With neither flag set, back from add-shift lands on the shift list.
                if (!addEmployeePending && !editSpecPending)
                    switchFragment(ManagerScreen.MANAGE_SHIFT_FRAGMENT, "");
            }
        }

        else if (getSupportFragmentManager().findFragmentByTag("MANAGE_REQUESTADDLEAVE_FRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("MANAGE_REQUESTADDLEAVE_FRAGMENT").isVisible())
            switchFragment(ManagerScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "");
        else if (getSupportFragmentManager().findFragmentByTag("MANAGE_REQUESTEDITATTENDANCE_FRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("MANAGE_REQUESTEDITATTENDANCE_FRAGMENT").isVisible())
            switchFragment(ManagerScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "");
        else if (getSupportFragmentManager().findFragmentByTag("REQUEST_VIEWATTENDANCE_FRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("REQUEST_VIEWATTENDANCE_FRAGMENT").isVisible())
            switchFragment(ManagerScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "");
        else if (getSupportFragmentManager().findFragmentByTag("MANAGE_REQUESTEDITLEAVE_FRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("MANAGE_REQUESTEDITLEAVE_FRAGMENT").isVisible())
            switchFragment(ManagerScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "");
        else if (getSupportFragmentManager().findFragmentByTag("MANAGE_EMPLOYEE_FRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("MANAGE_EMPLOYEE_FRAGMENT").isVisible())
            switchFragment(ManagerScreen.MANAGE_LIST_FRAGMENT, "");
        else if (getSupportFragmentManager().findFragmentByTag("MANAGE_ADDEMPLOYEE_FRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("MANAGE_ADDEMPLOYEE_FRAGMENT").isVisible())
            switchFragment(ManagerScreen.MANAGE_EMPLOYEE_LIST_FRAGMENT, "");
        else if (getSupportFragmentManager().findFragmentByTag("MANAGE_SHIFT_FRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("MANAGE_SHIFT_FRAGMENT").isVisible())
            switchFragment(ManagerScreen.MANAGE_EMPLOYEE_LIST_FRAGMENT, "");
        else if (getSupportFragmentManager().findFragmentByTag("MANAGE_EMPLOYEE_LIST_FRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("MANAGE_EMPLOYEE_LIST_FRAGMENT").isVisible())
           switchFragment(ManagerScreen.MANAGE_LIST_FRAGMENT, "");
        else if (isTaskRoot())
           showExitDialog();
        else super.onBackPressed();
    }

    /**
     * Reuses the exit_dialog layout and replaces its message with the logout confirmation text.
     * Only the OK button starts the logout request.
     */
    private void showLogoutDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        AppCompatButton confirmButton = dialog.findViewById(R.id.ok_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes on the callback. If t is true and the reply contains "toserror", Splash
                // opens in a cleared task with a toserror flag. If t is true and the reply
                // contains "logout", local data is reset and Splash opens with EXIT. Any other
                // successful reply is shown as a toast and the user stays here. If t is false,
                // data is reset and Splash opens with EXIT as well.
                ProfileApi.logout(new RegisterCallback() {
                    @Override
                    public void onRegisterResultListener(boolean t, String response) {
                        // Exceptions from the branches, such as a null response when t is true,
                        // are printed and not rethrown out of the callback.
                        try {
                            if (t) {
                                if (response.contains("toserror")) {
                                    Intent intent = new Intent( ManagerActivity.this, SplashActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("toserror", "true");
                                    startActivity(intent);
                                } else if (response.contains("logout")) {
                                    AppHelper.resetAllData();
                                    Intent intent = new Intent( getApplicationContext(), SplashActivity.class);
                                    // CLEAR_TOP clears activities above SplashActivity only if it
                                    // is already in this task. Otherwise a new Splash starts on
                                    // top, unlike the NEW_TASK | CLEAR_TASK used for the toserror
                                    // case.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("EXIT", true);
                                    startActivity(intent);
                                } else Toast.makeText( ManagerActivity.this, response, Toast.LENGTH_SHORT).show();
                            } else {
                                AppHelper.resetAllData();
                                Intent intent = new Intent( getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("EXIT", true);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Runs as soon as ProfileApi.logout returns, whether or not the callback has fired
                // yet.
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
        TextView messageTxt = dialog.findViewById(R.id.message_txt);
        messageTxt.setText(getResources().getString(R.string.logout_confirm_msg));
        AppHelper.applyTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());
        // Makes the dialog as wide as its parent and as tall as its content. The attributes are
        // set on the window after show(), and both dialogs use this order.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Same layout as the logout dialog, but its message text is left as the layout supplies it. OK
     * closes this activity.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        AppCompatButton confirmButton = dialog.findViewById(R.id.ok_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The dialog is still dismissed after finish() so its window is not left attached to
              // the finishing activity.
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
        AppHelper.applyTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }
}
