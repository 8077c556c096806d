/*
 * Edits the sub-shifts of one weekday inside a larger shift form: the day index comes in through
 * the fragment arguments, and the list of SubShiftModel entries is shown in a RecyclerView and
 * edited through full-screen dialogs. The subShifts list is the working copy, and getDayModel
 * writes it into dayModel, which becomes the very entry held in ShiftApi.shifts when an existing
 * shift or a draft is loaded. A holiday checkbox clears the day, a copy button pulls the previous
 * day's entries from ShiftApi.shifts, and a tour delayed by one second walks through six
 * highlighted views. Times are HH:MM text and are compared as integers after the colon is dropped;
 * any failed check shows a toast and stops the save. onPause hides the tour and dismisses every
 * dialog.
 */
package com.branedex.ding.Fragments;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.DingApplication;
import com.branedex.ding.Model.DayOfWeekModel;
import com.branedex.ding.Model.SubShiftModel;
import com.branedex.ding.R;
import com.branedex.ding.View.MyGridLayoutManager;
import com.branedex.ding.View.OnItemCheckListener;
import com.branedex.ding.View.SubShiftListAdapter;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.ItemClickSupport;

import tour.guide.showcase.ShowcaseInflateListener;
import tour.guide.showcase.ShowcaseShape;
import tour.guide.showcase.ShowcaseView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The dialogs share this fragment's fields. The sub-shift dialog assigns the button and checkbox
 * fields that the time picker and the validators read back, so those helpers only work while that
 * dialog has been built.
 */
public class ShiftSubsettingFragment extends Fragment{

    /**
     * Kept as a field so the inner click handlers can dismiss it and onPause can close it. It is
     * replaced each time the add or edit dialog opens.
     */
    private Dialog subShiftDialog ;
    /**
     * Stores the day index in the arguments bundle, where onCreate reads it back. Arguments
     * survive re-creation of the fragment, which a constructor parameter would not.
     */
    public static final ShiftSubsettingFragment newInstance(int day){
        ShiftSubsettingFragment f = new ShiftSubsettingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("day",day);
        f.setArguments(bundle);
        return f ;
    }


    /**
     * Working list behind the RecyclerView. It is either replaced wholesale (holiday, copy, load)
     * or changed in place (add, edit, remove), and getDayModel writes it into dayModel. It can
     * become null when a loaded day model has no sub-shift list.
     */
    private List<SubShiftModel> subShifts;
    private RecyclerView subShiftList;
    private AppCompatButton startTimeBtn ;
    private AppCompatButton endTimeBtn ;
    private AppCompatButton delayTimeBtn ;
    private AppCompatButton expandTimeBtn ;
    private TimePicker timePicker ;
    private TextView timeWidthTxt;
    private Dialog exitDialog ;
    private Dialog timePickerDialog ;
    private Dialog removeConfirmDialog ;
    private Dialog holidayConfirmDialog ;
    /**
     * Model handed to the caller. It starts as a fresh object but is swapped for the matching
     * entry of ShiftApi.shifts when editing or when a draft is loaded, and later holiday changes
     * then act on that shared entry.
     */
    private DayOfWeekModel dayModel;
    private int day;
    /**
     * isEditing and editIndex together decide whether a save replaces subShifts[editIndex] or
     * appends. They also tell validateSubShiftTimes which row to skip when it checks for overlaps.
     */
    private boolean isEditing =false;
    private int editIndex = -1 ;
    private AppCompatCheckBox hasExpandCheck ;
    /**
     * These mirror the two advanced checkboxes through their listeners. The save handler reads the
     * checkboxes themselves.
     */
    boolean startOvertimeEnabled =false;
    boolean delayCoverable =false;
    private AppCompatCheckBox beginOverloadCheck;
    private AppCompatCheckBox delayTimeReplaceCheck;
    private AppCompatButton exitForjeTimeBtn ;
    private AppCompatCheckBox calExpandCheck ;
    /**
     * Whether the advanced section of the sub-shift dialog is expanded. The value is saved with
     * each sub-shift and reset after a save or a close.
     */
    private boolean isAdvances =false;
    private AppCompatCheckBox holidayCheck ;
    /**
     * The six steps of the guided tour, shown one at a time in the order declared. They are fields
     * so each step's click handler can reach the next step and onPause can hide whichever one is
     * visible.
     */
    private ShowcaseView shiftNameTour, daysTour, subsettingTour, subShiftTour, saveTour, emptyTour ;
    /**
     * Holds the inflated view so the delayed showTourGuide can find targets inside this fragment.
     */
    private View rootView;

