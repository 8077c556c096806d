/*
 * Shows one employee's report as a list of days, for either a single month or a custom from/to
 * range, depending on a comma-separated argument string. onCreateView parses that string into
 * userId, employeeName and either monthKey or fromDate/toDate, fills the header and toolbar, then
 * calls loadReports. loadReports shows a loading dialog, asks ReportApi for the report, and on
 * success fills the shared reportDays list from the "days" JSON array and calls showReports, which
 * binds the list and opens the day fragment when a row is tapped. onResume refreshes cached user
 * info when it is two or more hours old or was never stored, and maps the back key to the report
 * main screen. isRequesting keeps the toolbar refresh button from starting a load while its
 * earlier one is still pending.
 */
package com.branedex.ding.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.Activities.ReportActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Model.ReportModel;
import com.branedex.ding.R;
import com.branedex.ding.View.MyGridLayoutManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportAllFragment extends Fragment {

    private RecyclerView dayList;
    private com.branedex.ding.Library.catloadinglibrary.LoadingDialog loadingDialog;
    private long userId;
    private String dataString;
    /**
     * Only one mode's fields are set in onCreateView, so in monthly mode fromDate and toDate stay
     * "" and in range mode monthKey stays "", and all three go to the API as they are.
     */
    private String monthKey="";
    private String fromDate="";
    private String toDate="";
    private TextView noItemText;
    String employeeName;
    /**
     * Set to true only by the refresh button and back to false when a report response arrives; the
     * initial load from onCreateView does not set it.
     */
    private boolean isRequesting=false;
    /**
     * Shared by the load callback, the adapter and the row click handler; it is cleared only when
     * a non-empty "days" array arrives, so an empty response leaves the previous rows in place.
     */
    private List<ReportModel> reportDays=new ArrayList<>();

    /**
     * The string is stored under "datastring", which onCreate reads back; the fragment must be
     * created here, because without that argument the toString call in onCreate fails.
     */
    public static final ReportAllFragment newInstance(String dataString) {

        ReportAllFragment fragment = new ReportAllFragment();
        Bundle bun = new Bundle();
        bun.putString("datastring", dataString);
        fragment.setArguments(bun);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataString= getArguments().get("datastring").toString();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_all_fragment, container, false);
        dayList=view.findViewById(R.id.day_list);
        TextView yearBtn =view.findViewById(R.id.select_year_btn);
        TextView fromBtn= view.findViewById(R.id.from_btn);
        TextView toBtn= view.findViewById(R.id.to_btn);
        noItemText=view.findViewById(R.id.noitem_txt);
        LinearLayout specialLayout=view.findViewById(R.id.special_layout);
        LinearLayout monthlyLayout=view.findViewById(R.id.monthly_layout);
        loadingDialog=new com.branedex.ding.Library.catloadinglibrary.LoadingDialog();
        // Parts are userId, name, then dates: exactly four parts selects monthly mode with the
        // third part as month key, and any other count reads the third and fourth parts as from
        // and to dates. For example, a month key "YYYY-05" splits into year "YYYY" and month 5, so
        // the button shows getPersianMonthName(5) + "/YYYY".
        String[] separateData=dataString.split(",");
        userId=Long.parseLong(separateData[0]);
        employeeName=separateData[1];
        if (separateData.length==4)
        {
            specialLayout.setVisibility(View.INVISIBLE);
            monthlyLayout.setVisibility(View.VISIBLE);
            String[] splitDate=separateData[2].split("-");
            monthKey=separateData[2];
            yearBtn.setText(com.branedex.ding.util.AppHelper.getPersianMonthName(Integer.parseInt(splitDate[1]))+"/"+splitDate[0]);
        }
        else
        {
            specialLayout.setVisibility(View.VISIBLE);
            monthlyLayout.setVisibility(View.INVISIBLE);
            fromDate=separateData[2];
            fromBtn.setText(com.branedex.ding.util.AppHelper.formatPersianDate(fromDate,true));
            toDate=separateData[3];
            toBtn.setText(com.branedex.ding.util.AppHelper.formatPersianDate(toDate,true));
        }


        TextView nameTxt =view.findViewById(R.id.eploye_name_txt);
        nameTxt.setText(getActivity().getResources().getString(R.string.employee_title6)+" "+employeeName);
        Toolbar toolbar =getActivity().findViewById(R.id.toolbar);
        final TextView txtTitle= toolbar.findViewById(R.id.toolbar_title);
        // The title takes two lines, the report title and then the current unit title, joined with
        // the platform line separator.
        txtTitle.setText(getActivity().getResources().getString(R.string.report_special_title)+ System.getProperty("line.separator")
                +DingApplication.getInstance().getUnitTitle()
        );
        ImageButton refreshBtn=toolbar.findViewById(R.id.refresh_btn);
        refreshBtn.setVisibility(View.VISIBLE);
        // A tap is ignored while isRequesting is true, so repeated taps do not stack requests
        // before the response arrives.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRequesting)
                {
                    isRequesting=true;
                    loadReports();

                }
            }
        });

        // Fonts are applied to the whole inflated tree before the first load, so the rows' views
        // later bound by the adapter are not covered by this call.
        com.branedex.ding.util.AppHelper.applyTypefaceRecursive(view);
        // Runs on every view creation, so coming back to this fragment always fetches fresh data.
        loadReports();
        return view;
    }
    /**
     * Fetches user info through ProfileApi only while the fragment is attached; on success the raw
     * response is stored under USER_INFO and alarms are rescheduled, and on error the response
     * text decides the next screen.
     */
    private void checkUserInfo() {
        if (isAdded()) {
            final com.branedex.ding.util.PreferenceStore preferenceStore = new com.branedex.ding.util.PreferenceStore(getActivity().getApplicationContext());
            final String lastdatetime = preferenceStore.getString(com.branedex.ding.constants.PreferenceKey.LAST_UPDATE_USERINFO.toString());
            com.branedex.ding.api.ProfileApi.refreshUserInfo(new com.branedex.ding.api.RegisterCallback() {
                @Override
                public void onRegisterResultListener(final boolean isError, final String res) {
                    if (!isError) {
                        preferenceStore.putString(com.branedex.ding.constants.PreferenceKey.USER_INFO.toString(), res);

                        com.branedex.ding.util.AppHelper.rescheduleAlarms();

                    } else {
                        // The callback can arrive after the fragment has left its activity, so the
                        // error path stops here instead of building intents without a context.
                        if (getActivity() == null) return;
                        // Checks run in order and the first substring found wins: "toserror"
                        // restarts the splash in a cleared task with a flag extra, "logout" wipes
                        // all data and asks the splash to exit, "resetnodes" restarts the splash
                        // in a cleared task, and anything else is shown as a toast.
                        if (res.contains("toserror")) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), com.branedex.ding.SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("toserror", "true");
                            startActivity(intent);
                        }
                        else if (res.contains("logout")) {
                            com.branedex.ding.util.AppHelper.resetAllData();
                            Intent intent = new Intent(getActivity().getApplicationContext(), com.branedex.ding.SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("EXIT", true);
                            startActivity(intent);
                        }
                        else if (res.contains("resetnodes")) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), com.branedex.ding.SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                        else {
                            Toast.makeText(getActivity().getApplicationContext(), res, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final com.branedex.ding.util.PreferenceStore preferenceStore = new com.branedex.ding.util.PreferenceStore(getActivity().getApplicationContext());
        final String lastdatetime = preferenceStore.getString(com.branedex.ding.constants.PreferenceKey.LAST_UPDATE_USERINFO.toString());
        String token = DingApplication.getInstance().getToken();
        if (lastdatetime != null && !lastdatetime.isEmpty()) {

            // The stored value is read as epoch milliseconds; for example, stored 10,000,000 and
            // now 17,200,000 give a difference of 7,200,000 ms, which is 7200 seconds and just
            // triggers a refresh.
            long convertedLong = Long.parseLong(lastdatetime);
            long tsLong = Calendar.getInstance().getTimeInMillis();

            // refresh the user info at most every two hours
            long diff = tsLong - convertedLong;
            long seconds = diff / 1000;
            if (seconds >=7200L){
                checkUserInfo();
            }

        }
        else
            checkUserInfo();

        // The root view has to be focusable and focused, or it would not receive the back key
        // events handled below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the back key's up event is consumed by returning true; every other key and
                // action returns false and keeps its default handling.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        // With an activity present this switches ReportActivity back to its main
                        // fragment; otherwise ReportActivity is started fresh from the application
                        // context.
                        if ( getActivity() !=null)
                        {
                            ((ReportActivity) getActivity()).showFragment(com.branedex.ding.constants.ReportScreen.REPORT_MAIN_FRAGMENT,"",false,false);
                        }
                        else {
                            Intent intent = new Intent(DingApplication.getInstance().getAppContext(), ReportActivity.class);
                            DingApplication.getInstance().getAppContext().startActivity(intent);
                        }
                        return true;

                    }
                }
                return false;

            }
        });
    }
    /**
     * Does nothing when the fragment is not attached; otherwise it shows the loading dialog,
     * requests the report with the saved mode fields, and handles the response in the callback
     * below.
     */
    private void loadReports() {
        if (isAdded()) {
            String token = DingApplication.getInstance().getToken();
            int rootNode = DingApplication.getInstance().getUserNodeId();

            // Any fragment already holding the "MVIEW_SHOW" tag is removed first, so only one
            // loading dialog uses that tag.
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("MVIEW_SHOW");
            if (prev != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(prev).commit();
            }
            // The dialog is shown only if it is neither visible nor added; if it is, it is
            // dismissed and shown again when no longer added.
            if (!loadingDialog.isVisible() && !loadingDialog.isAdded())
                loadingDialog.show( getActivity().getSupportFragmentManager(), "MVIEW_SHOW");
            else {
                loadingDialog.dismiss();
                if (!loadingDialog.isAdded())
                    loadingDialog.show( getActivity().getSupportFragmentManager(), "MVIEW_SHOW");
            }

            // Exactly one mode is filled in: either monthKey or the from/to pair, with the other
            // left as "".
            com.branedex.ding.api.ReportApi.cancelAndFetchReport(token, rootNode, userId,
                    fromDate, toDate, monthKey,new com.branedex.ding.api.RegisterCallback() {
                @Override
                public void onRegisterResultListener(boolean isError, String res) {
                    // The outer try swallows any exception from the handling below, such as a call
                    // on getActivity() after the fragment has been detached.
                    try {

                        // The dialog is dismissed and the flag reset before any branch runs, so
                        // every response that reaches here ends the loading state.
                        loadingDialog.dismiss();

                        isRequesting=false;
                        if (isError) {
                            if (res.contains("toserror")) {
                                Intent intent = new Intent(getActivity().getApplicationContext(), com.branedex.ding.SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("toserror", "true");
                                startActivity(intent);
                            }
                            else if (res.contains("logout")) {
                                com.branedex.ding.util.AppHelper.resetAllData();
                                Intent intent = new Intent(getActivity().getApplicationContext(), com.branedex.ding.SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("EXIT", true);

                                startActivity(intent);
                            }
                            else if (res.contains("resetnodes")) {
                                Intent intent = new Intent(getActivity().getApplicationContext(), com.branedex.ding.SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                            else {
                                Toast.makeText(getActivity().getApplicationContext(), res, Toast.LENGTH_SHORT).show();
                                // After the toast, a plain error takes the user back to the report
                                // main screen rather than leaving an empty list.
                                if ( getActivity() !=null)
                                {
                                    ((ReportActivity) getActivity()).showFragment(com.branedex.ding.constants.ReportScreen.REPORT_MAIN_FRAGMENT,"",false,false);
                                }
                                else {
                                    Intent intent = new Intent(DingApplication.getInstance().getAppContext(), ReportActivity.class);
                                    DingApplication.getInstance().getAppContext().startActivity(intent);
                                }

                            }
                        } else {
                            JSONArray reportsArray = null;
                            try {

                                JSONObject jsonObject = new JSONObject(res);
                                // The response must be an object with a "days" array; each element
                                // is turned back into a string and mapped to a ReportModel.
                                reportsArray=jsonObject.getJSONArray("days");
                                if (reportsArray.length() > 0) {
                                        reportDays.clear();
                                    for (int j = 0; j < reportsArray.length(); j++) {
                                        JSONObject jsonObj = reportsArray.getJSONObject(j);
                                        com.branedex.ding.util.JsonMapper<ReportModel> mapper=new com.branedex.ding.util.JsonMapper<>();
                                        ReportModel reportModel= mapper.fromJson(jsonObj.toString(),ReportModel.class);
                                        reportDays.add(reportModel);
                                    }
                                    showReports();
                                } else {
                                    // An empty array only shows a toast; reportDays and the list
                                    // on screen stay as they were.
                                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.no_data_find_msg), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException err) {
                                // Malformed JSON is only logged, so the user sees the dialog close
                                // without a message.
                                err.printStackTrace();
                            }
                        }

                    }
                    catch (Exception e) {

                    }
                }
            });

        }
    }

    /**
     * Each call builds a new adapter and layout manager over reportDays and replaces the item
     * click listener on dayList.
     */
    private void showReports() {
        if (isAdded()) {
            if (reportDays != null && reportDays.size() > 0) {
              noItemText.setVisibility(View.GONE);
                com.branedex.ding.View.ReportListAdapter reportListAdapter = new com.branedex.ding.View.ReportListAdapter(reportDays, getActivity().getApplicationContext());

                dayList.setNestedScrollingEnabled(true);
                dayList.setAdapter(reportListAdapter);
                MyGridLayoutManager layoutManager = new MyGridLayoutManager(getActivity().getApplicationContext());
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                dayList.setLayoutManager(layoutManager);
                com.branedex.ding.util.ItemClickSupport.attachTo(dayList).setOnItemClickListener(
                        new com.branedex.ding.util.ItemClickSupport.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(RecyclerView parent, int position, View v)
                            {
                                // The day fragment gets "date,userId,name"; for example, a row
                                // with date D for user 42 named N sends "D,42,N".
                                String selDate=reportDays.get(position).getDate();
                                ((ReportActivity) getActivity()).showFragment(com.branedex.ding.constants.ReportScreen.REPORT_DAY_FRAGMENT,
                                        selDate+","+String.valueOf(userId)+","+employeeName,false,false);
                            }
                        });
            } else {
                // Shown when reportDays is empty, which only happens before any load has filled
                // the list.
                noItemText.setVisibility(View.VISIBLE);
            }
        }
    }
}
