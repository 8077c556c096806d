/*
 * Shows one employee's attendance report for a single day. It reads a comma-separated argument to
 * get the date and employee, fetches that day's report from the server, and fills a list of time
 * entries plus a row of total fields. Removing an entry asks for confirmation, calls the delete
 * endpoint and, on success, fetches the whole report again so the screen matches the server. Error
 * results from the fetch, delete and user-info calls are routed alike: certain markers in the text
 * send the user to SplashActivity, and any other text is shown as a toast. On resume it refreshes
 * stored user info when that is due and makes the back key return to the all-reports screen.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.branedex.ding.Activities.ReportActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.ReportDayModel;
import com.branedex.ding.Model.ReportTimeModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.View.MyGridLayoutManager;
import com.branedex.ding.View.ReportDayListAdapter;
import com.branedex.ding.View.OnItemActionListener2;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ReportApi;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.constants.ReportScreen;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Expects to be hosted by ReportActivity, because it casts getActivity() to that type whenever it
 * navigates to another report screen.
 */
public class ReportDayFragment extends Fragment {

    private RecyclerView timeRecycler;
    private LoadingDialog loadingDialog;
    /**
     * Passed unchanged to the API calls and navigation strings, and converted with
     * AppHelper.formatPersianDate only for display.
     */
    private String date;
    private String employeeName;
    private long employeeId;
    /**
     * The raw argument, kept whole because the list adapter is also given it.
     */
    private String modelString;
    /**
     * Null until the first successful fetch, and replaced by each later one.
     */
    private ReportDayModel reportDay;
    private TextView totalShiftText, totalWorkText, totalDelayText, totalExitText,
            totalAbsenceText, totalOverText, totalMissionText, totalVacHourText, totalVacDayText, totalMissDayText, noItemText;
    /**
     * Reassigned from the report on every bind; the edit action indexes it by adapter position, so
     * it is set from the same report just before the adapter is built.
     */
    private List<ReportTimeModel> timeList = new ArrayList<>();
    /**
     * Set only by the refresh button and cleared when the fetch callback runs, so repeated taps
     * while a fetch is pending start no second request.
     */
    private boolean refreshing = false;

    /**
     * The "modelstring" key must match the one read in onCreate. For example "<date>,42,Name"
     * yields date "<date>", employeeId 42 and employeeName "Name".
     */
    public static final ReportDayFragment newInstance(String modelString) {
        ReportDayFragment fragment = new ReportDayFragment();
        Bundle bundle = new Bundle();
        bundle.putString("modelstring", modelString);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read in onCreate so they also come back when the system recreates the
        // fragment; a fragment made without newInstance has null arguments, and this line then
        // throws a NullPointerException.
        modelString = getArguments().get("modelstring").toString();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.report_day_fragment, container, false);
        // A fresh dialog per view; loadReport and removeTime show it, and their callbacks and
        // onPause dismiss it.
        loadingDialog = new LoadingDialog();
        // modelString is "date,employeeId,employeeName"
        date = modelString.split(",")[0];
        // The string must have at least three comma-separated parts and a numeric second part, or
        // this throws ArrayIndexOutOfBoundsException or NumberFormatException; a name containing a
        // comma keeps only its text up to that comma.
        employeeId = Long.parseLong(modelString.split(",")[1]);
        employeeName = modelString.split(",")[2];
        totalShiftText = (TextView) rootView.findViewById(R.id.totalshift_txt);
        totalWorkText = (TextView) rootView.findViewById(R.id.totalwork_txt);
        totalDelayText = (TextView) rootView.findViewById(R.id.totaldelay_txt);
        totalExitText = (TextView) rootView.findViewById(R.id.totalexit_txt);
        totalAbsenceText = (TextView) rootView.findViewById(R.id.totalabsence_txt);
        totalOverText = (TextView) rootView.findViewById(R.id.totalover_txt);
        totalMissionText = (TextView) rootView.findViewById(R.id.totalmission_txt);
        totalVacHourText = (TextView) rootView.findViewById(R.id.totalvachour_txt);
        totalVacDayText = (TextView) rootView.findViewById(R.id.totalvacday_txt);
        totalMissDayText = (TextView) rootView.findViewById(R.id.totalmissday_txt);

        noItemText = (TextView) rootView.findViewById(R.id.noitem_txt);

        TextView eployeeNameTxt = (TextView) rootView.findViewById(R.id.eploye_name_txt);
        eployeeNameTxt.setText(getActivity().getResources().getString(R.string.employee_title5) + " " + employeeName);

