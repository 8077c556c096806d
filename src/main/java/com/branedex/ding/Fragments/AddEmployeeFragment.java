/*
 * Builds the add-or-edit employee form. onCreateView shows a loading dialog and asks ShiftApi for
 * the unit's shifts, and setupViews fills the spinners, restores values and wires the listeners
 * only once that callback returns. Field values can come from two sources: text stashed in the
 * ManagerActivity extras map before a trip to the add-shift screen, and a JSON EmployeeAddModel
 * passed through newInstance. The JSON model is applied second, so its values win. The continue
 * button validates the form, normalises the phone number, builds a new EmployeeAddModel and hands
 * its JSON to the confirm screen, while the back key returns to the employee list.
 */
package com.branedex.ding.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Library.formattedittext.MaskedEditText;
import com.branedex.ding.Model.EmployeeAddModel;
import com.branedex.ding.Model.ShiftModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.View.TypefaceArrayAdapter;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.ManagerScreen;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEmployeeFragment extends Fragment {

    private AppCompatEditText nameEdit, lastNameEdit;
    private Spinner hasShiftSpinner , shiftSelectSpinner, genderSpinner;
    private MaskedEditText phoneEdit;
    /**
     * Each spinner list holds a hint entry at index 0, so real choices start at position 1;
     * shiftTitles.get(i + 1) is the title of shifts.get(i).
     */
    private List<String> genderOptions = new ArrayList<>(),hasShiftOptions = new ArrayList<>(), shiftTitles =  new ArrayList<>() ;
    private List<ShiftModel> shifts = new ArrayList<>();
    /**
     * JSON of an existing employee, read from the "modelst" argument; when it is empty the form
     * starts blank.
     */
    private String modelJson = "";
    private EmployeeAddModel employeeModel = null;
    private LoadingDialog loadingDialog;
    /**
     * Tracks whether the advanced section is open; each tap on its title row flips it and shows or
     * hides the section.
     */
    private boolean advancedExpanded = false;
    private AppCompatCheckBox requiredCheck, selfieCheck, reportCheck;
    private TypefaceArrayAdapter  shiftTitlesAdapter;

    public AddEmployeeFragment() {

    }

    /**
     * Stores the JSON under "modelst", the key that onCreate reads back, so this factory is how
     * the fragment receives its argument.
     */
    public final static AddEmployeeFragment newInstance(String modelst) {
        AddEmployeeFragment fragment = new AddEmployeeFragment();
        Bundle args = new Bundle(1);
        args.putString("modelst", modelst);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modelJson = getArguments().get("modelst").toString();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.manage_add_employee_fragment, container, false);
        AppHelper.applyTypefaceRecursive(view);
        Log.d("ContextStatus", "ManageAddEmployeeFragment");
        TextView textView = ((Toolbar) getActivity().findViewById(R.id.toolbar)).findViewById(R.id.toolbar_title);
        // The toolbar belongs to the activity, so the title is set here on two lines: the screen
        // title, then the current unit's title.
        textView.setText(getActivity().getResources().getString(R.string.add_employee_title) + System.getProperty("line.separator") + DingApplication.getInstance().getUnitTitle());

        loadingDialog = new LoadingDialog();
        // The form is not built here, because loadShifts calls setupViews from its network
        // callback; that way shiftTitles is filled before the edit-mode lookup by shift title.
        loadShifts(view);
        return view;
    }

    /**
     * Runs after the shift list has loaded. It fills the fixed option lists, binds views and
     * adapters, and applies stashed or edited values before attaching the listeners.
     */
    private void setupViews(View view){
        // The order fixes what each gender position means: 0 is the hint, 1 is male and 2 is
        // female, which validateForm and the continue handler read back.
        genderOptions.add(getActivity().getResources().getString(R.string.gender_title2));
        genderOptions.add(getActivity().getResources().getString(R.string.male_title));
        genderOptions.add(getActivity().getResources().getString(R.string.female_title));

        // Shift-choice positions are 0 for the hint, 1 for "has a shift" and 2 for "no shift"; the
        // listener below, validateForm and the continue handler all switch on these numbers.
        hasShiftOptions.add(getActivity().getResources().getString(R.string.shift_title4));
        hasShiftOptions.add(getActivity().getResources().getString(R.string.has_shift_title2));
        hasShiftOptions.add(getActivity().getResources().getString(R.string.donthas_shift_title3));

        nameEdit = view.findViewById(R.id.name_edttxt);
        lastNameEdit = view.findViewById(R.id.lastname_edttxt);
        phoneEdit = view.findViewById(R.id.phone_edttxt);

        requiredCheck = view.findViewById(R.id.reqired_check);
        reportCheck = view.findViewById(R.id.report_check);
        selfieCheck = view.findViewById(R.id.selfie_check);

        TextInputLayout nameLayout =  view.findViewById(R.id.name_layout);
        TextInputLayout lastNameLayout = view.findViewById(R.id.lastname_layout);
        nameLayout.setTypeface(DingApplication.getInstance().getIranSansTypeface());
        lastNameLayout.setTypeface(DingApplication.getInstance().getIranSansTypeface());

        RelativeLayout advanceTitle = view.findViewById(R.id.advance_title);
        LinearLayout advanceLayout = view.findViewById(R.id.advance_layout);
        advanceTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(advancedExpanded){
                    advancedExpanded = false;
                    advanceLayout.setVisibility(View.GONE);

                }else{
                    advancedExpanded = true;
                    advanceLayout.setVisibility(View.VISIBLE);

                }
            }
        });

        ImageView addShiftButton = view.findViewById(R.id.add_shift_btn);

        // Restore the form values saved before switching to the add-shift screen
        if (((ManagerActivity)getActivity()).extras.size() > 0 ){
            // The map is cleared afterwards, so these values are restored only once per trip to
            // the add-shift screen.
            nameEdit.setText(((ManagerActivity)getActivity()).extras.get("first_name"));
            lastNameEdit.setText(((ManagerActivity)getActivity()).extras.get("last_name"));
            phoneEdit.setText(((ManagerActivity)getActivity()).extras.get("mobile_number"));
            ((ManagerActivity)getActivity()).extras.clear();

        }





        hasShiftSpinner = view.findViewById(R.id.shift_spinner);
        genderSpinner = view.findViewById(R.id.gender_spinner);
        shiftSelectSpinner = view.findViewById(R.id.shiftselect_spinner);



        TypefaceArrayAdapter genderAdapter = new TypefaceArrayAdapter(getActivity().getApplicationContext(), R.layout.spinner_item, genderOptions);
        TypefaceArrayAdapter hasShiftAdapter = new TypefaceArrayAdapter(getActivity().getApplicationContext(), R.layout.spinner_item, hasShiftOptions);
        shiftTitlesAdapter = new TypefaceArrayAdapter(getActivity().getApplicationContext(), R.layout.spinner_item, shiftTitles);
        genderAdapter.setDropDownViewResource(R.layout.spinner_item_drop);
        hasShiftAdapter.setDropDownViewResource(R.layout.spinner_item_drop);
        shiftTitlesAdapter.setDropDownViewResource(R.layout.spinner_item_drop);



        hasShiftSpinner.setAdapter(hasShiftAdapter);
        genderSpinner.setAdapter(genderAdapter);
        shiftSelectSpinner.setAdapter(shiftTitlesAdapter);

        // Simple mode hides the shift controls, the advanced title, the QR description and the
        // required and report checks; selfieCheck is left as it is.
        if (AppHelper.isSimpleMode()) {

            hasShiftSpinner.setVisibility(View.GONE);
            requiredCheck.setVisibility(View.GONE);
            view.findViewById(R.id.qrcode_desc_txt).setVisibility(View.GONE);

            reportCheck.setVisibility(View.GONE);
            shiftSelectSpinner.setVisibility(View.GONE);
            addShiftButton.setVisibility(View.GONE);
            advanceTitle.setVisibility(View.GONE);

        } else {
            hasShiftSpinner.setVisibility(View.VISIBLE);
            requiredCheck.setVisibility(View.VISIBLE);
            view.findViewById(R.id.qrcode_desc_txt).setVisibility(View.VISIBLE);
            reportCheck.setVisibility(View.VISIBLE);
            shiftSelectSpinner.setVisibility(View.VISIBLE);
            addShiftButton.setVisibility(View.VISIBLE);
            advanceTitle.setVisibility(View.VISIBLE);
        }


        // Edit mode runs after the extras restore, so the passed model's values overwrite any
        // restored text.
        if(!modelJson.isEmpty() && modelJson != null){
            employeeModel = new JsonMapper<EmployeeAddModel>().fromJson(modelJson, EmployeeAddModel.class);
            nameEdit.setText(employeeModel.getFirst_name());
            lastNameEdit.setText(employeeModel.getLast_name());
            // The stored number carries a "0098" prefix, which is stripped for display; for
            // example, "00989123456789" is shown as "9123456789".
            phoneEdit.setText(employeeModel.getCellphone().replace("0098", ""));


            requiredCheck.setChecked(employeeModel.is_physical_required());
            selfieCheck.setChecked(employeeModel.isIs_selfie_required());
            reportCheck.setChecked(employeeModel.isCan_view_node_report());


            // A shift id of 0 means the employee has no shift, so the form shows position 2 and
            // hides the shift picker.
            if(employeeModel.getShift_id() == 0){
                shiftSelectSpinner.setSelection(0);
                hasShiftSpinner.setSelection(2);
                shiftSelectSpinner.setVisibility(View.GONE);
                addShiftButton.setVisibility(View.GONE);

            }else {

                hasShiftSpinner.setSelection(1);
                shiftSelectSpinner.setVisibility(View.VISIBLE);
                addShiftButton.setVisibility(View.VISIBLE);
                // A fresh adapter over the now-filled shiftTitles is set before selecting by
                // title.
                TypefaceArrayAdapter $shiftTitlesAdapter = new TypefaceArrayAdapter(getActivity().getApplicationContext(), R.layout.spinner_item, shiftTitles);
                $shiftTitlesAdapter.setDropDownViewResource(R.layout.spinner_item_drop);
                shiftSelectSpinner.setAdapter($shiftTitlesAdapter);
                // Because the hint sits at index 0 of shiftTitles as well, the index found here
                // already equals the spinner position.
                int searchIndex = shiftTitles.indexOf(employeeModel.getShiftTitle());
                shiftSelectSpinner.setSelection(searchIndex);

            }
            // Any gender value other than "male" selects position 2.
            genderSpinner.setSelection((employeeModel.getGender().equals("male")) ? 1 : 2);

        }


        // Leaving "has shift" resets the shift choice to the hint entry; choosing it keeps the
        // current choice, so the first-layout call does not drop a restored selection.
        hasShiftSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {




                    switch (position) {
                        case 0:
                        case 2:
                            shiftSelectSpinner.setSelection(0);
                            shiftSelectSpinner.setVisibility(View.GONE);
                            addShiftButton.setVisibility(View.GONE);

                            break;

                        case 1:
                            shiftSelectSpinner.setVisibility(View.VISIBLE);
                            addShiftButton.setVisibility(View.VISIBLE);

                            break;



                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {


            }
        });


        // Stashes the three text fields in the activity's extras and sets addEmployeePending, then
        // opens the add-shift screen; setupViews reads the extras back when this screen is shown
        // again.
        addShiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {




                ((ManagerActivity)getActivity()).addEmployeePending = true;
                ((ManagerActivity)getActivity()).extras.put("first_name", nameEdit.getText().toString());
                ((ManagerActivity)getActivity()).extras.put("last_name", lastNameEdit.getText().toString());
                ((ManagerActivity)getActivity()).extras.put("mobile_number", phoneEdit.getText().toString());

                // With draftLoaded reset, the add-shift screen prefills its name from
                // ShiftApi.draftTitle only when ShiftApi.isEditing is set.
                com.branedex.ding.api.ShiftApi.draftLoaded = false;

                ((ManagerActivity)getActivity()).switchFragment(ManagerScreen.MANAGE_ADD_SHIFT_FRAGMENT, "");
            }
        });

        AppCompatButton continue_btn = view.findViewById(R.id.continue_btn);
        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // validateForm shows its own error messages, so a failed check simply leaves the
                // form in place.
                if(validateForm()){

                    // Applies the same stripping as validatePhone; for example, "(912) 345-6789"
                    // becomes "9123456789".
                    String cellphone = AppHelper.toEnglishDigits(phoneEdit.getText().toString());
                    cellphone = cellphone.replace("(", "").replace(")","");
                    cellphone = cellphone.replace(" ", "");
                    cellphone = cellphone.replace("-", "");
                    cellphone = cellphone.replace("_", "");
                    String newNumber = cellphone.replaceAll("[^\\d]", "");


                    // A number without a leading 0 gets "0098" in front, so "9123456789" is sent
                    // as "00989123456789".
                    if(!newNumber.startsWith("0")) newNumber = "0098" +newNumber;


                    EmployeeAddModel model = new EmployeeAddModel();
                    model.setFirst_name(nameEdit.getText().toString());
                    model.setLast_name(lastNameEdit.getText().toString());
                    model.setCellphone(newNumber);

                    // Positions 0 and 2 leave the model's shift fields unset.
                    switch (hasShiftSpinner.getSelectedItemPosition()){

                        case 0:
                        case 2:
                            break;

                        case 1:
                            // The first spinner entry is the "select shift" hint
                            int position = shiftSelectSpinner.getSelectedItemPosition();
                            // For example, spinner position 3 picks shifts.get(2); validateForm
                            // has already rejected position 0 for "has shift", so the index is
                            // never negative here.
                            model.setShift_id(shifts.get(position - 1).getId());
                            model.setShiftTitle(shifts.get(position - 1).getTitle());

                            break;
                    }

                    model.setIs_physical_required(requiredCheck.isChecked());
                    model.setIs_selfie_required(selfieCheck.isChecked());
                    // Only position 2 yields "female"; position 0 cannot reach this line because
                    // validateForm rejects it.
                    model.setGender((genderSpinner.getSelectedItemPosition() == 2)? "female" : "male");
                    model.setCan_view_node_report(reportCheck.isChecked());


                    // The model travels to the confirm screen as a JSON string through
                    // switchFragment.
                    String json = new JsonMapper<EmployeeAddModel>().toJson(model);

                    ((ManagerActivity)getActivity()).switchFragment(ManagerScreen.MANAGE_CONFIRM_ADDEMPLOYEE_FRAGMENT, json);




                }

            }
        });


    }


    /**
     * Runs every check instead of stopping at the first, so each failing field is flagged and all
     * messages appear in one toast. Returns true only when both names are non-blank, a gender is
     * chosen, a real shift is chosen whenever "has shift" is selected, and the phone passes
     * validatePhone.
     */
    private boolean validateForm(){
        String errors = "";
        boolean passedRequirements = true;
        if(this.nameEdit.getText().toString().trim().isEmpty()){
            this.nameEdit.setError(getActivity().getResources().getString(R.string.select_name_msg2));
            // The first message is assigned and later ones are appended, each preceded by a line
            // separator.
            errors = System.getProperty("line.separator") + getActivity().getResources().getString(R.string.select_name_msg2);
            passedRequirements = false;
        }else{
            this.nameEdit.setError(null);
        }

        if(this.lastNameEdit.getText().toString().trim().isEmpty()){
            this.lastNameEdit.setError(getActivity().getResources().getString(R.string.select_lastname_msg2));
            errors += System.getProperty("line.separator") + getActivity().getResources().getString(R.string.select_lastname_msg2);
            passedRequirements = false;
        }else{
            this.lastNameEdit.setError(null);
        }


        // Shift position 0 is the hint, so selecting "has shift" without picking a real shift
        // fails.
        if(this.hasShiftSpinner.getSelectedItemPosition() == 1 && this.shiftSelectSpinner.getSelectedItemPosition() == 0){
            errors += System.getProperty("line.separator") +  getResources().getString(R.string.select_shift_msg);
            passedRequirements = false;
        }

        if(this.genderSpinner.getSelectedItemPosition() == 0){
            errors += System.getProperty("line.separator") + getResources().getString(R.string.select_gender_msg2);
            passedRequirements = false;
        }

        // validatePhone leaves its message as the field's error, and that text is copied into the
        // toast.
        boolean phoneValidated = this.validatePhone();
        if(!phoneValidated) errors += System.getProperty("line.separator") +this.phoneEdit.getError();




        if(!phoneValidated || !passedRequirements){

            if(!errors.isEmpty()){
                Toast.makeText(getActivity().getApplicationContext(), errors, Toast.LENGTH_SHORT).show();

            }

            return false;
        }




        return true;
    }

    /**
     * Strips brackets, spaces, dashes and underscores, converts digits to ASCII and drops any
     * other non-digit. The checks run in order (empty, length of exactly ten, leading 0, leading
     * 9) and each sets its own error; for example, "0912345678" fails on the leading 0 and
     * "8123456789" fails the last check.
     */
    private boolean validatePhone(){
        String mobile = this.phoneEdit.getText().toString();
        mobile = mobile.replace("(", "").replace(")","");
        mobile = mobile.replace(" ", "");
        mobile = mobile.replace("-", "");
        mobile = mobile.replace("_", "");
        String newNumber = AppHelper.toEnglishDigits(mobile).replaceAll("[^\\d]", "");

        if(newNumber.isEmpty()){
            phoneEdit.setError(getActivity().getResources().getString(R.string.mobile_insert_msg2));
            return false;
        }else if(newNumber.length() != 10){
            phoneEdit.setError(getActivity().getResources().getString(R.string.mobile_no_msg));
            return false;
        }else if(newNumber.startsWith("0")){
            phoneEdit.setError(getActivity().getResources().getString(R.string.mobile_zero_msg));
            return false;
        }else if(!newNumber.startsWith("9")) {

            phoneEdit.setError(getActivity().getResources().getString(R.string.add_mobile_ninedigit_error));
            return false;

        }

        // Clears any earlier error once the number passes.
        phoneEdit.setError(null);
        return true;
}

    /**
     * Does nothing while the fragment is detached; otherwise it shows the loading dialog, unless
     * it is already added, and fetches the shifts of the user's node with the stored token.
     */
    private void loadShifts(View _view){
        if(isAdded()){

            String token = DingApplication.getInstance().getToken();
            int nodeId = DingApplication.getInstance().getUserNodeId();


            if(!loadingDialog.isAdded()) loadingDialog.show(getActivity().getSupportFragmentManager(), "");
            ShiftApi.fetchShifts(token, nodeId, new RegisterCallback() {
                @Override
                public void onRegisterResultListener(boolean isError, String result) {

                    try{
                        // The dialog is dismissed first, so every outcome, the error branches
                        // included, removes it.
                        loadingDialog.dismiss();
                        if(!isError){

                            if(isAdded()){

                                try {
                                    // Expects an object with an "items" array and maps each item
                                    // to a ShiftModel, appending its title after the hint entry.
                                    // On a JSONException the trace is printed and the form is
                                    // built from whatever the lists hold at that point.
                                    JSONObject jsonObject = new JSONObject(result);
                                    JSONArray items = jsonObject.getJSONArray("items");
                                    // Titles and shifts are both cleared, so a repeat load keeps
                                    // their indexes in step.
                                    shiftTitles.clear();
                                    shifts.clear();

                                    shiftTitles.add(getActivity().getResources().getString(R.string.select_shift_title));
                                    if(items.length() > 0){

                                        for (int i = 0; i < items.length(); i++){
                                            ShiftModel model = new JsonMapper<ShiftModel>().fromJson(items.getJSONObject(i).toString(), ShiftModel.class);
                                            shifts.add(model);
                                            shiftTitles.add(model.getTitle());
                                        }

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }


                        }else{


                            // Error results are matched by substring. "toserror" restarts
                            // SplashActivity in a fresh task with a flag extra, "logout" resets
                            // all data and returns to SplashActivity with EXIT set, "resetnodes"
                            // restarts SplashActivity in a fresh task, and any other text is shown
                            // as a toast.
                            if(result.contains("toserror")){


                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("toserror", "true");
                                startActivity(intent);

                            }else if(result.contains("logout")){
                                AppHelper.resetAllData();

                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("EXIT", true);
                                startActivity(intent);


                            }else if(result.contains("resetnodes")){
                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);


                            } else{

                                Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT).show();

                            }
                        }

                        // Runs after both success and error results, so the form is still built
                        // when shiftTitles holds only the hint entry.
                        setupViews(_view);


                    }catch (Exception e){

                    }
                }
            });





        }
    }




    /**
     * The root view must hold focus to receive key events, so focus is requested on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Here, we need a keyobard listener to back with as main actvity
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-up is acted on, so one press causes one navigation; key-down events
                // pass through.
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }

                switch (keyCode) {

                    case KeyEvent.KEYCODE_BACK:
                        // Returns to the employee list through the activity; when the fragment is
                        // detached, ManagerActivity is started from the application context
                        // instead.
                        if(getActivity() != null){
                            ((ManagerActivity)getActivity()).switchFragment(ManagerScreen.MANAGE_EMPLOYEE_LIST_FRAGMENT, "");

                        }else{
                            Intent intent = new Intent(DingApplication.getInstance().getAppContext(), ManagerActivity.class);

                            DingApplication.getInstance().getAppContext().startActivity(intent);
                        }



                        // Consumes the back key so that the default back behaviour does not also
                        // run.
                        return true;

                    default:
                        break;
                }
                return false;
            } // End onKey.
        });
    }



    @Override
    public void onPause() {
        // Dismisses a loading dialog that is still visible when the screen pauses.
        if (loadingDialog != null && loadingDialog.isVisible()) {
            loadingDialog.dismiss();
        }

        super.onPause();
    }
}
