/*
 * Lets a user file a leave or mission request for one date. The mode comes from
 * AppHelper.getLastRequestType(): the exact value "leave" shows a leave-type spinner and loads
 * leave types, and any other value is treated as a mission. An owner picks the employee from a
 * spinner that loadEmployees fills, and in leave mode that callback goes on to call
 * loadLeaveTypes. Other users see their own name, and leave types load directly. showDatePicker
 * sets selectedDate, and the submit button checks the date, type and employee, then posts a form
 * map through ShiftApi.submitFormData. The name lists behind the spinners hold a placeholder at
 * index 0, so each model list is read at the spinner position minus one.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.branedex.ding.Model.EmployeListModel;
import com.branedex.ding.Model.LeaveTypeModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.View.TypefaceArrayAdapter;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ReportApi;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.EmployeeManageScreen;
import com.branedex.ding.constants.ManagerScreen;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestLeaveAddFragment extends Fragment {

    /**
     * Shared by loadEmployees, loadLeaveTypes and the submit request. It is shown only when not
     * already attached, is dismissed by whichever callback ends the current chain, and is also
     * dismissed in onPause.
     */
    private LoadingDialog loadingDialog;
    /**
     * Stays null until the user confirms a date in the picker dialog. The submit button refuses to
     * send while it is null.
     */
    private Date              selectedDate;
    /**
     * Labels for the employee spinner. Index 0 is the "select employee" placeholder, so label i
     * belongs to employeeModels.get(i - 1).
     */
    private List<String>      employeeNames = new ArrayList<>();
    /**
     * Labels for the leave-type spinner, with the same placeholder at index 0. Label i belongs to
     * leaveTypeModels.get(i - 1).
     */
    private List<String>      typeNames = new ArrayList<>();
    private List<EmployeListModel> employeeModels = new ArrayList<>();
    private List<LeaveTypeModel> leaveTypeModels = new ArrayList<>();
    private Spinner            employeeSpinner;
    private Spinner            typeSpinner;
    private TypefaceArrayAdapter employeeAdapter;
    private TypefaceArrayAdapter typeAdapter;
    /**
     * 0 means no employee is chosen. An owner cannot submit while it is 0, and a non-owner always
     * sends 0.
     */
    private long employeeId = 0;
    private String employeeName = "";

    /**
     * Takes no arguments bundle. Every setting is read from AppHelper and DingApplication when the
     * view is created.
     */
    public static final RequestLeaveAddFragment newInstance() {
        RequestLeaveAddFragment manageRequestFragment = new RequestLeaveAddFragment();
        return manageRequestFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = layoutInflater.inflate(R.layout.request_leave_add, viewGroup, false);
        Log.d("ContextStatus", "RequetAddLeaveFragment");
        this.loadingDialog = new LoadingDialog();
        this.employeeSpinner = (Spinner) view.findViewById(R.id.employee_spinner);
        this.typeSpinner = (Spinner) view.findViewById(R.id.type_spinner);

        final AppCompatButton continue_btn = (AppCompatButton) view.findViewById(R.id.continue_btn);

        continue_btn.setText("ثبت");

        final AppCompatButton dateBtn = (AppCompatButton) view.findViewById(R.id.date_btn);

        // Only the exact string "leave" shows the type spinner. For missions the spinner is
        // hidden, and the submit checks that read it are skipped.
        if (AppHelper.getLastRequestType().equals("leave")) {
            dateBtn.setText(this.getActivity().getResources().getString(R.string.leave_date_title));
            this.typeSpinner.setVisibility(View.VISIBLE);
        } else {
            dateBtn.setText(this.getActivity().getResources().getString(R.string.mission_date_title));
            this.typeSpinner.setVisibility(View.GONE);
        }

        TextView employeeNameText = (TextView) view.findViewById(R.id.employee_name);
        // For owners, loadEmployees shows the loading dialog itself and, in leave mode, chains
        // into loadLeaveTypes, so leave types are not requested from this branch.
        if (DingApplication.getInstance().isOwner()) {
            employeeNameText.setVisibility(View.GONE);
            continue_btn.setText(this.getActivity().getResources().getString(R.string.request_manager_btn));
            loadEmployees();
        } else {
            this.employeeSpinner.setVisibility(View.GONE);
            employeeNameText.setVisibility(View.VISIBLE);
            employeeNameText.setText(DingApplication.getInstance().getUserFullName());

            if (AppHelper.getLastRequestType().equals("leave")) {
                // The non-owner path shows the dialog here because loadLeaveTypes only dismisses
                // it. The isAdded check avoids adding the same DialogFragment twice.
                if (!this.loadingDialog.isAdded()) {
                    this.loadingDialog.show(this.getActivity().getSupportFragmentManager(), "");
                }
                loadLeaveTypes();
            }
        }
        // Both lists start with only their placeholder. The selection listener and the submit code
        // subtract one from a spinner position to reach the matching model.
        this.employeeNames.clear();
        this.employeeNames.add(this.getActivity().getResources().getString(R.string.employee_select_title3));
        this.typeNames.clear();
        this.typeNames.add(this.getActivity().getResources().getString(R.string.leave_type_title2));

        dateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(dateBtn);
            }
        });

        final AppCompatEditText last_name_edittxt = (AppCompatEditText) view.findViewById(R.id.lastname_edttxt);

        TextInputLayout name_layout = (TextInputLayout) view.findViewById(R.id.name_layout);
        name_layout.setTypeface(DingApplication.getInstance().getIranSansTypeface());

        // The type adapter is built in both modes. In mission mode its spinner is hidden and the
        // list keeps only the placeholder.
        typeAdapter = new TypefaceArrayAdapter(
                this.getActivity().getApplicationContext(),
                R.layout.spinner_item,
                typeNames
        );
        typeAdapter.setDropDownViewResource(R.layout.spinner_item_drop);
        typeSpinner.setAdapter(typeAdapter);

        // Repeats the earlier owner visibility settings, and also wires the employee adapter and
        // the selection listener that turns a position into employeeId.
        if (DingApplication.getInstance().isOwner()) {
            employeeSpinner.setVisibility(View.VISIBLE);
            employeeNameText.setVisibility(View.GONE);
            this.employeeAdapter = new TypefaceArrayAdapter(
                    this.getActivity().getApplicationContext(),
                    R.layout.spinner_item,
                    employeeNames
            );

            employeeAdapter.setDropDownViewResource(R.layout.spinner_item_drop);
            this.employeeSpinner.setAdapter(employeeAdapter);

            this.employeeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Position 0 is the placeholder and clears the choice. Any other position i reads
                // employeeModels.get(i - 1); for example, position 3 gives the third employee
                // loaded.
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                    if (i == 0) {
                        employeeId = 0L;
                        employeeName = "";
                    } else {
                        employeeId = ((EmployeListModel) employeeModels.get(i - 1)).getId();
                        employeeName = ((EmployeListModel) employeeModels.get(i - 1)).getFirst_name() + " " + ((EmployeListModel) employeeModels.get(i - 1)).getLast_name();
                    }
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } else {
            // A non-owner request carries employee_id 0. The owner-only check at submit never
            // blocks it.
            this.employeeSpinner.setVisibility(View.GONE);
            employeeNameText.setVisibility(View.VISIBLE);
            this.employeeId = 0L;
            this.employeeName = DingApplication.getInstance().getUserFullName();
        }

        // The checks run in order: date first, then leave type (leave mode only), then employee
        // (owners only). The first one that fails shows a toast and nothing is sent.
        continue_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (selectedDate == null) {
                    // This check uses contains, while the other mode checks use equals, so any
                    // request type that contains "leave" gets the leave wording here.
                    if (AppHelper.getLastRequestType().contains("leave")) {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.select_leave_date_start), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.select_mission_date_start), Toast.LENGTH_SHORT).show();
                    }
                } else if (typeSpinner.getSelectedItemPosition() == 0 && AppHelper.getLastRequestType().equals("leave")) {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.select_leave_type_start), Toast.LENGTH_SHORT).show();
                } else if (employeeId == 0 && DingApplication.getInstance().isOwner()) {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.select_employee_msg3), Toast.LENGTH_SHORT).show();
                } else {
                    // Builds the form fields. In leave mode type_id comes from the selected
                    // spinner row minus one; for example, row 2 reads leaveTypeModels.get(1).
                    HashMap<String, String> hashMap = new HashMap<>();
                    if (AppHelper.getLastRequestType().equals("leave")) {
                        hashMap.put("type_id", String.valueOf(((LeaveTypeModel) leaveTypeModels.get(typeSpinner.getSelectedItemPosition() - 1)).getId()));
                    }

                    hashMap.put("employee_id", String.valueOf(employeeId));
                    // The same text field is sent as description for owners and as
                    // employee_message for everyone else.
                    if (DingApplication.getInstance().isOwner()) {
                        hashMap.put("description", last_name_edittxt.getText().toString());
                    } else {
                        hashMap.put("employee_message", last_name_edittxt.getText().toString());
                    }
                    // Locale.US keeps the digits Western whatever the device locale. format takes
                    // the millisecond long from getTime() as a Number.
                    hashMap.put("datetime", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedDate.getTime()));
                    String   accessToken = DingApplication.getInstance().getToken();
                    int devID = DingApplication.getInstance().getUserNodeId();
                    if (!loadingDialog.isAdded()) {
                        loadingDialog.show(getActivity().getSupportFragmentManager(), "");
                    }
                    // The request is sent only while the fragment is still attached to its
                    // activity.
                    if (isAdded()) {
                        ShiftApi.submitFormData(accessToken, devID, AppHelper.getLastRequestType(), hashMap, new RegisterCallback() {
                            public void onRegisterResultListener(boolean isError, String result) {
                                // Any exception while handling the response, such as getActivity()
                                // returning null after the fragment detaches, is caught and
                                // dropped.
                                try {
                                    loadingDialog.dismiss();
                                    // A false flag means success in these callbacks; true carries
                                    // an error string in result. The same holds in the load and
                                    // refresh callbacks below.
                                    if (!isError) {
                                        String missionOrAttendance = getActivity().getResources().getString(R.string.mission_attendance_title);
                                        if (AppHelper.getLastRequestType().equals("leave")) {
                                            missionOrAttendance = getActivity().getResources().getString(R.string.leave_attendance_title);
                                        }
                                        Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.add_request_success_toast), Toast.LENGTH_SHORT).show();
                                        // The cast depends on the role. Owners are hosted by
                                        // ManagerActivity and other users by
                                        // EmployeeManageActivity, and both return to the request
                                        // list screen.
                                        if (DingApplication.getInstance().isOwner()) {
                                            ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "");
                                            return;
                                        } else {
                                            ((EmployeeManageActivity) getActivity()).showScreen(EmployeeManageScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "");
                                            return;
                                        }
                                    } else if (result.contains("toserror")) {
                                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                        // The splash screen replaces the whole task.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("toserror", "true");
                                        startActivity(intent);
                                    } else if (result.contains("logout")) {
                                        // The stored data is reset before the splash screen is
                                        // opened with the EXIT extra.
                                        AppHelper.resetAllData();
                                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                        // CLEAR_TOP alone, with EXIT set, after the stored user
                                        // data has been cleared.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("EXIT", true);
                                        startActivity(intent);
                                    } else if (result.contains("resetnodes")) {
                                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    } else {
                                        // Any other error text is shown to the user as it came
                                        // back.
                                        Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                }
            }
        });
        // The toolbar belongs to the host activity, not this fragment's view. Its title is the
        // page title, a line break, then the unit title.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        if (AppHelper.getLastRequestType().equals("leave")) {
            ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(this.getActivity().getResources().getString(R.string.add_leave_page_title) + System.getProperty("line.separator") + DingApplication.getInstance().getUnitTitle());
        } else {
            ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(this.getActivity().getResources().getString(R.string.add_mission_page_title) + System.getProperty("line.separator") + DingApplication.getInstance().getUnitTitle());
        }
        // The fragment view and the toolbar title need separate typeface calls, because the
        // toolbar lies outside the view returned here.
        AppHelper.applyTypefaceRecursive(view);
        AppHelper.applyFarsiTypefaceRecursive((TextView) toolbar.findViewById(R.id.toolbar_title));
        return view;
    }

    /**
     * Fetches the employees of the current node with the stored token and node id, fills the
     * employee spinner, and then in leave mode starts loadLeaveTypes. Otherwise it dismisses the
     * loading dialog.
     */
    private void loadEmployees() {
        if (isAdded()) {
            String   accessToken = DingApplication.getInstance().getToken();
            int devID = DingApplication.getInstance().getUserNodeId();
            if (!this.loadingDialog.isAdded()) {
                this.loadingDialog.show(this.getActivity().getSupportFragmentManager(), "");
            }
            ReportApi.fetchNodeEmployees(accessToken, devID, new RegisterCallback() {
                public void onRegisterResultListener(boolean isError, String result) {
                    int i = 0;
                    try {
                        if (!isError) {
                            if (isAdded()) {
                                try {
                                    // The response must be a JSON object with an "items" array.
                                    // Each element is mapped to an EmployeListModel through
                                    // JsonMapper.
                                    JSONArray jSONArray = new JSONObject(result).getJSONArray("items");
                                    if (jSONArray.length() > 0) {
                                        employeeNames.clear();
                                        employeeNames.add(getActivity().getResources().getString(R.string.employee_select_title3));
                                        while (i < jSONArray.length()) {
                                            EmployeListModel employeListModel = (EmployeListModel) new JsonMapper().fromJson(jSONArray.getJSONObject(i).toString(), EmployeListModel.class);
                                            // Models are appended in response order, so the label
                                            // added at position i + 1 matches model index i.
                                            employeeModels.add(employeListModel);
                                            employeeNames.add(employeListModel.getFirst_name() + " " + employeListModel.getLast_name());
                                            // A new adapter is built and set on every pass of the
                                            // loop. With three employees, three adapters are made,
                                            // and the last one shows the placeholder plus all
                                            // three names.
                                            employeeAdapter = new TypefaceArrayAdapter(
                                                    getActivity().getApplicationContext(),
                                                    R.layout.spinner_item,
                                                    employeeNames
                                            );
                                            employeeAdapter.setDropDownViewResource(R.layout.spinner_item_drop);
                                            employeeSpinner.setAdapter(employeeAdapter);
                                            i++;
                                        }
                                    } else {
                                        // An empty items array leaves only the placeholder label,
                                        // and the spinner's adapter is not replaced.
                                        employeeNames.clear();
                                        employeeNames.add(getActivity().getResources().getString(R.string.employee_select_title3));
                                    }
                                } catch (JSONException e) {
                                    // Invalid JSON also falls back to the placeholder-only list,
                                    // and the leave-type step below still runs.
                                    e.printStackTrace();
                                    employeeNames.clear();
                                    employeeNames.add(getActivity().getResources().getString(R.string.employee_select_title3));
                                }
                            }
                        } else if (result.contains("toserror")) {
                            // On a session error the list is reset and the whole task is replaced
                            // by the splash screen.
                            employeeNames.clear();
                            employeeNames.add(getActivity().getResources().getString(R.string.employee_select_title3));
                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("toserror", "true");
                            startActivity(intent);
                        } else if (result.contains("logout")) {
                            AppHelper.resetAllData();
                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("EXIT", true);
                            startActivity(intent);
                        } else if (result.contains("resetnodes")) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            employeeNames.clear();
                            employeeNames.add(getActivity().getResources().getString(R.string.employee_select_title3));
                            Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                        }
                        // This runs after every branch above that did not throw. In leave mode the
                        // dialog stays up until loadLeaveTypes dismisses it; for missions it is
                        // closed here.
                        if (AppHelper.getLastRequestType().equals("leave")) {
                            loadLeaveTypes();
                        } else {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e32) {
                    }
                }
            });
        }
    }

    /**
     * Requests the request types for "leave". The callback dismisses the loading dialog before
     * doing anything else, whatever the outcome, so it also ends the owner chain that
     * loadEmployees started.
     */
    private void loadLeaveTypes() {
        if (this.isAdded()) {
            ShiftApi.fetchRequestTypes(DingApplication.getInstance().getToken(), DingApplication.getInstance().getUserNodeId(), "leave", new RegisterCallback() {
                public void onRegisterResultListener(boolean isError, String result) {
                    try {
                        loadingDialog.dismiss();
                        int i = 0;
                        // Handles errors before parsing. Session errors go to the splash screen,
                        // and other errors reset the type list to its placeholder and show the
                        // message.
                        if (isError) {
                            if (result.contains("toserror")) {
                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("toserror", "true");
                                startActivity(intent);
                            } else if (result.contains("logout")) {
                                AppHelper.resetAllData();
                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("EXIT", true);
                                startActivity(intent);
                            } else if (result.contains("resetnodes")) {
                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                typeNames.clear();
                                typeNames.add(getActivity().getResources().getString(R.string.leave_type_title2));
                                Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            try {
                                // Parsed the same way as employees: an "items" array of objects
                                // mapped to LeaveTypeModel, with each title added after the
                                // placeholder.
                                JSONArray jSONArray = new JSONObject(result).getJSONArray("items");
                                if (jSONArray.length() > 0) {
                                    typeNames.clear();
                                    typeNames.add(getActivity().getResources().getString(R.string.leave_type_title2));
                                    while (i < jSONArray.length()) {
                                        LeaveTypeModel leaveTypeModel = (LeaveTypeModel) new JsonMapper().fromJson(jSONArray.getJSONObject(i).toString(), LeaveTypeModel.class);
                                        leaveTypeModels.add(leaveTypeModel);
                                        typeNames.add(leaveTypeModel.getTitle());
                                        // As with employees, the adapter is rebuilt and set on
                                        // each pass, so the spinner ends up with placeholder plus
                                        // all titles.
                                        typeAdapter = new TypefaceArrayAdapter(
                                                getActivity().getApplicationContext(),
                                                R.layout.spinner_item,
                                                typeNames
                                        );
                                        typeAdapter.setDropDownViewResource(R.layout.spinner_item_drop);
                                        typeSpinner.setAdapter(typeAdapter);
                                        i++;
                                    }
                                } else {
                                    typeNames.clear();
                                    typeNames.add(getActivity().getResources().getString(R.string.leave_type_title2));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                typeNames.clear();
                                typeNames.add(getActivity().getResources().getString(R.string.leave_type_title2));
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Fetches fresh user info through ProfileApi and, on success, stores it under USER_INFO and
     * reschedules alarms. This method writes only USER_INFO; LAST_UPDATE_USERINFO, which onResume
     * checks, is read here and not updated.
     */
    private void refreshUserInfo() {
        if (isAdded()) {
            final PreferenceStore preferenceStore = new PreferenceStore(getActivity().getApplicationContext());
            preferenceStore.getString(PreferenceKey.LAST_UPDATE_USERINFO.toString());
            ProfileApi.refreshUserInfo(new RegisterCallback() {
                @Override
                public void onRegisterResultListener(boolean isError, String result) {
                    // The success branch needs no activity, so it runs even when the fragment is
                    // detached. The error branches below need getActivity() and stop once the
                    // fragment is no longer added.
                    if (!isError) {
                        preferenceStore.putString(PreferenceKey.USER_INFO.toString(), result);
                        AppHelper.rescheduleAlarms();
                    } else if (!isAdded()) {
                        return;
                    } else if (result.contains("toserror")) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("toserror", "true");
                        startActivity(intent);
                    } else if (result.contains("logout")) {
                        AppHelper.resetAllData();
                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXIT", true);
                        startActivity(intent);
                    } else if (result.contains("resetnodes")) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Decides whether user info is stale, then takes over the back key for this screen.
        PreferenceStore preferenceStore = new PreferenceStore(this.getActivity().getApplicationContext());
        boolean refresh = false;
        String stringData = preferenceStore.getString(PreferenceKey.LAST_UPDATE_USERINFO.toString());
        DingApplication.getInstance().getToken();
        // A missing or empty timestamp counts as stale and always triggers a refresh.
        if (stringData == null || stringData.isEmpty()) {
            refresh = true;
        } else {
            // refresh the user info once the stored update time is at least two hours old
            long lastUpdate = Long.parseLong(stringData);
            long timeInMillis = Calendar.getInstance().getTimeInMillis();
            // Elapsed milliseconds are divided down to seconds. For example, stored 1000000 and
            // now 8200000 give 7200000 ms, which is 7200 seconds, so a refresh happens.
            if ((timeInMillis - lastUpdate) / 1000 >= 7200) {
                refresh = true;
            }
        }
        if (refresh) {
            refreshUserInfo();
        }
        // The root view must be focusable in touch mode and hold focus, or it does not receive the
        // back key events handled below.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key is handled. Its ACTION_DOWN and every other key
                // return false and pass through.
                if (event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // While attached, the host activity switches back to the request list for the
                // user's role. Without an activity, the matching host activity is started from the
                // application context.
                if (getActivity() != null) {
                    if (DingApplication.getInstance().isOwner()) {
                        ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "");
                    } else {
                        ((EmployeeManageActivity) getActivity()).showScreen(EmployeeManageScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "");
                    }
                } else if (DingApplication.getInstance().isOwner()) {
                    Intent intent1 = new Intent(DingApplication.getInstance().getAppContext(), ManagerActivity.class);
                    DingApplication.getInstance().getAppContext().startActivity(intent1);
                } else {
                    Intent intent5 = new Intent(DingApplication.getInstance().getAppContext(), EmployeeManageActivity.class);
                    DingApplication.getInstance().getAppContext().startActivity(intent5);
                }
                // Returning true consumes the back release, so the default back handling does not
                // run for it.
                return true;
            }
        });
    }

    /**
     * Opens a dialog with a Persian date picker limited to a three-month window around today. It
     * opens at the earlier choice when there is one. Confirming stores the Gregorian date in
     * selectedDate and shows the Persian text on the given button.
     */
    private void showDatePicker(final AppCompatButton btnPersianPicker) {
        if (isAdded()) {
            final Dialog dialog = new Dialog(this.getActivity());
            // No title bar, so only the custom layout shows. It must be set before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.date_picker_dialog);
            final PersianDatePicker persianDatePicker = (PersianDatePicker) dialog.findViewById(R.id.persian_datepicker);
            Calendar instance2 = Calendar.getInstance(Locale.US);
            // This pins the current day to 07:30:30 before it becomes a PersianCalendar. The same time is
            // set when a stored date is restored, so both go through the same conversion.
            instance2.set(Calendar.HOUR_OF_DAY, 7);
            instance2.set(Calendar.MINUTE, 30);
            instance2.set(Calendar.SECOND, 30);
            PersianCalendar persianCalendar = new PersianCalendar(instance2.getTimeInMillis());
            // The window covers the previous, current and next Persian month. For month 12 it runs
            // from month 11 of this year to month 1 of next year. For month 1 it runs from month
            // 12 of last year to month 2. Otherwise it stays within one year, so month 5 gives
            // months 4 to 6.
            if (persianCalendar.getPersianMonth() == 12) {
                persianDatePicker.setYearRange(persianCalendar.getPersianYear(), persianCalendar.getPersianYear() + 1);
                persianDatePicker.setMonthRange(persianCalendar.getPersianMonth() - 1, 1);
            } else if (persianCalendar.getPersianMonth() == 1) {
                persianDatePicker.setYearRange(persianCalendar.getPersianYear() - 1, persianCalendar.getPersianYear());
                persianDatePicker.setMonthRange(12, 2);
            } else {
                persianDatePicker.setYearRange(persianCalendar.getPersianYear(), persianCalendar.getPersianYear());
                persianDatePicker.setMonthRange(persianCalendar.getPersianMonth() - 1, persianCalendar.getPersianMonth() + 1);
            }
            // The earlier date is split from its yyyy-MM-dd text into calendar fields, with the
            // same 07:30:30 time as above, so the picker converts it the same way as today.
            if (this.selectedDate != null) {
                String format = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(this.selectedDate.getTime());
                Calendar instance6 = Calendar.getInstance(Locale.US);
                instance6.set(Calendar.YEAR, Integer.parseInt(format.split("-")[0]));
                // Calendar months start at 0, so a month part of 03 becomes Calendar.MONTH 2.
                instance6.set(Calendar.MONTH, Integer.parseInt(format.split("-")[1]) - 1);
                instance6.set(Calendar.DAY_OF_MONTH, Integer.parseInt(format.split("-")[2]));
                instance6.set(Calendar.HOUR_OF_DAY, 7);
                instance6.set(Calendar.MINUTE, 30);
                instance6.set(Calendar.SECOND, 30);
                persianDatePicker.setDisplayPersianDate(new PersianCalendar(instance6.getTimeInMillis()));
            }
            ((EditText) dialog.findViewById(R.id.holiday_title)).setVisibility(View.GONE);
            ((ImageView) dialog.findViewById(R.id.time_clos_btn)).setOnClickListener(new View.OnClickListener() {

                // Closing discards the picker state and leaves selectedDate and the button text
                // unchanged.
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            ((ImageView) dialog.findViewById(R.id.time_check_btn)).setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // The Persian date is used only for the button label. The Gregorian Date
                    // stored here is the value the submit formats as yyyy-MM-dd.
                    PersianCalendar displayPersianDate = persianDatePicker.getDisplayPersianDate();
                    selectedDate = persianDatePicker.getDisplayDate();
                    btnPersianPicker.setText(displayPersianDate.getPersianDateText());
                    dialog.dismiss();
                }
            });
            TextView textView = (TextView) dialog.findViewById(R.id.time_bar_title);
            if (AppHelper.getLastRequestType().equals("leave")) {
                textView.setText(this.getActivity().getResources().getString(R.string.leave_date_title));
            } else {
                textView.setText(this.getActivity().getResources().getString(R.string.mission_date_title));
            }
            // The typeface is applied to the dialog's whole decor view, so the picker and the
            // title bar use it too.
            AppHelper.applyTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // The window's current attributes are copied so that only the width and height change.
            // The new attributes are applied right after show().
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            // Full width, height fitting the content.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void onPause() {
        // Only a visible loading dialog is dismissed. A callback that arrives later calls dismiss
        // inside its own try block.
        if (this.loadingDialog != null && this.loadingDialog.isVisible()) {
            this.loadingDialog.dismiss();
        }
        super.onPause();
    }
}