        timeRecycler = (RecyclerView) rootView.findViewById(R.id.thisday_list);

        // The formatted date is read as year/month/day: "Y/M/D" becomes "D <name of month M> Y",
        // and a non-numeric month part throws NumberFormatException.
        String[] persianShortDate = AppHelper.formatPersianDate(date, true).split("/");
        String persianLongDate = String.valueOf(persianShortDate[2] + " " + AppHelper.getPersianMonthName(Integer.parseInt(persianShortDate[1])) + " " + persianShortDate[0]);

        FloatingActionButton addTimeBtn = (FloatingActionButton) rootView.findViewById(R.id.add_time_btn);
        // Adding a time is offered only when DingApplication reports the user as owner.
        if (!DingApplication.getInstance().isOwner())
            addTimeBtn.setVisibility(View.GONE);
        else
            addTimeBtn.setVisibility(View.VISIBLE);
        // The argument "edit!!" + id + "!" + date leaves the JSON slot empty, whereas the list's
        // edit action in bindReport fills that slot with the entry's JSON.
        addTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((ReportActivity) getActivity()).showFragment(
                        ReportScreen.REPORT_EDIT_FRAGMENT,
                        "edit!!" + employeeId + "!" + date,
                        false, false);
            }
        });

        // The toolbar is looked up in the activity's layout, not in rootView, so the title and
        // refresh button set here live outside this fragment's view.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        TextView dateField = (TextView) rootView.findViewById(R.id.dadate_btn);
        dateField.setText(persianLongDate);

        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getActivity().getResources().getString(R.string.report_special_page_title) + System.getProperty("line.separator") + DingApplication.getInstance().getUnitTitle());

        // A new listener is set on each view creation, replacing whatever listener the button had
        // before.
        ImageButton refreshBtn = (ImageButton) toolbar.findViewById(R.id.refresh_btn);
        refreshBtn.setVisibility(View.VISIBLE);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!refreshing) {
                    refreshing = true;
                    loadReport();
                }
            }
        });

        // Typefaces are applied before the first fetch; views filled later by bindReport keep the
        // typeface already set on them.
        AppHelper.applyTypefaceRecursive(rootView);
        AppHelper.applyFarsiTypefaceRecursive((TextView) toolbar.findViewById(R.id.toolbar_title));
        // The first fetch does not set refreshing, so the refresh button can start a second fetch
        // while this one is pending.
        loadReport();

        return rootView;
    }



    /**
     * Needs getActivity() for the dialog and the callback, hence the isAdded() guard. The dialog
     * is shown only when it is not already added, so a reload started from removeTime's callback
     * does not show it twice. On success the JSON result is parsed into reportDay and bound; on
     * error it is routed by marker text.
     */
    private void loadReport() {
        if (!isAdded()) return;

        String mToken = DingApplication.getInstance().getToken();
        int mUnitId = DingApplication.getInstance().getUserNodeId();

        if (!loadingDialog.isAdded()) {
            loadingDialog.show(getActivity().getSupportFragmentManager(), "");
        }

        ReportApi.fetchReportByDate(mToken, mUnitId, employeeId, date, new RegisterCallback() {

            @Override
            public void onRegisterResultListener(boolean isError, String result) {
                try {
                    // The dialog is dismissed and the flag cleared before branching, so refresh
                    // becomes available again after success and after error alike.
                    loadingDialog.dismiss();
                    refreshing = false;
                    if (isError) {

                        // Markers are tested in order, so a result containing both "toserror" and
                        // "logout" takes only the first branch. "toserror" and "resetnodes"
                        // restart SplashActivity in a cleared new task, and only "toserror" adds
                        // the extra; "logout" first calls AppHelper.resetAllData and uses
                        // FLAG_ACTIVITY_CLEAR_TOP with the EXIT extra.
                        if (result.contains("toserror")) {
                            Intent splashIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            splashIntent.putExtra("toserror", "true");
                            startActivity(splashIntent);

                        } else if (result.contains("logout")) {
                            AppHelper.resetAllData();
                            Intent splashIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            splashIntent.putExtra("EXIT", true);
                            startActivity(splashIntent);
                        } else if (result.contains("resetnodes")) {
                            Intent splashIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(splashIntent);
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                            return;
                        }


                    } else {
                        JsonMapper<ReportDayModel> responseMapper = new JsonMapper<>();
                        // If parsing or binding throws, the catch below absorbs it and the screen
                        // keeps its previous values.
                        reportDay = responseMapper.fromJson(result, ReportDayModel.class);
                        bindReport();
                    }

                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * On success the raw result is stored under USER_INFO and alarms are rescheduled; that branch
     * uses the preference store captured before the call, not the activity, so it runs even after
     * the fragment is detached. The error branches need getActivity(), so they return early when
     * the fragment is no longer added.
     */
    private void refreshUserInfo() {
        if (!isAdded()) return;

        final PreferenceStore mPrefs = new PreferenceStore(getActivity().getApplicationContext());
        String lastUpdated = mPrefs.getString(PreferenceKey.LAST_UPDATE_USERINFO.toString());


        ProfileApi.refreshUserInfo(new RegisterCallback() {

            @Override
            public void onRegisterResultListener(boolean isError, String result) {
                if (!isError) {
                    mPrefs.putString(PreferenceKey.USER_INFO.toString(), result);
                    AppHelper.rescheduleAlarms();
                } else if (!isAdded()) {
                    return;
                } else if (result.contains("toserror")) {
                    Intent splashIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                    splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    splashIntent.putExtra("toserror", "true");
                    startActivity(splashIntent);

                } else if (result.contains("logout")) {
                    AppHelper.resetAllData();
                    Intent splashIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                    splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    splashIntent.putExtra("EXIT", true);
                    startActivity(splashIntent);
                } else if (result.contains("resetnodes")) {
                    Intent splashIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                    splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(splashIntent);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                    return;
                }


            }
        });


    }


    @Override
    public void onResume() {
        super.onResume();

        // LAST_UPDATE_USERINFO is read as a count of milliseconds stored as a string; an empty or
        // missing value triggers a refresh, and a non-numeric one throws NumberFormatException.
        PreferenceStore mPrefs = new PreferenceStore(getActivity().getApplicationContext());
        String lastCenterRequest = mPrefs.getString(PreferenceKey.LAST_UPDATE_USERINFO.toString());
        String mToken = DingApplication.getInstance().getToken();

        if (lastCenterRequest == null || lastCenterRequest.isEmpty()) {
            refreshUserInfo();
        } else {
            // Example: a stored value exactly 7,200,000 ms old gives 7200 s and refreshes, while
            // 7,199,999 ms gives 7199 after integer division and does not.
            long diff = Calendar.getInstance().getTimeInMillis() - Long.parseLong(lastCenterRequest);
            // refresh at most every two hours
            if (diff / 1000 >= 7200)
                refreshUserInfo();
        }

        // The view is made focusable and focused so that its key listener receives the back key;
        // this is redone on every resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_UP is handled, so one press navigates once; returning true consumes
                // the back key, and other keys return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    if (getActivity() != null) {

                        ((ReportActivity) getActivity()).showFragment(
                                ReportScreen.REPORT_ALL_FRAGMENT,
                                "",
                                false, false);

                    } else {

                        // When no activity is attached, ReportActivity is started from the
                        // application context instead.
                        Intent i = new Intent(DingApplication.getInstance().getAppContext(), ReportActivity.class);
                        DingApplication.getInstance().getAppContext().startActivity(i);
                    }

                    return true;
                }

                return false;
            }
        });
    }


    /**
     * Uses the exit_dialog layout with the remove message; OK deletes the entry with this id and
     * closes the dialog, and Cancel only closes it.
     */
    private void showRemoveDialog(final long id) {
        if (!isAdded()) return;

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);

        TextView messageTxt = (TextView) dialog.findViewById(R.id.message_txt);
        messageTxt.setText(getActivity().getResources().getString(R.string.remove_confirm_msg));

        AppCompatButton okBtn = (AppCompatButton) dialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeTime(id);
                dialog.dismiss();
            }
        });

        AppCompatButton cancelBtn = (AppCompatButton) dialog
                .findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        AppHelper.applyTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());
        // Attributes are copied from the dialog window, widened to full width with content height,
        // and applied after show(), once the window is displayed.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }


    /**
     * Needs an attached activity for the adapter context and strings. A non-empty list gets a new
     * adapter and a vertical layout manager on each bind; an empty one hides the list and shows
     * the no-item text.
     */
    private void bindReport() {
        if (!isAdded()) return;

        timeList = reportDay.getTimeList();

        if (timeList.size() > 0) {

            noItemText.setVisibility(View.GONE);
            timeRecycler.setVisibility(View.VISIBLE);

            ReportDayListAdapter reportDayAdapter = new ReportDayListAdapter(
                    reportDay.getTimeList(),
                    getActivity().getApplicationContext(),
                    modelString,
                    new OnItemActionListener2() {
                        @Override
                        public void onItemAction(int position, long itemId, String action) {

                            // Actions are matched by exact string, and any other action value is
                            // ignored.
                            if (action.equals("remove")) {
                                showRemoveDialog(itemId);
                            } else if (action.equals("edit")) {
                                JsonMapper<ReportTimeModel> mapper = new JsonMapper<>();
                                // The adapter position indexes timeList; that entry is serialized
                                // and sent as "edit!" + json + "!" + employeeId + "!" + date.
                                String json = mapper.toJson(timeList.get(position));
                                ((ReportActivity) getActivity()).showFragment(
                                        ReportScreen.REPORT_EDIT_FRAGMENT,
                                        "edit!" + json + "!" + employeeId + "!" + date,
                                        false, false);
                            }
                        }
                    });


            timeRecycler.setAdapter(reportDayAdapter);
            MyGridLayoutManager manager = new MyGridLayoutManager(getActivity().getApplicationContext());
            // The entries are laid out in a single column.
            manager.setOrientation(RecyclerView.VERTICAL);
            timeRecycler.setLayoutManager(manager);

        } else {
            // INVISIBLE, unlike GONE, keeps the list's space in the layout.
            timeRecycler.setVisibility(View.INVISIBLE);
            noItemText.setVisibility(View.VISIBLE);
        }

        // Totals are filled whether or not the list has entries.
        totalShiftText.setText(reportDay.getTotalShift());
        totalWorkText.setText(reportDay.getTotalWorked());
        totalDelayText.setText(reportDay.getTotalDelay());
        totalExitText.setText(reportDay.getTotalExit());
        totalAbsenceText.setText(reportDay.getTotalAbsende());
        totalOverText.setText(reportDay.getTotalOver());
        totalMissionText.setText(reportDay.getTotalMission());
        totalVacHourText.setText(reportDay.getTotalHourVac());
        // The two day flags are shown as localized yes or no strings rather than as times.
        totalVacDayText.setText(reportDay.isLeave() ? getActivity().getResources().getString(R.string.yes_title2) :
                getActivity().getResources().getString(R.string.no_title2));
        totalMissDayText.setText(reportDay.isMission() ? getActivity().getResources().getString(R.string.yes_title3) :
                getActivity().getResources().getString(R.string.no_title3));

    }


    /**
     * Follows the same dialog and error routing as loadReport but leaves the refreshing flag
     * alone. On success it fetches the full report again instead of removing the row locally, so
     * list and totals both come from the server.
     */
    private void removeTime(long timeId) {
        if (!isAdded()) return;

        String mToken = DingApplication.getInstance().getToken();
        int mUnitId = DingApplication.getInstance().getUserNodeId();

        if (!loadingDialog.isAdded()) {
            loadingDialog.show(getActivity().getSupportFragmentManager(), "");
        }

        // The entry is identified by employee, date and time id together, all taken from this
        // fragment's state apart from timeId.
        ReportApi.deleteReportTime(mToken, mUnitId, employeeId, date, timeId, new RegisterCallback() {

            @Override
            public void onRegisterResultListener(boolean isError, String result) {
                try {
                    loadingDialog.dismiss();

                    if (isError) {

                        if (result.contains("toserror")) {
                            Intent splashIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            splashIntent.putExtra("toserror", "true");
                            startActivity(splashIntent);

                        } else if (result.contains("logout")) {
                            AppHelper.resetAllData();
                            Intent splashIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            splashIntent.putExtra("EXIT", true);
                            startActivity(splashIntent);
                        } else if (result.contains("resetnodes")) {
                            Intent splashIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(splashIntent);
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                            return;
                        }

                    } else {
                        // The loading dialog was dismissed above, so this reload shows it again.
                        loadReport();
                    }

                } catch (Exception e) {

                }
            }
        });

    }


    @Override
    public void onPause() {
        // loadingDialog is null if the fragment pauses before onCreateView has run; the dialog is
        // dismissed only when visible, so a paused screen leaves no dialog behind.
        if (loadingDialog != null)
            if (loadingDialog.isVisible())
                loadingDialog.dismiss();

        super.onPause();
    }
}
