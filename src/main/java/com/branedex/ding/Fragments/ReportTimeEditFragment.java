/*
 * Lets a user add or edit one employee's attendance entry for a single day: an entry time and an
 * exit time, each tagged as normal, leave or mission. The launch string is split in onCreateView
 * into an optional JSON time model, the employee id and the date. A loaded model pre-fills the two
 * time buttons and the two type spinners and puts the screen in edit mode. Times are chosen in a
 * 24-hour dialog and checked by validateTimes when the register button is pressed. The entry is
 * then sent through ReportApi as an update when a model was loaded, or as a new entry otherwise,
 * and server replies reroute to SplashActivity, show a message, or return to the day report
 * screen, as the back key also does.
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

import com.branedex.ding.Activities.ReportActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.ReportTimeModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.View.TypefaceArrayAdapter;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.ReportApi;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.constants.ReportScreen;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * reportTime and hasExistingTime are shared by view setup, the click handlers and both API calls;
 * the register handler replaces reportTime just before updateReport or addReport reads it.
 */
public class ReportTimeEditFragment extends Fragment {
    /**
     * Stores the single argument under "modelstring", the key onCreate reads back; a fragment
     * created any other way has null arguments and fails in onCreate.
     */
    public static final ReportTimeEditFragment newInstance(String message)
    {
        ReportTimeEditFragment f = new ReportTimeEditFragment();
        Bundle bdl = new Bundle();
        bdl.putString("modelstring", message);

        f.setArguments(bdl);

        return f;
    }
    String reportString;
    private LoadingDialog loadingDialog;
    private TimePicker timePicker;
    private List<String> endTimeTitles = new ArrayList<String>();
    private List<String> startTimeTitles = new ArrayList<String>();
    private List<String> typeValues = new ArrayList<String>();
    private long employeeId;
    private String date;
    private ReportTimeModel reportTime;
    /**
     * Set only when the launch string carries a non-empty model; it decides update versus add and
     * whether the picker opens at the stored time.
     */
    private boolean hasExistingTime = false;
    private AppCompatButton startTimeButton;
    private AppCompatButton endTimeButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // bundle.get returns null when the key is absent, so the toString call throws in that
        // case.
        reportString = bundle.get("modelstring").toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_edit_fragment, container, false);
        // "!"-separated: [1] time model json (may be empty), [2] employee id, [3] date
        String[] parts = reportString.split("!");
        loadingDialog = new LoadingDialog();
        // An empty second field means a new entry, which leaves reportTime null and
        // hasExistingTime false. For example "a!!42!d" yields no model, employee id 42 and date
        // "d".
        if (!parts[1].isEmpty()) {
            hasExistingTime = true;
            JsonMapper<ReportTimeModel> jp = new JsonMapper<>();
            this.reportTime = jp.fromJson(parts[1], ReportTimeModel.class);
        }
        // split drops trailing empty strings, so the date in the fourth field must be
        // non-empty or this index is out of range.
        this.date = parts[3];
        // Long.parseLong throws NumberFormatException unless the third field is a plain integer.
        this.employeeId = Long.parseLong(parts[2]);
        // Titles come from string resources so the spinner text can be localised, while typeValues
        // holds the fixed strings that go into the model; all three lists share the same index
        // order.
        this.endTimeTitles.add(getActivity().getResources().getString(R.string.normal_attendance_title));
        this.endTimeTitles.add(getActivity().getResources().getString(R.string.leave_attendance_title));
        this.endTimeTitles.add(getActivity().getResources().getString(R.string.mission_attendance_title));
        this.startTimeTitles.add(getActivity().getResources().getString(R.string.normal_attendance_title));
        this.startTimeTitles.add(getActivity().getResources().getString(R.string.leave_attendance_title));
        this.startTimeTitles.add(getActivity().getResources().getString(R.string.mission_attendance_title));
        this.typeValues.add("normal");
        this.typeValues.add("leave");
        this.typeValues.add("mission");
        Spinner startSpinner = (Spinner) view.findViewById(R.id.starttime_spinner);
        Spinner endSpinner = (Spinner) view.findViewById(R.id.endtime_spinner);
        TypefaceArrayAdapter startSpinnerAdapter = new TypefaceArrayAdapter(getActivity().getApplicationContext(), R.layout.spinner_item, startTimeTitles);
        TypefaceArrayAdapter endSpinnerAdapter = new TypefaceArrayAdapter(getActivity().getApplicationContext(), R.layout.spinner_item, endTimeTitles);
        startSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item_drop);
        endSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item_drop);
        startSpinner.setAdapter(startSpinnerAdapter);
        endSpinner.setAdapter(endSpinnerAdapter);
        LinearLayout startTime = (LinearLayout) view.findViewById(R.id.start_time_layout);
        LinearLayout endTime = (LinearLayout) view.findViewById(R.id.end_time_layout);
        // Each time layout holds a marker view at child 0, made visible once a time exists, and
        // the time button at child 1. A null time or "--:--" means nothing was recorded, so the
        // button keeps its layout text.
        if (hasExistingTime) {
            if (this.reportTime.getEnterTime() != null && !this.reportTime.getEnterTime().equals("--:--")) {
                startTime.getChildAt(0).setVisibility(View.VISIBLE);
                ((AppCompatButton) startTime.getChildAt(1)).setText(this.reportTime.getEnterTime());
            }
            if (this.reportTime.getExitTime() != null && !this.reportTime.getExitTime().equals("--:--") && !this.reportTime.getExitTime().isEmpty()) {
                endTime.getChildAt(0).setVisibility(View.VISIBLE);
                ((AppCompatButton) endTime.getChildAt(1)).setText(this.reportTime.getExitTime());
            }
            // Types are matched ignoring case. A null type selects position 0 (normal), while an
            // unrecognised type leaves the spinner at its current position.
            if (this.reportTime.getEnterTypr() != null) {
                if (this.reportTime.getEnterTypr().equalsIgnoreCase("normal")) {
                    startSpinner.setSelection(0);
                } else if (this.reportTime.getEnterTypr().equalsIgnoreCase("leave")) {
                    startSpinner.setSelection(1);
                } else if (this.reportTime.getEnterTypr().equalsIgnoreCase("mission")) {
                    startSpinner.setSelection(2);
                }
            } else {
                startSpinner.setSelection(0);
            }
            if (this.reportTime.getExitType() != null) {
                if (this.reportTime.getExitType().equalsIgnoreCase("normal")) {
                    endSpinner.setSelection(0);
                } else if (this.reportTime.getExitType().equalsIgnoreCase("leave")) {
                    endSpinner.setSelection(1);
                } else if (this.reportTime.getExitType().equalsIgnoreCase("mission")) {
                    endSpinner.setSelection(2);
                }
            } else {
                endSpinner.setSelection(0);
            }
        }
        this.startTimeButton = (AppCompatButton) view.findViewById(R.id.start_time_btn);
        this.startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker at the stored entry time when there is one, splitting "08:30"
                // into 8 and 30. Otherwise it passes 0 and 0, which showTimePicker applies only in
                // edit mode.
                if (hasExistingTime && (reportTime.getEnterTime() != null && !reportTime.getEnterTime().equals("--:--") && !reportTime.getEnterTime().isEmpty()))
                {
                    String startHH = reportTime.getEnterTime().split(":")[0];
                    String startMM = reportTime.getEnterTime().split(":")[1];
                    showTimePicker(startTime, Integer.parseInt(startHH), Integer.parseInt(startMM));
                }
                else
                    showTimePicker(startTime,0,0);
            }
        });
        this.endTimeButton = (AppCompatButton) view.findViewById(R.id.end_time_btn);
        this.endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the start button, but for the stored exit time and the end layout.
                if (hasExistingTime && (reportTime.getExitTime() != null && !reportTime.getExitTime().equals("--:--") && !reportTime.getExitTime().isEmpty()))
                {
                    String startHH = reportTime.getExitTime().split(":")[0];
                    String startMM = reportTime.getExitTime().split(":")[1];
                    showTimePicker(endTime, Integer.parseInt(startHH), Integer.parseInt(startMM));
                }
                else
                    showTimePicker(endTime,0,0);

            }
        });

        AppCompatButton registerButton = (AppCompatButton) view.findViewById(R.id.register_btn);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateTimes returns 1 for a missing start, 2 for a missing end, 3 when the
                // start is later than the end, and 0 otherwise; only 0 builds and sends a model.
                int errorNumber = validateTimes();
                if (errorNumber == 3) {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.start_gt_end_msg), Toast.LENGTH_SHORT).show();
                } else if (errorNumber == 2) {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.endtime_insert_msg), Toast.LENGTH_SHORT).show();
                } else if (errorNumber == 1) {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.starttime_insert_msg), Toast.LENGTH_SHORT).show();
                } else {
                    // Spinner positions index typeValues directly, so position 2 sends "mission".
                    int startSpinnerSelection = startSpinner.getSelectedItemPosition();
                    int endSpinnerSelection = endSpinner.getSelectedItemPosition();
                    // An edit keeps the loaded record id so the update targets that record; a new
                    // entry is built with id 0 and goes through addReport.
                    if (hasExistingTime)
                    {
                        long timeID = reportTime.getId();
                        reportTime = new ReportTimeModel(timeID, startTimeButton.getText().toString(), endTimeButton.getText().toString(),
                                typeValues.get(startSpinnerSelection), typeValues.get(endSpinnerSelection));
                        updateReport();
                    } else {
                        reportTime = new ReportTimeModel(0, startTimeButton.getText().toString(), endTimeButton.getText().toString(),
                                typeValues.get(startSpinnerSelection), typeValues.get(endSpinnerSelection));
                        addReport();
                    }
                }
            }
        });
        // Applies the app typeface across the whole inflated tree once every view has been
        // populated.
        AppHelper.applyTypefaceRecursive(view);
        return view;
    }

    /**
     * Sends the rebuilt model for the stored record id and shows the loading dialog until the
     * callback runs. The isAdded check keeps the dialog from being shown a second time.
     */
    private void updateReport()
    {
        if (this.isAdded()) {
            final String token = DingApplication.getInstance().getToken();
            final int nodeID = DingApplication.getInstance().getUserNodeId();
            if (!loadingDialog.isAdded()) loadingDialog.show(getActivity().getSupportFragmentManager(), "");
            ReportApi.updateReportTime(token, nodeID, employeeId, date, reportTime.getId(), reportTime, new RegisterCallback() {
                @Override
                public void onRegisterResultListener(boolean result, String message) {
                    // A true result is treated as a server reply: its message is checked for the
                    // markers toserror, logout and resetnodes, in that order, and shown as a toast
                    // otherwise. A false result is treated as success and returns to the day
                    // report screen. Any exception in here, for example when getActivity() returns
                    // null after the fragment has detached, is caught and dropped.
                    try {
                        loadingDialog.dismiss();
                        if (result) {
                            if (message.contains("toserror")) {
                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                // NEW_TASK together with CLEAR_TASK replaces the whole task with
                                // SplashActivity, and the toserror extra tells it why it was
                                // started.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("toserror", "true");
                                startActivity(intent);
                            } else if (message.contains("logout")) {
                                // Local data is wiped before SplashActivity is brought up with the
                                // EXIT extra.
                                AppHelper.resetAllData();
                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("EXIT", true);
                                startActivity(intent);
                            } else if (message.contains("resetnodes")) {
                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else
                                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        } else {
                            ((ReportActivity) getActivity()).showFragment(ReportScreen.REPORT_DAY_FRAGMENT, "", false, false);
                        }
                    }
                    catch (Exception e)
                    {

                    }

                }
            });
        }
    }

    /**
     * Posts the model as a new entry for this employee and date. The callback branches match
     * updateReport, except that success also shows the add-success toast before returning to the
     * day screen.
     */
    private void addReport()
    {
        if (this.isAdded()) {
            final String token = DingApplication.getInstance().getToken();
            final int nodeID = DingApplication.getInstance().getUserNodeId();
            if (!loadingDialog.isAdded()) loadingDialog.show(getActivity().getSupportFragmentManager(), "");
            ReportApi.postDailyReport(token, nodeID, employeeId, date, reportTime, new RegisterCallback() {
                @Override
                public void onRegisterResultListener(boolean result, String message) {
                    try {
                        loadingDialog.dismiss();
                        if (result) {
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
                            } else
                                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.add_success_msg), Toast.LENGTH_SHORT).show();
                            ((ReportActivity) getActivity()).showFragment(ReportScreen.REPORT_DAY_FRAGMENT, "", false, false);
                        }
                    }
                    catch (Exception e)
                    {

                    }

                }
            });
        }
    }

    /**
     * Fetches the user profile again; it is called from onResume when the stored update stamp is
     * missing or stale.
     */
    private void refreshUserInfo()
    {
        if (this.isAdded())
        {
            final PreferenceStore prefs = new PreferenceStore(getActivity().getApplicationContext());
            String lastUpdate = prefs.getString(PreferenceKey.LAST_UPDATE_USERINFO.toString());
            ProfileApi.refreshUserInfo(new RegisterCallback() {
                @Override
                public void onRegisterResultListener(boolean result, String message) {
                    // A false result carries the profile text in message, which is saved under
                    // USER_INFO before alarms are rescheduled. This branch uses only the prefs
                    // built from the application context, so it runs even after the fragment has
                    // detached. A true result is routed like the report callbacks, but only while
                    // an activity is still attached.
                    if (!result) {
                        prefs.putString(PreferenceKey.USER_INFO.toString(), message);
                        AppHelper.rescheduleAlarms();
                    } else if (getActivity() == null) {
                        return;
                    } else if (message.contains("toserror")) {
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
                    } else
                        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceStore prefs = new PreferenceStore(getActivity().getApplicationContext());
        String lastUpdate = prefs.getString(PreferenceKey.LAST_UPDATE_USERINFO.toString());
        String token = DingApplication.getInstance().getToken();
        // The stored stamp is epoch milliseconds held as text. A refresh runs when no stamp exists
        // or when it is at least 120 * 60 = 7200 seconds old, so a stamp 90 minutes old skips the
        // refresh and one 120 minutes old triggers it.
        if (lastUpdate != null && !lastUpdate.isEmpty()) {
            long time = Long.parseLong(lastUpdate);
            Calendar cl = Calendar.getInstance();
            long now = cl.getTimeInMillis();
            long deltaInSeconds = (now - time) / 1000;
            if (deltaInSeconds >= 120 * 60) {
                refreshUserInfo();
            }
        } else {
            refreshUserInfo();
        }
        // The root view must be focusable in touch mode and hold focus, or it never receives the
        // key events the listener below handles.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acting only on ACTION_UP makes one back press cause one navigation. Returning
                // true consumes the press so the activity does not also handle it. With no
                // activity attached, ReportActivity is started from the application context
                // instead.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (getActivity() != null) {
                            ((ReportActivity) getActivity()).showFragment(ReportScreen.REPORT_DAY_FRAGMENT, "", false, false);
                        } else {
                            Intent resultIntent = new Intent(DingApplication.getInstance().getAppContext(), ReportActivity.class);

                            DingApplication.getInstance().getAppContext().startActivity(resultIntent);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Opens a titleless 24-hour time dialog for one of the two time layouts and writes the chosen
     * time into that layout's button.
     */
    private void showTimePicker(final LinearLayout typeLayout, int hour, int minute) {

        if (this.isAdded()) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.time_picker_dialog);
            AppHelper.applyFarsiTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());
            timePicker = (TimePicker) dialog.findViewById(R.id.timePicker1);
            timePicker.setIs24HourView(true);
            styleTimePicker(timePicker);
            // The picker first takes the time already shown on the button; text that does not
            // split into at least two parts leaves the picker at its default.
            String time = ((AppCompatButton) typeLayout.getChildAt(1)).getText().toString();
            String[] data = time.split(":");
            if (data.length > 1) {
                int h = Integer.parseInt(data[0]);
                int m = Integer.parseInt(data[1]);
                timePicker.setCurrentHour(h);
                timePicker.setCurrentMinute(m);
            }
            ImageView clos_btn = (ImageView) dialog.findViewById(R.id.time_clos_btn);

            clos_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ImageView check_btn = (ImageView) dialog.findViewById(R.id.time_check_btn);

            check_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    int hour = timePicker.getCurrentHour();
                    int min = timePicker.getCurrentMinute();

                    // Single-digit values are zero-padded so the button holds HH:MM, for example 7
                    // and 5 become "07:05". validateTimes and later edits rely on splitting that
                    // text on the colon.
                    String hourNum = String.valueOf(hour).length() == 1 ? ("0" + String.valueOf(hour)) : String.valueOf(hour);
                    String minNum = String.valueOf(min).length() == 1 ? ("0" + String.valueOf(min)) : String.valueOf(min);

                    ((AppCompatButton) typeLayout.getChildAt(1)).setText(hourNum + ":" + minNum);
                    // A picked time reaches validation only if this second child is the same view
                    // that startTimeButton or endTimeButton refers to, because validateTimes reads
                    // those fields.
                    typeLayout.getChildAt(0).setVisibility(View.VISIBLE);
                    dialog.dismiss();
                }
            });

            // This runs after the button text was applied, so in edit mode the caller's hour and
            // minute take precedence; for a new entry the button text stands.
            if (hasExistingTime) {
                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
            }
            // Copies the current window attributes, sets them to full width and wrapped height,
            // and applies them to the dialog window after show().
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialog.show();

            dialog.getWindow().setAttributes(lp);
        }

    }

    /**
     * Looks up the platform's internal ids for the hour, minute and AM/PM wheels. getIdentifier
     * returns 0 when a name is absent, the view lookup then finds nothing, and the null checks
     * skip that wheel.
     */
    private void styleTimePicker(TimePicker tp) {
        if (this.isAdded()) {
            Resources system = Resources.getSystem();
            int hourNumberPickerId = system.getIdentifier("hour", "id", "android");
            int minuteNumberPickerId = system.getIdentifier("minute", "id", "android");
            int ampmNumberPickerId = system.getIdentifier("amPm", "id", "android");

            NumberPicker hourNumberPicker = (NumberPicker) tp.findViewById(hourNumberPickerId);
            NumberPicker minuteNumberPicker = (NumberPicker) tp.findViewById(minuteNumberPickerId);
            NumberPicker ampmNumberPicker = (NumberPicker) tp.findViewById(ampmNumberPickerId);
            if (hourNumberPicker != null)
                setNumberTextColor(hourNumberPicker);
            if (minuteNumberPicker != null)
                setNumberTextColor(minuteNumberPicker);
            if (ampmNumberPicker != null)
                setNumberTextColor(ampmNumberPicker);
        }

    }

    /**
     * Recolours a wheel's text and gives it the Farsi-digit typeface, both on each child view and
     * on the private paint the wheel draws with.
     */
    private void setNumberTextColor(NumberPicker numberPicker) {
        if (this.isAdded()) {
            final int count = numberPicker.getChildCount();
            int textColor = getResources().getColor(R.color.text_color);
            for (int i = 0; i < count; i++) {
                View child = numberPicker.getChildAt(i);
                AppHelper.applyFarsiTypefaceRecursive(child);
                // A platform without the field raises NoSuchFieldException, which is logged. A
                // child that is not an EditText raises ClassCastException only after the paint has
                // been styled, and its trace is printed. In every case the loop moves on to the
                // next child.
                try {
                    // the wheel paint is private in NumberPicker, so it is reached by reflection
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setTypeface(DingApplication.getInstance().getIranSansFaNumTypeface());
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(textColor);
                    ((EditText) child).setTextColor(textColor);
                    ((EditText) child).setTypeface(DingApplication.getInstance().getIranSansFaNumTypeface());
                    numberPicker.invalidate();
                } catch (NoSuchFieldException e) {
                    Log.w("setNumberTextColor", e);
                } catch (IllegalAccessException e) {
                    Log.w("setNumberextColor", e);
                } catch (IllegalArgumentException e) {
                    Log.w("setNumberextColor", e);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Both calendars keep today's date and have only the hour and minute replaced, so comparing
     * their milliseconds compares clock times. For example, a start of 17:30 against an end of
     * 08:15 returns 3.
     */
    private int validateTimes() {
        String startTimeFull = this.startTimeButton.getText().toString();

        String[] startPart = startTimeFull.split(":");
        // Text with no colon splits into a single part, so an unset button reports code 1 for the
        // start or 2 for the end.
        if (startPart.length <= 1) {
            return 1;
        }

        String endTimeFull = this.endTimeButton.getText().toString();
        String[] endPart = endTimeFull.split(":");
        if (endPart.length <= 1) {
            return 2;
        }

        Calendar startCalendar = Calendar.getInstance(Locale.US);
        startCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startPart[0]));
        startCalendar.set(Calendar.MINUTE, Integer.parseInt(startPart[1]));
        Calendar endCalendar = Calendar.getInstance(Locale.US);
        endCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endPart[0]));
        endCalendar.set(Calendar.MINUTE, Integer.parseInt(endPart[1]));

        long startMillis = startCalendar.getTimeInMillis();
        long endMillis = endCalendar.getTimeInMillis();

        if (startMillis > endMillis) {
            return 3;
        }
        return 0;


    }
    @Override
    public void onPause() {
        // Closes a still-visible loading dialog when the fragment pauses; a request callback that
        // arrives later calls dismiss again inside its try block.
        if (loadingDialog != null) {
            if (loadingDialog.isVisible()) {
                loadingDialog.dismiss();
            }
        }
        super.onPause();
    }
}
