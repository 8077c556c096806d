/*
 * Hosts a three-tab screen of request lists (attendance, mission, leave) and keeps AppHelper's
 * last request type in step with the selected tab; RequestLeaveEditFragment reads that same value.
 * Each tab selection stores the type and then replaces the child fragment in tab_container. When
 * the view is created, the stored type decides which list is shown first.
 */
package com.branedex.ding.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.branedex.ding.DingApplication;
import com.branedex.ding.R;
import com.branedex.ding.util.AppHelper;

public class RequestMainFragment extends Fragment {

    private TabLayout tabLayout;

    public static final RequestMainFragment newInstance() {
        return new RequestMainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.request_main_fragment, container, false);
        Log.d("ContextStatus", "RequestMainFragment");

        tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout);

        // The tab positions 0, 1 and 2 must match the tab.getPosition() checks below; leave, at 2, is
        // selected as it is added.
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.request_attendance_text)), 0, false);
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.mission_attendance_title)), 1, false);
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.leave_attendance_title)), 2, true);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Position 1 and position 2 both load LeaveListFragment and differ only in the type stored
        // just before the commit and in the tag. Position 0 loads the attendance list. Reselecting
        // a tab does nothing, so tapping the current tab does not reload its list.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition()== 1) {
                    AppHelper.setLastRequestType("mission");
                    LeaveListFragment fragment = LeaveListFragment.newInstance();
                    getChildFragmentManager().beginTransaction().replace(R.id.tab_container, fragment, "MANAGE_MISSION_LIST_FRAGMENT").commit();
                } else if (tab.getPosition() == 2) {
                    AppHelper.setLastRequestType("leave");
                    LeaveListFragment fragment = LeaveListFragment.newInstance();
                    getChildFragmentManager().beginTransaction().replace(R.id.tab_container, fragment, "MANAGE_REQUEST_LIST_FRAGMENT").commit();
                }else if (tab.getPosition() == 0) {
                    AppHelper.setLastRequestType("attendance");
                    AttendanceRequestListFragment fragment = AttendanceRequestListFragment.newInstance();
                    getChildFragmentManager().beginTransaction().replace(R.id.tab_container, fragment, "MANAGE_ATTENDANCE_REQUEST_LIST_FRAGMENT").commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        AppHelper.applyTypefaceRecursive(rootView);

        Toolbar toolbar=getActivity().findViewById(R.id.toolbar);
        try {
            // findViewById returns null if the toolbar has no refresh_btn; the resulting exception
            // is caught and printed, and the title is still set below.
            ImageButton refreshButton = toolbar.findViewById(R.id.refresh_btn);
            refreshButton.setVisibility(View.GONE);
        }catch(Exception e){
            e.printStackTrace();
        }
        TextView textView=toolbar.findViewById(R.id.toolbar_title);
        textView.setText(getActivity().getResources().getString(R.string.request_title_page_title)+System.getProperty("line.separator")+DingApplication.getInstance().getUnitTitle());

        // The leave tab was selected while it was added, before the listener existed, so no
        // callback ran for it; "leave" therefore loads its list directly here. Selecting tab 1 or
        // 0 fires the listener, which loads those lists. Any other stored value leaves the
        // container empty while the leave tab shows as selected.
        if(AppHelper.getLastRequestType().equals("leave")) {
            LeaveListFragment fragment = LeaveListFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.tab_container, fragment, "MANAGE_REQUEST_LIST_FRAGMENT").commit();
        }else if(AppHelper.getLastRequestType().equals("mission")){
            tabLayout.getTabAt(1).select();
        }else if(AppHelper.getLastRequestType().equals("attendance")){
            tabLayout.getTabAt(0).select();
        }

        return rootView;
    }

}
