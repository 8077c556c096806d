/*
 * Runs a three-page shift editor (internal holidays, official holidays and the shift declaration
 * page) and sends the finished shift to the server. All pages share working data through static
 * fields of ShiftApi, which this fragment resets to seven blank weekdays unless an edit or a
 * loaded draft is in progress. The OK button reads the name and holiday-overload choice from page
 * 2, checks every weekday and calls ShiftApi.submitShift, whose callback reroutes, restores the
 * form or clears the draft. onPause keeps an unsent new shift as a draft and sets a flag that
 * makes onResume leave the screen.
 */
package com.branedex.ding.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.DayOfWeekModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.ManagerScreen;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.PreferenceStore;
import com.branedex.ding.View.ReportPagerAdapter;

import java.util.ArrayList;

public class HolidayFragment extends Fragment {

    /**
     * Tabs are rebuilt by hand in three places and always in the same order, so tab position 2
     * matches pager page 2.
     */
    private TabLayout tabLayout;
    /**
     * Set to null by onPause; after that, tab selections take the fallback branch and open the
     * shift list instead of paging.
     */
    private ViewPager viewPager;
    /**
     * Page 2 of this adapter is cast to AddShiftFragment everywhere; replacing the adapter means
     * pages are created again from the current ShiftApi state.
     */
    private ReportPagerAdapter pagerAdapter;
    private LoadingDialog loadingDialog;
    private boolean backPressed = false;
    /**
     * Read by onPause so that a shift the server accepted is not saved again as a draft.
     */
    private boolean shiftSent = false;
    /**
     * Set at the end of onPause and used once by onResume, which clears it and then navigates
     * away.
     */
    private boolean needsRestore = false;

    /**
     * Takes no arguments; all setup comes from the shared ShiftApi state at the time the view is
     * created.
     */
    public static final HolidayFragment newInstance() {
        return new HolidayFragment();
    }

