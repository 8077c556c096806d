/*
 * Shows one leave or mission request fetched from the server and, for an owner, lets them approve
 * or reject it with a note. onCreate reads the request id from the arguments. onCreateView binds
 * the views, sets their visibility by role and by the request type last stored in AppHelper, then
 * calls loadDetails, whose callback fills the views and stores the parsed model in leave;
 * submitDecision does nothing until that model exists. onResume refreshes the stored user info
 * when it is missing or two or more hours old, and sends the back key to the request list screen
 * of the owner or employee activity. Server replies containing "toserror", "logout" or
 * "resetnodes" restart the app at SplashActivity, each in its own way.
 */
package com.branedex.ding.Fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.branedex.ding.Model.LeaveModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.EmployeeManageScreen;
import com.branedex.ding.constants.ManagerScreen;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;

import java.util.Calendar;

public class RequestLeaveEditFragment extends Fragment {
    /**
     * Request id kept as the "modelst" argument string; loadDetails passes it through
     * Long.parseLong, so it must hold a decimal number.
     */
    private String leaveId;
    private LoadingDialog loadingDialog;
    /**
     * Parsed request model, null until loadDetails gets a successful reply; submitDecision reads
     * its id and returns early while it is null.
     */
    private LeaveModel leave;
    private TextView stateText;
    private TextView cityText;
    private TextView categoryText;
    private TextView jobText;
    private TextView typeText;
    private TextView unitNameText;
    private AppCompatEditText descEdit;
    private AppCompatEditText ownerDescEdit;
    private AppCompatButton approveButton;
    private AppCompatButton rejectButton;

    /**
     * Stores the id under "modelst", the same key onCreate reads back, so the fragment must be
     * created through this method.
     */
    public static final RequestLeaveEditFragment newInstance(final String modelSt) {
        final RequestLeaveEditFragment myFragment = new RequestLeaveEditFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("modelst", modelSt);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // If the arguments or the "modelst" entry are absent, the toString call throws here.
        leaveId = bundle.get("modelst").toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.request_leave_edit, container, false);
        AppHelper.applyTypefaceRecursive(rootView);
        Log.d("ContextStatus", "RequestLeaveEditFragment");
        loadingDialog = new LoadingDialog();
        Toolbar toolbar=getActivity().findViewById(R.id.toolbar);

        TextView textView=toolbar.findViewById(R.id.toolbar_title);
        textView.setText(getActivity().getResources().getString(R.string.unit_name_title));

        // Both ownerDescEdit and descEdit below look up desc_edttxt, so they refer to the same
        // view; its text is shown from getOwnerDescript and is what submitDecision sends as the
        // note.
        ownerDescEdit = rootView.findViewById(R.id.desc_edttxt);

        stateText=rootView.findViewById(R.id.state_txt);
        cityText=rootView.findViewById(R.id.city_txt);
        categoryText=rootView.findViewById(R.id.categgory_txt);
        jobText=rootView.findViewById(R.id.job_txt);
        typeText=rootView.findViewById(R.id.type_txt);
        unitNameText=rootView.findViewById(R.id.unitname_txt);

        // Lets the employee's description scroll inside the text view when it is longer than the
        // view's height.
        unitNameText.setMovementMethod(new ScrollingMovementMethod());

        descEdit=rootView.findViewById(R.id.desc_edttxt);

        TextInputLayout layout_nationalCode=rootView.findViewById(R.id.name_layout);

        Typeface tf = DingApplication.getInstance().getIranSansTypeface();

        layout_nationalCode.setTypeface(tf);

        approveButton = rootView.findViewById(R.id.ok_btn);

        rejectButton = rootView.findViewById(R.id.reject_btn);
        // Visibility before the reply arrives: an owner gets an editable note and both buttons,
        // anyone else a disabled note and invisible buttons. INVISIBLE keeps the buttons' layout
        // space. loadDetails narrows the owner case further once the status is known.
        if(DingApplication.getInstance().isOwner()){
            ownerDescEdit.setVisibility(View.VISIBLE);
            approveButton.setVisibility(View.VISIBLE);
            rejectButton.setVisibility(View.VISIBLE);
        }else{
            ownerDescEdit.setVisibility(View.VISIBLE);
            ownerDescEdit.setEnabled(false);
            approveButton.setVisibility(View.INVISIBLE);
            rejectButton.setVisibility(View.INVISIBLE);
        }

        TextView leaveTypeTxt=rootView.findViewById(R.id.city_title);
        TextView leaveDateTxt=rootView.findViewById(R.id.job_title);

        // For type "leave" the leave-type row (cityText and its title) is shown and the date title
        // reads as a leave date; any other type removes that row with GONE and uses the mission
        // date title.
        if(AppHelper.getLastRequestType().equals("leave")) {
            cityText.setVisibility(View.VISIBLE);
            leaveTypeTxt.setVisibility(View.VISIBLE);
            leaveDateTxt.setText(getActivity().getResources().getString(R.string.leave_req_date_title));
        }else{
            leaveTypeTxt.setVisibility(View.GONE);
            cityText.setVisibility(View.GONE);
            leaveDateTxt.setText(getActivity().getResources().getString(R.string.mission_date_title2));
        }

