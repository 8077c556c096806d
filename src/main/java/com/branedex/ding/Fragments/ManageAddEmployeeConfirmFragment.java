/*
 * Shows a read-only summary of an employee about to be added and lets the manager either go back
 * to edit it or submit it. The summary comes from a JSON string in the arguments, which
 * onCreateView parses into an EmployeeAddModel whose fields fill the text views. The unchanged
 * JSON string is handed back to the add-employee screen from both the correct button and the back
 * key, so that screen can refill its form. Submitting sends the model with the app's token and
 * node id through ShiftApi.addEmployee and shows a loading dialog until the reply. The reply then
 * either routes server error markers to the splash screen, shows the message, or moves on to the
 * final screen with a "title,name" string.
 */
package com.branedex.ding.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.EmployeeAddModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.ManagerScreen;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;

public class ManageAddEmployeeConfirmFragment extends Fragment {

    /**
     * Raw JSON from the arguments, kept as a string so it can be passed back unchanged when
     * returning to the edit screen.
     */
    String employeeJson;

    /**
     * Parsed form of employeeJson, set in onCreateView and read by the submit handler and its
     * reply callback.
     */
    private EmployeeAddModel employee;

    /**
     * The value views are used as they stand: cityText holds the first name, categoryText the last
     * name, stateText the cellphone, jobText the gender, typeText the shift title, unitNameText
     * the physical-required flag, viewReportText the report flag and selfieText the selfie flag.
     */
    private TextView unitNameText;
    private TextView viewReportText;
    private TextView typeText;
    private TextView jobText;
    private TextView stateText;
    private TextView categoryText;
    private TextView cityText;
    private TextView selfieText;

    /**
     * Created with each view, shown while addEmployee runs and dismissed in its reply or in
     * onPause.
     */
    private LoadingDialog loadingDialog;

    /**
     * Stores the JSON under the key "modelst", which onCreate reads back; a fragment created
     * without these arguments makes onCreate throw, since getArguments() would be null.
     */
    public static final ManageAddEmployeeConfirmFragment newInstance(String managensjson){

        ManageAddEmployeeConfirmFragment f = new ManageAddEmployeeConfirmFragment();

        Bundle bundle = new  Bundle(1);

        bundle.putString("modelst", managensjson);

        f.setArguments(bundle);

        return f;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        employeeJson = getArguments().get("modelst").toString();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.manage_add_employee_confirm, container, false);

        Log.d("ContextStatus", "ManageAddEmployeeConfirm");

        // The toolbar belongs to the host activity, so its title is replaced with this step's
        // title and, on a second line, the current unit title.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);

        ((TextView)toolbar.findViewById(R.id.toolbar_title)).setText(getActivity().getResources().getString(R.string.add_employee_title2)
                + System.getProperty("line.separator")
                + DingApplication.getInstance().getUnitTitle());

        AppHelper.applyTypefaceRecursive(rootView);

        loadingDialog = new LoadingDialog();

        JsonMapper<EmployeeAddModel> mapper = new JsonMapper<>();

        // Parsed again on every view creation, so a recreated view shows the same data as the
        // first one.
        employee = mapper.fromJson(employeeJson, EmployeeAddModel.class);

        cityText = (TextView)rootView.findViewById(R.id.city_txt);
        categoryText = (TextView)rootView.findViewById(R.id.categgory_txt);
        stateText = (TextView)rootView.findViewById(R.id.state_txt);
        jobText = (TextView)rootView.findViewById(R.id.job_txt);
        typeText = (TextView)rootView.findViewById(R.id.type_txt);
        selfieText = (TextView)rootView.findViewById(R.id.selfie_txt);

        unitNameText = (TextView)rootView.findViewById(R.id.unitname_txt);
        viewReportText = (TextView)rootView.findViewById(R.id.view_report_txt);

