/*
 * Shows one employee's attendance totals, either for a single month or for a date range, taken
 * from a comma-separated argument string. newInstance stores that string, onCreate reads it back,
 * and onCreateView parses it, fills the header and period buttons, starts loadSummary, and then
 * binds the ten total fields that the request's callback later fills from JSON. onResume refreshes
 * cached user info when it is missing or at least two hours old, and makes the Back key return to
 * the main report screen. Error responses from both requests are routed by substring to a restart
 * of the splash screen, a logout, or a toast.
 */
package com.branedex.ding.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.branedex.ding.Activities.ReportActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ReportApi;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.constants.ReportScreen;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.PreferenceStore;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportSummaryFragment extends Fragment{

    /**
     * Created anew in each onCreateView; shown by loadSummary and dismissed by its callback or by
     * onPause.
     */
    private LoadingDialog loadingDialog;
    private String dataString;
    private long employeeId;
    /**
     * Only the fields for the active mode get a value; the others stay empty strings and are still
     * sent to fetchMonthlyReport.
     */
    private String selectedMonth = "";
    private String fromDate = "";
    private String toDate = "";
    private TextView overTimeText;
    private TextView absenceText;
    private TextView delayText;
    private TextView exitText;
    private TextView vacHourText;
    private TextView missionText;
    private TextView shiftText;
    private TextView vacDayText;
    private TextView workText;
    private TextView missionDayText;

    /**
     * The string is stored under "datastring". onCreate reads that key back with toString(), so a
     * fragment built without this factory throws there.
     */
    public static final ReportSummaryFragment newInstance(String dataStr) {
        ReportSummaryFragment f = new ReportSummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("datastring", dataStr);
        f.setArguments(bundle);
        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataString = getArguments().get("datastring").toString();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.report_summary_fragment, container, false);
        final TextView selectYearBtn = (TextView) v.findViewById(R.id.select_year_btn);
        final TextView fromBtn = (TextView) v.findViewById(R.id.from_btn);
        final TextView toBtn = (TextView) v.findViewById(R.id.to_btn);

        LinearLayout specialLayout = (LinearLayout) v.findViewById(R.id.special_layout);
        LinearLayout monthlyLayout = (LinearLayout) v.findViewById(R.id.monthly_layout);
        loadingDialog = new LoadingDialog();

        // dataString is "employeeId,employeeName,..." and exactly four parts means a monthly report
        // with the month in vals[2]; any other count is read as a date range with from and to in
        // vals[2] and vals[3].
        String[] vals = this.dataString.split(",");

        // A non-numeric first part throws NumberFormatException here, before any view is filled.
        this.employeeId = Long.parseLong(vals[0]);
        String employeeName = vals[1];

        if(vals.length == 4) {
            // INVISIBLE rather than GONE, so the hidden layout still takes up its space.
            specialLayout.setVisibility(View.INVISIBLE);
            monthlyLayout.setVisibility(View.VISIBLE);

            String[] ym = vals[2].split("-");
            selectedMonth = vals[2];

            // For example, vals[2] "1402-05" splits into "1402" and "05", and parseInt gives 5, so
            // the button shows month name 5 followed by "/1402".
            selectYearBtn.setText(AppHelper.getPersianMonthName(Integer.parseInt(ym[1])) + "/" + ym[0]);

        } else {
            specialLayout.setVisibility(View.VISIBLE);
            monthlyLayout.setVisibility(View.INVISIBLE);

            fromDate = vals[2];
            fromBtn.setText(AppHelper.formatPersianDate(fromDate, true));
            toDate = vals[3];
            toBtn.setText(AppHelper.formatPersianDate(toDate, true));
        }

        TextView employeeNameTxt = (TextView) v.findViewById(R.id.eploye_name_txt);
        employeeNameTxt.setText(getActivity().getResources().getString(R.string.employee_title4) + " " + employeeName);

        // Starts the request before the total fields below are bound. The callback writes to those
        // fields, and any exception it raises is caught there.
        loadSummary();

        //updating Toolbar title
        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView tv = (TextView) mToolbar.findViewById(R.id.toolbar_title);

        String unitName = DingApplication.getInstance().getUnitTitle();
        // Two-line title: the summary title, a line break, then the current unit's name.
        tv.setText(getActivity().getResources().getString(R.string.report_summary_title) + System.getProperty("line.separator") + unitName);


        AppHelper.applyTypefaceRecursive(v);

        overTimeText = (TextView) v.findViewById(R.id.totalover_txt);
        absenceText = (TextView) v.findViewById(R.id.totalabsence_txt);
        delayText = (TextView) v.findViewById(R.id.totaldelay_txt);
        exitText = (TextView) v.findViewById(R.id.totalexit_txt);
        vacHourText = (TextView) v.findViewById(R.id.totalvachour_txt);
        missionText = (TextView) v.findViewById(R.id.totalmission_txt);
        shiftText = (TextView) v.findViewById(R.id.totalshift_txt);
        vacDayText = (TextView) v.findViewById(R.id.totalvacday_txt);
        missionDayText = (TextView) v.findViewById(R.id.totalmissionday_txt);
        workText = (TextView) v.findViewById(R.id.totalwork_txt);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        //loading user info from webservice after each 2 hours;
        PreferenceStore store = new PreferenceStore(getActivity().getApplicationContext());
        String userinfostr = store.getString(PreferenceKey.LAST_UPDATE_USERINFO.toString());
        String token = DingApplication.getInstance().getToken();

        if(userinfostr == null || userinfostr.isEmpty())
            checkUserInfo();
        else {

            // The stored value is parsed as epoch milliseconds. For example, a stored 1,000,000
            // and a current 8,200,000 give 7,200 seconds, which meets the two-hour limit of 2 *
            // 3600 and triggers a refresh.
            long prevTime = Long.parseLong(userinfostr);
            Calendar rightNow = Calendar.getInstance();
            long currentTime = rightNow.getTimeInMillis();
            long secInteval = (currentTime - prevTime) / 1000;
            if (secInteval >= 2 * 3600)
                checkUserInfo();
        }


        // The root view must be focusable and hold focus, or its key listener never receives the
        // Back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only the key-up event is handled, so one press acts once. Returning true
                // consumes it, which keeps the activity's default Back handling from also running.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    if(getActivity() != null)
                        ((ReportActivity) getActivity()).showFragment(ReportScreen.REPORT_MAIN_FRAGMENT, "", false, false);
                    else {
                        Intent intent2 = new Intent(DingApplication.getInstance().getAppContext(), ReportActivity.class);
                        DingApplication.getInstance().getAppContext().startActivity(intent2);
                    }
                    return true;
                }
                return false;
            }
        } );
    }

    private void checkUserInfo ()
    {
        // Skips the refresh if the fragment has been detached, since getActivity() below would be
        // null.
        if(!isAdded())
            return;

        final PreferenceStore store = new PreferenceStore(this.getActivity().getApplicationContext());
        String userinfostr = store.getString(PreferenceKey.LAST_UPDATE_USERINFO.toString());

        RegisterCallback callback = new RegisterCallback() {
            @Override
            public void onRegisterResultListener(boolean result, String response) {

                // A false result carries the fetched data: it is cached as user info and the
                // alarms are rescheduled. A true result carries an error message.
                if(!result)
                {
                    //caching the fetched user info
                    store.putString(PreferenceKey.USER_INFO.toString(), response);

                    //reset alarm
                    AppHelper.rescheduleAlarms();
                }
                else
                {
                    // Rechecked because the callback may arrive after the fragment has left its
                    // activity.
                    if(!isAdded())
                        return;
                    // The checks are substring matches tried in order, so a response containing
                    // both "toserror" and "logout" takes only the first branch.
                    if(response.contains("toserror")){
                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                        // Clears the whole task so the splash screen starts fresh, with "toserror"
                        // passed as the string "true".
                        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("toserror", "true");

                        startActivity(intent);
                    }
                    else if(response.contains("logout")){

                        // Wipes local data before returning to the splash screen, which gets a
                        // boolean EXIT extra.
                        AppHelper.resetAllData();

                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                        intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXIT", true);

                        startActivity(intent);

                    }
                    else if(response.contains("resetnodes")){

                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                        // Restarts at the splash screen in a cleared task, with no extras.
                        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TASK);

                        startActivity(intent);

                    }
                    else{

                        Toast.makeText(getActivity().getApplicationContext(), response, Toast.LENGTH_SHORT).show();

                    }
                }

            }
        };

        ProfileApi.refreshUserInfo(callback);
    }

    private void loadSummary(){

        // Called from onCreateView, where the fragment is normally added. The guard stops a
        // request that has no activity to show the dialog in.
        if(!isAdded())
            return;

        //get Token from App content
        String token = DingApplication.getInstance().getToken();
        int userId = DingApplication.getInstance().getUserNodeId();

        // Showing a DialogFragment that is already added throws IllegalStateException, so a second
        // call while loading reuses the visible dialog.
        if(!loadingDialog.isAdded())
            loadingDialog.show(this.getActivity().getSupportFragmentManager(), "");


        RegisterCallback callback = new RegisterCallback() {
            @Override
            public void onRegisterResultListener(boolean result, final String response) {



                try {
                    // Dismissed first so the dialog closes on every outcome, including the parse
                    // failures handled below.
                    loadingDialog.dismiss();

                    // As in checkUserInfo, true means the response is an error message, and it is
                    // matched by substring in the same order.
                    if (result) {

                        if(response.contains("toserror")){
                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("toserror", "true");

                            startActivity(intent);
                        }
                        else if(response.contains("logout")){

                            AppHelper.resetAllData();

                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("EXIT", true);

                            startActivity(intent);

                        }
                        else if(response.contains("resetnodes")){

                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TASK);

                            startActivity(intent);

                        }
                        else{

                            // For any other error the message is shown briefly and the user is
                            // sent back to the main report screen.
                            Toast.makeText(getActivity().getApplicationContext(), response, Toast.LENGTH_SHORT).show();
                            if (getActivity() != null)
                                ((ReportActivity) getActivity()).showFragment(ReportScreen.REPORT_MAIN_FRAGMENT, "", false, false);
                            else {
                                Intent intent2 = new Intent(DingApplication.getInstance().getAppContext(), ReportActivity.class);
                                DingApplication.getInstance().getAppContext().startActivity(intent2);
                            }
                        }

                    } else {

                        try {

                            // Each key must be present. getString throws at the first missing key,
                            // so the fields before it are updated and the rest keep their previous
                            // text.
                            JSONObject obj = new JSONObject(response);
                            overTimeText.setText(obj.getString("over_time"));
                            absenceText.setText(obj.getString("absent_time"));
                            delayText.setText(obj.getString("delay_time"));
                            exitText.setText(obj.getString("rush_time"));
                            vacHourText.setText(obj.getString("leave_time"));
                            missionText.setText(obj.getString("mission_time"));
                            shiftText.setText(obj.getString("shift_time"));
                            vacDayText.setText(obj.getString("leave_days"));
                            workText.setText(obj.getString("work_time"));
                            missionDayText.setText(obj.getString("mission_days"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }
                catch (Exception e){}

            }
        };
        // The employee id parsed from the arguments is sent together with the session token and
        // the user's node id. For a monthly report fromDate and toDate are empty; for a range
        // selectedMonth is empty.
        ReportApi.fetchMonthlyReport(token, userId, employeeId, fromDate, toDate, selectedMonth, callback);
    }

    @Override
    public void onPause() {

        // Dismissed only while visible, so the dialog does not outlive the paused screen. The
        // callback's own dismiss call sits inside a catch, so a second dismissal does not escape.
        if(loadingDialog != null && loadingDialog.isVisible())
            loadingDialog.dismiss();

        super.onPause();
    }

}
