/*
 * Edits one shift definition across seven day pages, keeping a TabLayout and a ViewPager of
 * ShiftSubsettingFragment pages in step. Each page's day model is written into the static
 * ShiftApi.shifts list at the index the page reports from getDay. Other state is shared through
 * ShiftApi statics: draftTitle seeds the name field when isEditing or draftLoaded is set, and
 * hasOvertimeInHoliday mirrors the holiday checkbox. A day is stored when its tab is left, and
 * saveWeekdays stores all seven on demand.
 */
package com.branedex.ding.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.R;
import com.branedex.ding.View.WeekPagerAdapter;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.util.AppHelper;

public class AddShiftFragment extends Fragment  {

    private WeekPagerAdapter weekdaysAdapter;
    /**
     * Index of the current tab, updated on each selection; it starts at 0 even though the screen
     * opens on tab 6.
     */
    private int selectedDay = 0;
    private EditText shiftNameEdit;
    /**
     * Local copy of the holiday checkbox state, kept equal to ShiftApi.hasOvertimeInHoliday by the
     * check listener.
     */
    boolean holidayOverload = false;
    AppCompatCheckBox holidayOverloadCheck;


    public AddShiftFragment(){

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.manage_add_shift, container, false);

        TextView textView = ((Toolbar) getActivity().findViewById(R.id.toolbar)).findViewById(R.id.toolbar_title);
        textView.setText(getActivity().getResources().getString(R.string.declare_shift_title2) + System.getProperty("line.separator") + DingApplication.getInstance().getUnitTitle());

        TabLayout weekdaysTabLayout = view.findViewById(R.id.days_tablayout);
        // Tabs are inserted at fixed positions 0 to 6 with only the last one selected, and the
        // pager is moved to page 6 at the end of this method, so both start on the same day.
        weekdaysTabLayout.addTab(weekdaysTabLayout.newTab().setText(getActivity().getResources().getString(R.string.fri_day_title)), 0, false);
        weekdaysTabLayout.addTab(weekdaysTabLayout.newTab().setText(getActivity().getResources().getString(R.string.tus_day_title)), 1, false);
        weekdaysTabLayout.addTab(weekdaysTabLayout.newTab().setText(getActivity().getResources().getString(R.string.wed_day_title)), 2, false);
        weekdaysTabLayout.addTab(weekdaysTabLayout.newTab().setText(getActivity().getResources().getString(R.string.thu_day_title)), 3, false);
        weekdaysTabLayout.addTab(weekdaysTabLayout.newTab().setText(getActivity().getResources().getString(R.string.mon_day_title)), 4, false);
        weekdaysTabLayout.addTab(weekdaysTabLayout.newTab().setText(getActivity().getResources().getString(R.string.sun_day_title)), 5, false);
        weekdaysTabLayout.addTab(weekdaysTabLayout.newTab().setText(getActivity().getResources().getString(R.string.sat_day_title)), 6, true);


        final ViewPager weekdaysViewPager = (ViewPager) view.findViewById(R.id.weekdays_viewpager);
        // A limit above the seven pages keeps every day page alive once built, so
        // getRegisteredFragment can still reach pages that are off screen.
        weekdaysViewPager.setOffscreenPageLimit(8);
        this.shiftNameEdit = view.findViewById(R.id.shiftname_edttxt);

        if(ShiftApi.isEditing || ShiftApi.draftLoaded){
            this.shiftNameEdit.setText(ShiftApi.draftTitle);
        }

        // Seven pages, one for each tab position.
        weekdaysAdapter = new WeekPagerAdapter(getChildFragmentManager(), 7);
        weekdaysViewPager.setAdapter(this.weekdaysAdapter);


        // Swipes select the matching tab and tab taps move the pager below, which keeps the two in
        // step.
        weekdaysViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(weekdaysTabLayout));
        weekdaysTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedDay = tab.getPosition();
                weekdaysViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                // Store the settings of the day being left
                try{
                    // The tab position is the pager position, while the page's own getDay gives
                    // the index into ShiftApi.shifts.
                    int position = tab.getPosition();
                    int day2 =  ((ShiftSubsettingFragment) weekdaysAdapter.getRegisteredFragment(position)).getDay();
                    ShiftApi.shifts.set(day2, ((ShiftSubsettingFragment) weekdaysAdapter.getRegisteredFragment(position)).getDayModel());


                }catch (Exception e){
                    // A page that is missing or not registered throws above; the trace is printed
                    // and that day is left unsaved.
                    e.printStackTrace();
                }




            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        this.holidayOverloadCheck = view.findViewById(R.id.holiday_overload_check);
        this.holidayOverloadCheck.setChecked(ShiftApi.hasOvertimeInHoliday);
        holidayOverload = ShiftApi.hasOvertimeInHoliday;
        this.holidayOverloadCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                holidayOverload = isChecked;
                // Written straight to ShiftApi so the choice outlives this screen and is restored
                // when it is rebuilt.
                ShiftApi.hasOvertimeInHoliday = isChecked;

            }
        });



        weekdaysViewPager.setCurrentItem(6);
        AppHelper.applyTypefaceRecursive(view);
        return view;
    }


    public boolean isHolidayOverload() {
        return holidayOverload;
    }

    /**
     * Needs the view to exist, since it touches the checkbox; when the state actually changes, the
     * listener above also updates ShiftApi.
     */
    public void setHolidayOverload(boolean holidayOverload) {
        this.holidayOverload = holidayOverload;
        this.holidayOverloadCheck.setChecked(holidayOverload);
    }

    public String getShiftName(){
        return this.shiftNameEdit.getText().toString();
    }
    public void clearShiftName(){
        this.shiftNameEdit.setText("");
    }
    public void setShiftName(String _name){
        this.shiftNameEdit.setText(_name);
    }



    /**
     * Copies each day page's model into ShiftApi.shifts; a page that throws is skipped and the
     * loop carries on with the remaining days.
     */
    public void saveWeekdays(){
        for (int i = 0; i < 7; i++){
            try{
                int day2 =  ((ShiftSubsettingFragment) this.weekdaysAdapter.getRegisteredFragment(i)).getDay();
                ShiftApi.shifts.set(day2, ((ShiftSubsettingFragment) this.weekdaysAdapter.getRegisteredFragment(i)).getDayModel());


            }catch (Exception e){
                e.getMessage();
            }
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        //Here, we need a keyobard listener to back with as main actvity
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key-up only. Back is consumed and handed to the activity's own back
                // handling, or ManagerActivity is started from the application context when the
                // fragment is detached.
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }

                switch (keyCode) {

                    case KeyEvent.KEYCODE_BACK:
                        if(getActivity() == null){
                            Intent intent = new Intent(DingApplication.getInstance().getAppContext(), ManagerActivity.class);

                            DingApplication.getInstance().getAppContext().startActivity(intent);

                        }else {
                            getActivity().onBackPressed();
                        }

                        return true;
                    default:
                        break;
                }
                return false;
            } // End onKey.
        });
    }



}
