/*
 * Hosts two tabs, shifts at position 0 and employees at position 1, and swaps a ShiftFragment or
 * an EmployeeListFragment into tab_master_container through the activity's fragment manager when a
 * tab is selected. onCreate reads the isshift argument to choose the first child. onCreateView
 * builds the tabs, hides the toolbar refresh button and sets the toolbar title from
 * DingApplication, then commits that child. onResume gives the root view key focus, so the back
 * key is handled here: it is passed to the activity, or, when detached, the owner or employee home
 * activity is started.
 */
package com.branedex.ding.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.branedex.ding.Activities.EmployeeManageActivity;
import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.R;
import com.branedex.ding.util.AppHelper;

public class ManageEmployeeFragment extends Fragment {

    /**
     * Set when the isshift argument is present and non-empty; the content of the value is not
     * checked.
     */
    private boolean isShiftMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must not be null here, since getArguments() is dereferenced directly.
        if (getArguments().get("isshift") != null && !getArguments().get("isshift").toString().isEmpty()) {
            isShiftMode = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.manager_employee_fragment, container, false);
        TabLayout tabLayout = rootView.findViewById(R.id.tablayout);
        TabLayout.Tab tabOne = tabLayout.newTab().setText(getActivity().getResources().getString(R.string.shift_title));
        TabLayout.Tab tabTwo = tabLayout.newTab().setText(getActivity().getResources().getString(R.string.employee_title_tab_title));
        // The employee tab is added already selected before the listener is registered, so no
        // callback fires and the first child is committed explicitly below.
        tabLayout.addTab(tabOne, 0, false);
        tabLayout.addTab(tabTwo, 1, true);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        /** Switch list on tab selection **/
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab p0) {
                // Each selection replaces the container's content with a new child instance,
                // tagged so it can be found through the fragment manager.
                if (p0.getPosition() == 0) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.tab_master_container, ShiftFragment.newInstance(),
                                    "MANAGE_SHIFT_LIST_FRAGMENT")
                            .commit();
                } else if (p0.getPosition() == 1) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.tab_master_container, EmployeeListFragment.newInstance(),
                                    "MANAGE_EMPLOYEE_LIST_FRAGMENT")
                            .commit();
                }
            }

            // Unselect and reselect do nothing, so tapping the current tab keeps the existing
            // child.
            @Override
            public void onTabUnselected(TabLayout.Tab p0) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab p0) {

            }
        });
        AppHelper.applyTypefaceRecursive(rootView);

        // The toolbar comes from the host activity's layout, so the activity must contain
        // R.id.toolbar with refresh_btn and toolbar_title inside it.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ImageButton refreshBtn = (ImageButton) toolbar.findViewById(R.id.refresh_btn);
        refreshBtn.setVisibility(View.GONE);
        TextView titleTxt = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleTxt.setText(DingApplication.getInstance().getUnitTitle());
        // Default path: the employee tab is already selected, so only the child needs committing.
        if (isShiftMode == false) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tab_master_container, EmployeeListFragment.newInstance(),
                            "MANAGE_EMPLOYEE_LIST_FRAGMENT")
                    .commit();
        } else {
            // Selecting tab 0 fires the listener above, which commits a ShiftFragment; the commit
            // below then replaces it with another ShiftFragment, and the last commit is what is
            // shown.
            tabLayout.getTabAt(0).select();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tab_master_container, ShiftFragment.newInstance(),
                            "MANAGE_SHIFT_LIST_FRAGMENT")
                    .commit();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus to receive key events. The
        // listener is set again on every resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key's ACTION_UP is acted on, so each press triggers once, and
                // returning true consumes it.
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    // When detached there is no activity to go back in, so the application context
                    // starts ManagerActivity for an owner and EmployeeManageActivity otherwise.
                    if (getActivity() == null) {
                        if (DingApplication.getInstance().isOwner()) {
                            Intent intent = new Intent(DingApplication.getInstance().getAppContext(), ManagerActivity.class);
                            DingApplication.getInstance().getAppContext().startActivity(intent);
                        } else {
                            Intent intent = new Intent(DingApplication.getInstance().getAppContext(), EmployeeManageActivity.class);
                            DingApplication.getInstance().getAppContext().startActivity(intent);
                        }
                    } else {
                        getActivity().onBackPressed();
                    }
                    return true;
                }
                return false;
            }
        });

    }
}
