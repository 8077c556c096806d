/*
 * Shows one employee of the owner's node and lets the owner edit the details, pick a shift, or
 * remove and recover the employee. Loading runs in sequence: loadEmployee fetches the employee
 * list and keeps the entry whose id matches, then shows it. Only after that does loadShifts fill
 * the shift spinner, so the current shift can be preselected. The change requests share one
 * loading dialog and answer through changeCallback or a callback like it, with handleError turning
 * the server's error markers into a restart or a toast. Saving and shift assignment do nothing
 * until the employee has been found, and onResume sends back presses to the employee list.
 */
package com.branedex.ding.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.EmployeeAddModel;
import com.branedex.ding.Model.ShiftModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.View.TypefaceArrayAdapter;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.constants.ManagerScreen;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One employee's page for the owner: details that can be edited and saved, the employee's shift,
 * and removing or recovering the employee. The data comes from the owner's employee list.
 */
public class EmployeeSpecFragment extends Fragment {

    /**
     * Parsed once in onCreate; the match in loadEmployee and every request of this screen use it.
     */
    private long employeeId;
    /**
     * Null until loadEmployee finds the entry, and set to null again at the start of each
     * successful list reload; saveEmployee and assignShift return early while it is null.
     */
    private EmployeeAddModel employee = null;
    /**
     * One dialog serves every request; callers show it only when it is not already added, so
     * overlapping requests do not add it twice.
     */
    private LoadingDialog loadingDialog;
    private TextView nameText, phoneText, statusText;
    private AppCompatEditText firstNameEdit, lastNameEdit;
    private Spinner genderSpinner, shiftSpinner;
    private AppCompatCheckBox requiredCheck, selfieCheck, reportCheck;
    private AppCompatButton removeButton, recoverButton;
    /**
     * Parallel to shiftTitles with an offset of one: shiftTitles holds "no shift" at index 0, and
     * shifts.get(i) is shown at index i + 1.
     */
    private final List<ShiftModel> shifts = new ArrayList<>();
    private final List<String> shiftTitles = new ArrayList<>();