        // Started before the click listeners are set; a tap that comes before the reply finds
        // leave null and does nothing.
        loadDetails();

        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitDecision("approved");
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitDecision("rejected");
            }
        });

        // Replaces the unit_name_title set earlier: the check title for leave or mission, a line
        // separator, then the unit title.
        if(AppHelper.getLastRequestType().equals("leave")) {
            TextView title2 = (TextView) toolbar.findViewById(R.id.toolbar_title);
            title2.setText(getActivity().getResources().getString(R.string.leave_check_title)+System.getProperty("line.separator")+DingApplication.getInstance().getUnitTitle());
        }else{
            TextView title2 = (TextView) toolbar.findViewById(R.id.toolbar_title);
            title2.setText(getActivity().getResources().getString(R.string.mission_check_title)+System.getProperty("line.separator")+DingApplication.getInstance().getUnitTitle());
        }

        return rootView;
    }

    /**
     * Shows the loading dialog, then asks ShiftApi for the request of the stored type with this
     * id; the callback parses the JSON reply into a LeaveModel, fills every text view, and resets
     * the owner's buttons from the status.
     */
    private void loadDetails(){
        if (isAdded()) {
            String token= DingApplication.getInstance().getToken();
            int userNodeId=DingApplication.getInstance().getUserNodeId();
            // The isAdded check keeps the same dialog fragment from being shown twice when a
            // request is already in progress.
            if (!loadingDialog.isAdded())
                loadingDialog.show(getActivity().getSupportFragmentManager(), "");
            // The request type is the last one chosen on the main tab screen; the id comes from the
            // arguments.
            ShiftApi.fetchRequestDetail(token, userNodeId,AppHelper.getLastRequestType(),Long.parseLong(leaveId),new RegisterCallback() {
                @Override
                public void onRegisterResultListener(boolean error, String result) {
                    // Any exception while handling the reply, such as one from getActivity() after
                    // the fragment is detached, is caught and ignored, leaving the views
                    // unchanged.
                    try{
                        loadingDialog.dismiss();
                        if(!error){
                            final JsonMapper<LeaveModel> jsonMapper = new JsonMapper<>();
                            leave = jsonMapper.fromJson(result, LeaveModel.class);
                            if(DingApplication.getInstance().isOwner()){
                                // The owner sees the requester's name from the model; anyone else
                                // sees the signed-in user's full name from DingApplication.
                                stateText.setText(" "+leave.getName()+" "+leave.getLastName());
                            }else{
                                stateText.setText(" "+DingApplication.getInstance().getUserFullName());
                            }

                            cityText.setText(leave.getType());
                            // sendDate is split on a space: the first token is the date, passed
                            // through formatPersianDate, the second the time shown after " - ". A
                            // value with no space makes the [1] index throw, which the catch
                            // absorbs.
                            String date=leave.getSendDate().split(" ")[0];
                            String time=leave.getSendDate().split(" ")[1];

                            categoryText.setText(AppHelper.formatPersianDate(date,true)+"  -  "+time);
                            jobText.setText(AppHelper.formatPersianDate(leave.getDate(),true));

                            // Maps "requested" and "approved" to their titles; any other status
                            // string is shown as rejected.
                            if(leave.getStatus().equals("requested")){
                                typeText.setText(getActivity().getResources().getString(R.string.request_state_insert_title));
                            }else if(leave.getStatus().equals("approved")){
                                typeText.setText(getActivity().getResources().getString(R.string.request_state_accepted_title));
                            }else {
                                typeText.setText(getActivity().getResources().getString(R.string.request_state_rejected_title));
                            }

                            unitNameText.setText(leave.getEmployeeDescript());
                            ownerDescEdit.setText(leave.getOwnerDescript());

                            // Only an owner viewing a still "requested" item can act on it; for a
                            // decided item the note is disabled and the buttons hidden. The
                            // non-owner state set in onCreateView is left as is.
                            if(DingApplication.getInstance().isOwner()) {
                                if (leave.getStatus().equals("requested")) {
                                    ownerDescEdit.setVisibility(View.VISIBLE);
                                    approveButton.setVisibility(View.VISIBLE);
                                    rejectButton.setVisibility(View.VISIBLE);
                                } else {
                                    ownerDescEdit.setVisibility(View.VISIBLE);
                                    ownerDescEdit.setEnabled(false);
                                    approveButton.setVisibility(View.INVISIBLE);
                                    rejectButton.setVisibility(View.INVISIBLE);
                                }
                            }
                        }else if (result.contains("toserror")) {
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
                        }else{
                            Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){

                    }
                }
            });
        }

    }

    /**
     * decision is sent as "approved" or "rejected" along with the owner's note; nothing is sent
     * until leave has been loaded.
     */
    private void submitDecision(String decision){
        // Sends nothing while the fragment is detached or before loadDetails has stored the model.
        if (isAdded() && leave != null) {
            String token= DingApplication.getInstance().getToken();
            int userNodeId=DingApplication.getInstance().getUserNodeId();
            if (!loadingDialog.isAdded())
                loadingDialog.show(getActivity().getSupportFragmentManager(), "");
            // Posts the model's id, the decision, the current note text and the stored request
            // type; the reply is handled with the same error branches as loadDetails.
            ShiftApi.updateRequestStatus(token, userNodeId,leave.getId(), decision, ownerDescEdit.getText().toString(),AppHelper.getLastRequestType(),new RegisterCallback() {
                @Override
                public void onRegisterResultListener(boolean error, String result) {
                    try{
                        loadingDialog.dismiss();
                        if(!error){
                            // The cast needs a ManagerActivity host; the buttons that lead here
                            // are only visible when isOwner() is true. After the toast, the host
                            // returns to the request main screen.
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.save_changes_msg5), Toast.LENGTH_SHORT).show();
                            ManagerActivity managerActivity=(ManagerActivity)getActivity();
                            managerActivity.switchFragment(ManagerScreen.MANAGE_REQUEST_MAIN_FRAGMENT,"");
                        }else if (result.contains("toserror")) {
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
                        }else{
                            Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){

                    }
                }
            });
        }
    }


    /**
     * Fetches fresh user info through ProfileApi; on success it stores the reply under USER_INFO
     * and reschedules alarms through AppHelper.
     */
    private void refreshUserInfo(){
        if (isAdded()) {
            final PreferenceStore preferenceStore=new PreferenceStore(getActivity().getApplicationContext());
            preferenceStore.getString(PreferenceKey.LAST_UPDATE_USERINFO.toString());

            ProfileApi.refreshUserInfo(new RegisterCallback() {
                @Override
                public void onRegisterResultListener(boolean error, String result) {
                    // The success branch does not check isAdded: the store was built from the
                    // application context before the call, so the write does not depend on the
                    // fragment.
                    if(!error) {
                        preferenceStore.putString(PreferenceKey.USER_INFO.toString(), result);
                        AppHelper.rescheduleAlarms();
                    }else if (!isAdded()) {
                        return;
                    }else if (result.contains("toserror")) {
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
                    }else{
                        Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }

    /**
     * Refresh rule: LAST_UPDATE_USERINFO holds epoch milliseconds. Example: stored 1,000,000 and
     * now 8,200,000 give (8,200,000 − 1,000,000) / 1000 = 7200 seconds, which triggers a refresh.
     * A missing or empty value always refreshes. This method does not write that key.
     */
    @Override
    public void onResume() {
        super.onResume();
        final PreferenceStore preferenceStore=new PreferenceStore(getActivity().getApplicationContext());
        final String lastUpdateStr=preferenceStore.getString(PreferenceKey.LAST_UPDATE_USERINFO.toString());
        String token=DingApplication.getInstance().getToken();
        long lastUpdate=0;
        if(lastUpdateStr!=null && !lastUpdateStr.isEmpty()){
            lastUpdate=Long.parseLong(lastUpdateStr);
            long now= Calendar.getInstance().getTimeInMillis();
            // refresh the stored user info once it is at least two hours old
            long updateInterval= (now-lastUpdate)/1000;
            if(updateInterval>=7200){
                refreshUserInfo();
            }
        }else{
            refreshUserInfo();
        }

        // The root view must be focusable in touch mode and hold focus to receive the back key
        // through the listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Acts only on the release of the back key and consumes it by returning true;
                // every other key event falls through with false.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // With a host activity, the owner's ManagerActivity or the employee's
                    // EmployeeManageActivity switches back to its request main screen; the cast
                    // follows isOwner(). Without a host activity, the matching activity is started
                    // from the application context instead.
                    if(getActivity()!=null) {
                        if(DingApplication.getInstance().isOwner()) {
                            ManagerActivity managerActivity = (ManagerActivity) getActivity();
                            managerActivity.switchFragment(ManagerScreen.MANAGE_REQUEST_MAIN_FRAGMENT,"");
                        }else{
                            EmployeeManageActivity employeeManageActivity = (EmployeeManageActivity) getActivity();
                            employeeManageActivity.showScreen(EmployeeManageScreen.MANAGE_REQUEST_MAIN_FRAGMENT,"");
                        }
                    }else{
                        if(DingApplication.getInstance().isOwner()) {
                            Intent intent = new Intent(DingApplication.getInstance().getAppContext(), ManagerActivity.class);
                            DingApplication.getInstance().getAppContext().startActivity(intent);
                        }else{
                            Intent intent = new Intent(DingApplication.getInstance().getAppContext(), EmployeeManageActivity.class);
                            DingApplication.getInstance().getAppContext().startActivity(intent);
                        }
                    }
                    return true;
                }
                return false;
            }
        } );
    }

    @Override
    public void onPause() {
        // Closes a visible loading dialog before the fragment pauses; a reply that arrives later
        // calls dismiss again inside its own try.
        if(loadingDialog!=null && loadingDialog.isVisible())
            loadingDialog.dismiss();
        super.onPause();
    }
}
