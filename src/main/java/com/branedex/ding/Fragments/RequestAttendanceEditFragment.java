/*
 * Shows one attendance request, decoded from the JSON given to newInstance, and lists the
 * employee's recorded entry and exit times for the requested day so a manager can edit or delete
 * them and save a manager description. onCreate parses the request, and onCreateView fills the
 * header views and starts loadReportDay. A successful fetch stores a ReportDayModel and calls
 * showTimeList, which builds the list. A remove action goes through confirmRemove and removeTime,
 * then reloads the day through loadReportDay. All three network calls share one loadingDialog and
 * the same branching on error messages, and every request reads the employee id and date from
 * attendanceRequest.
 */
package com.branedex.ding.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.AttendanceReqModel;
import com.branedex.ding.Model.ReportDayModel;
import com.branedex.ding.Model.ReportTimeModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.View.MyGridLayoutManager;
import com.branedex.ding.View.OnItemActionListener2;
import com.branedex.ding.View.ReportDayListAdapter;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ReportApi;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.ManagerScreen;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager screen for a single attendance request. Navigation goes through
 * ManagerActivity.switchFragment, so the hosting activity must be a ManagerActivity or the casts
 * below throw.
 */
public class RequestAttendanceEditFragment extends Fragment {

    /**
     * Parsed once in onCreate. It supplies the request id, the employee id and the date for every
     * network call, and it is serialized back to JSON when opening the time-edit screen.
     */
    private AttendanceReqModel attendanceRequest;
    /**
     * Null until the first successful fetch, and replaced on every later fetch, including the
     * reload after a delete.
     */
    private ReportDayModel reportDay;
    /**
     * One dialog shared by the day fetch, the delete and the description save. The isAdded()
     * checks before show() keep overlapping calls from adding the same dialog twice.
     */
    private LoadingDialog loadingDialog;
    private String modelJson;
    private TextView noItemText;
    private AppCompatTextView listTitle;
    private RecyclerView thisDayList;
    /**
     * Holds the entries currently shown. The edit action indexes it by adapter position, so it is
     * taken from the same reportDay as the adapter's data.
     */
    private List<ReportTimeModel> timeList = new ArrayList<>();

