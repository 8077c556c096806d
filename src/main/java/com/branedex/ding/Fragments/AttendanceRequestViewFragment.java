/*
 * Shows a read-only detail view of one attendance request that is passed in as a JSON string.
 * newInstance stores the string under the modelst argument, onCreate maps it into an
 * AttendanceReqModel, and onCreateView fills the labels from that model, so the argument has to be
 * set before the fragment is created. The back key returns to the role's main request screen.
 */
package com.branedex.ding.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.branedex.ding.Activities.EmployeeManageActivity;
import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.AttendanceReqModel;
import com.branedex.ding.R;

public class AttendanceRequestViewFragment extends Fragment {


    /**
     * Set once in onCreate from the modelst argument and read by onCreateView.
     */
    private AttendanceReqModel request;

    private LoadingDialog loadingView;


    public static final AttendanceRequestViewFragment newInstance(String modelst) {


        AttendanceRequestViewFragment f = new AttendanceRequestViewFragment();


        Bundle bdl = new Bundle(1);


        bdl.putString("modelst", modelst);


        f.setArguments(bdl);


        return f;


    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Expects the modelst argument that newInstance sets.
        String ss = getArguments().get("modelst").toString();


        request = (AttendanceReqModel) new com.branedex.ding.util.JsonMapper<AttendanceReqModel>().fromJson(ss, AttendanceReqModel.class);


    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {


        final View view = inflater.inflate(R.layout.request_attendance_view, container, false);


        loadingView = new LoadingDialog();


        Log.d("ContextStatus", "RequestAttendanceViewFragment");


        TextView requestState = (TextView) view.findViewById(R.id.state_txt);
        TextView category = (TextView) view.findViewById(R.id.categgory_txt);
        TextView job = (TextView) view.findViewById(R.id.job_txt);
        TextView typeatt =(TextView) view.findViewById(R.id.typeatt_txt);
        TextView timeatt =(TextView) view.findViewById(R.id.timeatt_txt);
        TextView reqType = (TextView) view.findViewById(R.id.type_txt);
        TextView subUnit = (TextView) view.findViewById(R.id.unitname_txt);
        TextView ownerDesc = (TextView) view.findViewById(R.id.ownerdesc_txt);


        // Only the part before the first space of each datetime is formatted as a Persian date for
        // display.
        category.setText(com.branedex.ding.util.AppHelper.formatPersianDate(request.getSubmitted_datetime().split(" ")[0], false));
        job.setText(com.branedex.ding.util.AppHelper.formatPersianDate(request.getRequested_datetime().split(" ")[0], false));


        // The time part keeps only hours and minutes, so 08:15:30 becomes 08:15; the requested
        // datetime needs a space and a colon in its time part, or the array indexing throws.
        String splitstring = request.getRequested_datetime().split(" ")[1];

        String hhmm = splitstring.split(":")[0] + ":" +  splitstring.split(":")[1] ;

        // The label joins one fixed word for the action in, another for any other action, and a
        // type title: mission and leave map to string resources, and any other type gives an empty
        // title.
        typeatt.setText(((request.getAction().equals("in")?"ورود":"خروج")+" "+(request.getType().equals("mission")?getActivity().getResources().getString(R.string.mission_attendance_title2):request.getType().equals("leave")?getActivity().getResources().getString(R.string.leave_attendance_title):"")));
        // requestState holds the employee's first and last name, while reqType below holds the
        // open or finished status.
        requestState.setText(request.getEmployee_first_name() + " " + request.getEmployee_last_name());
        timeatt.setText(hhmm);
        subUnit.setText(request.getEmployee_description());
        ownerDesc.setText(request.getOwner_description());


        if (request.is_finished()) {

            reqType.setText(getActivity().getResources().getString(R.string.request_attendance_status_finish));

        } else {

            reqType.setText(getActivity().getResources().getString(R.string.request_attendance_status_open));

        }


        // Scrolling lets long descriptions be read inside the fixed-size views.
        subUnit.setMovementMethod(new ScrollingMovementMethod());

        ownerDesc.setMovementMethod(new ScrollingMovementMethod());


        final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);


        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);

        // The toolbar title puts the unit title on a second line using the platform line
        // separator.
        title.setText(getActivity().getResources().getString(R.string.request_attendance_text) + System.getProperty("line.separator") + DingApplication.getInstance().getUnitTitle());

        com.branedex.ding.util.AppHelper.applyTypefaceRecursive(view);

        com.branedex.ding.util.AppHelper.applyFarsiTypefaceRecursive(((TextView) toolbar.findViewById(R.id.toolbar_title)));


        return view;

    }


    @Override
    public void onResume() {
        super.onResume();


        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {


                // On back release, an attached fragment asks its role's activity for the main
                // request screen; without an activity, the role's activity is started from the
                // application context. Returning true consumes the event.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {


                    if (getActivity() != null) {


                        if (DingApplication.getInstance().isOwner()) {


                            ((ManagerActivity) getActivity()).switchFragment(com.branedex.ding.constants.ManagerScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "");


                        } else {


                            ((EmployeeManageActivity) getActivity()).showScreen(com.branedex.ding.constants.EmployeeManageScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "");


                        }


                    } else {

                        if (DingApplication.getInstance().isOwner()) {

                            final Intent intent = new Intent(DingApplication.getInstance().getAppContext(), ManagerActivity.class);

                            DingApplication.getInstance().getAppContext().startActivity(intent);

                        } else {

                            final Intent intent = new Intent(DingApplication.getInstance().getAppContext(), EmployeeManageActivity.class);

                            DingApplication.getInstance().getAppContext().startActivity(intent);

                        }

                    }


                    return true;
                }

                return false;

            }
        });

    }


    @Override
    public void onPause() {


        // Closes the loading dialog if it is showing when the fragment pauses.
        if (loadingView != null && loadingView.isVisible()) {
            loadingView.dismiss();
        }


        super.onPause();

    }


}