        // In simple mode the title and value views of the shift type, unit name and view report
        // rows are hidden; otherwise all six are set visible explicitly.
        if(AppHelper.isSimpleMode()) {

            typeText.setVisibility(View.GONE);
            rootView.findViewById(R.id.unitname_title).setVisibility(View.GONE);
            unitNameText.setVisibility(View.GONE);
            rootView.findViewById(R.id.view_report_title).setVisibility(View.GONE);
            viewReportText.setVisibility(View.GONE);
            rootView.findViewById(R.id.type_title).setVisibility(View.GONE);

        }else{

            typeText.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.unitname_title).setVisibility(View.VISIBLE);
            unitNameText.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.view_report_title).setVisibility(View.VISIBLE);
            viewReportText.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.type_title).setVisibility(View.VISIBLE);

        }

        cityText.setText(employee.getFirst_name());

        categoryText.setText(employee.getLast_name());

        stateText.setText(employee.getCellphone());

        // Any gender other than exactly "male", including a different letter case, shows the
        // female title; a null gender throws here.
        jobText.setText(employee.getGender().equals("male") ? getActivity().getResources().getString(R.string.male_title)
                : getActivity().getResources().getString(R.string.female_title));

        // The three boolean flags share the same yes and no strings.
        unitNameText.setText(employee.is_physical_required() ? getActivity().getResources().getString(R.string.has_shift_title)
                : getActivity().getResources().getString(R.string.donthas_shift_title));

        viewReportText.setText(employee.isCan_view_node_report() ? getActivity().getResources().getString(R.string.has_shift_title)
                : getActivity().getResources().getString(R.string.donthas_shift_title));

        selfieText.setText(employee.isIs_selfie_required() ? getActivity().getResources().getString(R.string.has_shift_title)
                : getActivity().getResources().getString(R.string.donthas_shift_title));

        // A shift id of zero or less means no shift is assigned, so the no-shift text is shown
        // instead of a shift title.
        if(employee.getShift_id() > 0)
            typeText.setText(employee.getShiftTitle());
        else
            typeText.setText(getActivity().getResources().getString(R.string.donthas_shift_title2));

        AppCompatButton correctBtn = (AppCompatButton)rootView.findViewById(R.id.correct_btn);

        // Going back to edit passes the original JSON rather than a re-serialized model, so the
        // add screen gets the same string this screen was created with.
        correctBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((ManagerActivity)getActivity()).switchFragment(ManagerScreen.MANAGE_ADD_EMPLOYEE_FRAGMENT, employeeJson);

            }
        });

        AppCompatButton agreeBtn = (AppCompatButton)rootView.findViewById(R.id.ok_btn);

        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Token and node id are read at tap time, so the request uses the values current
                // when the button is pressed.
                String token = DingApplication.getInstance().getToken();
                int userNodeId = DingApplication.getInstance().getUserNodeId();

                // The isAdded check stops a second tap from showing the same dialog fragment again
                // while it is still attached.
                if(!loadingDialog.isAdded())
                    loadingDialog.show(getActivity().getSupportFragmentManager(), "");

                // The request is only sent while this fragment is attached, since the reply
                // callback relies on getActivity().
                if(isAdded())
                    ShiftApi.addEmployee(token, userNodeId, employee, new RegisterCallback() {
                        @Override
                        public void onRegisterResultListener(boolean hasError, String message) {

                           // Exceptions are swallowed so that a reply arriving after the fragment
                           // is detached (getActivity() returns null) does not crash the app.
                           try {

                               // Dismissed first so the dialog closes on every reply, whether
                               // error or success.
                               loadingDialog.dismiss();

                               if (hasError) {

                                   // Error messages are matched by substring in this order, so a
                                   // message holding several markers takes the first branch:
                                   // "toserror" restarts splash in a fresh task with the toserror
                                   // extra, "logout" clears stored data and returns to splash with
                                   // the EXIT flag, "resetnodes" restarts splash in a fresh task,
                                   // and any other text becomes a toast.
                                   if (message.contains("toserror")) {

                                       Intent splashi = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                       splashi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                       splashi.putExtra("toserror", "true");
                                       startActivity(splashi);

                                   } else if (message.contains("logout")) {

                                       // Cleared before the splash intent is started, so the reset
                                       // is done by the time the next screen runs.
                                       AppHelper.resetAllData();

                                       Intent actloginIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);

                                       actloginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                       actloginIntent.putExtra("EXIT", true);

                                       startActivity(actloginIntent);
                                   } else if (message.contains("resetnodes")) {

                                       Intent splashi = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                       splashi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                       startActivity(splashi);

                                   } else {
                                       Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                   }

                               } else {

                                   Toast.makeText(getActivity().getApplicationContext(),
                                           getResources().getString(R.string.success_add_employee_msg), Toast.LENGTH_SHORT)
                                           .show();

                                   // Title and name are joined with a comma, and the final screen
                                   // takes the first comma-separated part as the title and the
                                   // second as the name; title T and name "A B" give "T,A B".
                                   String title = employee.getGender().equals("male") ?
                                           getActivity().getResources().getString(R.string.male_title3)
                                                   : getActivity().getResources().getString(R.string.female_title3);

                                   String name = employee.getFirst_name() + " " + employee.getLast_name();

                                   ((ManagerActivity)getActivity()).switchFragment(ManagerScreen.MANAGE_FINAL_ADDEMPLOYEE_FRAGMENT,
                                           title + "," + name);

                               }

                           }catch (Exception ignored){}

                        }
                    });

            }
        });

        return rootView;

    }

    @Override
    public void onResume() {

        super.onResume();

        // The root view takes focus in touch mode so that its key listener receives the hardware
        // back key.
        getView().setFocusableInTouchMode(true);

        getView().requestFocus();

        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_UP is handled, so one back press acts once even though both down and
                // up arrive; returning true consumes the key so it is not passed on.
                if (event.getAction() == KeyEvent.ACTION_UP) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        // With no activity attached, ManagerActivity is started from the
                        // application context instead of switching fragments.
                        if (getActivity() != null) {

                            ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_ADD_EMPLOYEE_FRAGMENT, employeeJson);

                        } else {

                            Intent forceReset = new Intent(DingApplication.getInstance().getAppContext(), ManagerActivity.class);

                            DingApplication.getInstance().getAppContext().startActivity(forceReset);

                        }

                        return true;

                    } else {
                        return false;
                    }

                } else {
                    return false;
                }

            }

        });

    }

    @Override
    public void onPause(){

        // The loading dialog is closed when the screen pauses; a reply arriving later calls
        // dismiss again inside the callback's try block.
        if(loadingDialog != null && loadingDialog.isVisible())
            loadingDialog.dismiss();

        super.onPause();

    }
}