    /**
     * Stores the request JSON under "modelst", the key onCreate reads back. Creating the fragment
     * any other way leaves that argument missing.
     */
    public static final RequestAttendanceEditFragment newInstance(String statesJson) {
        RequestAttendanceEditFragment fragm = new RequestAttendanceEditFragment();
        Bundle bun = new Bundle(1);
        bun.putString("modelst", statesJson);
        fragm.setArguments(bun);
        return fragm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling toString() on the stored value throws if the "modelst" argument is absent.
        modelJson = getArguments().get("modelst").toString();
        attendanceRequest = new JsonMapper<AttendanceReqModel>().fromJson(modelJson, AttendanceReqModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.request_attendance_edit, container, false);
        loadingDialog = new LoadingDialog();

        Log.d("ContextStatus","RequestAttendanceEditFragment");
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        thisDayList = (RecyclerView)rootView.findViewById(R.id.thisday_list);
        noItemText = (TextView) rootView.findViewById(R.id.noitem_txt);
        listTitle = (AppCompatTextView) rootView.findViewById(R.id.list_title);
        // The request datetime is expected as a date and a time separated by one space. Token 0 is
        // the date that is shown, fetched and deleted by, and token 1 is the time.
        String onlyDate = attendanceRequest.getRequested_datetime().split(" ")[0];
        String shamsiReportDate = AppHelper.formatPersianDate(onlyDate, false);
        listTitle.setText("لیست ورود و خروج های " + shamsiReportDate);
        // Must run after loadingDialog and the list views are assigned above, because the fetch
        // shows the dialog and its result fills thisDayList and noItemText.
        loadReportDay();
        final TextView dateTxt = (TextView) rootView.findViewById(R.id.date_txt);
        final TextView nameTxt = (TextView) rootView.findViewById(R.id.name_txt);
        final TextView statusTxt = (TextView) rootView.findViewById(R.id.status_txt);
        final TextView leaveTypeTxt = (TextView) rootView.findViewById(R.id.leave_type);
        final AppCompatTextView researcherDestEdittext = (AppCompatTextView) rootView.findViewById(R.id.desc_edttxt);

        TextInputLayout nameEdittextLayout = (TextInputLayout) rootView.findViewById(R.id.name_layout);
        nameEdittextLayout.setTypeface(DingApplication.getInstance().getIranSansTypeface());

        researcherDestEdittext.setMovementMethod(new ScrollingMovementMethod());
        researcherDestEdittext.setText(attendanceRequest.getEmployee_description());
        nameTxt.setText(attendanceRequest.getEmployee_first_name() + " "+attendanceRequest.getEmployee_last_name());
        dateTxt.setText(AppHelper.formatPersianDate(attendanceRequest.getRequested_datetime().split(" ")[0], false));
        // The status line is a shared prefix string followed by either the finished text or the
        // open text.
        if(attendanceRequest.is_finished()){
            statusTxt.setText(
                    DingApplication.getInstance().getAppContext().getResources().getString(R.string.status_title23)+
                            DingApplication.getInstance().getAppContext().getResources().getString(R.string.request_attendance_status_finish)
            );
        }else{
            statusTxt.setText(
                    DingApplication.getInstance().getAppContext().getResources().getString(R.string.status_title23)+
                            DingApplication.getInstance().getAppContext().getResources().getString(R.string.request_attendance_status_open)
            );
        }
        // Takes the time after the space. A datetime without a space has no index 1 and throws
        // here.
        String demandTime = attendanceRequest.getRequested_datetime().split(" ")[1];
        // Keeps only hours and minutes. For example, "08:30:15" splits into "08", "30" and "15"
        // and becomes "08:30".
        String demandHour = demandTime.split(":")[0]+":"+ demandTime.split(":")[1];
        // Action "in" gives the entry word, and any other action, not only "out", gives the exit
        // word.
        String leaveTypeExx = (attendanceRequest.getAction().equals("in"))?"ورود":"خروج";
        // Type "mission" or "leave" picks the matching title string, and any other type adds an
        // empty string. For example, action "in" with type "leave" at "08:30" reads as entry,
        // space, the leave title, " ساعت ", then "08:30".
        leaveTypeTxt.setText(
                leaveTypeExx+
                        " "+
                        ((attendanceRequest.getType().equals("mission"))?
                                getActivity().getResources().getString(R.string.mission_attendance_title2):
                                (attendanceRequest.getType().equals("leave"))?
                                        getActivity().getResources().getString(R.string.leave_attendance_title)
                                        :"")
                        +" ساعت "+demandHour

        );

        // Opens the time-edit screen with only the request JSON, with no "!" and no entry JSON
        // after it. The list's edit action passes both.
        FloatingActionButton leaveWorkHoursFab = (FloatingActionButton) rootView.findViewById(R.id.leave_fab);
        leaveWorkHoursFab.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ManagerActivity)getActivity()).switchFragment(ManagerScreen.MANAGE_REQUEST_TIMEEDITATTENDANCE_FRAGMENT, new JsonMapper().toJson(attendanceRequest));
            }
        });

        final AppCompatEditText ownerDestEdit= (AppCompatEditText) rootView.findViewById(R.id.ownerdest_edttxt);


        // Prefills the manager's description only when it is non-null and non-empty, so a null
        // value never reaches setText.
        if(attendanceRequest.getOwner_description()!=null && !attendanceRequest.getOwner_description().isEmpty()){
            ownerDestEdit.setText(attendanceRequest.getOwner_description());
        }

        final AppCompatButton registeroBtn = (AppCompatButton) rootView.findViewById(R.id.register_btn);

        // Saves the edit box's current text as the owner description of this request id. The
        // loading dialog is shown before the call and dismissed first thing in the callback.
        registeroBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String accessToken = DingApplication.getInstance().getToken();
                int ownerNodeId = DingApplication.getInstance().getUserNodeId();
                if(!loadingDialog.isAdded())
                    loadingDialog.show(getActivity().getSupportFragmentManager(), "");

                if(isAdded()) {
                    ShiftApi.updateOwnerDescription(accessToken,
                            ownerNodeId,
                            attendanceRequest.getId(),
                            ownerDestEdit.getText().toString(),
                            new RegisterCallback() {
                                @Override
                                public void onRegisterResultListener(boolean isError,
                                                                     String message) {
                                    try {
                                        loadingDialog.dismiss();
                                        // The error message is matched by substring in a fixed
                                        // order, and the first match wins. A message containing
                                        // both "toserror" and "logout" takes the "toserror" route.
                                        if (isError) {
                                            if (message.contains("toserror")) {
                                                // "toserror" restarts the splash screen in a new
                                                // task that clears the old one, with the "toserror"
                                                // extra set to the string "true".
                                                Intent toserrorIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                                toserrorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                toserrorIntent.putExtra("toserror", "true");
                                                startActivity(toserrorIntent);
                                            }else if (message.contains("logout")) {
                                                // "logout" resets stored app data before returning
                                                // to the splash screen with CLEAR_TOP and the EXIT
                                                // extra, so the splash starts from cleared data.
                                                AppHelper.resetAllData();

                                                Intent logoutIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                                logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                logoutIntent.putExtra("EXIT", true);
                                                startActivity(logoutIntent);
                                            }else if (message.contains("resetnodes")) {

                                                Intent resetnodesIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                                resetnodesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(resetnodesIntent);
                                            }
                                            else{

                                                // Any other error text is shown as a toast, and the
                                                // fragment stays where it is.
                                                Toast.makeText(getActivity().getApplicationContext(),
                                                        message,
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }else{
                                            // On success the user is returned to the main request
                                            // list, which receives an empty argument string.
                                            Toast.makeText(getActivity().getApplicationContext(),getActivity().getResources().getString(R.string.add_request_success_toast),Toast.LENGTH_SHORT).show();
                                            ((ManagerActivity)getActivity()).switchFragment(ManagerScreen.MANAGE_REQUEST_MAIN_FRAGMENT,"");

                                        }
                                    } catch (Exception e) {
                                        // Any exception thrown while handling the reply is printed
                                        // and not rethrown, for example when getActivity() is null
                                        // because the fragment has already detached.
                                        e.printStackTrace();
                                    }
                                }

                            });
                }

            }
        });
        // The toolbar belongs to the activity, not to rootView. Its title has two lines: the
        // request text, then the current unit title after the platform line separator.
        final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getActivity().getResources().getString(R.string.request_attendance_text)+System.getProperty ("line.separator")+DingApplication.getInstance().getUnitTitle());
        // The toolbar title sits outside rootView, so it needs its own typeface call.
        AppHelper.applyTypefaceRecursive(rootView);
        AppHelper.applyFarsiTypefaceRecursive(toolbarTitle);

        return rootView;
    }

    /**
     * Fetches the employee's report for the request's date. The method is called from onCreateView
     * and again after each successful delete so the list shows the server's current entries.
     */
    private void loadReportDay(){

        if(isAdded()) {
            String accessToken = DingApplication.getInstance().getToken();
            int ownerNodeId = DingApplication.getInstance().getUserNodeId();
            if(!loadingDialog.isAdded())
                loadingDialog.show(getActivity().getSupportFragmentManager(), "");
            ReportApi.fetchReportByDate(accessToken , ownerNodeId, attendanceRequest.getEmployee_id(),
                    attendanceRequest.getRequested_datetime().split(" ")[0],
                    new RegisterCallback() {
                        @Override
                        public void onRegisterResultListener(boolean isError, String message) {
                            try {
                                // The dialog is dismissed before branching, so it closes on
                                // success and on every error route.
                                loadingDialog.dismiss();
                                // A true flag carries an error or session message; otherwise the message is the report JSON
                                if (isError) {
                                    if (message.contains("toserror")) {

                                        Intent toserrorIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                        toserrorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        toserrorIntent.putExtra("toserror", "true");
                                        startActivity(toserrorIntent);
                                    }else if (message.contains("logout")) {
                                        AppHelper.resetAllData();
                                        Intent logoutIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                        logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        logoutIntent.putExtra("EXIT", true);
                                        startActivity(logoutIntent);
                                    }else if (message.contains("resetnodes")) {
                                        Intent resetnodesIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                        resetnodesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(resetnodesIntent);
                                    }
                                    else{
                                        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                    }
                                } else {

                                    // On success the whole message is parsed as a ReportDayModel,
                                    // replacing the previous one, and the list is rebuilt from it.
                                    reportDay = new JsonMapper<ReportDayModel>().fromJson(message, ReportDayModel.class);
                                    showTimeList();
                                }
                            } catch (Exception ignored) {

                            }
                        }
                    }
            );
        }
    }

    /**
     * Each call builds a new adapter and a new layout manager, replacing the previous ones. The
     * isAdded() guard skips the work if the reply arrives after the fragment is detached.
     */
    private void showTimeList() {
        if(isAdded()) {
            timeList = reportDay.getTimeList();
            // An empty list hides the RecyclerView with INVISIBLE, so it keeps its layout space,
            // and shows the no-item text in its place.
            if(timeList.size() > 0){
                noItemText.setVisibility(View.GONE);
                thisDayList.setVisibility(View.VISIBLE);
                final ReportDayListAdapter listAdapter = new ReportDayListAdapter(reportDay.getTimeList(), getActivity().getApplicationContext(), "", new OnItemActionListener2() {
                    @Override
                    public void onItemAction(int position, long id, String action) {
                        // "remove" uses the entry id given by the adapter, and "edit" uses the
                        // position to look up the entry in timeList. Any other action string is
                        // ignored.
                        if(action.equals("remove")){
                            confirmRemove(id);
                        }else if(action.equals("edit")){

                            // The chosen entry is serialized so the time-edit screen can prefill
                            // it.
                            String editJson = new JsonMapper<ReportTimeModel>().toJson(timeList.get(position));
                            // Request JSON and time entry JSON are passed joined by "!"
                            ((ManagerActivity)getActivity()).switchFragment(ManagerScreen.MANAGE_REQUEST_TIMEEDITATTENDANCE_FRAGMENT,
                                    new JsonMapper().toJson(attendanceRequest)+"!"+editJson);

                        }
                    }
                });
                thisDayList.setAdapter(listAdapter);

                MyGridLayoutManager mLayout = new MyGridLayoutManager(getActivity().getApplicationContext());
                mLayout.setOrientation(RecyclerView.VERTICAL);
                thisDayList.setLayoutManager(mLayout);
            }else{
                thisDayList.setVisibility(View.INVISIBLE);
                noItemText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reuses the exit_dialog layout with the removal message. OK calls removeTime with the
     * captured id and then closes the dialog, while Cancel only closes it.
     */
    private void confirmRemove(final long timeId){
        if (isAdded()) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.exit_dialog);
            TextView messageExit = (TextView) dialog.findViewById(R.id.message_txt);
            messageExit.setText(getActivity().getResources().getString(R.string.remove_confirm_msg));
            AppCompatButton okBtn = (AppCompatButton) dialog.findViewById(R.id.ok_btn);
            okBtn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    removeTime(timeId);
                    dialog.dismiss();
                }
            });
            AppCompatButton cancelBtn = (AppCompatButton) dialog.findViewById(R.id.cancel_btn);
            cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    dialog.dismiss();
                }
            });
            // The typeface is applied to the dialog's whole decor view, so its message and buttons
            // get the app font.
            AppHelper.applyTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());
            // The params are copied from the dialog window so other attributes are kept, and only
            // the width becomes full-screen while the height wraps the content.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());

            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            // The size is set on the window after show(), so the dialog opens at full width.
            dialog.getWindow().setAttributes(params);
        }
    }


    /**
     * Deletes one time entry through deleteReportTime, passing the entry id along with the
     * employee and date.
     */
    private void removeTime(final long timeId){

        if(isAdded()) {
            String accessToken = DingApplication.getInstance().getToken();
            int ownerNodeId = DingApplication.getInstance().getUserNodeId();
            if(!loadingDialog.isAdded())
                loadingDialog.show(getActivity().getSupportFragmentManager(), "");
            ReportApi.deleteReportTime(accessToken , ownerNodeId, attendanceRequest.getEmployee_id(),
                    attendanceRequest.getRequested_datetime().split(" ")[0],
                    timeId,
                    new RegisterCallback() {
                        @Override
                        public void onRegisterResultListener(boolean isError, String message) {
                            try {
                                loadingDialog.dismiss();
                                // The error routes match the day fetch: session and node messages
                                // go to the splash screen, and other messages become a toast.
                                if (isError) {
                                    if (message.contains("toserror")) {

                                        Intent toserrorIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                        toserrorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        toserrorIntent.putExtra("toserror", "true");
                                        startActivity(toserrorIntent);
                                    }else if (message.contains("logout")) {
                                        AppHelper.resetAllData();
                                        Intent logoutIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                        logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        logoutIntent.putExtra("EXIT", true);
                                        startActivity(logoutIntent);
                                    }else if (message.contains("resetnodes")) {
                                        Intent resetnodesIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                        resetnodesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(resetnodesIntent);
                                    }
                                    else{
                                        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // A successful delete triggers a full refetch instead of
                                    // removing the row locally, so reportDay and timeList are both
                                    // replaced with server data.
                                    loadReportDay();
                                }
                            } catch (Exception ignored) {

                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view is made focusable and given focus so its key listener receives the back
        // key while this fragment is shown.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new android.view.View.OnKeyListener() {
            @Override
            public boolean onKey(android.view.View v, int keyCode, KeyEvent event) {

                // Reacting only to ACTION_UP handles one back press once rather than twice, and
                // returning true consumes it so the activity's own back handling does not also
                // run.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // With an activity present, back returns to the main request list. Without
                        // one, ManagerActivity is started from the application context.
                        if(getActivity() != null) {
                            ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "");
                        }else{
                            Intent managerIntent = new Intent(DingApplication.getInstance().getAppContext(), ManagerActivity.class);
                            DingApplication.getInstance().getAppContext().startActivity(managerIntent);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        // Dismisses a visible loading dialog when the fragment pauses. Callbacks that arrive later
        // call dismiss() again inside their try blocks.
        if(loadingDialog!=null && loadingDialog.isVisible())
            loadingDialog.dismiss();
        super.onPause();
    }
}
