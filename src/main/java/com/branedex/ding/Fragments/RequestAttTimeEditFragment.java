/*
 * Shows a form for the start and end time and type of one attendance request and sends it to the
 * server as a new or updated report time. The single argument string holds the request JSON,
 * optionally followed by "!" and an existing report-time JSON; the second part switches the form
 * into edit mode and prefills it. Each time button opens a dialog whose picker writes "HH:mm" back
 * into the second child of that time's layout. The register button validates both times, builds a
 * new ReportTimeModel from the button texts and spinner positions, and calls the add or update
 * request. Both requests route the callback result either to SplashActivity or back to the
 * request-edit screen of the hosting ManagerActivity.
 */
package com.branedex.ding.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.Activities.ReportActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.AttendanceReqModel;
import com.branedex.ding.Model.ReportTimeModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ReportApi;
import com.branedex.ding.constants.ManagerScreen;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.View.TypefaceArrayAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RequestAttTimeEditFragment extends Fragment {
    private AppCompatButton startTimeButton;
    private AppCompatButton endTimeButton;
    /**
     * The three lists are parallel by index: spinner position i shows startTypeLabels or
     * endTypeLabels entry i and is sent as typeKeys entry i, so all three must be filled in the
     * same order.
     */
    private List<String> endTypeLabels = new ArrayList<>();
    private List<String> typeKeys = new ArrayList<>();
    private List<String> startTypeLabels = new ArrayList<>();
    /**
     * In edit mode this holds the parsed existing time; on register it is replaced by a model
     * built from the current form values before the request is sent.
     */
    private ReportTimeModel reportTime;
    /**
     * Set to true only in onCreateView when a non-empty report-time part follows the "!"; it
     * selects update over add and makes showTimePicker apply the passed hour and minute.
     */
    private boolean editMode = false;
    /**
     * Holds the picker of the most recently opened dialog; the dialog's confirm listener reads
     * this field rather than a local.
     */
    private TimePicker timePicker;
    String modelString;
    private LoadingDialog loadingDialog;
    private long employeeId;
    /**
     * Kept so every path back to the request-edit screen can pass the same request JSON to
     * switchFragment.
     */
    private String requestJson;
    private AttendanceReqModel attendanceRequest;

    /**
     * Stores the combined model string in the arguments under "modelstring". It is read back from
     * there in onCreate(Bundle).
     */
    public static final RequestAttTimeEditFragment newInstance(String modeljson){
        RequestAttTimeEditFragment reportEditFragment = new RequestAttTimeEditFragment();
        Bundle bundle = new Bundle();

        // The value has the form "requestJson" or "requestJson!reportTimeJson"; onCreateView
        // splits it on "!".
        bundle.putString("modelstring",modeljson);
        reportEditFragment.setArguments(bundle);
        return reportEditFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This needs the arguments set by newInstance; without them getArguments() or get() yields
        // null and this line throws.
        modelString = getArguments().get("modelstring").toString();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_edit_fragment,container,false);
        // Example: "{a}!{b}" gives two parts and edit mode, "{a}" gives one part, and "{a}!" also
        // gives one part because String.split drops trailing empty strings.
        final String[] model = modelString.split("!");

        Log.d("ContextStatus","RequestAttTimeEditFragment");
        loadingDialog = new LoadingDialog();
        if(model.length>1 && !model[1].isEmpty()){
            editMode = true;
            reportTime = (ReportTimeModel) new JsonMapper<ReportTimeModel>().fromJson(model[1],ReportTimeModel.class);
        }
        requestJson = model[0];
        // The request must parse here, because employeeId and the requested date sent with both
        // API calls are taken from it.
        attendanceRequest = (AttendanceReqModel) new JsonMapper<AttendanceReqModel>().fromJson(requestJson,AttendanceReqModel.class);

        employeeId = attendanceRequest.getEmployee_id();

        // These labels must stay in the same order as typeKeys below ("normal", "leave",
        // "mission"), because the selected spinner position indexes typeKeys on register.
        endTypeLabels.add(getActivity().getResources().getString(R.string.normal_attendance_title));
        endTypeLabels.add(getActivity().getResources().getString(R.string.leave_attendance_title));
        endTypeLabels.add(getActivity().getResources().getString(R.string.mission_attendance_title));

        startTypeLabels.add(getActivity().getResources().getString(R.string.normal_attendance_title));
        startTypeLabels.add(getActivity().getResources().getString(R.string.leave_attendance_title));
        startTypeLabels.add(getActivity().getResources().getString(R.string.mission_attendance_title));

        typeKeys.add("normal");
        typeKeys.add("leave");
        typeKeys.add("mission");

        final Spinner starttypespinner = (Spinner) view.findViewById(R.id.starttime_spinner);
        final Spinner endtypespinner = (Spinner)view.findViewById(R.id.endtime_spinner);
        TypefaceArrayAdapter starstatustadapter = new TypefaceArrayAdapter(getActivity().getApplicationContext(),
                R.layout.spinner_item, startTypeLabels);

        TypefaceArrayAdapter endstatustadapter = new TypefaceArrayAdapter(getActivity().getApplicationContext(),
                R.layout.spinner_item, endTypeLabels);
        starstatustadapter.setDropDownViewResource(R.layout.spinner_item_drop);
        endstatustadapter.setDropDownViewResource(R.layout.spinner_item_drop);

        starttypespinner.setAdapter(starstatustadapter);
        endtypespinner.setAdapter(endstatustadapter);
        final LinearLayout startTimeLayout = (LinearLayout)view.findViewById(R.id.start_time_layout);
        final LinearLayout endTimeLayout = (LinearLayout)view.findViewById(R.id.end_time_layout);
        //Edit Mode
        if(editMode){
            // "--:--" marks a missing time; only a real time makes the layout's first child
            // visible and copies the time into its second child, which showTimePicker later reads.
            if(reportTime.getEnterTime()!=null && !reportTime.getEnterTime().equals("--:--")){
                startTimeLayout.getChildAt(0).setVisibility(View.VISIBLE);
                ((AppCompatButton)startTimeLayout.getChildAt(1)).setText(reportTime.getEnterTime());
            }
            if(reportTime.getExitTime()!=null && !reportTime.getExitTime().equals("--:--") && !reportTime.getExitTime().isEmpty() ){
                endTimeLayout.getChildAt(0).setVisibility(View.VISIBLE);
                ((AppCompatButton)endTimeLayout.getChildAt(1)).setText(reportTime.getExitTime());
            }

            // A null type selects position 0 ("normal"); a non-null value matching none of the
            // three keys leaves the spinner's selection unchanged.
            if(reportTime.getEnterTypr() != null){
                if(reportTime.getEnterTypr().equalsIgnoreCase("normal")){
                    starttypespinner.setSelection(0);
                }else if(reportTime.getEnterTypr().equalsIgnoreCase("leave")){
                    starttypespinner.setSelection(1);
                }else if(reportTime.getEnterTypr().equalsIgnoreCase("mission")){
                    starttypespinner.setSelection(2);
                }
            }else{
                starttypespinner.setSelection(0);
            }

            if(reportTime.getExitType()!=null){
                if(reportTime.getExitType().equalsIgnoreCase("normal")){
                    endtypespinner.setSelection(0);
                }else if(reportTime.getExitType().equalsIgnoreCase("leave")){
                    endtypespinner.setSelection(1);
                }else if(reportTime.getExitType().equalsIgnoreCase("mission")){
                    endtypespinner.setSelection(2);
                }
            }else{
                endtypespinner.setSelection(0);
            }
        }
        startTimeButton = (AppCompatButton)view.findViewById(R.id.start_time_btn);
        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored time is expected as "HH:mm"; "--:--" stands for a missing time.
                if(editMode && reportTime.getEnterTime()!=null && !reportTime.getEnterTime().equals("--:--") && !reportTime.getEnterTime().isEmpty()){
                    // Example: "08:30" gives hour 8 and minute 30; in edit mode these values take
                    // precedence over the button text in the dialog.
                    String starthour = reportTime.getEnterTime().split(":")[0];
                    String startminute = reportTime.getEnterTime().split(":")[1];
                    showTimePicker(startTimeLayout,Integer.parseInt(starthour),Integer.parseInt(startminute));
                }else{
                    // 0,0 only takes effect in edit mode; otherwise showTimePicker ignores these
                    // values and presets from the button text or leaves the picker's default.
                    showTimePicker(startTimeLayout,0,0);
                }
            }
        });

        endTimeButton = (AppCompatButton)view.findViewById(R.id.end_time_btn);
        endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(editMode && reportTime.getExitTime()!=null && !reportTime.getExitTime().equals("--:--") && !reportTime.getExitTime().isEmpty()){
                    String endhour = reportTime.getExitTime().split(":")[0];
                    String endminute = reportTime.getExitTime().split(":")[1];
                    showTimePicker(endTimeLayout,Integer.parseInt(endhour),Integer.parseInt(endminute));
                }else{
                    showTimePicker(endTimeLayout,0,0);
                }
            }
        });

        AppCompatButton registerButton = (AppCompatButton)view.findViewById(R.id.register_btn);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Codes from validateTimes: 0 valid, 1 start missing, 2 end missing, 3 start later
                // than end; any non-zero code shows a message and stops before anything is sent.
                int result = validateTimes();
                if(result ==3){
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.start_gt_end_msg), Toast.LENGTH_SHORT).show();
                    return;
                }else if(result ==2){
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.endtime_insert_msg), Toast.LENGTH_SHORT).show();
                    return;
                }else if(result ==1){
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.starttime_insert_msg), Toast.LENGTH_SHORT).show();
                    return;
                }
                int selectedStartTypeIndex = starttypespinner.getSelectedItemPosition();
                int selectedEndTypeIndex = endtypespinner.getSelectedItemPosition();

                if(editMode){
                    // The existing id is kept so the update targets the same record; a new entry
                    // is built with id 0.
                    long reportTimeId = reportTime.getId();
                    reportTime = new ReportTimeModel(reportTimeId,startTimeButton.getText().toString(),
                            endTimeButton.getText().toString(),typeKeys.get(selectedStartTypeIndex),typeKeys.get(selectedEndTypeIndex));
                    updateRequest();
                }else{
                    reportTime = new ReportTimeModel(0,startTimeButton.getText().toString(),
                            endTimeButton.getText().toString(),typeKeys.get(selectedStartTypeIndex),typeKeys.get(selectedEndTypeIndex));
                    addRequest();
                }
            }
        });

        AppHelper.applyTypefaceRecursive(view);
        return view;
    }

    private void updateRequest() {
        // Without this guard getActivity() below could be null once the fragment is detached.
        if(!isAdded()) return;

        String token = DingApplication.getInstance().getToken();
        int orgnodiId = DingApplication.getInstance().getUserNodeId();

        // Showing a DialogFragment that is already added would throw, so it is only shown when not
        // yet added.
        if(!loadingDialog.isAdded()){
            loadingDialog.show(getActivity().getSupportFragmentManager(), "");
        }
        // Only the text before the first space of requested_datetime is sent, e.g. "D T" gives
        // "D", so the date part is used and the time of day is dropped.
        ReportApi.updateReportTime(token, orgnodiId, employeeId, attendanceRequest.getRequested_datetime().split(" ")[0], reportTime.getId(), reportTime,
                new RegisterCallback() {
                    @Override
                    public void onRegisterResultListener(boolean result, String msg) {
                        // A true result goes down the message branch and false is treated as
                        // success and returns to the request-edit screen; any exception thrown
                        // here, such as when getActivity() is null after detach, is caught and
                        // ignored.
                        try {
                            loadingDialog.dismiss();
                            if(result){
                                // Markers are checked with contains in this order and the first
                                // match wins: "toserror" restarts SplashActivity in a fresh task
                                // with an extra, "logout" clears app data and sends EXIT,
                                // "resetnodes" restarts in a fresh task, and any other text is
                                // shown as a toast.
                                if(msg.contains("toserror")){
                                    Intent errorItent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                    errorItent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    errorItent.putExtra("toserror","true");
                                    startActivity(errorItent);
                                }else if(msg.contains("logout")){
                                    AppHelper.resetAllData();
                                    Intent splashIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                    splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    splashIntent.putExtra("EXIT", true);
                                    startActivity( splashIntent);
                                }else if(msg.contains("resetnodes")) {
                                    Intent splashIntent =  new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                    splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(splashIntent);
                                }else{
                                    Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                            else{
                                ((ManagerActivity)getActivity()).switchFragment(ManagerScreen.MANAGE_REQUEST_EDITATTENDANCE_FRAGMENT,requestJson);
                            }
                        }catch (Exception ex){}


                    }
                });
    }

    /**
     * Mirrors updateRequest but posts a new daily report without an id and shows a success toast
     * before returning.
     */
    private void addRequest() {
        if(!isAdded()) return;

        String token = DingApplication.getInstance().getToken();
        int orgnodiId = DingApplication.getInstance().getUserNodeId();

        if(!loadingDialog.isAdded()){
            loadingDialog.show(getActivity().getSupportFragmentManager(), "");
        }
        // Sends the same date part of requested_datetime as updateRequest, split on the first
        // space.
        ReportApi.postDailyReport(token, orgnodiId, employeeId, attendanceRequest.getRequested_datetime().split(" ")[0], reportTime,
                new RegisterCallback() {
                    @Override
                    public void onRegisterResultListener(boolean result, String msg) {
                        try {
                            loadingDialog.dismiss();
                            if(result){
                                if(msg.contains("toserror")){
                                    Intent errorItent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                    errorItent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    errorItent.putExtra("toserror","true");
                                    startActivity(errorItent);
                                }else if(msg.contains("logout")){
                                    AppHelper.resetAllData();
                                    Intent splashIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                    splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    splashIntent.putExtra("EXIT", true);
                                    startActivity( splashIntent);
                                }else if(msg.contains("resetnodes")) {
                                    Intent splashIntent =  new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                    splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(splashIntent);
                                }else{
                                    Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                            else{
                                // Unlike updateRequest, success here shows a confirmation toast
                                // before switching back to the request-edit screen.
                                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.add_success_msg), Toast.LENGTH_SHORT).show();
                                ((ManagerActivity)getActivity()).switchFragment(ManagerScreen.MANAGE_REQUEST_EDITATTENDANCE_FRAGMENT,requestJson);
                            }
                        }catch (Exception ex){}


                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and hold focus, or the key listener below never receives
        // the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_UP is handled, so one press navigates once instead of on both down
                // and up; returning true consumes the event so the activity does not also handle
                // back.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (getActivity() != null) {
                        ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_REQUEST_EDITATTENDANCE_FRAGMENT, requestJson);
                    } else {
                        // This path runs only when the fragment has no activity and opens
                        // ReportActivity through the application context.
                        Intent returnIntent = new Intent(DingApplication.getInstance().getAppContext(), ReportActivity.class);
                        DingApplication.getInstance().getAppContext().startActivity(returnIntent);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * parent is a time layout whose child 0 is a label made visible once a time is set and whose
     * child 1 is the button holding the time text.
     */
    private void showTimePicker(final LinearLayout parent, int starthour, int startminute) {
        if(!isAdded()) return;

        final Dialog timePicerDialog = new Dialog(getActivity());
        timePicerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        timePicerDialog.setContentView(R.layout.time_picker_dialog);
        AppHelper.applyTypefaceRecursive((ViewGroup)timePicerDialog.getWindow().getDecorView());
        timePicker = (TimePicker)timePicerDialog.findViewById(R.id.timePicker1);
        // 24-hour view keeps hours in 0..23, matching the "HH:mm" text parsed by validateTimes and
        // the edit-mode prefill.
        timePicker.setIs24HourView(true);
        styleTimePicker(timePicker);

        AppCompatButton setbutton = (AppCompatButton)parent.getChildAt(1);
        String tobesettedTime = setbutton.getText().toString();
        // Example: "14:05" presets the picker to 14 and 5; a text without ":" gives one element
        // and the picker keeps its default time.
        String[] tobesetarray = tobesettedTime.split(":");
        if(tobesetarray.length>1){
            int hour = Integer.parseInt(tobesetarray[0]);
            int minut = Integer.parseInt(tobesetarray[1]);
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minut);
        }

        ImageView clos = (ImageView) timePicerDialog.findViewById(R.id.time_clos_btn);
        clos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePicerDialog.dismiss();
            }
        });

        ImageView check = (ImageView) timePicerDialog.findViewById(R.id.time_check_btn);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int ho = timePicker.getCurrentHour();
                int mi = timePicker.getCurrentMinute();
                String hours,minutes;
                // Single digits are zero-padded, so 7 and 5 become "07:05"; this keeps the stored
                // text in "HH:mm" form.
                hours = String.valueOf(ho).length()==1 ? ("0"+String.valueOf(ho)) : String.valueOf(ho);
                minutes = String.valueOf(mi).length()==1 ? ("0"+String.valueOf(mi)) : String.valueOf(mi);
                String finalTime = hours+":"+minutes;
                ((AppCompatButton)parent.getChildAt(1)).setText(finalTime);
                parent.getChildAt(0).setVisibility(View.VISIBLE);
                timePicerDialog.dismiss();
            }
        });
        // In edit mode this runs after the button-text preset and replaces it, so the dialog
        // reopens at the stored report time (or 0:00 when none was stored) rather than at a newly
        // picked time.
        if(editMode){
            timePicker.setCurrentHour(starthour);
            timePicker.setCurrentMinute(startminute);
        }

        // The copied window attributes make the dialog full width and only as tall as its content;
        // they are applied after show().
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(timePicerDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        timePicerDialog.show();
        timePicerDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Finds the hour, minute and AM/PM wheels inside the platform TimePicker by their framework id
     * names; any wheel not found (null) is skipped.
     */
    private void styleTimePicker(TimePicker timePicker) {
        if(!isAdded()) return;

        Resources system = Resources.getSystem();
        int hour_picker_id = system.getIdentifier("hour", "id", "android");
        int minute_picker_id = system.getIdentifier("minute", "id", "android");
        int ampm_picker_id = system.getIdentifier("amPm", "id", "android");

        NumberPicker hour_picker = (NumberPicker) timePicker.findViewById(hour_picker_id);
        NumberPicker minute_picker = (NumberPicker) timePicker.findViewById(minute_picker_id);
        NumberPicker ampm_picker = (NumberPicker) timePicker.findViewById(ampm_picker_id);


        if(hour_picker != null) { styleNumberPicker(hour_picker); }

        if(minute_picker != null) { styleNumberPicker(minute_picker); }

        if(ampm_picker != null) { styleNumberPicker(ampm_picker); }

    }

    /**
     * For each child of the wheel, applies the Farsi typeface and then uses reflection to set the
     * typeface and colour of the wheel paint and of the child as an EditText. Each child is
     * handled in its own try block, so a failure on one is logged and the loop continues.
     */
    private void styleNumberPicker(NumberPicker hour_picker) {
        if(!isAdded()) return;

        int childs = hour_picker.getChildCount();
        int textColor = this.getResources().getColor(R.color.text_color);

        for (int i=0; i < childs; i++) {
            View childView = hour_picker.getChildAt(i);
            AppHelper.applyFarsiTypefaceRecursive(childView);

            // The selector wheel paint is private in NumberPicker, so it is reached by reflection
            try {
                // getDeclaredField looks only in the runtime class, so if the wheel is a subclass
                // that does not declare this field, NoSuchFieldException is logged and that child
                // is left unstyled.
                Field selectorWheelPaintField = hour_picker.getClass().getDeclaredField("mSelectorWheelPaint");
                selectorWheelPaintField.setAccessible(true);
                ((Paint)selectorWheelPaintField.get(hour_picker)).setTypeface(DingApplication.getInstance().getIranSansFaNumTypeface());
                ((Paint)selectorWheelPaintField.get(hour_picker)).setColor(textColor);
                ((EditText)childView).setTextColor(textColor);
                ((EditText)childView).setTypeface(DingApplication.getInstance().getIranSansFaNumTypeface());
                // The paint is changed before the EditText cast, so a child that is not an
                // EditText still gets a restyled wheel paint before the ClassCastException is
                // caught.
                hour_picker.invalidate();
            }
            catch(NoSuchFieldException e){
                Log.w("setNumberTextColor", e);
            }
            catch(IllegalAccessException e){
                Log.w("setNumberextColor", e);
            }
            catch(IllegalArgumentException e){
                Log.w("setNumberextColor", e);
            }
            catch (ClassCastException e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Only the button texts are checked: a text without ":" counts as missing, and the start is
     * checked before the end. Both times are placed on the current day, so the millisecond
     * comparison orders them by time of day.
     */
    private int validateTimes() {
        String[] startElem = startTimeButton.getText().toString().split(":");
        if(startElem.length>1) {
            String[] endElem = endTimeButton.getText().toString().split(":");
            if(endElem.length>1){
                Calendar calendar = Calendar.getInstance(Locale.US);
                calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(startElem[0]));
                calendar.set(Calendar.MINUTE,Integer.parseInt(startElem[1]));

                Calendar calendar1 = Calendar.getInstance(Locale.US);
                calendar1.set(Calendar.HOUR_OF_DAY,Integer.parseInt(endElem[0]));
                calendar1.set(Calendar.MINUTE,Integer.parseInt(endElem[1]));

                // Example: start "09:00" and end "08:30" give 3; equal times give 0, since the
                // start Calendar is created first and cannot hold a later instant than the end.
                if(calendar.getTimeInMillis()>calendar1.getTimeInMillis()){
                    return 3;
                }else{
                    return 0;
                }
            }
            else{
                return 2;
            }

        }else {
            return 1;
        }
    }

    @Override
    public void onPause() {
        // Dismissed here so the loading dialog does not stay on screen while the fragment is
        // paused.
        if(loadingDialog != null && loadingDialog.isVisible()){
            loadingDialog.dismiss();
        }
        super.onPause();
    }
}
