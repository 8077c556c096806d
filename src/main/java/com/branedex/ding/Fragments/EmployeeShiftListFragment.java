/*
 * Shows one employee's weekly shift schedule. onCreateView inflates the layout, titles the host
 * activity's toolbar, hides its refresh button and calls loadShifts. loadShifts shows the loading
 * dialog and requests the schedule using the application's token and user node id. Its callback
 * does one of two things. It either routes a server message, which restarts SplashActivity or
 * returns to the insert-state screen, or it parses the JSON into an EmployeeShiftModel, retitles
 * the toolbar and hands the model to renderShifts, which fills seven day sections by day number.
 * onResume sends the back key to the insert-state screen, and onPause closes the dialog.
 */
package com.branedex.ding.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.branedex.ding.Activities.EmployeeManageActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.DayOfWeekModel;
import com.branedex.ding.Model.EmployeeShiftModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.View.ShiftTimeView;
import com.branedex.ding.api.RegisterApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.constants.EmployeeManageScreen;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;

public class EmployeeShiftListFragment extends Fragment {

   /**
    * Kept as a field so the loadShifts callback can retitle the toolbar after the response
    * arrives. It points into the host activity's toolbar, not into this fragment's view.
    */
   TextView titleView;
   /**
    * Created anew in each onCreateView and shared by loadShifts, its callback and onPause.
    */
   LoadingDialog loadingDialog;

    /**
     * Takes no arguments. The user, token and unit title all come from DingApplication when the
     * view is built.
     */
    public static final EmployeeShiftListFragment newInstance()
    {
        EmployeeShiftListFragment fragment = new EmployeeShiftListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.employee_shift_list, container, false);

        AppHelper.applyTypefaceRecursive(v);

        // The dialog must exist before loadShifts runs on the next call, because loadShifts calls
        // isAdded() on it.
        loadingDialog = new LoadingDialog();

        Log.d("ContextStatus", "EmployeeShiftListFragment");

        // renderShifts finds the day sections through getActivity(), so it only finds them once
        // this view is attached to the activity's hierarchy.
        loadShifts();

        // The toolbar belongs to the host activity's layout, not this fragment's view, so it is
        // looked up through getActivity() rather than through the inflated view.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);

        // Initial title: the shift_title2 text, a line separator, then the unit title, e.g.
        // "<shift_title2>\nUnit A". A successful response replaces it.
        String unitTitle = DingApplication.getInstance().getUnitTitle();

        titleView.setText(getActivity().getResources().getString(R.string.shift_title2) + System.getProperty("line.separator") + unitTitle);

        ImageView refreshBtn = (ImageView)toolbar.findViewById(R.id.refresh_btn);

        // The toolbar is shared with other screens, so the refresh button's visibility is set
        // explicitly here.
        refreshBtn.setVisibility(View.GONE);

