/*
 * Builds and submits an attendance request form for the signed-in user: a Persian-calendar date, a
 * 24-hour time, an in/out action, a request type from a spinner and a free-text description.
 * onCreateView wires the widgets and, through loadShiftVisibility, asks the server whether the
 * start-type section should be shown. The date and time dialogs write their results into the
 * shared fields selectedDate and startTime, and the submit handler reads those fields back to
 * build the request. Both server calls share one LoadingDialog and handle failures the same way,
 * by redirecting to SplashActivity or showing a toast. onPause closes every dialog still open.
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
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.branedex.ding.Activities.EmployeeManageActivity;
import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Library.ir.smartlab.persiandatepicker.PersianDatePicker;
import com.branedex.ding.Library.ir.smartlab.persiandatepicker.util.PersianCalendar;
import com.branedex.ding.Model.AttendanceLiveModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.View.TypefaceArrayAdapter;
import com.branedex.ding.api.RegisterApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.EmployeeManageScreen;
import com.branedex.ding.constants.ManagerScreen;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RequestAttendanceAddFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RequestAttendanceAddFragment extends Fragment {

    /**
     * A single loading dialog shared by the shift-info fetch and the submit call. Each caller
     * shows it only when it is not already added, and each callback dismisses it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Sent as the "action" parameter. It starts as "in" and the radio-group listener sets it to
     * "in" or "out".
     */
    private String inOutAction = "in";
    private TimePicker timePicker;
    private AppCompatButton startTimeButton;
    /**
     * Stays null until the date dialog's check button is pressed; submission is refused while it
     * is null.
     */
    private Date selectedDate;
    /**
     * Spinner labels. This list and typeValues are filled in the same order, so a spinner position
     * indexes both.
     */
    private List<String> typeLabels = new ArrayList<>();
    private List<String> typeValues = new ArrayList<>();
    /**
     * Time as "HH:mm" from the time dialog, or empty if no time has been picked yet. It is
     * appended to the formatted date in requested_datetime.
     */
    private String startTime = "";
    private Dialog datePickerDialog;
    private Dialog timePickerDialog;
    /**
     * Set by the start-time button just before the time dialog opens. When true, showTimePicker
     * presets the picker from the hour and minute parsed out of startTime.
     */
    private boolean hasStartTime = false;
    /**
     * Section hidden when the view is created. It is revealed only after the shift-info response
     * reports a shift and the app is not in simple mode.
     */
    private LinearLayout startTypeLayout;

    /**
     * Takes no arguments and passes no Bundle; the fragment gets all its data from DingApplication
     * and the server.
     */
    public static final RequestAttendanceAddFragment newInstance() {
        return new RequestAttendanceAddFragment();
    }

    /**
     * Inflates the form and starts the shift-info fetch. It then wires every input and the submit
     * button, and sets the host activity's toolbar title.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.request_attendance_add, container, false);
        Log.d("ContextStatus", "RequestAttendanceAddFragment");
        loadingDialog = new LoadingDialog();
        startTypeLayout = view.findViewById(R.id.start_type_layout);
        startTypeLayout.setVisibility(View.GONE);
        // Fetches asynchronously. The callback updates startTypeLayout, so that field has to be
        // assigned before this call.
        loadShiftVisibility();
        typeLabels.add(getActivity().getResources().getString(R.string.normal_attendance_title));
        typeLabels.add(getActivity().getResources().getString(R.string.leave_attendance_title));
        typeLabels.add(getActivity().getResources().getString(R.string.mission_attendance_title));
        // The server values "normal", "leave" and "mission" sit at positions 0, 1 and 2, matching
        // the three labels added above.
        typeValues.add("normal");
        typeValues.add("leave");
        typeValues.add("mission");


        final Spinner type_spinner = view.findViewById(R.id.starttime_spinner);
        TypefaceArrayAdapter typefaceArrayAdapter = new TypefaceArrayAdapter(getActivity().getApplicationContext(),
                R.layout.spinner_item, typeLabels);
        typefaceArrayAdapter.setDropDownViewResource(R.layout.spinner_item_drop);
        type_spinner.setAdapter(typefaceArrayAdapter);
        final LinearLayout startTimeLayout = view.findViewById(R.id.start_time_layout);
        startTimeButton = (AppCompatButton) view.findViewById(R.id.start_time_btn);
        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopens the picker at the time already chosen. For example, a startTime of
                // "08:05" splits into "08" and "05", which parse to 8 and 5. Otherwise the picker
                // opens with hasStartTime false, so the 0 and 0 passed in are not applied.
                if(!startTime.isEmpty()) {
                    String hour = startTime.split(":")[0];
                    String minute = startTime.split(":")[1];
                    hasStartTime = true;
                    showTimePicker(startTimeLayout, Integer.parseInt(hour), Integer.parseInt(minute));
                }else{
                    hasStartTime = false;
                    showTimePicker(startTimeLayout,0, 0);
                }

            }
        });
        final AppCompatButton continueBtn = (AppCompatButton) view.findViewById(R.id.continue_btn);
        continueBtn.setText("ثبت");
        final AppCompatButton dateBtn = (AppCompatButton) view.findViewById(R.id.date_btn);
        dateBtn.setText(getActivity().getResources().getString(R.string.request_attendance_date));
        TextView employeeName = view.findViewById(R.id.employee_name);
        employeeName.setVisibility(View.VISIBLE);
        employeeName.setText(DingApplication.getInstance().getUserFullName());
        dateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(dateBtn);
            }
        });
        final RadioGroup inoutRadio = view.findViewById(R.id.inout_radio);
        inoutRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any checked id other than in_radio counts as "out".
                if (i == R.id.in_radio)
                    inOutAction = "in";
                else
                    inOutAction = "out";
            }
        });
        final AppCompatEditText emp_des = (AppCompatEditText) view.findViewById(R.id.lastname_edttxt);
        final TextInputLayout emp_des_input = view.findViewById(R.id.name_layout);
        emp_des_input.setTypeface(DingApplication.getInstance().getIranSansTypeface());
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: the date first, then the time. Only the first missing value
                // is reported.
                if (selectedDate == null) {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.select_attendance_date_start), Toast.LENGTH_SHORT).show();
                } else if (!isValidTime(startTimeButton.getText().toString())) {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.requestattendance_time_error), Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("employee_description",emp_des.getText().toString());
                    // The date is formatted in Locale.US so its digits stay ASCII. It is joined to
                    // startTime with a space, giving the form "yyyy-MM-dd HH:mm", for example a
                    // date followed by " 08:05".
                    params.put("requested_datetime", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedDate.getTime()) + " " + startTime);
                    int type_spinner_position = type_spinner.getSelectedItemPosition();
                    // Turns the spinner position into the server value. Position 1, for instance,
                    // sends "leave".
                    params.put("type", typeValues.get(type_spinner_position));
                    params.put("action", inOutAction);
                    String token = DingApplication.getInstance().getToken();
                    int companyId = DingApplication.getInstance().getUserNodeId();
                    // Showing a DialogFragment that is already added throws an exception, so the
                    // dialog is shown only when it is not already up.
                    if (!loadingDialog.isAdded())
                        loadingDialog.show(getActivity().getSupportFragmentManager(), "");
                    // The request is sent only while the fragment is attached.
                    if(isAdded()) {
                        ShiftApi.submitForm(token, companyId, params, new RegisterCallback() {
                            @Override
                            public void onRegisterResultListener(boolean connectionResult, String message) {
                                try {
                                    loadingDialog.dismiss();
                                    // In this callback a false connectionResult means success. The
                                    // true branch carries an error message.
                                    if (!connectionResult) {
                                        String requestType = getActivity().getResources().getString(R.string.mission_attendance_title);
                                        if (AppHelper.getLastRequestType().equals("leave"))
                                            requestType = getActivity().getResources().getString(R.string.leave_attendance_title);
                                        Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.add_request_success_toast), Toast.LENGTH_SHORT).show();
                                        // Owners go back to the request list inside
                                        // ManagerActivity, and everyone else goes back through
                                        // EmployeeManageActivity. Each cast assumes the host
                                        // activity has that type.
                                        if (DingApplication.getInstance().isOwner()) {
                                            ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "");
                                        } else {
                                            ((EmployeeManageActivity) getActivity()).showScreen(EmployeeManageScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "");
                                        }
                                    } else {
                                        // Error markers are checked in this order: "toserror",
                                        // "logout", "resetnodes". A message containing more than
                                        // one takes the first branch that matches, and any other
                                        // message is shown as a toast.
                                        if (message.contains("toserror")) {
                                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.putExtra("toserror", "true");
                                            startActivity(intent);
                                        } else if (message.contains("logout")) {
                                            // Local data is cleared before SplashActivity is
                                            // opened with the EXIT extra.
                                            AppHelper.resetAllData();
                                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("EXIT", true);
                                            startActivity(intent);
                                        } else if (message.contains("resetnodes")) {
                                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception thrown while handling the result, such as the
                                    // fragment being detached, is printed and swallowed.
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                }
            }
        });


        // The toolbar belongs to the host activity, so the activity's layout must contain
        // R.id.toolbar with a toolbar_title view.
        final Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        final TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // The title has two lines: the request caption, then the current unit title, separated by
        // the platform line separator.
        toolbarTitle.setText(getActivity().getResources().getString(R.string.request_attendance_text) + System.getProperty("line.separator") + DingApplication.getInstance().getUnitTitle());
        AppHelper.applyTypefaceRecursive(view);
        AppHelper.applyFarsiTypefaceRecursive(toolbarTitle);
        return view;
    }

    /**
     * Returns true when the text contains at least one ':' with something after it. For example,
     * "07:05" splits into two parts and passes. A trailing colon gives one part and fails, because
     * split drops trailing empty strings.
     */
    private boolean isValidTime(String time) {
        return time.split(":").length > 1;
    }

    /**
     * Intercepts the back key so it returns to the request list instead of popping the default
     * back stack.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus, otherwise its key listener receives no
        // key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Acts only on key-up, so one press triggers one navigation. Returning true
                // consumes the event, and every other key is passed on.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    if(getActivity() != null) {
                        ((EmployeeManageActivity) getActivity()).showScreen(EmployeeManageScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "");
                    }else{
                        // With no attached activity, it falls back to launching
                        // EmployeeManageActivity from the application context.
                        Intent intent = new Intent(DingApplication.getInstance().getAppContext(),EmployeeManageActivity.class);
                        DingApplication.getInstance().getAppContext().startActivity(intent);
                    }
                    return true;
                }
                return false;
            }
        } );
    }

    /**
     * Builds a new full-width date dialog on each call. It confirms into selectedDate and writes
     * the Persian date text onto the given button.
     */
    private void showDatePicker(final AppCompatButton button) {
        if(isAdded()) {
            datePickerDialog = new Dialog(getActivity());
            datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            datePickerDialog.setContentView(R.layout.date_picker_dialog);
            final PersianDatePicker persianDatePicker = datePickerDialog.findViewById(R.id.persian_datepicker);
            // Fixes the time of day at 07:30:30 before converting today to a PersianCalendar, so
            // the conversion never uses the current clock time.
            Calendar now = Calendar.getInstance(Locale.US);
            now.set(Calendar.HOUR_OF_DAY, 7);
            now.set(Calendar.MINUTE, 30);
            now.set(Calendar.SECOND, 30);
            PersianCalendar today = new PersianCalendar(now.getTimeInMillis());

            // Limit the picker to the previous, current and next Persian month
            if (today.getPersianMonth() == 12) {
                // In month 12 the allowed months wrap into the next year. With today in month 12,
                // years run from this year to next, and months from 11 to 1.
                persianDatePicker.setYearRange(today.getPersianYear(), today.getPersianYear() + 1);
                persianDatePicker.setMonthRange(today.getPersianMonth() - 1, 1);
            } else if (today.getPersianMonth() == 1) {
                // In month 1 the range wraps back into the previous year: months from 12 to 2,
                // spanning last year and this one.
                persianDatePicker.setYearRange(today.getPersianYear() - 1, today.getPersianYear());
                persianDatePicker.setMonthRange(12, 2);
            } else {
                // Any other month stays within one year. For example, month 5 allows months 4 to
                // 6.
                persianDatePicker.setYearRange(today.getPersianYear(), today.getPersianYear());
                persianDatePicker.setMonthRange(today.getPersianMonth() - 1, today.getPersianMonth() + 1);
            }


            // Reopens the dialog on the date picked earlier. The Gregorian date is rebuilt from
            // its yyyy-MM-dd text, again at 07:30:30, and converted to a Persian date for display.
            if (selectedDate != null) {
                String selectedDateTxt = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedDate.getTime());
                Calendar gregCal = Calendar.getInstance(Locale.US);
                gregCal.set(Calendar.YEAR, Integer.parseInt(selectedDateTxt.split("-")[0]));
                gregCal.set(Calendar.MONTH, Integer.parseInt(selectedDateTxt.split("-")[1]) - 1);
                gregCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(selectedDateTxt.split("-")[2]));
                gregCal.set(Calendar.HOUR_OF_DAY, 7);
                gregCal.set(Calendar.MINUTE, 30);
                gregCal.set(Calendar.SECOND, 30);
                PersianCalendar theSelectedDay = new PersianCalendar(gregCal.getTimeInMillis());
                persianDatePicker.setDisplayPersianDate(theSelectedDay);
            }
            ((EditText) datePickerDialog.findViewById(R.id.holiday_title)).setVisibility(View.GONE);
            // Close dismisses the dialog without changing selectedDate or the button text.
            ImageView closeButton = (ImageView) datePickerDialog.findViewById(R.id.time_clos_btn);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    datePickerDialog.dismiss();
                }
            });
            ImageView checkButton = (ImageView) datePickerDialog.findViewById(R.id.time_check_btn);
            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirming stores the picker's Gregorian Date in selectedDate and shows the
                    // matching Persian text on the date button.
                    PersianCalendar theSelectedDay = persianDatePicker.getDisplayPersianDate();
                    selectedDate = persianDatePicker.getDisplayDate();
                    button.setText(theSelectedDay.getPersianDateText());
                    datePickerDialog.dismiss();
                }
            });
            TextView title = (TextView) datePickerDialog.findViewById(R.id.time_bar_title);
            title.setText(getActivity().getResources().getString(R.string.request_attendance_date));
            AppHelper.applyTypefaceRecursive((ViewGroup) datePickerDialog.getWindow().getDecorView());
            // The window attributes are copied from the dialog's own window, widened to match the
            // parent, and applied after show().
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(datePickerDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            datePickerDialog.show();
            datePickerDialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Dismisses any loading, time or date dialog still on screen, so none stays open while the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        if (loadingDialog != null)
            if (loadingDialog.isVisible())
                loadingDialog.dismiss();
        if (timePickerDialog != null)
            if (timePickerDialog.isShowing())
                timePickerDialog.dismiss();
        if (datePickerDialog != null)
            if (datePickerDialog.isShowing())
                datePickerDialog.dismiss();
        super.onPause();
    }

    /**
     * Opens a 24-hour time dialog. The given layout must hold a label at child 0 and an
     * AppCompatButton at child 1; the picked time is written to that button and to startTime.
     */
    private void showTimePicker(final LinearLayout layout, int hour, int minute) {
        if(isAdded()) {
            timePickerDialog = new Dialog(getActivity());
            timePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            timePickerDialog.setContentView(R.layout.time_picker_dialog);
            AppHelper.applyTypefaceRecursive((ViewGroup) timePickerDialog.getWindow().getDecorView());
            timePicker = (TimePicker) timePickerDialog.findViewById(R.id.timePicker1);
            timePicker.setIs24HourView(true);
            styleTimePicker(timePicker);

            // Presets the picker from the button's current text when it looks like "H:M". Text
            // without a colon leaves the picker at its default.
            String[] selectedTime = ((AppCompatButton) layout.getChildAt(1)).getText().toString().split(":");
            if (selectedTime.length > 1) {
                int hr = Integer.parseInt(selectedTime[0]);
                int mn = Integer.parseInt(selectedTime[1]);
                timePicker.setCurrentHour(hr);
                timePicker.setCurrentMinute(mn);
            }
            ImageView closeButton = (ImageView) timePickerDialog.findViewById(R.id.time_clos_btn);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    timePickerDialog.dismiss();
                }
            });
            ImageView checkButton = (ImageView) timePickerDialog.findViewById(R.id.time_check_btn);
            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String time_hour;
                    String time_minute;
                    int hour = timePicker.getCurrentHour();
                    int minute = timePicker.getCurrentMinute();
                    // Pads single digits with a zero. For example, hour 7 and minute 5 become
                    // "07:05", the same form isValidTime and requested_datetime expect.
                    if (String.valueOf(hour).length() == 1)
                        time_hour = "0" + String.valueOf(hour);
                    else
                        time_hour = String.valueOf(hour);
                    if (String.valueOf(minute).length() == 1)
                        time_minute = "0" + String.valueOf(minute);
                    else
                        time_minute = String.valueOf(minute);
                    ((AppCompatButton) layout.getChildAt(1)).setText(time_hour + ":" + time_minute);
                    startTime = time_hour + ":" + time_minute;
                    // Reveals the layout's first child once a time has been chosen.
                    layout.getChildAt(0).setVisibility(View.VISIBLE);
                    timePickerDialog.dismiss();
                }
            });
            // Applied after the preset from the button text, so when hasStartTime is true the
            // values parsed from startTime take precedence.
            if (hasStartTime) {
                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
            }
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(timePickerDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            timePickerDialog.show();
            timePickerDialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Looks up the platform TimePicker's inner NumberPickers by their system ids "hour", "minute"
     * and "amPm". Lookups that return null are skipped.
     */
    private void styleTimePicker(TimePicker tp) {
        if (isAdded()) {
            Resources system = Resources.getSystem();
            int hourNumberPickerId = system.getIdentifier("hour", "id", "android");
            int minuteNumberPickerId = system.getIdentifier("minute", "id", "android");
            int amPmNumberPickerId = system.getIdentifier("amPm", "id", "android");
            NumberPicker hourNumberPicker = (NumberPicker) tp.findViewById(hourNumberPickerId);
            NumberPicker minuteNumberPicker = (NumberPicker) tp.findViewById(minuteNumberPickerId);
            NumberPicker amPmNumPicker = (NumberPicker) tp.findViewById(amPmNumberPickerId);
            if (hourNumberPicker != null)
                setNumberPickerColor(hourNumberPicker);
            if (minuteNumberPicker != null)
                setNumberPickerColor(minuteNumberPicker);
            if (amPmNumPicker != null)
                setNumberPickerColor(amPmNumPicker);
        }
    }

    /**
     * Recolors each child of the picker with the app text color and applies the Farsi-number
     * typeface to the child and to the selector wheel paint.
     */
    private void setNumberPickerColor(NumberPicker numberPicker) {
        if (isAdded()) {
            final int count = numberPicker.getChildCount();
            // Reads the color once before the loop; it is the same for every child.
            final int color = getResources().getColor(R.color.text_color);
            for (int i = 0; i < count; i++) {
                // The typeface is applied first, outside the try, so it still reaches children
                // whose later steps throw.
                final View child = numberPicker.getChildAt(i);
                AppHelper.applyFarsiTypefaceRecursive(child);
                try {
                    // The selector wheel paint is private, so it is reached through reflection
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setTypeface(DingApplication.getInstance().getIranSansFaNumTypeface());
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    ((EditText) child).setTypeface(DingApplication.getInstance().getIranSansFaNumTypeface());
                    // Redraws the picker so the new paint settings show on the wheel.
                    numberPicker.invalidate();
                } catch (final NoSuchFieldException e) {
                    Log.w("setNumberTextColor", e);
                } catch (final IllegalAccessException e) {
                    Log.w("setNumberextColor", e);
                } catch (final IllegalArgumentException e) {
                    Log.w("setNumberextColor", e);
                } catch (final ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the server for the user's attendance info, then shows or hides the start-type section.
     * Errors are handled with the same marker checks as the submit path.
     */
    private void loadShiftVisibility() {
        if(isAdded()) {
            String token = DingApplication.getInstance().getToken();
            int companyId = DingApplication.getInstance().getUserNodeId();
            // The submit path uses the same guard, since both calls share this dialog.
            if (!loadingDialog.isAdded())
                loadingDialog.show(getActivity().getSupportFragmentManager(), "");
            RegisterApi.fetchAttendanceInfo(token, companyId, new RegisterCallback() {
                @Override
                public void onRegisterResultListener(boolean connectionResult, String message) {
                    try {
                        loadingDialog.dismiss();
                        // A false connectionResult means success, and the message holds the JSON
                        // body parsed into AttendanceLiveModel.
                        if (!connectionResult) {
                            AttendanceLiveModel attendanceLiveModel = (AttendanceLiveModel) new JsonMapper<AttendanceLiveModel>().fromJson(message, AttendanceLiveModel.class);
                            // The section appears only when has_shift is true and the app is not
                            // in simple mode. Both other cases keep it hidden.
                            if (attendanceLiveModel.isHas_shift()) {
                                if (!AppHelper.isSimpleMode()) {
                                    startTypeLayout.setVisibility(View.VISIBLE);
                                } else {
                                    startTypeLayout.setVisibility(View.GONE);
                                }
                            } else {
                                startTypeLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // These checks mirror the submit callback: "toserror" and "resetnodes"
                            // restart SplashActivity in a cleared task, and "logout" resets local
                            // data first.
                            if (message.contains("toserror")) {
                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("toserror", "true");
                                startActivity(intent);
                            } else if (message.contains("logout")) {
                                AppHelper.resetAllData();
                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("EXIT", true);
                                startActivity(intent);
                            } else if (message.contains("resetnodes")) {
                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