    /**
     * Both values are captured on an OK click, so the callback can put them back on the
     * declaration page if the server rejects the shift.
     */
    private String shiftName;
    boolean includeHolidays = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.holiday_fragment, container, false);
        Log.d("ContextStatus", "HolidayFragment");
        tabLayout = view.findViewById(R.id.tab_holiday_layout);
        // Only the third tab is added as selected, so the screen opens on the declaration page.
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.internal_holiday_title)), 0, false);
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.official_holiday_title)), 1, false);
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.declare_shift_title)), 2, true);

        // A fresh form is built only for a new shift. When editing or resuming a draft, the lists
        // already in ShiftApi are kept for the pages to show.
        if (!ShiftApi.isEditing && !ShiftApi.draftLoaded) {
            ShiftApi.shifts = new ArrayList<>();
            ShiftApi.shiftHolidays = new ArrayList<>();
            ShiftApi.holidayExceptionIds = new ArrayList<>();
            ShiftApi.officialHolidays = new ArrayList<>();
            // The week is modelled as exactly seven entries; validateShiftInput relies on index 0
            // to 6 matching its day titles.
            for (int i = 0; i < 7; i++) {
                ShiftApi.shifts.add(new DayOfWeekModel());
            }
        }
        viewPager = view.findViewById(R.id.sh_viewpager);
        // The limit is above the three pages, so every page stays created and
        // getRegisteredFragment(2) keeps pointing at the live declaration page.
        viewPager.setOffscreenPageLimit(4);
        // The page count 3 matches the three tabs added above.
        pagerAdapter = new ReportPagerAdapter(getChildFragmentManager(), 3);
        viewPager.setAdapter(pagerAdapter);
        // This listener and the tab listener below keep pager and tabs in step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        loadingDialog = new LoadingDialog();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab f) {
                // viewPager is null only after onPause has run, and then a tap leaves for the
                // shift list.
                if (viewPager != null) viewPager.setCurrentItem(f.getPosition());
                else ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_SHIFT_FRAGMENT, "shift");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab f) {
                // Leaving the declaration tab makes that page save its weekdays, so the holiday
                // pages and validation see the latest day data.
                if (f.getPosition() == 2) ((AddShiftFragment) pagerAdapter.getRegisteredFragment(2)).saveWeekdays();
            }

            @Override
            public void onTabReselected(TabLayout.Tab f) {

            }
        });

        // Matches the selected third tab so the pager and the tab bar agree at start.
        viewPager.setCurrentItem(2);

        AppHelper.applyTypefaceRecursive(view);

        // The toolbar belongs to the host activity, so its refresh button is hidden and its title
        // replaced while this screen is shown.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ImageButton refreshBtn = toolbar.findViewById(R.id.refresh_btn);
        refreshBtn.setVisibility(View.GONE);

        TextView pageNameTitle = toolbar.findViewById(R.id.toolbar_title);
        pageNameTitle.setText("تعطیلات شیفت");

        AppCompatButton okBtn = view.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name and overload are read before saveWeekdays and before validation, because
                // the name is cleared from the page further down.
                shiftName = ((AddShiftFragment) pagerAdapter.getRegisteredFragment(2)).getShiftName();
                includeHolidays = ((AddShiftFragment) pagerAdapter.getRegisteredFragment(2)).isHolidayOverload();
                ((AddShiftFragment) pagerAdapter.getRegisteredFragment(2)).saveWeekdays();


                // Validation can also call saveWeekdays again when it finds a null day.
                if (!validateShiftInput(shiftName))
                    return;

                String token = DingApplication.getInstance().getToken();
                int nodeId = DingApplication.getInstance().getUserNodeId();

                // The isAdded check keeps a second tap from showing the same dialog fragment
                // twice.
                if (!loadingDialog.isAdded())
                    loadingDialog.show(getActivity().getSupportFragmentManager(), "MVIEW_SHOW");

                ((AddShiftFragment) pagerAdapter.getRegisteredFragment(2)).clearShiftName();

                if(!isAdded())
                    return;

                // token and nodeId come from the application singleton. The result returns through
                // the RegisterCallback below, which may run after the fragment has left the
                // screen.
                ShiftApi.submitShift(token, nodeId, shiftName, includeHolidays, new RegisterCallback() {
                    @Override
                    public void onRegisterResultListener(boolean isError, String message) {
                        // the first argument is true when the server answered with a message instead of accepting the shift
                        try {
                            // The dialog is dismissed first on every result, so no branch leaves
                            // it spinning.
                            if (loadingDialog != null)
                                loadingDialog.dismiss();
                            if (isError) {
                                shiftSent = false;
                                // Marker words are tested in order, so a message with more than
                                // one marker follows the first match: toserror, then logout, then
                                // resetnodes. For these three the shift name is not put back on
                                // the page.
                                if (message.contains("toserror")) {
                                    // NEW_TASK with CLEAR_TASK starts the splash screen in a new
                                    // task and removes the current one; the extra is passed as the
                                    // string "true".
                                    Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("toserror", "true");
                                    startActivity(intent);
                                } else if (message.contains("logout")) {
                                    // Local data is reset before the splash screen opens with the
                                    // boolean EXIT extra.
                                    AppHelper.resetAllData();
                                    Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("EXIT", true);
                                    startActivity(intent);
                                } else if (message.contains("resetnodes")) {
                                    // Same restart as the toserror case but with no extra.
                                    Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else {
                                    ((AddShiftFragment) pagerAdapter.getRegisteredFragment(2)).setShiftName(shiftName);
                                    ((AddShiftFragment) pagerAdapter.getRegisteredFragment(2)).setHolidayOverload(includeHolidays);
                                    // Any other error text goes to the user unchanged. The form
                                    // gets back the name and overload captured before sending, so
                                    // the user can try again.
                                    Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // The fragment may have been detached while the request ran;
                                // without this check, getActivity() below would be null.
                                if(!isAdded())
                                    return;

                                // This branch is the accepted send. shiftSent is set true here,
                                // and the pause handler then skips saving a draft, so a sent shift
                                // is not stored again.
                                shiftSent = true;
                                // Stored draft keys are wiped only when this shift began as a
                                // loaded draft. The name, the draft body and the has-draft flag
                                // are all cleared so the draft does not come back.
                                if (ShiftApi.draftLoaded) {
                                    PreferenceStore preferenceStore = new PreferenceStore(getActivity().getApplicationContext());
                                    preferenceStore.putBoolean(PreferenceKey.HAS_DRAFT_SHIFT.toString(), false);
                                    preferenceStore.putString(PreferenceKey.DRAFT_SHIFT.toString(), "");
                                    preferenceStore.putString(PreferenceKey.DRAFT_SHIFT_NAME.toString(), "");
                                }

                                ((AddShiftFragment) pagerAdapter.getRegisteredFragment(2)).clearShiftName();
                                // Resets all shared lists and turns off edit and draft modes,
                                // ready for the next new shift.
                                resetDraftState();

                                Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.shift_success_send_toast), Toast.LENGTH_SHORT).show();

                                // Navigation follows whichever flow opened this screen. A pending
                                // add-employee goes first, then a pending spec edit with
                                // pendingEmployeeId passed as text, and otherwise the shift list.
                                // Each flag is cleared before switching so it is used once.
                                if (((ManagerActivity) getActivity()).addEmployeePending) {
                                    ((ManagerActivity) getActivity()).addEmployeePending = false;
                                    ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_ADD_EMPLOYEE_FRAGMENT, "");
                                } else if (((ManagerActivity) getActivity()).editSpecPending) {
                                    ((ManagerActivity) getActivity()).editSpecPending = false;
                                    ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_EMPLOYE_SPEC_FRAGMENT, String.valueOf(((ManagerActivity) getActivity()).pendingEmployeeId));
                                } else if (!((ManagerActivity) getActivity()).addEmployeePending && !((ManagerActivity) getActivity()).editSpecPending) {
                                    ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_SHIFT_FRAGMENT, "shift");
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });

            }
        });

        // Opens a confirm dialog whose yes choice wipes the current form.
        AppCompatButton correctBtn = view.findViewById(R.id.correct_btn);
        correctBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCorrectDialog();
            }
        });

        return view;
    }

    /**
     * Clears the stored draft and all shared state, then rebuilds the tabs and pages so every page
     * starts empty. It does nothing once the fragment is detached.
     */
    private void resetShiftTabs() {
        if(!isAdded())
            return;

        PreferenceStore preferenceStore = new PreferenceStore(getActivity().getApplicationContext());
        preferenceStore.putBoolean(PreferenceKey.HAS_DRAFT_SHIFT.toString(), false);
        preferenceStore.putString(PreferenceKey.DRAFT_SHIFT.toString(), "");
        // Clearing the title and overtime flag here keeps an empty form from being saved as a
        // named draft on the next pause.
        ShiftApi.draftTitle = "";
        ShiftApi.hasOvertimeInHoliday = false;
        ((AddShiftFragment) pagerAdapter.getRegisteredFragment(2)).clearShiftName();
        resetDraftState();

        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.internal_holiday_title)), 0, false);
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.official_holiday_title)), 1, false);
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.declare_shift_title)), 2, true);

        // resetDraftState has just cleared both flags, so this block runs and sets up fresh lists
        // with seven blank days.
        if (!ShiftApi.isEditing && !ShiftApi.draftLoaded) {
            ShiftApi.shifts = new ArrayList<>();
            ShiftApi.shiftHolidays = new ArrayList<>();
            ShiftApi.holidayExceptionIds = new ArrayList<>();
            ShiftApi.officialHolidays = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                ShiftApi.shifts.add(new DayOfWeekModel());
            }
        }
        // A new adapter makes the pager create its pages again, so they read the cleared ShiftApi
        // data instead of keeping old views.
        pagerAdapter = new ReportPagerAdapter(getChildFragmentManager(), 3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(4);

        viewPager.setCurrentItem(2);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    /**
     * Reuses the exit_dialog layout and changes its button and message texts to ask whether to
     * start over.
     */
    private void showCorrectDialog() {
        if(!isAdded())
            return;

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);

        AppCompatButton okBtn = dialog.findViewById(R.id.ok_btn);
        okBtn.setText(getActivity().getResources().getString(R.string.yes_add_shift_dialog_message));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset happens before dismissal, while the fragment still passes the isAdded
                // check in resetShiftTabs.
                resetShiftTabs();
                dialog.dismiss();
            }
        });

        AppCompatButton cancelBtn = dialog.findViewById(R.id.cancel_btn);
        cancelBtn.setText(getActivity().getResources().getString(R.string.no_add_shift_dialog_message));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView messageTxt = dialog.findViewById(R.id.message_txt);
        messageTxt.setText(getActivity().getResources().getString(R.string.add_shift_dialog_message));

        AppHelper.applyTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());

        // The copied window attributes set full width and wrapped height. They are applied after
        // show() so they replace the size the dialog picks on its own.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Returns true only if the name has non-blank text and every weekday either is a holiday or
     * has at least one sub-shift. The first failure shows one toast and stops.
     */
    private boolean validateShiftInput(String shiftName) {
        if (shiftName == null || shiftName.trim().isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.select_shift_name_msg), Toast.LENGTH_SHORT).show();
            return false;
        }

        // An empty or null week fails at once with the add-subshift message.
        if (ShiftApi.shifts == null || ShiftApi.shifts.size() == 0) {
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.add_subshift_msg), Toast.LENGTH_SHORT).show();
            return false;
        }

        for (int i = 0; i < ShiftApi.shifts.size(); i++) {
            String day = "";

            // The day title is only used in the error text. Index 0 maps to sat_day_title and
            // index 6 to fri_day_title, following the resource names as listed.
            switch (i) {
                case 0:
                    day = DingApplication.getInstance().getAppContext().getResources().getString(R.string.sat_day_title);
                    break;
                case 1:
                    day = DingApplication.getInstance().getAppContext().getResources().getString(R.string.sun_day_title);
                    break;
                case 2:
                    day = DingApplication.getInstance().getAppContext().getResources().getString(R.string.mon_day_title);
                    break;
                case 3:
                    day = DingApplication.getInstance().getAppContext().getResources().getString(R.string.thu_day_title);
                    break;
                case 4:
                    day = DingApplication.getInstance().getAppContext().getResources().getString(R.string.wed_day_title);
                    break;
                case 5:
                    day = DingApplication.getInstance().getAppContext().getResources().getString(R.string.tus_day_title);
                    break;
                case 6:
                    day = DingApplication.getInstance().getAppContext().getResources().getString(R.string.fri_day_title);
                    break;
            }

            // A null entry gets one more chance: the declaration page is asked to save its
            // weekdays, and the entry is then checked again.
            if (ShiftApi.shifts.get(i) == null) {
                ((AddShiftFragment) pagerAdapter.getRegisteredFragment(2)).saveWeekdays();
            }

            if (ShiftApi.shifts.get(i) == null) {
                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.add_subshift_msg), Toast.LENGTH_SHORT).show();
                return false;
            } else if (!ShiftApi.shifts.get(i).is_holiday() && (ShiftApi.shifts.get(i).getSub_shifts() == null || ShiftApi.shifts.get(i).getSub_shifts().size() == 0)) {
                String error = String.format(DingApplication.getInstance().getAppContext().getResources().getString(R.string.subshift_days_incomplete_error), day);
                Toast.makeText(getActivity().getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive the back key through its key
        // listener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only key release is handled, so one back press runs the logic once and not on
                // both down and up.
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    backPressed = true;

                    // An edit is dropped on back. Shared state is cleared and tabs and pages are
                    // rebuilt empty before leaving.
                    if (ShiftApi.isEditing) {
                        ((AddShiftFragment) pagerAdapter.getRegisteredFragment(2)).clearShiftName();
                        resetDraftState();

                        tabLayout.removeAllTabs();
                        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.internal_holiday_title)), 0, false);
                        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.official_holiday_title)), 1, false);
                        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.declare_shift_title)), 2, true);

                        pagerAdapter = new ReportPagerAdapter(getChildFragmentManager(), 3);
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setOffscreenPageLimit(4);

                        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                    }

                    // Same routing order as after a successful send, with each pending flag
                    // cleared before switching.
                    if (((ManagerActivity) getActivity()).addEmployeePending) {
                        ((ManagerActivity) getActivity()).addEmployeePending = false;
                        ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_ADD_EMPLOYEE_FRAGMENT, "");
                    } else if (((ManagerActivity) getActivity()).editSpecPending) {
                        ((ManagerActivity) getActivity()).editSpecPending = false;
                        ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_EMPLOYE_SPEC_FRAGMENT, String.valueOf(((ManagerActivity) getActivity()).pendingEmployeeId));
                    } else if (!((ManagerActivity) getActivity()).addEmployeePending && !((ManagerActivity) getActivity()).editSpecPending) {
                        ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_SHIFT_FRAGMENT, "shift");
                    }

                    // Returning true consumes the back key, so the default back handling does not
                    // also run.
                    return true;
                }
                return false;
            }
        });

        // needsRestore is set by onPause, so coming back to this instance after a pause makes it
        // leave right away by the same routing rules as back.
        if (needsRestore) {
            needsRestore = false;
            if (((ManagerActivity) getActivity()).addEmployeePending) {
                ((ManagerActivity) getActivity()).addEmployeePending = false;
                ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_ADD_EMPLOYEE_FRAGMENT, "");
            } else if (((ManagerActivity) getActivity()).editSpecPending) {
                ((ManagerActivity) getActivity()).editSpecPending = false;
                ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_EMPLOYE_SPEC_FRAGMENT, String.valueOf(((ManagerActivity) getActivity()).pendingEmployeeId));
            } else if (!((ManagerActivity) getActivity()).addEmployeePending && !((ManagerActivity) getActivity()).editSpecPending) {
                ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_SHIFT_FRAGMENT, "shift");
            }
        }
    }

    @Override
    public void onPause() {
        // Only a visible loading dialog is dismissed, so a request that is still running shows no
        // spinner after the pause.
        if (loadingDialog != null && loadingDialog.isVisible())
            loadingDialog.dismiss();
        try {
            ((AddShiftFragment) pagerAdapter.getRegisteredFragment(2)).saveWeekdays();

            // An edit in progress is discarded, not kept as a draft. Pending navigation flags are
            // cleared, so on resume the routing falls through to the shift list.
            if (ShiftApi.isEditing) {
                ((ManagerActivity) getActivity()).editSpecPending = false;
                ((ManagerActivity) getActivity()).addEmployeePending = false;
                ShiftApi.isEditing = false;
                resetDraftState();
                needsRestore = true;
            } else {
                // The draft title and overtime flag are taken only when a name was typed, so an
                // empty name leaves any earlier title in place.
                if (((AddShiftFragment) pagerAdapter.getRegisteredFragment(2)).getShiftName() != null && !((AddShiftFragment) pagerAdapter.getRegisteredFragment(2)).getShiftName().isEmpty()) {
                    ShiftApi.draftTitle = ((AddShiftFragment) pagerAdapter.getRegisteredFragment(2)).getShiftName();
                    ShiftApi.hasOvertimeInHoliday = ((AddShiftFragment) pagerAdapter.getRegisteredFragment(2)).isHolidayOverload();
                }
                // A shift the server already accepted sets shiftSent and is not saved again.
                if (ShiftApi.hasPendingData() && !shiftSent) {
                    ShiftApi.saveDraft();
                }
            }
            // Clears edit mode on both branches, so a later resume never treats this screen as
            // editing.
            ShiftApi.isEditing = false;
            if (pagerAdapter != null && pagerAdapter.getRegisteredFragment(2) != null) ((AddShiftFragment) pagerAdapter.getRegisteredFragment(2)).clearShiftName();

            // viewPager becomes null here, so from now on tab taps send the user to the shift list
            // instead of paging.
            pagerAdapter = new ReportPagerAdapter(getChildFragmentManager(), 3);
            viewPager = null;
            needsRestore = true;
        } catch (Exception e) {
            ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_SHIFT_FRAGMENT, "shift");
            // If anything in the block fails, such as a missing page 2 or a failed cast, the user
            // is sent to the shift list and the stack trace is printed before the normal pause
            // continues.
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Clears all shared shift state to a fresh new-shift form. hasHoliday goes back to true, edit
     * and draft modes are turned off, and seven empty weekdays are made. Nothing happens when the
     * isAdded() check fails.
     */
    private void resetDraftState() {
        // The check keeps this method from running after the fragment is detached, as a late
        // server callback or back press might otherwise do.
        if(!isAdded())
            return;

        ShiftApi.shifts = new ArrayList<>();
        ShiftApi.shiftHolidays = new ArrayList<>();
        ShiftApi.holidayExceptionIds = new ArrayList<>();
        // The edited-holiday lists are cleared only here; the setup in onCreateView and
        // resetShiftTabs leaves them untouched.
        ShiftApi.editedShiftHolidays = new ArrayList<>();
        ShiftApi.editedHolidays = new ArrayList<>();
        ShiftApi.officialHolidays = new ArrayList<>();
        ShiftApi.hasHoliday = true;
        ShiftApi.isEditing = false;
        ShiftApi.draftLoaded = false;
        ShiftApi.draftTitle = "";
        ShiftApi.hasOvertimeInHoliday = false;

        for (int i = 0; i < 7; i++) {
            ShiftApi.shifts.add(new DayOfWeekModel());
        }
    }

}