        return v;
    }

    private void loadShifts()
    {
        // Skips the request when isAdded() is false, so no dialog is shown and no callback can touch a
        // missing host.
        if(!isAdded())
            return;

        // Both values are read from the application singleton on every call rather than cached in
        // the fragment.
        int userID = DingApplication.getInstance().getUserNodeId();

        String token = DingApplication.getInstance().getToken();

        // Shows the loading dialog only when isAdded() on it is false, so a second call does not open it
        // twice.
        if(!loadingDialog.isAdded())
            loadingDialog.show(getActivity().getSupportFragmentManager(), "");

        // The callback may run after the user has left the screen. Every branch goes through getActivity(),
        // and the surrounding catch swallows any exception that causes, including a null host.
        RegisterApi.fetchEmployeeShift(token, userID, new RegisterCallback() {
            @Override
            public void onRegisterResultListener(boolean result, String returnValue) {

                try
                {
                    // Dismissed first, so the dialog closes on every outcome: a message, data, or
                    // an exception further down.
                    loadingDialog.dismiss();

                    // a true result carries a server message instead of shift data
                    if (result) {

                        // Messages are matched by substring in a fixed order: "toserror", then
                        // "logout", then "resetnodes", then anything else. A message containing
                        // several keywords takes the first match.
                        if (returnValue.contains("toserror")) {

                            // Restarts the splash screen in a fresh task, with the extra
                            // "toserror" set to the string "true".
                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("toserror", "true");
                            startActivity(intent);
                        } else if (returnValue.contains("logout")) {

                            // Local data is reset before SplashActivity is started with EXIT=true
                            // and CLEAR_TOP.
                            AppHelper.resetAllData();

                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("EXIT", true);
                            startActivity(intent);
                        } else if (returnValue.contains("resetnodes")) {

                            // Same fresh-task restart as the "toserror" branch, but with no extra.
                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {

                            // Any other message is shown as a toast. The host is then cast to
                            // EmployeeManageActivity to switch to the insert-state screen, so any
                            // other host makes the cast throw into the catch.
                            Toast.makeText(getActivity().getApplicationContext(), returnValue,
                                    Toast.LENGTH_SHORT).show();

                            ((EmployeeManageActivity) getActivity()).showScreen(EmployeeManageScreen.EMPLOYE_MANAGE_INSERTSTATE_FRAGMENT, "");
                        }
                    } else {
                        // A false result means returnValue is the schedule as JSON. An exception
                        // while parsing leaves the initial title and all day sections untouched.
                        JsonMapper<EmployeeShiftModel> jsonMapper = new JsonMapper<EmployeeShiftModel>();
                        EmployeeShiftModel shiftModel = jsonMapper.fromJson(returnValue, EmployeeShiftModel.class);

                        String unitTitle = shiftModel.getTitle();

                        // New title: shift_title, a space, the model's title, a space, a line
                        // separator, then the application's unit title.
                        titleView.setText(getActivity().getResources().getString(R.string.shift_title) + " " + unitTitle + " " + System.getProperty("line.separator") + DingApplication.getInstance().getUnitTitle());

                        renderShifts(shiftModel);
                    }
                }catch (Exception ex)
                {

                }
            }
        });
    }

    /**
     * Each DayOfWeekModel goes to the section for its day number. Numbers outside 0–6 match no
     * case and are skipped, and a repeated number adds into the same section. Rows are appended to
     * whatever the layouts already hold; nothing is removed first.
     */
    private void renderShifts(EmployeeShiftModel shiftModel)
    {
        // Returns early when isAdded() is false, so no view lookups run without a host.
        if(!isAdded())
            return;

        for(DayOfWeekModel dayModel:  shiftModel.getShifts())
        {
            // All seven cases run the same steps and differ only in view ids, so any change to how
            // a day is drawn has to be made in every case.
            switch (dayModel.getDay())
            {
                case 0:
                    // getActivity().findViewById searches the whole activity hierarchy, which
                    // includes this fragment's inflated layout once it is attached.
                    LinearLayout day0Layout = (LinearLayout) getActivity().findViewById(R.id.day0_layout);
                    TextView day0Message = (TextView) getActivity().findViewById(R.id.day0_message);

                    // Holiday wins: the holiday text is shown and no sub-shifts are drawn, even if
                    // the list has entries.
                    if(dayModel.is_holiday()) {
                        day0Message.setVisibility(View.VISIBLE);
                        day0Message.setText(getActivity().getResources().getString(R.string.holiday_checkbox));
                    }
                    else {
                        // A null list and an empty list both show the no-shift message.
                        if(dayModel.getSub_shifts() == null || dayModel.getSub_shifts().size() == 0) {
                            day0Message.setVisibility(View.VISIBLE);
                            day0Message.setText(getActivity().getResources().getString(R.string.has_no_shift_title));
                        }
                        else
                        {
                            // The message is hidden, and one ShiftTimeView is added per sub-shift,
                            // in list order.
                            day0Message.setVisibility(View.GONE);

                            for (int i = 0; i < dayModel.getSub_shifts().size(); i++) {
                                ShiftTimeView view = new ShiftTimeView(getActivity());
                                view.setStartTime(dayModel.getSub_shifts().get(i).getStartTime());
                                view.setEndTime(dayModel.getSub_shifts().get(i).getEndTime());

                                // Full width, height wrapped to content. The margins and padding
                                // below are raw pixels, not dp, so 15 px of padding is 5 dp on a
                                // 3x-density screen.
                                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                layoutParam.setMargins(0, 5, 0, 5);
                                view.setLayoutParams(layoutParam);

                                int paddingPixel = 15;
                                view.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);

                                day0Layout.addView(view);
                            }
                        }
                    }
                    break;
                case 1:
                    // Day 1: same steps as day 0, using the day1 ids.
                    LinearLayout day1Layout = (LinearLayout) getActivity().findViewById(R.id.day1_layout);
                    TextView day1Message = (TextView) getActivity().findViewById(R.id.day1_message);

                    if(dayModel.is_holiday()) {
                        day1Message.setVisibility(View.VISIBLE);
                        day1Message.setText(getActivity().getResources().getString(R.string.holiday_checkbox));
                    }
                    else {

                        if(dayModel.getSub_shifts() == null || dayModel.getSub_shifts().size() == 0) {
                            day1Message.setVisibility(View.VISIBLE);
                            day1Message.setText(getActivity().getResources().getString(R.string.has_no_shift_title));
                        }
                        else
                        {
                            day1Message.setVisibility(View.GONE);

                            for (int i = 0; i < dayModel.getSub_shifts().size(); i++) {
                                ShiftTimeView view = new ShiftTimeView(getActivity());
                                view.setStartTime(dayModel.getSub_shifts().get(i).getStartTime());
                                view.setEndTime(dayModel.getSub_shifts().get(i).getEndTime());

                                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                layoutParam.setMargins(0, 5, 0, 5);
                                view.setLayoutParams(layoutParam);

                                int paddingPixel = 15;
                                view.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);

                                day1Layout.addView(view);
                            }
                        }
                    }
                    break;
                case 2:
                    // Day 2: same steps as day 0, using the day2 ids.
                    LinearLayout day2Layout = (LinearLayout) getActivity().findViewById(R.id.day2_layout);
                    TextView day2Message = (TextView) getActivity().findViewById(R.id.day2_message);

                    if(dayModel.is_holiday()) {
                        day2Message.setVisibility(View.VISIBLE);
                        day2Message.setText(getActivity().getResources().getString(R.string.holiday_checkbox));
                    }
                    else {

                        if(dayModel.getSub_shifts() == null || dayModel.getSub_shifts().size() == 0) {
                            day2Message.setVisibility(View.VISIBLE);
                            day2Message.setText(getActivity().getResources().getString(R.string.has_no_shift_title));
                        }
                        else
                        {
                            day2Message.setVisibility(View.GONE);

                            for (int i = 0; i < dayModel.getSub_shifts().size(); i++) {
                                ShiftTimeView view = new ShiftTimeView(getActivity());
                                view.setStartTime(dayModel.getSub_shifts().get(i).getStartTime());
                                view.setEndTime(dayModel.getSub_shifts().get(i).getEndTime());

                                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                layoutParam.setMargins(0, 5, 0, 5);
                                view.setLayoutParams(layoutParam);

                                int paddingPixel = 15;
                                view.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);

                                day2Layout.addView(view);
                            }
                        }
                    }
                    break;
                case 3:
                    // Day 3: same steps as day 0, using the day3 ids.
                    LinearLayout day3Layout = (LinearLayout) getActivity().findViewById(R.id.day3_layout);
                    TextView day3Message = (TextView) getActivity().findViewById(R.id.day3_message);

                    if(dayModel.is_holiday()) {
                        day3Message.setVisibility(View.VISIBLE);
                        day3Message.setText(getActivity().getResources().getString(R.string.holiday_checkbox));
                    }
                    else {

                        if(dayModel.getSub_shifts() == null || dayModel.getSub_shifts().size() == 0) {
                            day3Message.setVisibility(View.VISIBLE);
                            day3Message.setText(getActivity().getResources().getString(R.string.has_no_shift_title));
                        }
                        else
                        {
                            day3Message.setVisibility(View.GONE);

                            for (int i = 0; i < dayModel.getSub_shifts().size(); i++) {
                                ShiftTimeView view = new ShiftTimeView(getActivity());
                                view.setStartTime(dayModel.getSub_shifts().get(i).getStartTime());
                                view.setEndTime(dayModel.getSub_shifts().get(i).getEndTime());

                                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                layoutParam.setMargins(0, 5, 0, 5);
                                view.setLayoutParams(layoutParam);

                                int paddingPixel = 15;
                                view.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);

                                day3Layout.addView(view);
                            }
                        }
                    }
                    break;
                case 4:
                    // Day 4: same steps as day 0, using the day4 ids.
                    LinearLayout day4Layout = (LinearLayout) getActivity().findViewById(R.id.day4_layout);
                    TextView day4Message = (TextView) getActivity().findViewById(R.id.day4_message);

                    if(dayModel.is_holiday()) {
                        day4Message.setVisibility(View.VISIBLE);
                        day4Message.setText(getActivity().getResources().getString(R.string.holiday_checkbox));
                    }
                    else {

                        if(dayModel.getSub_shifts() == null || dayModel.getSub_shifts().size() == 0) {
                            day4Message.setVisibility(View.VISIBLE);
                            day4Message.setText(getActivity().getResources().getString(R.string.has_no_shift_title));
                        }
                        else
                        {
                            day4Message.setVisibility(View.GONE);

                            for (int i = 0; i < dayModel.getSub_shifts().size(); i++) {
                                ShiftTimeView view = new ShiftTimeView(getActivity());
                                view.setStartTime(dayModel.getSub_shifts().get(i).getStartTime());
                                view.setEndTime(dayModel.getSub_shifts().get(i).getEndTime());

                                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                layoutParam.setMargins(0, 5, 0, 5);
                                view.setLayoutParams(layoutParam);

                                int paddingPixel = 15;
                                view.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);

                                day4Layout.addView(view);
                            }
                        }
                    }
                    break;
                case 5:
                    // Day 5: same steps as day 0, using the day5 ids.
                    LinearLayout day5Layout = (LinearLayout) getActivity().findViewById(R.id.day5_layout);
                    TextView day5Message = (TextView) getActivity().findViewById(R.id.day5_message);

                    if(dayModel.is_holiday()) {
                        day5Message.setVisibility(View.VISIBLE);
                        day5Message.setText(getActivity().getResources().getString(R.string.holiday_checkbox));
                    }
                    else {

                        if(dayModel.getSub_shifts() == null || dayModel.getSub_shifts().size() == 0) {
                            day5Message.setVisibility(View.VISIBLE);
                            day5Message.setText(getActivity().getResources().getString(R.string.has_no_shift_title));
                        }
                        else
                        {
                            day5Message.setVisibility(View.GONE);

                            for (int i = 0; i < dayModel.getSub_shifts().size(); i++) {
                                ShiftTimeView view = new ShiftTimeView(getActivity());
                                view.setStartTime(dayModel.getSub_shifts().get(i).getStartTime());
                                view.setEndTime(dayModel.getSub_shifts().get(i).getEndTime());

                                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                layoutParam.setMargins(0, 5, 0, 5);
                                view.setLayoutParams(layoutParam);

                                int paddingPixel = 15;
                                view.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);

                                day5Layout.addView(view);
                            }
                        }
                    }
                    break;
                case 6:
                    // Day 6: same steps as day 0, using the day6 ids.
                    LinearLayout day6Layout = (LinearLayout) getActivity().findViewById(R.id.day6_layout);
                    TextView day6Message = (TextView) getActivity().findViewById(R.id.day6_message);

                    if(dayModel.is_holiday()) {
                        day6Message.setVisibility(View.VISIBLE);
                        day6Message.setText(getActivity().getResources().getString(R.string.holiday_checkbox));
                    }
                    else {

                        if(dayModel.getSub_shifts() == null || dayModel.getSub_shifts().size() == 0) {
                            day6Message.setVisibility(View.VISIBLE);
                            day6Message.setText(getActivity().getResources().getString(R.string.has_no_shift_title));
                        }
                        else
                        {
                            day6Message.setVisibility(View.GONE);

                            for (int i = 0; i < dayModel.getSub_shifts().size(); i++) {
                                ShiftTimeView view = new ShiftTimeView(getActivity());
                                view.setStartTime(dayModel.getSub_shifts().get(i).getStartTime());
                                view.setEndTime(dayModel.getSub_shifts().get(i).getEndTime());

                                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                layoutParam.setMargins(0, 5, 0, 5);
                                view.setLayoutParams(layoutParam);

                                int paddingPixel = 15;
                                view.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);

                                day6Layout.addView(view);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Focus is requested on the fragment's root view getView() so that its key listener, rather than the
     * activity, receives the back key.
     */
    @Override
    public void onResume() {
        super.onResume();

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_UP is acted on, so one press of back triggers a single screen switch
                // rather than one for down and one for up.
                if(event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // handle back button's click listener
                        ((EmployeeManageActivity)getActivity()).showScreen(EmployeeManageScreen.EMPLOYE_MANAGE_INSERTSTATE_FRAGMENT, "");
                        // Consuming the event stops the activity's own back handling from also
                        // running.
                        return true;
                    }
                }
                // Every other key and action is passed on unhandled.
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        // Closes a dialog still showing if the screen is paused mid-request. The null check covers
        // a pause before onCreateView has created the dialog.
        if(loadingDialog != null && loadingDialog.isVisible())
            loadingDialog.dismiss();
        super.onPause();
    }
}
