/*
 * Shows the live detail of one item chosen by id. newInstance puts the id into the arguments, and
 * onCreate reads it back. onCreateView shows a loading dialog and asks ShiftApi for the detail,
 * using the stored token and user node id. The callback either sends control responses to
 * SplashActivity or shows them as a toast, or it parses the JSON into a LiveDetaileModel that
 * populateLists turns into two lists, each with its own empty label. In simple mode the sub-shift
 * section stays hidden. onResume makes the back key return to the manage list of whichever
 * activity fits the owner flag.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.Activities.EmployeeManageActivity;
import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.LiveDetaileModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.View.MyGridLayoutManager;
import com.branedex.ding.View.ReportTimeAdapter;
import com.branedex.ding.View.SubShiftAdapter;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.EmployeeManageScreen;
import com.branedex.ding.constants.ManagerScreen;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;

public class LiveDetailFragment extends Fragment {

    private RecyclerView subShiftList;
    private RecyclerView attendanceList;
    /**
     * Holds the id as text. onCreateView parses it with Long.parseLong, so it must be a decimal
     * long, such as "42", or a NumberFormatException is thrown there.
     */
    String modelId;
    private LoadingDialog loadingDialog;

    /**
     * Set only by a successful fetch; populateLists reads it and so must run after that
     * assignment.
     */
    private LiveDetaileModel liveDetailModel;
    private TextView empty_subshift;
    private TextView empty_employee;
    private TextView employeeNameTxt;

    /**
     * The bundle is sized for its single entry, and the "modelst" key must match the one read back
     * in onCreate.
     */
    public static final LiveDetailFragment newInstance (String modelid) {
        LiveDetailFragment fm = new LiveDetailFragment();
        Bundle b = new Bundle(1);
        b.putString("modelst", modelid);
        fm.setArguments(b);
        return fm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding "modelst", as newInstance provides; without them this line
        // throws a NullPointerException.
        modelId = getArguments().get("modelst").toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.employee_live_detailes, container, false);
        AppHelper.applyTypefaceRecursive(view);
        loadingDialog = new LoadingDialog();
        Log.d("ContextStatus", "ManageLiveDetaileFragment");
        employeeNameTxt = view.findViewById(R.id.eploye_name_txt);
        subShiftList = view.findViewById(R.id.thisday_list);
        attendanceList = view.findViewById(R.id.attendande_list);

        empty_subshift= view.findViewById(R.id.empty_subshift);
        empty_employee = view.findViewById(R.id.empty_employee);
        // Both empty labels start hidden, and populateLists shows one only when its list turns out
        // empty.
        empty_subshift.setVisibility(View.GONE);
        empty_employee.setVisibility(View.GONE);
        // Simple mode hides the sub-shift header, list and label here, and populateLists also
        // skips that section, so the two checks must agree.
        if(AppHelper.isSimpleMode()) {
            view.findViewById(R.id.shif_tname_txt).setVisibility(View.GONE);
            subShiftList.setVisibility(View.GONE);
            empty_subshift.setVisibility(View.GONE);
            // Move the time label directly below the employee name once the sub-shift section is hidden
            ConstraintLayout mainLayout = view.findViewById(R.id.root);
            ConstraintSet cs = new ConstraintSet();
            cs.clone(mainLayout);
            cs.connect(R.id.time_tname_txt, ConstraintSet.TOP, R.id.eploye_name_txt, ConstraintSet.BOTTOM);
            cs.applyTo(mainLayout);
        }
        String token = DingApplication.getInstance().getToken();
        int userNodeId = DingApplication.getInstance().getUserNodeId();
        // Parsed before the request, so a bad id fails before any dialog or network call.
        long id = Long.parseLong(modelId);
        // The same DialogFragment instance cannot be added twice, so it is shown only when it is
        // not already added.
        if (!loadingDialog.isAdded())
        {
            loadingDialog.show(getActivity().getSupportFragmentManager(), "");
        }
        // The request is sent only while the fragment is attached, because the callback relies on
        // getActivity().
        if (isAdded()) {
            ShiftApi.fetchLiveDetail(
                    token,
                    userNodeId,
                    id,
                    new RegisterCallback() {
                        @Override
                        public void onRegisterResultListener(boolean isError, String resp) {
                            try {
                                // The dialog is dismissed first so it closes on every branch,
                                // error or not.
                                loadingDialog.dismiss();

                                // isError == true means the server answered with an error or control message
                                if (isError) {
                                    // The checks run in order, so a response containing both
                                    // "toserror" and "logout" takes only the first branch.
                                    if (resp.contains("toserror"))
                                    {
                                        Intent intent = new  Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                        // NEW_TASK with CLEAR_TASK starts the splash screen as a
                                        // fresh task, removing the activities already on the
                                        // stack.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("toserror", "true");
                                        startActivity(intent);
                                    } else if (resp.contains("logout")) {
                                        // Stored data is reset before the splash screen starts
                                        // with EXIT set; CLEAR_TOP only removes activities above
                                        // an existing splash instance.
                                        AppHelper.resetAllData();

                                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("EXIT", true);
                                        startActivity(intent);
                                    } else if (resp.contains("resetnodes")){
                                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        // Unlike the logout branch, no data is reset and no extra
                                        // is added; the splash screen just starts as a new task.
                                        startActivity(intent);
                                    } else {
                                        // Any other error text is shown to the user unchanged.
                                        Toast.makeText(getActivity().getApplicationContext(), resp, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    JsonMapper<LiveDetaileModel> mapper = new JsonMapper<>();
                                    liveDetailModel = mapper.fromJson(resp, LiveDetaileModel.class);
                                    // First and last names are joined with one space, so "Ann" and
                                    // "Lee" become "Ann Lee".
                                    employeeNameTxt.setText(liveDetailModel.getFirst_name() + " " + liveDetailModel.getLast_name());
                                    populateLists();
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
            );
        }
        return view;
    }

    /**
     * Fills each list from liveDetailModel, or shows the matching empty label when the list is
     * null or has no items.
     */
    private void populateLists() {
        // The response can arrive after the fragment detaches, and the getActivity() calls below need an
        // attached fragment.
        if (isAdded()) {
            if (!AppHelper.isSimpleMode()) {
                // Both null and size 0 count as empty and show the label instead.
                if (liveDetailModel.getSub_shifts() != null && liveDetailModel.getSub_shifts().size() > 0) {
                    subShiftList.setVisibility(View.VISIBLE);
                    empty_subshift.setVisibility(View.GONE);
                    SubShiftAdapter subShiftAdapter = new SubShiftAdapter(liveDetailModel.getSub_shifts(), getActivity().getApplicationContext());
                    subShiftList.setAdapter(subShiftAdapter);
                    // Each RecyclerView gets its own layout manager, since a LayoutManager can be
                    // attached to only one RecyclerView at a time.
                    MyGridLayoutManager mLayoutManager = new MyGridLayoutManager(getActivity().getApplicationContext());
                    mLayoutManager.setOrientation(RecyclerView.VERTICAL);
                    subShiftList.setLayoutManager(mLayoutManager);
                } else {
                    subShiftList = null;
                    empty_subshift.setVisibility(View.VISIBLE);
                }
            }


            // Attendances are shown in both modes, unlike sub-shifts.
            if (liveDetailModel.getAttendances() != null && liveDetailModel.getAttendances().size() > 0) {
                attendanceList.setVisibility(View.VISIBLE);
                empty_employee.setVisibility(View.GONE);
                ReportTimeAdapter reportTimeAdapter = new ReportTimeAdapter(liveDetailModel.getAttendances(), getActivity().getApplicationContext());
                attendanceList.setAdapter(reportTimeAdapter);
                MyGridLayoutManager mLayoutManager = new MyGridLayoutManager(getActivity().getApplicationContext());
                mLayoutManager.setOrientation(RecyclerView.VERTICAL);
                attendanceList.setLayoutManager(mLayoutManager);
            } else {
                attendanceList = null;
                empty_employee.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the focused view receives key events, so the root is made focusable and takes focus
        // before the listener is set.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of back is handled; every other event, including back key-down,
                // returns false and goes on to default handling.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (getActivity() != null) {
                        // The cast depends on the owner flag: owners are expected to be hosted by
                        // ManagerActivity, and others by EmployeeManageActivity.
                        if (DingApplication.getInstance().isOwner()) {
                            ((ManagerActivity) getActivity()).switchFragment(ManagerScreen.MANAGE_LIST_FRAGMENT, "");
                        } else {
                            ((EmployeeManageActivity) getActivity()).showScreen(EmployeeManageScreen.MANAGE_LIST_FRAGMENT, "");
                        }

                    } else {
                        // With no activity attached, the matching activity is started from the
                        // application context instead.
                        if (DingApplication.getInstance().isOwner()) {
                            Intent intent = new Intent(DingApplication.getInstance().getAppContext(), ManagerActivity.class);
                            DingApplication.getInstance().getAppContext().startActivity(intent);
                        } else {
                            Intent intent = new Intent(DingApplication.getInstance().getAppContext(), EmployeeManageActivity.class);
                            DingApplication.getInstance().getAppContext().startActivity(intent);
                        }
                    }
                    // Returning true consumes the back release so the default back handling does
                    // not also run.
                    return true;
                }
                return false;
            }
        });
    }
}