    /**
     * Creating the list and the model here means getDay and getDayModel return usable objects even
     * before onCreateView runs.
     */
    public ShiftSubsettingFragment(){
        subShifts = new ArrayList();
        dayModel = new DayOfWeekModel();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The argument is read through toString and then parsed, so any value whose text is an
        // integer works. A missing bundle or a missing "day" key throws here.
        day = Integer.parseInt(getArguments().get("day").toString());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This local shadows the field of the same name and is copied into it near the end of the
        // method.
        View rootView = inflater.inflate(R.layout.shift_subsetting_fragment, container, false);
        final RelativeLayout addSubShiftLayout =(RelativeLayout) rootView.findViewById(R.id.add_subshift_layout);
        // Opening the dialog with a null model and isEditing false makes its save append a new
        // sub-shift.
        addSubShiftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEditing = false;
                showSubShiftDialog(null);
            }
        });
        // Set on the fresh model. If a loaded model replaces it below, that model keeps its own
        // day.
        dayModel.setDay(day);

        AppHelper.applyTypefaceRecursive(rootView);
        subShiftList = (RecyclerView) rootView.findViewById(R.id.subshift_list);
        // Draws the initial list, which is empty unless something has already replaced subShifts.
        refreshSubShiftList();

        final AppCompatButton sameasButton =(AppCompatButton)rootView.findViewById(R.id.sameas_check);
        AppCompatCheckBox chk = (AppCompatCheckBox)rootView.findViewById(R.id.holiday_check);
        holidayCheck=chk ;
        // Syncs the controls and the model to the checkbox's inflated state before any listener is
        // attached, so no callback runs here.
        if(holidayCheck.isChecked()) {
            addSubShiftLayout.setEnabled(false);
            dayModel.setIs_holiday(true);
            sameasButton.setVisibility(View.INVISIBLE);
        }
        else {
            addSubShiftLayout.setEnabled(true);
            dayModel.setIs_holiday(false);
            sameasButton.setVisibility(View.VISIBLE);
        }


        // Checking the box clears the day without asking when the box is not on screen (the call
        // came from code, such as during load) or when there is nothing to lose. Only a visible
        // box with existing sub-shifts asks for confirmation first. Unchecking re-enables adding;
        // the copy button stays hidden for day 0, which has no previous day.
        holidayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // isShown is false while the hierarchy is not yet attached to a window, which
                    // is the case for the setChecked call made later in onCreateView.
                    if (!holidayCheck.isShown()) {

                        addSubShiftLayout.setEnabled(false);
                        dayModel.setIs_holiday(true);
                        sameasButton.setVisibility(View.INVISIBLE);
                        // A new list is assigned rather than clearing the old one, so a list still
                        // referenced elsewhere keeps its items.
                        subShifts = new ArrayList<>();
                        refreshSubShiftList();
                        dayModel.setSub_shifts(new ArrayList<SubShiftModel>());
                    } else if (subShifts != null && subShifts.size() > 0) {
                        showHolidayDialog(addSubShiftLayout, sameasButton);
                    } else {
                        addSubShiftLayout.setEnabled(false);
                        dayModel.setIs_holiday(true);
                        sameasButton.setVisibility(View.INVISIBLE);
                        subShifts = new ArrayList<>();
                        refreshSubShiftList();
                        dayModel.setSub_shifts(new ArrayList<SubShiftModel>());


                    }

                }
                else {
                    addSubShiftLayout.setEnabled(true);
                    dayModel.setIs_holiday(false);
                    if(day==0)
                        sameasButton.setVisibility(View.INVISIBLE);
                    else
                        sameasButton.setVisibility(View.VISIBLE);

                }
            }
        });


        // Takes this day's model from ShiftApi.shifts by matching getDay. If several entries
        // match, the last one wins; if none match, the fresh model stays.
        if(ShiftApi.isEditing||ShiftApi.draftLoaded){


            for(int i=0;i<ShiftApi.shifts.size();i++){
                if(ShiftApi.shifts.get(i).getDay()==day) {
                    dayModel = ShiftApi.shifts.get(i);
                }
            }
            // This setChecked can fire the holiday listener, which empties subShifts and the
            // model's list when the value is true. For a working day, the list returned by the
            // loaded model then becomes the working list.
            holidayCheck.setChecked(dayModel.is_holiday());
            if(!dayModel.is_holiday())
                subShifts = dayModel.getSub_shifts();
            refreshSubShiftList();

        }


        // Day 0 has no previous day for copyPreviousDayShifts to read at index day-1.
        if(day==0){

            sameasButton.setVisibility(View.INVISIBLE);
        }
        sameasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLastDayConfirm();

            }
        });

        this.rootView = rootView;

        // The tour starts one second after the view is returned, by which time the view is
        // normally attached and its targets laid out. showTourGuide checks isAdded because the
        // fragment may have been removed in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showTourGuide();
            }
        },1000);

        return rootView;
    }

    /**
     * Builds all six tour steps only while the shift tour key is still pending, then chains them.
     * Clicking a highlighted step hides it and shows the next: shift name, day tabs, settings
     * area, sub-shift list, save button, empty button. Clicking the last step marks the shift tour
     * done. Each step's own action button instead hides that step and marks every listed tour key
     * done, which ends the sequence. Any exception while building or showing is caught and nothing
     * further happens.
     */
    private void showTourGuide() {

        if(isAdded()) {
            try {

                if (AppHelper.isTourPending(PreferenceKey.VIEW_TOUR_GUID_SHIFT)) {

                    // Most targets are looked up through the activity, whose hierarchy holds the
                    // views of the enclosing form. The settings area alone is found through
                    // rootView.
                    shiftNameTour = new ShowcaseView.ShowcaseViewBuilder(getActivity())
                            .setTarget(getActivity().findViewById(R.id.shiftname_edttxt))
                            .setShape(ShowcaseShape.ROUNDED_RECTANGLE)
                            .setCornerRadius(50).fitSystemWindows(true)
                            .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener() {
                                @Override
                                public void onViewInflated(View showcaseView) {
                                    ((TextView) showcaseView.findViewById(R.id.guid_desc)).setText(getActivity().getResources().getString(R.string.shiftinfo_shift_title_guid));
                                    ((TextView) showcaseView.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                                    showcaseView.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Hiding without showing the next step ends the chain
                                            // here. The marks below set each listed tour key as
                                            // done.
                                            shiftNameTour.hide();

                                            //mark as all tour Seen
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_DRAWER);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_INSERT);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_MANAGER);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST_MISSION);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REPORT);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT_LIST);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST);

                                        }
                                    });
                                    ((Button) showcaseView.findViewById(R.id.btn_action_1)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                                }
                            })
                            .setDismissOnTouch(false)
                            .build();


                    daysTour = new ShowcaseView.ShowcaseViewBuilder(getActivity())
                            .setTarget(getActivity().findViewById(R.id.days_tablayout))
                            .setShape(ShowcaseShape.ROUNDED_RECTANGLE)
                            .setCornerRadius(50).fitSystemWindows(true)
                            .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener() {
                                @Override
                                public void onViewInflated(View showcaseView){
                                    ((TextView) showcaseView.findViewById(R.id.guid_desc)).setText(getActivity().getResources().getString(R.string.shiftinfo_choose_day_guid));
                                    ((TextView) showcaseView.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                                    showcaseView.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            daysTour.hide();
                                            //mark as all tour Seen
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_DRAWER);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_INSERT);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_MANAGER);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST_MISSION);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REPORT);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT_LIST);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST);

                                        }
                                    });
                                    ((Button) showcaseView.findViewById(R.id.btn_action_1)).setTypeface(DingApplication.getInstance().getIranSansTypeface());

                                }
                            })
                            .setDismissOnTouch(false)
                            .build();


                    subsettingTour = new ShowcaseView.ShowcaseViewBuilder(getActivity())
                            .setTarget(rootView.findViewById(R.id.subsetting_layout))
                            .setShape(ShowcaseShape.ROUNDED_RECTANGLE)
                            .setCornerRadius(50).fitSystemWindows(true)
                            .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener() {
                                @Override
                                public void onViewInflated(View showcaseView){
                                    ((TextView) showcaseView.findViewById(R.id.guid_desc)).setText(getActivity().getResources().getString(R.string.shiftinfo_day_setting_guid));
                                    ((TextView) showcaseView.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                                    // Pins the description text to the top of the overlay, 50
                                    // pixels down, in place of where the custom layout puts it.
                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    lp.setMargins(0, 50, 0, 0);
                                    showcaseView.findViewById(R.id.guid_desc).setLayoutParams(lp);

                                    showcaseView.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            subsettingTour.hide();
                                            //mark as all tour Seen
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_DRAWER);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_INSERT);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_MANAGER);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST_MISSION);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REPORT);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT_LIST);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST);

                                        }
                                    });
                                    ((Button) showcaseView.findViewById(R.id.btn_action_1)).setTypeface(DingApplication.getInstance().getIranSansTypeface());

                                }
                            })
                            .setDismissOnTouch(false)
                            .build();


                    subShiftTour = new ShowcaseView.ShowcaseViewBuilder(getActivity())
                            .setTarget(getActivity().findViewById(R.id.subshift_list))
                            .setShape(ShowcaseShape.ROUNDED_RECTANGLE)
                            .setCornerRadius(50).fitSystemWindows(true)
                            .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener() {
                                @Override
                                public void onViewInflated(View showcaseView) {
                                    ((TextView) showcaseView.findViewById(R.id.guid_desc)).setText(getActivity().getResources().getString(R.string.shiftinfo_sub_shift_guid));
                                    ((TextView) showcaseView.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    lp.setMargins(0, 50, 0, 0);
                                    showcaseView.findViewById(R.id.guid_desc).setLayoutParams(lp);

                                    showcaseView.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            subShiftTour.hide();
                                            //mark as all tour Seen
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_DRAWER);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_INSERT);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_MANAGER);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST_MISSION);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REPORT);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT_LIST);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST);

                                        }
                                    });
                                    ((Button) showcaseView.findViewById(R.id.btn_action_1)).setTypeface(DingApplication.getInstance().getIranSansTypeface());

                                }
                            })
                            .setDismissOnTouch(false)
                            .build();


                    // The two button steps use setScale(1.5) and set no shape, while the area
                    // steps use a rounded rectangle.
                    saveTour = new ShowcaseView.ShowcaseViewBuilder(getActivity())
                            .setTarget(getActivity().findViewById(R.id.ok_btn))
                            .setScale(1.5)
                            .fitSystemWindows(true)
                            .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener() {
                                @Override
                                public void onViewInflated(View showcaseView) {
                                    ((TextView) showcaseView.findViewById(R.id.guid_desc)).setText(getActivity().getResources().getString(R.string.shiftinfo_save_btn_guid));
                                    ((TextView) showcaseView.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                                    showcaseView.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            saveTour.hide();
                                            //mark as all tour Seen
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_DRAWER);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_INSERT);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_MANAGER);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST_MISSION);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REPORT);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT_LIST);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST);

                                        }
                                    });
                                    ((Button) showcaseView.findViewById(R.id.btn_action_1)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                                }
                            })
                            .setDismissOnTouch(false)

                            .build();


                    emptyTour = new ShowcaseView.ShowcaseViewBuilder(getActivity())
                            .setTarget(getActivity().findViewById(R.id.correct_btn))
                            .setScale(1.5)
                            .fitSystemWindows(true)
                            .setCustomView(R.layout.custom_showcase_view, new ShowcaseInflateListener() {
                                @Override
                                public void onViewInflated(View showcaseView) {
                                    ((TextView) showcaseView.findViewById(R.id.guid_desc)).setText(getActivity().getResources().getString(R.string.shiftinfo_empty_btn_guid));
                                    ((TextView) showcaseView.findViewById(R.id.guid_desc)).setTypeface(DingApplication.getInstance().getIranSansTypeface());
                                    showcaseView.findViewById(R.id.btn_action_1).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            emptyTour.hide();
                                            //mark as all tour Seen
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_DRAWER);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_INSERT);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_MANAGER);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST_MISSION);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REPORT);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_EMPLOYEE_LIST);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT_LIST);
                                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_REQUEST);

                                        }
                                    });
                                    ((Button) showcaseView.findViewById(R.id.btn_action_1)).setTypeface(DingApplication.getInstance().getIranSansTypeface());

                                    // Moves the action button to the bottom-right corner of the
                                    // overlay for this last step.
                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                                    showcaseView.findViewById(R.id.btn_action_1).setLayoutParams(lp);
                                }
                            })
                            .setDismissOnTouch(false)

                            .build();

                    // Only the first step is shown here. Each later step is shown from the click
                    // listener of the step before it.
                    if (shiftNameTour != null)
                        shiftNameTour.show();
                    shiftNameTour.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (shiftNameTour != null && shiftNameTour.isShown())
                                shiftNameTour.hide();

                            if (daysTour != null) daysTour.show();


                        }
                    });
                    daysTour.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (daysTour != null && daysTour.isShown())
                                daysTour.hide();
                            if (subsettingTour != null) subsettingTour.show();
                        }
                    });
                    subsettingTour.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (subsettingTour != null && subsettingTour.isShown())
                                subsettingTour.hide();
                            if (subShiftTour != null) subShiftTour.show();
                        }
                    });
                    subShiftTour.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (subShiftTour != null && subShiftTour.isShown())
                                subShiftTour.hide();
                            if (saveTour != null) saveTour.show();
                        }
                    });
                    saveTour.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (saveTour != null && saveTour.isShown())
                                saveTour.hide();
                            if (emptyTour != null) emptyTour.show();
                        }
                    });
                    // Clicking the last step marks only the shift tour done, unlike the action
                    // buttons, which mark every listed key.
                    emptyTour.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (emptyTour != null && emptyTour.isShown())
                                emptyTour.hide();

                            AppHelper.markTourDone(PreferenceKey.VIEW_TOUR_GUID_SHIFT);
                        }
                    });

                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the entry at index day-1 of ShiftApi.shifts, so it relies on that list being ordered
     * by day and holding the previous day; day 0 hides the button that leads here. A holiday is
     * copied by checking the box and clearing the model. A working day copies the previous day's
     * list into a new ArrayList, so adding or removing rows here leaves the other day's list
     * alone, though the SubShiftModel objects themselves are shared.
     */
    private void copyPreviousDayShifts() {

        DayOfWeekModel lastDay = ShiftApi.shifts.get(day-1);
        if(lastDay.is_holiday()){
            // If the box is on screen and sub-shifts exist, this opens the holiday confirmation.
            // The model is still set to holiday just below, whatever answer that dialog later
            // gets.
            holidayCheck.setChecked(true);
            dayModel.setIs_holiday(true);
            dayModel.setSub_shifts(new ArrayList<SubShiftModel>());
        }
        else {
            // This runs the listener's re-enable branch only when the box was checked; an already
            // unchecked box fires nothing.
            holidayCheck.setChecked(false);
            dayModel.setIs_holiday(false);
            if (lastDay.getSub_shifts() != null && lastDay.getSub_shifts().size() > 0) {
                subShifts = new ArrayList<>(lastDay.getSub_shifts());
                refreshSubShiftList();
            } else {
                // When the previous day has no sub-shifts, the current list is left unchanged and
                // only a toast explains why.
                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.lastday_withoutshift_start), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reuses the generic exit_dialog layout with its message replaced. Only its ok button copies
     * the previous day.
     */
    private void showLastDayConfirm() {

        if(isAdded()) {
            exitDialog = new Dialog(getActivity());

            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setContentView(R.layout.exit_dialog);

            ((AppCompatButton) exitDialog.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    copyPreviousDayShifts();
                    exitDialog.dismiss();

                }
            });

            ((AppCompatButton) exitDialog.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });

            ((TextView) exitDialog.findViewById(R.id.message_txt)).setText(getActivity().getResources().getString(R.string.shift_such_lastday_msg));

            // The typeface is applied after setContentView so that the inflated children of the
            // dialog receive it.
            AppHelper.applyTypefaceRecursive((ViewGroup) exitDialog.getWindow().getDecorView());

            // Copies the window's attributes and changes only width and height, then applies them
            // after show. The dialog then spans the screen width and keeps its other window
            // settings.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(exitDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            exitDialog.show();
            exitDialog.getWindow().setAttributes(layoutParams);

        }
    }

    /**
     * The two views are passed in because they are locals of onCreateView, captured by the holiday
     * listener.
     */
    private void showHolidayDialog(final RelativeLayout addSubShiftLayout, final AppCompatButton sameasButton) {
        if(isAdded()) {
            holidayConfirmDialog = new Dialog(getActivity());

            holidayConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            holidayConfirmDialog.setContentView(R.layout.exit_dialog);
            // Not cancelable, so back or an outside tap cannot leave the box checked without a
            // decision; one of the two buttons must be used.
            holidayConfirmDialog.setCancelable(false);
            ((AppCompatButton) holidayConfirmDialog.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSubShiftLayout.setEnabled(false);
                    dayModel.setIs_holiday(true);
                    sameasButton.setVisibility(View.INVISIBLE);
                    subShifts=new ArrayList<>();
                    refreshSubShiftList();
                    dayModel.setSub_shifts(new ArrayList<SubShiftModel>());
                    holidayConfirmDialog.dismiss();

                }
            });

            ((AppCompatButton) holidayConfirmDialog.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecking makes the holiday listener re-enable adding and restore the copy
                    // button, undoing the check that opened this dialog.
                    holidayCheck.setChecked(false);
                    holidayConfirmDialog.dismiss();
                }
            });

            ((TextView) holidayConfirmDialog.findViewById(R.id.message_txt)).setText(getActivity().getResources().getString(R.string.shiftdayform_set_holiday_alert_body));

            AppHelper.applyTypefaceRecursive((ViewGroup) holidayConfirmDialog.getWindow().getDecorView());

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(holidayConfirmDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            holidayConfirmDialog.show();
            holidayConfirmDialog.getWindow().setAttributes(layoutParams);

        }
    }

    public int getDay(){
        return day;
    }
    /**
     * Writes the working list into the model before returning it, so the caller sees additions,
     * edits and removals made since the model was last updated.
     */
    public DayOfWeekModel getDayModel(){
        dayModel.setSub_shifts(subShifts);
        return dayModel;
    }

    /**
     * Builds a new adapter and layout manager on each call instead of notifying the existing
     * adapter. A non-empty list also gets an item click handler that opens the edit dialog for
     * that row. An empty list gets an adapter with no click handler, and a null list clears the
     * adapter. In either adapter, checking an item opens the remove confirmation for that
     * position.
     */
    private void refreshSubShiftList() {
        if(subShifts != null && subShifts.size()>0) {
            SubShiftListAdapter adapter = new SubShiftListAdapter(subShifts, getActivity().getApplicationContext(), new OnItemCheckListener() {
                @Override
                public void onItemChecked(int position, boolean isChecked) {
                    showRemoveDialog(position);
                }
            });
            subShiftList.setAdapter(adapter);
            MyGridLayoutManager mLayoutManager = new MyGridLayoutManager(getActivity().getApplicationContext());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            subShiftList.setLayoutManager(mLayoutManager);

            ItemClickSupport.attachTo(subShiftList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, int position, View v) {
                    // Negative positions are ignored. A valid position switches the dialog into
                    // edit mode for that index.
                    if (position >= 0) {
                        isEditing = true;
                        editIndex = position;
                        showSubShiftDialog(subShifts.get(position));
                    }
                }
            });
        }
        else if(subShifts == null ){
            subShiftList.setAdapter(null);
        }
        else{
            SubShiftListAdapter adapter = new SubShiftListAdapter(subShifts, getActivity().getApplicationContext(), new OnItemCheckListener() {
                @Override
                public void onItemChecked(int position, boolean isChecked) {
                    showRemoveDialog(position);
                }
            });
            subShiftList.setAdapter(adapter);
            MyGridLayoutManager mLayoutManager = new MyGridLayoutManager(getActivity().getApplicationContext());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            subShiftList.setLayoutManager(mLayoutManager);
        }
    }
    /**
     * The index is captured when the dialog opens. Ok removes the row only if the index is still
     * inside the list, then writes the shorter list into the model and redraws. If the index is
     * out of range, ok does nothing and the dialog stays open.
     */
    private void showRemoveDialog(final int index) {
        if(isAdded()) {
            removeConfirmDialog = new Dialog(getActivity());

            removeConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            removeConfirmDialog.setContentView(R.layout.exit_dialog);

            ((TextView) removeConfirmDialog.findViewById(R.id.message_txt)).setText(getActivity().getResources().getString(R.string.remove_confirm_msg));

            ((AppCompatButton) removeConfirmDialog.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index < subShifts.size()) {
                        subShifts.remove(index);
                        dayModel.setSub_shifts(subShifts);
                        refreshSubShiftList();
                        removeConfirmDialog.dismiss();
                    }
                }
            });

            ((AppCompatButton) removeConfirmDialog.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeConfirmDialog.dismiss();
                }
            });


            AppHelper.applyTypefaceRecursive((ViewGroup) removeConfirmDialog.getWindow().getDecorView());

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(removeConfirmDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            removeConfirmDialog.show();
            removeConfirmDialog.getWindow().setAttributes(layoutParams);
        }

    }

    /**
     * Builds the add and edit dialog. model is null when adding and is the sub-shift to edit
     * otherwise, with isEditing already set by the caller. Defaults (08:00 start, 17:00 end, 08:00
     * permitted start) are set first and, when editing, overwritten from the model afterwards. The
     * check button validates in a fixed order and then appends, or replaces at editIndex; the
     * close button discards the input.
     */
    private void showSubShiftDialog(SubShiftModel model) {

        if(isAdded()) {
            // Uses the app theme and MATCH_PARENT in both dimensions below, so the dialog covers
            // the screen.
            subShiftDialog = new Dialog(getActivity(), R.style.AppTheme);


            subShiftDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            subShiftDialog.setContentView(R.layout.subshift_item_expand);


            AppHelper.applyTypefaceRecursive((ViewGroup) subShiftDialog.getWindow().getDecorView());
            beginOverloadCheck = (AppCompatCheckBox) subShiftDialog.findViewById(R.id.begin_overload_check);
            delayTimeReplaceCheck = (AppCompatCheckBox) subShiftDialog.findViewById(R.id.delay_time_replace_check);
            ((ImageView) subShiftDialog.findViewById(R.id.clos_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isEditing = false;
                    isAdvances=false;
                    subShiftDialog.dismiss();
                }
            });
            final ScrollView expandLayout = (ScrollView) subShiftDialog.findViewById(R.id.expand_layout);

            if (isEditing) {
                isAdvances=false;
                // If model is null or a getter throws, the stack trace is printed and the checkbox
                // defaults stay.
                try {

                    isAdvances=model.is_advances();
                    beginOverloadCheck.setChecked(model.isHas_start_overtime());
                    delayTimeReplaceCheck.setChecked(model.isCoverable_delay());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The expand state is applied only when editing. A new sub-shift keeps the
                // layout's own visibility for the advanced section.
                if(isAdvances)
                    expandLayout.setVisibility(View.VISIBLE);
                else
                    expandLayout.setVisibility(View.GONE);



            }
            RelativeLayout titleLy = (RelativeLayout) subShiftDialog.findViewById(R.id.add_subshift_layout);
            // Tapping the title toggles the advanced section, and the flag saved with the
            // sub-shift follows it.
            titleLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isAdvances) {
                        isAdvances=false;
                        expandLayout.setVisibility(View.GONE);
                    }
                    else {
                        isAdvances=true;
                        expandLayout.setVisibility(View.VISIBLE);
                    }

                }
            });

            // The start picker is opened with isDelay true, so a picked start time is also copied
            // into the permitted-start button.
            startTimeBtn = (AppCompatButton) subShiftDialog.findViewById(R.id.start_time_btn);
            startTimeBtn.setText("08:00");
            final LinearLayout startTimeLayout = (LinearLayout) subShiftDialog.findViewById(R.id.start_time_layout);
            startTimeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePicker(startTimeLayout,true,false);

                }
            });
            // The end picker passes isEndTime, so a picked end is also written into the overtime
            // and forje buttons while calExpandCheck is off.
            endTimeBtn = (AppCompatButton) subShiftDialog.findViewById(R.id.end_time_btn);
            endTimeBtn.setText("17:00");
            final LinearLayout endTimeLayout = (LinearLayout) subShiftDialog.findViewById(R.id.end_time_layout);
            endTimeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePicker(endTimeLayout, false, true);

                }
            });
            delayTimeBtn = (AppCompatButton) subShiftDialog.findViewById(R.id.delay_time_btn);
            delayTimeBtn.setText("08:00");
            final LinearLayout delayTimeLayout = (LinearLayout) subShiftDialog.findViewById(R.id.delay_time_layout);
            delayTimeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePicker(delayTimeLayout,false,false);

                }
            });
            expandTimeBtn = (AppCompatButton) subShiftDialog.findViewById(R.id.expand_time_btn);
            final LinearLayout expandTimeLayout = (LinearLayout) subShiftDialog.findViewById(R.id.expand_time_layout);
            expandTimeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePicker(expandTimeLayout,false,false);

                }
            });
            exitForjeTimeBtn = (AppCompatButton) subShiftDialog.findViewById(R.id.exit_forje_time_btn);
            final LinearLayout exitForjeTimeLayout = (LinearLayout) subShiftDialog.findViewById(R.id.exit_forje_time_layout);
            exitForjeTimeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePicker(exitForjeTimeLayout,false,false);

                }
            });
            // The overtime start row, the forje row and the calculation checkbox start hidden;
            // only hasExpandCheck shows them.
            calExpandCheck = (AppCompatCheckBox) subShiftDialog.findViewById(R.id.calexpand_check);
            expandTimeLayout.setVisibility(View.GONE);
            exitForjeTimeLayout.setVisibility(View.GONE);
            calExpandCheck.setVisibility(View.GONE);


            hasExpandCheck = (AppCompatCheckBox) subShiftDialog.findViewById(R.id.hasexpand_check);
            // Checking shows the overtime controls, sets the forje default to 23:59 and starts
            // overtime at the end time. If the end text is empty, the box is unchecked again,
            // which runs the unchecked branch. Unchecking hides the controls, clears both advanced
            // checkboxes and their mirror fields, resets the overtime button to its label and sets
            // forje equal to the end time.
            hasExpandCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if (isChecked) {
                        expandTimeLayout.setVisibility(View.VISIBLE);
                        exitForjeTimeLayout.setVisibility(View.VISIBLE);
                        calExpandCheck.setVisibility(View.VISIBLE);
                        beginOverloadCheck.setVisibility(View.VISIBLE);
                        delayTimeReplaceCheck.setVisibility(View.VISIBLE);

                        // Child 0 of the forje row is shown with the 23:59 default and hidden
                        // again when overtime is turned off.
                        exitForjeTimeLayout.getChildAt(0).setVisibility(View.VISIBLE);
                        exitForjeTimeBtn.setText("23:59");
                        if (endTimeBtn.getText().toString().isEmpty()) {
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.select_end_time_start), Toast.LENGTH_SHORT).show();
                            compoundButton.setChecked(false);
                        } else
                            expandTimeBtn.setText(endTimeBtn.getText().toString());
                    } else {
                        expandTimeLayout.setVisibility(View.GONE);
                        exitForjeTimeLayout.setVisibility(View.GONE);
                        calExpandCheck.setVisibility(View.GONE);
                        beginOverloadCheck.setVisibility(View.GONE);
                        delayTimeReplaceCheck.setVisibility(View.GONE);
                        startOvertimeEnabled = false;
                        delayCoverable = false;
                        beginOverloadCheck.setChecked(false);
                        delayTimeReplaceCheck.setChecked(false);
                        exitForjeTimeLayout.getChildAt(0).setVisibility(View.INVISIBLE);
                        expandTimeBtn.setText(getActivity().getResources().getString(R.string.expand_time_btn));
                        exitForjeTimeBtn.setText(endTimeBtn.getText().toString());
                    }
                }
            });

            // The overtime start button stays disabled and greyed until calExpandCheck is checked.
            expandTimeBtn.setEnabled(false);
            expandTimeBtn.setBackgroundColor(getResources().getColor(R.color.text_color));
            // When checked, the user sets the overtime start: the button is enabled and shows its
            // label until a time is picked. When unchecked, the button is disabled and tied to the
            // end time again, with the same guard against an empty end as hasExpandCheck.
            calExpandCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if (!isChecked) {
                        expandTimeBtn.setEnabled(false);
                        expandTimeBtn.setBackgroundColor(getResources().getColor(R.color.text_color));
                        if (endTimeBtn.getText().toString().isEmpty()) {
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.select_end_time_start), Toast.LENGTH_SHORT).show();
                            compoundButton.setChecked(false);
                        } else
                            expandTimeBtn.setText(endTimeBtn.getText().toString());
                    } else {
                        expandTimeBtn.setBackgroundResource(R.drawable.button_background_dark);
                        expandTimeBtn.setEnabled(true);
                        expandTimeBtn.setText(getActivity().getResources().getString(R.string.expand_time_btn));
                    }
                }
            });
            beginOverloadCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    startOvertimeEnabled = isChecked;
                }
            });
            delayTimeReplaceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    delayCoverable = isChecked;
                }
            });
            ((ImageView) subShiftDialog.findViewById(R.id.check_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Checks run in this order, and the first failure shows a toast and returns
                    // with the dialog still open. First come overlap and parse errors against the
                    // other sub-shifts, then start/end order, then the required permitted start
                    // within the shift. Next is the overtime start, which is checked whenever its
                    // button holds a time and is required when overtime is on; last is the forje
                    // time when overtime is on. The list changes only after every check passes.
                    final SubShiftModel temp = new SubShiftModel();
                    temp.setIs_advances(isAdvances);
                    String validationText = validateSubShiftTimes(startTimeBtn.getText().toString(), endTimeBtn.getText().toString());
                    if (!validationText.isEmpty()) {
                        Toast.makeText(getActivity(), validationText, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Besides returning a code, checkTimeRange refreshes the duration label. Codes
                    // 3, 5 and 1 stop the save.
                    int state = checkTimeRange();
                    if (state == 3) {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.start_gt_end_msg), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (state == 5) {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.endtime_insert_msg) + System.getProperty("line.separator") + getResources().getString(R.string.starttime_insert_msg), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (state == 1) {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.starttime_insert_msg), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Plain fields are copied straight from the controls. The timed fields below
                    // are set only once their checks pass.
                    temp.setStartTime(startTimeBtn.getText().toString());
                    temp.setEndTime(endTimeBtn.getText().toString());
                    temp.setHasEzafe(hasExpandCheck.isChecked());
                    temp.setEnd_overtime_afterend(calExpandCheck.isChecked());
                    temp.setHas_start_overtime(beginOverloadCheck.isChecked());
                    temp.setCoverable_delay(delayTimeReplaceCheck.isChecked());

                    // isTimeSet only looks for a colon, so any HH:MM text counts as set. The
                    // permitted start is required.
                    if (isTimeSet(delayTimeBtn.getText().toString())) {
                        if (checkPermittedStart(startTimeBtn.getText().toString(), endTimeBtn.getText().toString(), delayTimeBtn.getText().toString())) {
                            temp.setStartDelayTime(delayTimeBtn.getText().toString());
                            // The overtime start is checked and stored whenever its button shows a
                            // time. That can happen even with overtime off, because an end-time
                            // pick copies into it. When overtime is on and the button shows its
                            // label instead of a time, the save is refused.
                            if (isTimeSet(expandTimeBtn.getText().toString())) {
                                if (checkOvertimeStart(startTimeBtn.getText().toString(), endTimeBtn.getText().toString(), expandTimeBtn.getText().toString())) {
                                    temp.setStartEzafeTime(expandTimeBtn.getText().toString());
                                } else
                                    return;
                            } else if (hasExpandCheck.isChecked()) {
                                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.overtime_insert_msg), Toast.LENGTH_SHORT).show();
                                return;

                            }
                            if (hasExpandCheck.isChecked()) {
                                if (isTimeSet(exitForjeTimeBtn.getText().toString())) {
                                    if (checkForjeTime(startTimeBtn.getText().toString(), endTimeBtn.getText().toString(), exitForjeTimeBtn.getText().toString())) {
                                        temp.setForjeTime(exitForjeTimeBtn.getText().toString());
                                    } else
                                        return;
                                } else {
                                    // With overtime on but no time on the forje button, 23:59 is
                                    // stored.
                                    temp.setForjeTime("23:59");
                                }
                            }
                        } else
                            return;

                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.permittedstart_insert_msg), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // When editing, a new object replaces the old one at editIndex, so the row
                    // keeps its position. When adding, a null list is first replaced by a new one.
                    if (isEditing) {
                        if (editIndex >= 0)
                            subShifts.set(editIndex, temp);
                    } else {
                        if (subShifts != null)
                            subShifts.add(temp);
                        else {
                            subShifts = new ArrayList<>();
                            subShifts.add(temp);
                        }
                    }
                    refreshSubShiftList();
                    isEditing = false;
                    isAdvances = false;
                    subShiftDialog.dismiss();
                }
            });
            // Default duration text matching the 08:00–17:00 defaults. It is recomputed below when
            // editing and by checkTimeRange after each pick.
            timeWidthTxt = (TextView) subShiftDialog.findViewById(R.id.timewidth_txt);
            timeWidthTxt.setText("09:00");
            if (isEditing) {
                startTimeBtn.setText(model.getStartTime());
                // Shows child 0 of the start and end rows, marking both as holding values.
                startTimeLayout.getChildAt(0).setVisibility(View.VISIBLE);
                endTimeLayout.getChildAt(0).setVisibility(View.VISIBLE);
                endTimeBtn.setText(model.getEndTime());
                // Same duration calculation as checkTimeRange, done here so an edited sub-shift
                // shows its length when the dialog opens. For example, 07:30 to 16:15 gives 8:45.
                // Minutes are not zero-padded, so 08:00 to 17:05 shows 9:5.
                String[] time1 = startTimeBtn.getText().toString().split(":");
                String[] time2 = endTimeBtn.getText().toString().split(":");

                Calendar cal3 = Calendar.getInstance(Locale.US);
                cal3.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time1[0]));
                cal3.set(Calendar.MINUTE, Integer.parseInt(time1[1]));


                Calendar cal4 = Calendar.getInstance(Locale.US);
                cal4.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time2[0]));
                cal4.set(Calendar.MINUTE, Integer.parseInt(time2[1]));


                long milliseconds = cal4.getTimeInMillis() - cal3.getTimeInMillis();
                int hours = (int) (milliseconds / (1000 * 60 * 60));
                int mins = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);

                String diff = hours + ":" + mins;
                timeWidthTxt.setText(diff);

                // Stored optional times are applied only when non-empty; otherwise the defaults
                // above stay.
                if (model.getStartDelayTime() != null && !model.getStartDelayTime().isEmpty()) {
                    delayTimeBtn.setText(model.getStartDelayTime());
                    delayTimeLayout.getChildAt(0).setVisibility(View.VISIBLE);
                }
                // These setChecked calls fire the listeners above, which overwrite the overtime
                // and forje buttons with defaults derived from the end time. The stored values are
                // applied after them so they win.
                hasExpandCheck.setChecked(model.isHasEzafe());
                calExpandCheck.setChecked(model.isEnd_overtime_aferend());

                if (model.getStartEzafeTime() != null && !model.getStartEzafeTime().isEmpty()) {
                    expandTimeBtn.setText(model.getStartEzafeTime());
                    expandTimeLayout.getChildAt(0).setVisibility(View.VISIBLE);
                }
                if (model.getForjeTime() != null && !model.getForjeTime().isEmpty()) {
                    exitForjeTimeBtn.setText(model.getForjeTime());
                    exitForjeTimeLayout.getChildAt(0).setVisibility(View.VISIBLE);
                }
            }

            // The window attributes are applied after show, with both dimensions set to
            // MATCH_PARENT.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(subShiftDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

            subShiftDialog.show();
            subShiftDialog.getWindow().setAttributes(layoutParams);

        }
    }

    /**
     * Returns an empty string when the new times pass; otherwise it returns one message per
     * problem, each prefixed with a line separator, so the caller only tests isEmpty. A time
     * becomes an integer by dropping the colon (08:30 → 830), which keeps the order of zero-padded
     * HH:MM. Text that fails to parse adds a message and is compared as 0. Every other sub-shift
     * is checked for overlap with the new range and for forje times crossing it. Bounds are
     * inclusive, so a new shift starting at 12:00 clashes with one ending at 12:00.
     */
    private String validateSubShiftTimes(String newStart, String newEnd) {
        String retText = "";

        int ns = 0 ,ne=0;
        try {
            ns = Integer.parseInt(newStart.replace(":",""));
        }catch (NumberFormatException e){
            // ns stays 0 here, so the overlap checks below still run with 0 as the new start.
            retText += System.getProperty("line.separator")+ getResources().getString(R.string.starttime_insert_msg);

        }
        try{
            ne = Integer.parseInt(newEnd.replace(":",""));
        }catch (NumberFormatException e){
            retText += System.getProperty("line.separator")+ getResources().getString(R.string.endtime_insert_msg);

        }
        // With no sub-shifts there is nothing to overlap, so only parse messages can come back.
        if(subShifts==null||subShifts.size()<=0)
            return retText ;

        for(int i=0;i<subShifts.size();i++){
            // Skips only the row being edited, so a sub-shift is not compared with its own old
            // times.
            if(!isEditing||(isEditing&&i!=editIndex)) {
                SubShiftModel temp = subShifts.get(i);
                // Stored times are parsed outside any try, so a stored time that is not numeric
                // throws here.
                int start = Integer.parseInt(temp.getStartTime().replace(":", ""));
                int end = Integer.parseInt(temp.getEndTime().replace(":", ""));

                // An existing overtime sub-shift whose forje time falls inside the new range is a
                // clash. For example, forje 14:00 against a new 13:00–15:00 gives 1300 ≤ 1400 ≤
                // 1500.
                if (temp.isHasEzafe() && temp.getForjeTime() != null) {
                    int exit = Integer.parseInt(temp.getForjeTime().replace(":", ""));
                    if (ns <= exit && ne >= exit) {        // حالت زیر خروج بین ابتدا و انتهای شیفت
                        retText += System.getProperty("line.separator") + getResources().getString(R.string.start_time_forje);
                    }
                }

                // The new forje time clashes if it falls inside an existing shift. It also clashes
                // if the new shift ends before an existing one starts while its forje time reaches
                // past that shift's end: existing 13:00–17:00, new 08:00–12:00 with forje 18:00
                // gives 1800 > 1300, 1800 ≥ 1700 and 1200 < 1300.
                if (hasExpandCheck.isChecked() && isTimeSet(exitForjeTimeBtn.getText().toString())) {
                    int exit = Integer.parseInt(exitForjeTimeBtn.getText().toString().replace(":", ""));
                    if ((exit >= start && exit <= end) ||
                            exit > start && exit >= end && Integer.parseInt(newEnd.replace(":", "")) < start) {
                        retText += System.getProperty("line.separator") + getResources().getString(R.string.new_time_forje);

                    }
                }

                // The start message appears when the new start lies inside an existing shift or
                // the new shift encloses it: against 08:00–12:00, a new 11:00–15:00 (1100 in
                // 800..1200) or a new 07:00–13:00. The end message appears when the new end lies
                // inside, as with a new 07:00–09:00 (900 in 800..1200).
                if ((ns >= start && ns <= end) || (ns <= start && ne >= end)) {
                    retText += System.getProperty("line.separator") + getResources().getString(R.string.start_time_reset_start);
                }
                if (ne >= start && ne <= end) {
                    retText += System.getProperty("line.separator") + getResources().getString(R.string.end_time_reset_start);
                }
            }
        }
        return retText;
    }

    /**
     * Accepts a permitted start from the shift start up to, but not including, its end, given
     * start before end as checkTimeRange enforces. For 08:00–17:00, 08:15 passes, 07:45 fails the
     * first test (before both), and 17:00 fails the second (at or after the end). Each failure
     * shows its own toast and returns false.
     */
    private boolean checkPermittedStart(String newStart, String newEnd, String newPermStart) {
        int ns = Integer.parseInt(newStart.replace(":",""));
        int ne = Integer.parseInt(newEnd.replace(":",""));
        int np = Integer.parseInt(newPermStart.replace(":",""));
        if(np < ns && np < ne){
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.permittedstart_incorrect_msg2),Toast.LENGTH_SHORT).show();
            return false ;
        }
        else if(np > ns && np >= ne){
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.permittedstart_incorrect_msg3) ,Toast.LENGTH_SHORT).show();
            return false ;
        }
        return true ;
    }

    /**
     * Only the end matters: the overtime start must be at or after it. For example, end 17:00 with
     * overtime 16:30 gives 1630 < 1700 and is refused.
     */
    private boolean checkOvertimeStart(String newStart, String newEnd, String newOvertimeStart) {
        int ns = Integer.parseInt(newStart.replace(":",""));
        int ne = Integer.parseInt(newEnd.replace(":",""));
        int no = Integer.parseInt(newOvertimeStart.replace(":",""));

        if(no < ne){
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.overtime_incorrect_msg),Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
    /**
     * The forje time must be at or after the end and, with overtime on, strictly after the
     * overtime start read from expandTimeBtn. End 17:00, overtime 18:00 and forje 18:00 is refused
     * by the second test. The overtime button is parsed before any test, so it must already hold a
     * time; the save path ensures this whenever overtime is on.
     */
    private boolean checkForjeTime(String newStart, String newEnd, String newForjeStart) {
        int ns = Integer.parseInt(newStart.replace(":",""));
        int ne = Integer.parseInt(newEnd.replace(":",""));
        int nf = Integer.parseInt(newForjeStart.replace(":",""));
        int no = Integer.parseInt(expandTimeBtn.getText().toString().replace(":",""));

        if(nf < ne){
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.shift_forjetime_error_msg),Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(hasExpandCheck.isChecked()&&nf<=no){
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.ezafe_time_forje),Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }



    // returns 5 when both times are missing, 1 when the start is missing, 2 when the end is missing,
    // 3 when the start is after the end, otherwise 0 after showing the shift length
    private int checkTimeRange() {
        // Text without a colon splits into a single element, which is how a missing time is
        // detected.
        String[] time1 = startTimeBtn.getText().toString().split(":");
        String[] time2 = endTimeBtn.getText().toString().split(":");
        if(time1.length <= 1 && time2.length<=1 )
            return 5 ;
        else if(time1.length <= 1)
            return 1;
        else if(time2.length<=1)
            return 2;

        // Both calendars take today's date with hour and minute replaced, so the gap falls within
        // one day. A start after the end returns 3 before the label changes. For 08:00–17:30, the
        // 9.5-hour gap gives hours 9 and mins 30, shown as 9:30.
        Calendar cal3 = Calendar.getInstance(Locale.US);
        cal3.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time1[0]));
        cal3.set(Calendar.MINUTE, Integer.parseInt(time1[1]));


        Calendar cal4 = Calendar.getInstance(Locale.US);
        cal4.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time2[0]));
        cal4.set(Calendar.MINUTE, Integer.parseInt(time2[1]));

        if(cal3.getTimeInMillis()>cal4.getTimeInMillis())
            return 3;

        long milliseconds = cal4.getTimeInMillis() - cal3.getTimeInMillis();
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int mins = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);

        String diff = hours + ":" + mins;
        timeWidthTxt.setText(diff);

        return 0;
    }

    /**
     * True when the text splits on ':' into at least two parts. "12:" counts as unset, because
     * split drops trailing empty parts; "12:xx" counts as set even though it is not numeric.
     */
    private boolean isTimeSet(String text) {
        String[] time = text.split(":");
        if (time.length <= 1)
            return false;
        else
            return true;
    }

    /**
     * Opens a 24-hour picker for the time shown on child 1 of mainLayout, which must be an
     * AppCompatButton; the picker starts at that time when the text has a colon. On confirm, the
     * chosen time is written back zero-padded, so 9 and 5 become 09:05. isDelay also copies it
     * into the permitted-start button, isEndTime copies it into the overtime and forje buttons
     * unless calExpandCheck is checked, and checkTimeRange then refreshes the duration.
     */
    private void showTimePicker(final LinearLayout mainLayout, final boolean isDelay,final boolean isEndTime) {
        if(isAdded()) {
            timePickerDialog = new Dialog(getActivity());

            timePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            timePickerDialog.setContentView(R.layout.time_picker_dialog);

            AppHelper.applyTypefaceRecursive((ViewGroup) timePickerDialog.getWindow().getDecorView());

            timePicker = (TimePicker) timePickerDialog.findViewById(R.id.timePicker1);
            timePicker.setIs24HourView(true);

            setTimePickerColors(timePicker);

            String time = ((AppCompatButton) mainLayout.getChildAt(1)).getText().toString();
            String[] hourTxt = time.split(":");
            if (hourTxt.length > 1) {
                int hour = Integer.parseInt(hourTxt[0]);
                int min = Integer.parseInt(hourTxt[1]);
                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(min);
            }

            ((ImageView) timePickerDialog.findViewById(R.id.time_clos_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timePickerDialog.dismiss();
                }
            });

            ((ImageView) timePickerDialog.findViewById(R.id.time_check_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker is in 24-hour view, so the hour runs from 0 to 23.
                    int hour = timePicker.getCurrentHour();
                    int min = timePicker.getCurrentMinute();
                    String newTime = String.valueOf(hour);
                    String newMin = String.valueOf(min);
                    if (newTime.length() == 1)
                        newTime = "0" + newTime;

                    if (newMin.length() == 1)
                        newMin = "0" + newMin;
                    ((AppCompatButton) mainLayout.getChildAt(1)).setText(newTime + ":" + newMin);
                    if (isDelay)
                        delayTimeBtn.setText(newTime + ":" + newMin);
                    if(isEndTime&&!calExpandCheck.isChecked()) {
                        expandTimeBtn.setText(newTime + ":" + newMin);
                        exitForjeTimeBtn.setText(newTime + ":" + newMin);
                    }
                    // The return code is ignored; the call is made only for its label update.
                    checkTimeRange();
                    timePickerDialog.dismiss();

                }
            });

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(timePickerDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            timePickerDialog.show();
            timePickerDialog.getWindow().setAttributes(layoutParams);
        }

    }

    /**
     * Looks up the framework's internal ids for the hour, minute and AM/PM pickers. A picker not
     * found in this TimePicker's layout comes back null and is skipped.
     */
    private void setTimePickerColors(TimePicker tp) {
        int Hour = Resources.getSystem().getIdentifier("hour", "id", "android");
        int MinutePicker = Resources.getSystem().getIdentifier("minute", "id", "android");
        int ampmpicker = Resources.getSystem().getIdentifier("amPm", "id", "android");

        NumberPicker dayPickers_Hours = (NumberPicker) tp.findViewById(Hour);
        NumberPicker dayPickers_Mins = (NumberPicker) tp.findViewById(MinutePicker);
        NumberPicker dayPickers_AMPM = (NumberPicker) tp.findViewById(ampmpicker);

        if(dayPickers_Hours!=null)
            setNumberPickerTextColor(dayPickers_Hours);
        if(dayPickers_Mins!=null) setNumberPickerTextColor(dayPickers_Mins);
        if(dayPickers_AMPM!=null) setNumberPickerTextColor(dayPickers_AMPM);
    }

    /**
     * Styles each child of the NumberPicker and, through its private wheel paint, the numbers
     * drawn on the wheel. Reflection and cast failures are logged per child and the loop
     * continues. The field is looked up on the runtime class, so the lookup only succeeds when
     * that class declares it itself.
     */
    private void setNumberPickerTextColor(NumberPicker numberPicker) {
        final int count = numberPicker.getChildCount();
        final int editTextColor = getResources().getColor(R.color.text_color);

        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);

            AppHelper.applyFarsiTypefaceRecursive(child);

            try {
                // the wheel paint is private, so it is reached through reflection
                Field selectorWheelPaintField = numberPicker.getClass()
                        .getDeclaredField("mSelectorWheelPaint");
                // setAccessible is needed to read a private field of the framework class.
                selectorWheelPaintField.setAccessible(true);


                ((Paint) selectorWheelPaintField.get(numberPicker)).setTypeface(DingApplication.getInstance().getIranSansFaNumTypeface());
                ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(editTextColor);

                if (child instanceof EditText) {
                    ((EditText) child).setTextColor(editTextColor);
                    ((EditText) child).setTypeface(DingApplication.getInstance().getIranSansFaNumTypeface());
                } else if (child instanceof TextView) {
                    ((TextView) child).setTextColor(editTextColor);
                    ((TextView) child).setTypeface(DingApplication.getInstance().getIranSansFaNumTypeface());
                }
                // Redraws the picker so the changed paint takes effect.
                numberPicker.invalidate();
            } catch (NoSuchFieldException e) {
                Log.w("setNumberTextColor", e);
            } catch (IllegalAccessException e) {
                Log.w("setNumberextColor", e);
            } catch (IllegalArgumentException e) {
                Log.w("setNumberextColor", e);
            } catch (ClassCastException e){
                e.printStackTrace();
            }
        }

    }
    /**
     * Hides any visible tour step and dismisses every open dialog before the fragment pauses; an
     * open sub-shift dialog loses its unsaved input. Each field stays null until its dialog or
     * step has been built once, hence the null checks.
     */
    @Override
    public void onPause() {

        if(shiftNameTour!=null&&shiftNameTour.isShown())
            shiftNameTour.hide();

        if(daysTour!=null&&daysTour.isShown())
            daysTour.hide();

        if(subsettingTour!=null&&subsettingTour.isShown())
            subsettingTour.hide();

        if(subShiftTour!=null&&subShiftTour.isShown())
            subShiftTour.hide();

        if(saveTour!=null&&saveTour.isShown())
            saveTour.hide();

        if(emptyTour!=null&&emptyTour.isShown())
            emptyTour.hide();

        if(subShiftDialog!=null && subShiftDialog.isShowing()){
            subShiftDialog.dismiss();
        }
        if(exitDialog!=null&&exitDialog.isShowing())
            exitDialog.dismiss();

        if(timePickerDialog!=null&&timePickerDialog.isShowing())
            timePickerDialog.dismiss();

        if(removeConfirmDialog!=null&& removeConfirmDialog.isShowing())
            removeConfirmDialog.dismiss();

        if(holidayConfirmDialog!=null&&holidayConfirmDialog.isShowing())
            holidayConfirmDialog.dismiss();

        super.onPause();
    }
}