    /**
     * The argument is the employee id as a decimal string, as EmployeeListFragment and the
     * add-shift return (ManagerActivity.pendingEmployeeId) pass it.
     */
    public static final EmployeeSpecFragment newInstance(String employeeId) {
        EmployeeSpecFragment fragment = new EmployeeSpecFragment();
        Bundle bundle = new Bundle();
        bundle.putString("employeeid", employeeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument makes toString throw, and a non-numeric one makes parseLong throw
        // NumberFormatException.
        employeeId = Long.parseLong(getArguments().get("employeeid").toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.employee_spec_fragment, container, false);
        // The title lives in the host activity's toolbar, not in this fragment's layout.
        TextView title = ((Toolbar) getActivity().findViewById(R.id.toolbar)).findViewById(R.id.toolbar_title);
        title.setText(getActivity().getResources().getString(R.string.employee_spec_title) + System.getProperty("line.separator")
                + DingApplication.getInstance().getUnitTitle());
        loadingDialog = new LoadingDialog();

        nameText = view.findViewById(R.id.employee_name_txt);
        phoneText = view.findViewById(R.id.employee_phone_txt);
        statusText = view.findViewById(R.id.employee_status_txt);
        firstNameEdit = view.findViewById(R.id.name_edttxt);
        lastNameEdit = view.findViewById(R.id.lastname_edttxt);
        genderSpinner = view.findViewById(R.id.gender_spinner);
        shiftSpinner = view.findViewById(R.id.shiftselect_spinner);
        requiredCheck = view.findViewById(R.id.reqired_check);
        selfieCheck = view.findViewById(R.id.selfie_check);
        reportCheck = view.findViewById(R.id.report_check);
        removeButton = view.findViewById(R.id.remove_btn);
        recoverButton = view.findViewById(R.id.recover_btn);

        // The order matters: position 0 is the placeholder that saveEmployee rejects, 1 is male
        // and 2 is female, as both showEmployee and saveEmployee assume.
        List<String> genderOptions = new ArrayList<>();
        genderOptions.add(getActivity().getResources().getString(R.string.gender_title2));
        genderOptions.add(getActivity().getResources().getString(R.string.male_title));
        genderOptions.add(getActivity().getResources().getString(R.string.female_title));
        TypefaceArrayAdapter genderAdapter = new TypefaceArrayAdapter(getActivity().getApplicationContext(), R.layout.spinner_item, genderOptions);
        genderAdapter.setDropDownViewResource(R.layout.spinner_item_drop);
        genderSpinner.setAdapter(genderAdapter);

        AppCompatButton saveButton = view.findViewById(R.id.save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEmployee();
            }
        });
        AppCompatButton assignButton = view.findViewById(R.id.assign_shift_btn);
        assignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assignShift();
            }
        });
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveDialog();
            }
        });
        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recoverEmployee();
            }
        });

        // A new shift is made on the add-shift screen, which comes back here on back or save
        // through the pending flags of ManagerActivity.
        ImageView addShiftButton = view.findViewById(R.id.add_shift_btn);
        addShiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ManagerActivity) getActivity()).editSpecPending = true;
                ((ManagerActivity) getActivity()).pendingEmployeeId = employeeId;
                ShiftApi.draftLoaded = false;
                ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_ADD_SHIFT_FRAGMENT, "");
            }
        });

        // Simple mode only hides these controls. The checkboxes still hold the loaded values, and
        // saveEmployee still sends them.
        if (AppHelper.isSimpleMode()) {
            view.findViewById(R.id.shift_layout).setVisibility(View.GONE);
            requiredCheck.setVisibility(View.GONE);
            reportCheck.setVisibility(View.GONE);
        }

        AppHelper.applyTypefaceRecursive(view);
        // Views are bound before the request so that its callback can fill them.
        loadEmployee();
        return view;
    }

    /** Finds this employee in the owner's employee list (the request behind EmployeeListFragment). */
    private void loadEmployee() {
        if (!isAdded())
            return;
        String token = DingApplication.getInstance().getToken();
        int nodeId = DingApplication.getInstance().getUserNodeId();
        // The isAdded check keeps a second request from adding the same dialog again.
        if (!loadingDialog.isAdded())
            loadingDialog.show(getActivity().getSupportFragmentManager(), "");
        // Fetches the node's employee list and searches it for employeeId, rather than requesting
        // a single employee.
        ShiftApi.fetchNodeEmployees(token, nodeId, new RegisterCallback() {
            @Override
            public void onRegisterResultListener(boolean isError, String result) {
                try {
                    loadingDialog.dismiss();
                    if (isError) {
                        handleError(result);
                        return;
                    }
                    // Entries are matched by their id field; an entry without one reads as 0
                    // through optLong.
                    JSONArray items = new JSONObject(result).getJSONArray("items");
                    employee = null;
                    for (int i = 0; i < items.length(); i++) {
                        if (items.getJSONObject(i).optLong("id") == employeeId) {
                            employee = new JsonMapper<EmployeeAddModel>().fromJson(items.getJSONObject(i).toString(), EmployeeAddModel.class);
                            break;
                        }
                    }
                    // With no match, the toast is the only effect: the form stays empty and
                    // employee stays null, so save and assign are ignored.
                    if (employee == null) {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.employee_spec_not_found_msg), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showEmployee();
                    // Shifts load only after the employee is known, since preselection compares
                    // each shift with the employee's shift id.
                    loadShifts();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
            }
        });
    }

    private void showEmployee() {
        if (!isAdded())
            return;
        nameText.setText(employee.getFirst_name() + " " + employee.getLast_name());
        firstNameEdit.setText(employee.getFirst_name());
        lastNameEdit.setText(employee.getLast_name());
        // Every "0098" in the number is replaced by "0", for example "00981234" shows as "01234".
        if (employee.getCellphone() != null)
            phoneText.setText(employee.getCellphone().replace("0098", "0"));
        String status = employee.getStatus();
        String statusTitle = "";
        // A removed employee shows as removed whatever the status field says; a status that
        // matches none of the constants leaves the line blank.
        if (employee.is_deleted())
            statusTitle = getResources().getString(R.string.employee_spec_deleted_status);
        else if (AppConstants.INVITED_STATUS.equals(status))
            statusTitle = getResources().getString(R.string.employee_status_invited_title2);
        else if (AppConstants.ACCEPTED_RESULT.equals(status))
            statusTitle = getResources().getString(R.string.employee_status_accepted_title);
        else if (AppConstants.REJECTED_STATUS.equals(status))
            statusTitle = getResources().getString(R.string.employee_status_rejected_title);
        else if (AppConstants.EMPLOYEE_ACTIVATED_STATUS.equals(status))
            statusTitle = getResources().getString(R.string.employee_status_activated_title2);
        statusText.setText(statusTitle);
        requiredCheck.setChecked(employee.is_physical_required());
        selfieCheck.setChecked(employee.isIs_selfie_required());
        reportCheck.setChecked(employee.isCan_view_node_report());
        // Only "male" selects position 1; any other non-null gender selects 2, and a null gender
        // leaves the placeholder.
        if (employee.getGender() != null)
            genderSpinner.setSelection(employee.getGender().equals("male") ? 1 : 2);
        // A removed employee can only be recovered.
        removeButton.setVisibility(employee.is_deleted() ? View.GONE : View.VISIBLE);
        recoverButton.setVisibility(employee.is_deleted() ? View.VISIBLE : View.GONE);
    }

    /** Fills the shift choice: "no shift" first, then the node's shifts, as AddEmployeeFragment loads them. */
    private void loadShifts() {
        if (!isAdded())
            return;
        String token = DingApplication.getInstance().getToken();
        int nodeId = DingApplication.getInstance().getUserNodeId();
        ShiftApi.fetchShifts(token, nodeId, new RegisterCallback() {
            @Override
            public void onRegisterResultListener(boolean isError, String result) {
                try {
                    if (isError) {
                        handleError(result);
                        return;
                    }
                    JSONArray items = new JSONObject(result).getJSONArray("items");
                    // Both lists are cleared first, so the reload after each change does not
                    // append a second copy.
                    shifts.clear();
                    shiftTitles.clear();
                    shiftTitles.add(getActivity().getResources().getString(R.string.has_no_shift_title));
                    int selected = 0;
                    for (int i = 0; i < items.length(); i++) {
                        ShiftModel shift = new JsonMapper<ShiftModel>().fromJson(items.getJSONObject(i).toString(), ShiftModel.class);
                        shifts.add(shift);
                        shiftTitles.add(shift.getTitle());
                        // The + 1 skips the "no shift" entry. If the employee's shift is the third
                        // item (i = 2), selected becomes 3; with no match it stays 0.
                        if (employee != null && shift.getId() == employee.getShift_id())
                            selected = i + 1;
                    }
                    TypefaceArrayAdapter shiftAdapter = new TypefaceArrayAdapter(getActivity().getApplicationContext(), R.layout.spinner_item, shiftTitles);
                    shiftAdapter.setDropDownViewResource(R.layout.spinner_item_drop);
                    shiftSpinner.setAdapter(shiftAdapter);
                    shiftSpinner.setSelection(selected);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
            }
        });
    }

    private void saveEmployee() {
        if (employee == null || !isAdded())
            return;
        // Every check runs before returning, so all missing fields are marked at once.
        boolean valid = true;
        if (firstNameEdit.getText().toString().trim().isEmpty()) {
            firstNameEdit.setError(getResources().getString(R.string.select_name_msg2));
            valid = false;
        }
        if (lastNameEdit.getText().toString().trim().isEmpty()) {
            lastNameEdit.setError(getResources().getString(R.string.select_lastname_msg2));
            valid = false;
        }
        if (genderSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.select_gender_msg2), Toast.LENGTH_SHORT).show();
            valid = false;
        }
        if (!valid)
            return;

        // The model is changed before the request is sent, so it keeps these values even if the
        // request fails. Names are stored as typed, because trim is used only in the check above.
        employee.setFirst_name(firstNameEdit.getText().toString());
        employee.setLast_name(lastNameEdit.getText().toString());
        // Position 0 was rejected above, so any position other than 2 means male.
        employee.setGender(genderSpinner.getSelectedItemPosition() == 2 ? "female" : "male");
        employee.setIs_physical_required(requiredCheck.isChecked());
        employee.setIs_selfie_required(selfieCheck.isChecked());
        employee.setCan_view_node_report(reportCheck.isChecked());

        String token = DingApplication.getInstance().getToken();
        int nodeId = DingApplication.getInstance().getUserNodeId();
        if (!loadingDialog.isAdded())
            loadingDialog.show(getActivity().getSupportFragmentManager(), "");
        // On success the employee is fetched again, which refreshes the form from the server.
        ShiftApi.updateEmployee(token, nodeId, employeeId, employee, changeCallback(R.string.success_addemplyee_change_msg, () -> loadEmployee()));
    }

    /** Position 0 is "no shift", which assignShift sends as shift id 0 to clear the shift. */
    private void assignShift() {
        if (employee == null || !isAdded())
            return;
        int position = shiftSpinner.getSelectedItemPosition();
        // A position p above 0 maps to shifts.get(p - 1); for example, position 2 picks the second
        // loaded shift.
        final long shiftId = position > 0 ? shifts.get(position - 1).getId() : 0;
        String token = DingApplication.getInstance().getToken();
        int nodeId = DingApplication.getInstance().getUserNodeId();
        if (!loadingDialog.isAdded())
            loadingDialog.show(getActivity().getSupportFragmentManager(), "");
        ShiftApi.assignShift(token, nodeId, employeeId, shiftId, new RegisterCallback() {
            @Override
            public void onRegisterResultListener(boolean isError, String result) {
                try {
                    loadingDialog.dismiss();
                    if (isError) {
                        handleError(result);
                    } else {
                        // The local model takes the new shift id only after the server accepts it.
                        employee.setShift_id(shiftId);
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.employee_spec_shift_assigned_msg), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void showRemoveDialog() {
        if (!isAdded())
            return;
        // Removal starts only from the dialog's OK button; cancel just closes the dialog.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.remove_dialog);
        AppCompatButton okButton = dialog.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                removeEmployee();
            }
        });
        AppCompatButton cancelButton = dialog.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The typeface is applied to the dialog's whole view tree. The width is widened through
        // attributes copied from the window and applied after show().
        AppHelper.applyTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    private void removeEmployee() {
        String token = DingApplication.getInstance().getToken();
        int nodeId = DingApplication.getInstance().getUserNodeId();
        if (!loadingDialog.isAdded())
            loadingDialog.show(getActivity().getSupportFragmentManager(), "");
        // On success the owner is taken back to the employee list.
        ShiftApi.removeEmployee(token, nodeId, employeeId, changeCallback(R.string.employee_spec_removed_msg, () -> ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_EMPLOYEE_LIST_FRAGMENT, "")));
    }

    private void recoverEmployee() {
        String token = DingApplication.getInstance().getToken();
        int nodeId = DingApplication.getInstance().getUserNodeId();
        if (!loadingDialog.isAdded())
            loadingDialog.show(getActivity().getSupportFragmentManager(), "");
        // On success the employee is reloaded, which swaps the remove and recover buttons.
        ShiftApi.recoverEmployee(token, nodeId, employeeId, changeCallback(R.string.employee_spec_recovered_msg, () -> loadEmployee()));
    }

    /** Answers a change to the employee: the error markers, or the message and then the next step. */
    private RegisterCallback changeCallback(final int messageId, final Runnable next) {
        // Used by save, remove and recover. next runs only after a success and its toast, and
        // never after an error.
        return new RegisterCallback() {
            @Override
            public void onRegisterResultListener(boolean isError, String result) {
                // Any exception, for example from a fragment that was detached before a late
                // answer came, is silently dropped.
                try {
                    loadingDialog.dismiss();
                    if (isError) {
                        handleError(result);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(messageId), Toast.LENGTH_SHORT).show();
                        next.run();
                    }
                } catch (Exception e) {
                }
            }
        };
    }

    /** The usual error markers: terms, forced logout and node reset restart at the splash screen. */
    private void handleError(String result) {
        // Markers are found with contains and checked in this order, so the first one present
        // wins; text with no marker is shown as it is in a toast.
        if (result.contains("toserror")) {
            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("toserror", "true");
            startActivity(intent);
        } else if (result.contains("logout")) {
            // Only this restart clears local data before the splash screen opens.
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

    @Override
    public void onResume() {
        super.onResume();
        // ManagerActivity.onBackPressed has no entry for this screen, so back is caught here and
        // leads to the employee list.
        getView().setFocusableInTouchMode(true);
        // The key listener receives keys only while the root view holds focus, which is why the
        // view is made focusable and asked for focus.
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is handled, so one press switches screens once. Returning
                // true keeps the back press from reaching the activity.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // When the key arrives after detachment, nothing switches, but the event is
                    // still consumed.
                    if (getActivity() != null)
                        ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_EMPLOYEE_LIST_FRAGMENT, "");
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        // A visible loading dialog is dismissed when the screen pauses, so it is not left over the
        // next screen.
        if (loadingDialog != null && loadingDialog.isVisible())
            loadingDialog.dismiss();
        super.onPause();
    }
}
