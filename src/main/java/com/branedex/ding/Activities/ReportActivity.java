/*
 * Lets the user pick an employee, a period and a report kind, then opens the matching report
 * screen. onCreate builds the main form, shows it through showFragment and loads the employee
 * list. openReport turns the form into a comma-separated argument for showFragment. showFragment
 * places the summary or detailed fragment in fragment_container and remembers the argument for
 * each screen, so a screen can be reopened later with an empty one. showFragment hides the form
 * whenever it shows the container and the other way round, and Back from a report screen returns
 * to the form.
 */
package com.branedex.ding.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.branedex.ding.DingApplication;
import com.branedex.ding.Fragments.ReportAllFragment;
import com.branedex.ding.Fragments.ReportDayFragment;
import com.branedex.ding.Fragments.ReportSummaryFragment;
import com.branedex.ding.Fragments.ReportTimeEditFragment;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Library.ir.smartlab.persiandatepicker.PersianDatePicker;
import com.branedex.ding.Library.ir.smartlab.persiandatepicker.util.PersianCalendar;
import com.branedex.ding.Model.EmployeListModel;
import com.branedex.ding.Model.EmplyeeModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.View.TypefaceArrayAdapter;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.ReportScreen;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report section. The main screen (employee, period and report kind) is part of this activity's
 * own layout; the summary, detailed, day and edit screens are fragments placed in
 * fragment_container by showFragment.
 */
public class ReportActivity extends AppCompatActivity {

    private View mainLayout;
    private View fragmentContainer;
    private TextView toolbarTitle;
    private ImageButton refreshButton;
    private Spinner employeeSpinner, yearSpinner, monthSpinner;
    private RadioButton monthlyRadio, summaryRadio;
    private View monthlyLayout, rangeLayout;
    private TextView fromButton, toButton;
    private LoadingDialog loadingDialog;
    /**
     * employeeIds and employeeNames run in parallel, one entry per employeeSpinner item, so a
     * spinner position indexes both lists.
     */
    private final List<Long> employeeIds = new ArrayList<>();
    private final List<String> employeeNames = new ArrayList<>();
    /**
     * Persian years in the same order as yearSpinner's items, newest first.
     */
    private final List<Integer> years = new ArrayList<>();
    /**
     * Both dates stay null until picked in the date dialog, and openReport refuses a range while
     * either one is null.
     */
    private Date fromDate = null;
    private Date toDate = null;
    /**
     * The last argument each screen was opened with. An empty argument means "go back to this
     * screen as it was", so the stored one is used again.
     */
    private final HashMap<ReportScreen, String> lastArguments = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        refreshButton = toolbar.findViewById(R.id.refresh_btn);
        ImageButton backButton = toolbar.findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mainLayout = findViewById(R.id.report_main_layout);
        fragmentContainer = findViewById(R.id.fragment_container);
        employeeSpinner = findViewById(R.id.employee_spinner);
        yearSpinner = findViewById(R.id.year_spinner);
        monthSpinner = findViewById(R.id.month_spinner);
        monthlyRadio = findViewById(R.id.monthly_radio);
        summaryRadio = findViewById(R.id.summary_radio);
        monthlyLayout = findViewById(R.id.main_monthly_layout);
        rangeLayout = findViewById(R.id.main_range_layout);
        fromButton = findViewById(R.id.main_from_btn);
        toButton = findViewById(R.id.main_to_btn);
        loadingDialog = new LoadingDialog();

        setupPeriodViews();

        AppCompatButton showButton = findViewById(R.id.show_report_btn);
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReport();
            }
        });

        AppHelper.applyTypefaceRecursive(toolbar);
        AppHelper.applyTypefaceRecursive(mainLayout);

        // The form is shown first, so its title and visibility are set before the employee request
        // starts.
        showFragment(ReportScreen.REPORT_MAIN_FRAGMENT, "", false, false);
        loadEmployees();
    }

    /**
     * Shows one report screen. data is the screen's argument; an empty one reopens the screen with
     * the argument it last had. animate slides the new screen in; addToBackStack keeps the
     * previous screen on the fragment back stack (the report screens handle back themselves, so
     * their own calls pass false).
     */
    public void showFragment(ReportScreen screen, String data, boolean animate, boolean addToBackStack) {
        if (screen == ReportScreen.REPORT_MAIN_FRAGMENT) {
            // Returning to the form removes the current report fragment and hides the container.
            AppHelper.hideKeyboard(this);
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // commitAllowingStateLoss lets this run even after the activity state is saved, for
            // example from a network callback, at the cost of the change not being kept in the
            // saved state.
            if (current != null)
                getSupportFragmentManager().beginTransaction().remove(current).commitAllowingStateLoss();
            fragmentContainer.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.GONE);
            // The title has two lines: the report title, then the unit's title.
            toolbarTitle.setText(getResources().getString(R.string.report_main_title) + System.getProperty("line.separator")
                    + DingApplication.getInstance().getUnitTitle());
            return;
        }

        // A null argument is treated like an empty one. Example: a day screen opened earlier with
        // argument X and later asked for with "" opens again with X.
        if (data == null || data.isEmpty()) {
            data = lastArguments.get(screen);
            // Nothing to go back to: the main screen is the only safe place.
            if (data == null) {
                showFragment(ReportScreen.REPORT_MAIN_FRAGMENT, "", animate, addToBackStack);
                return;
            }
        } else {
            // Each non-empty argument replaces the stored one, so the newest call wins.
            lastArguments.put(screen, data);
        }

        Fragment fragment;
        String tag;
        switch (screen) {
            case REPORT_SUMMARY_FRAGMENT:
                fragment = ReportSummaryFragment.newInstance(data);
                tag = "REPORT_SUMMARY_FRAGMENT";
                break;
            case REPORT_ALL_FRAGMENT:
                fragment = ReportAllFragment.newInstance(data);
                tag = "REPORT_ALL_FRAGMENT";
                break;
            case REPORT_DAY_FRAGMENT:
                fragment = ReportDayFragment.newInstance(data);
                tag = "REPORT_DAY_FRAGMENT";
                break;
            case REPORT_EDIT_FRAGMENT:
                fragment = ReportTimeEditFragment.newInstance(data);
                tag = "REPORT_EDIT_FRAGMENT";
                break;
            // REPORT_MAIN_FRAGMENT is handled above, and any other screen value leaves everything
            // as it is.
            default:
                return;
        }

        // The form is hidden as the fragment is added, so only one of the two is visible.
        mainLayout.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        // The detailed and day screens turn the refresh button on themselves.
        refreshButton.setVisibility(View.GONE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The animations are set before replace() so that they apply to it.
        if (animate)
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
        transaction.replace(R.id.fragment_container, fragment, tag);
        if (addToBackStack)
            transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Builds the argument of the summary and detailed screens: "employeeId,name,YYYY-MM,kind" for
     * a month (four fields) or "employeeId,name,from,to,kind" for a date range (five fields).
     */
    private void openReport() {
        // With an empty employee list the spinner has no selection and returns -1, which this
        // range check turns into a prompt.
        int employeePosition = employeeSpinner.getSelectedItemPosition();
        if (employeePosition < 0 || employeePosition >= employeeIds.size()) {
            Toast.makeText(this, getResources().getString(R.string.select_employee_msg3), Toast.LENGTH_SHORT).show();
            return;
        }
        // Commas separate the fields, so they cannot appear in the name.
        String name = employeeNames.get(employeePosition).replace(",", " ");
        // The summary radio decides both the kind field and, below, which screen opens; otherwise
        // the detailed "all" screen is used.
        String kind = summaryRadio.isChecked() ? "summary" : "all";
        String data;
        if (monthlyRadio.isChecked()) {
            int year = years.get(yearSpinner.getSelectedItemPosition());
            // Spinner positions start at 0, so position 0 is month 1. Example: year Y at month
            // position 2 gives "Y-03", and with id 12, name "A B" and summary checked the argument
            // is "12,A B,Y-03,summary".
            int month = monthSpinner.getSelectedItemPosition() + 1;
            data = employeeIds.get(employeePosition) + "," + name + ","
                    + String.format(Locale.US, "%d-%02d", year, month) + "," + kind;
        } else {
            if (fromDate == null || toDate == null) {
                Toast.makeText(this, getResources().getString(R.string.select_date_title), Toast.LENGTH_SHORT).show();
                return;
            }
            // Equal dates pass, so a one-day range is allowed; only an end before the start is
            // refused.
            if (toDate.before(fromDate)) {
                Toast.makeText(this, getResources().getString(R.string.report_range_error_msg), Toast.LENGTH_SHORT).show();
                return;
            }
            // The range form writes Gregorian dates, while the monthly form writes a Persian year
            // and month.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            data = employeeIds.get(employeePosition) + "," + name + ","
                    + format.format(fromDate) + "," + format.format(toDate) + "," + kind;
        }
        // The report screen opens with animation and without a back stack entry.
        showFragment(summaryRadio.isChecked() ? ReportScreen.REPORT_SUMMARY_FRAGMENT : ReportScreen.REPORT_ALL_FRAGMENT,
                data, true, false);
    }

    private void setupPeriodViews() {
        PersianCalendar today = new PersianCalendar(Calendar.getInstance(Locale.US).getTimeInMillis());
        List<String> yearTitles = new ArrayList<>();
        // Three years, newest first: for Persian year Y the spinner shows Y, Y-1 and Y-2, the same
        // range that showDatePicker gives the picker.
        for (int i = 0; i < 3; i++) {
            years.add(today.getPersianYear() - i);
            yearTitles.add(String.valueOf(today.getPersianYear() - i));
        }
        List<String> monthTitles = new ArrayList<>();
        for (int i = 1; i <= 12; i++)
            monthTitles.add(AppHelper.getPersianMonthName(i));

        fillSpinner(yearSpinner, yearTitles);
        fillSpinner(monthSpinner, monthTitles);
        // The spinner position is the month minus one, the same mapping that openReport reverses.
        monthSpinner.setSelection(today.getPersianMonth() - 1);

        monthlyRadio.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                monthlyLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                rangeLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        // setChecked does not call the listener when the button is already checked, so both
        // layouts are also set directly.
        monthlyRadio.setChecked(true);
        monthlyLayout.setVisibility(View.VISIBLE);
        rangeLayout.setVisibility(View.GONE);

        fromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(true);
            }
        });
        toButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(false);
            }
        });
    }

    private void showDatePicker(final boolean isFrom) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.date_picker_dialog);
        dialog.findViewById(R.id.holiday_title).setVisibility(View.GONE);
        final PersianDatePicker picker = dialog.findViewById(R.id.persian_datepicker);
        // The picker opens on the date chosen before for this end of the range, or on today if
        // there is none.
        Date shown = isFrom ? fromDate : toDate;
        PersianCalendar today = new PersianCalendar(Calendar.getInstance(Locale.US).getTimeInMillis());
        picker.setYearRange(today.getPersianYear() - 2, today.getPersianYear());
        picker.setDisplayPersianDate(new PersianCalendar(shown != null ? shown.getTime() : today.getTimeInMillis()));

        ImageView closeButton = dialog.findViewById(R.id.time_clos_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ImageView checkButton = dialog.findViewById(R.id.time_check_btn);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen date is stored as a Date and shown on its button as a Persian date,
                // while Close discards the choice.
                Date selected = picker.getDisplayDate();
                String text = AppHelper.formatPersianDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selected), true);
                if (isFrom) {
                    fromDate = selected;
                    fromButton.setText(text);
                } else {
                    toDate = selected;
                    toButton.setText(text);
                }
                dialog.dismiss();
            }
        });

        AppHelper.applyTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Owners pick from their employee list, employees allowed to see the unit's report pick from
     * the unit's live list, and everyone else can only see their own report.
     */
    private void loadEmployees() {
        String token = DingApplication.getInstance().getToken();
        int nodeId = DingApplication.getInstance().getUserNodeId();
        // Users who are neither owners nor allowed to see the unit's report get one fixed entry,
        // id 0 with their own name. The spinner is disabled, so openReport always sends that
        // entry.
        if (!DingApplication.getInstance().isOwner() && !AppHelper.canViewReport()) {
            employeeIds.clear();
            employeeNames.clear();
            employeeIds.add(0L);
            employeeNames.add(DingApplication.getInstance().getUserFullName());
            fillSpinner(employeeSpinner, employeeNames);
            employeeSpinner.setEnabled(false);
            return;
        }

        // The other users' list comes from the server, behind the loading dialog.
        if (!loadingDialog.isAdded())
            loadingDialog.show(getSupportFragmentManager(), "REPORT_EMPLOYEES");
        RegisterCallback callback = new RegisterCallback() {
            @Override
            public void onRegisterResultListener(boolean isError, String result) {
                try {
                    loadingDialog.dismiss();
                    if (!isError) {
                        // The response is a JSON object whose "items" array holds one employee per
                        // element.
                        JSONArray items = new JSONObject(result).getJSONArray("items");
                        // Both lists are cleared before filling, so a reload adds no duplicates
                        // and the two lists stay in step.
                        employeeIds.clear();
                        employeeNames.clear();
                        for (int i = 0; i < items.length(); i++) {
                            // Owners' items are read as EmployeListModel and others' as
                            // EmplyeeModel, and only the id and the first and last names are taken
                            // from either.
                            if (DingApplication.getInstance().isOwner()) {
                                EmployeListModel item = new JsonMapper<EmployeListModel>().fromJson(items.getJSONObject(i).toString(), EmployeListModel.class);
                                employeeIds.add(item.getId());
                                employeeNames.add(item.getFirst_name() + " " + item.getLast_name());
                            } else {
                                EmplyeeModel item = new JsonMapper<EmplyeeModel>().fromJson(items.getJSONObject(i).toString(), EmplyeeModel.class);
                                employeeIds.add(item.getId());
                                employeeNames.add(item.getFirst_name() + " " + item.getLast_name());
                            }
                        }
                        fillSpinner(employeeSpinner, employeeNames);
                        // An empty list still replaces the adapter, leaving no selection, so
                        // openReport later asks the user to pick an employee.
                        if (employeeIds.isEmpty())
                            Toast.makeText(ReportActivity.this, getResources().getString(R.string.empty_employee_msg), Toast.LENGTH_SHORT).show();
                    } else {
                        // The markers are checked in order, first match wins: "toserror", "logout"
                        // and "resetnodes" each restart at the splash screen in their own way, and
                        // any other message is shown as it is.
                        if (result.contains("toserror")) {
                            Intent intent = new Intent(ReportActivity.this, SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("toserror", "true");
                            startActivity(intent);
                        } else if (result.contains("logout")) {
                            AppHelper.resetAllData();
                            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("EXIT", true);
                            startActivity(intent);
                        } else if (result.contains("resetnodes")) {
                            Intent intent = new Intent(ReportActivity.this, SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(ReportActivity.this, result, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A response that fails to parse is printed and ignored, and the spinner is
                    // not refilled.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The request is chosen by the same isOwner test the parser uses, so each item is read
        // into the model that matches its source.
        if (DingApplication.getInstance().isOwner())
            ShiftApi.fetchNodeEmployees(token, nodeId, callback);
        else
            ShiftApi.fetchLiveList(token, nodeId, callback);
    }

    /**
     * Each call sets a new adapter, so the spinner's items are replaced and its selection starts
     * again at the first item.
     */
    private void fillSpinner(Spinner spinner, List<String> titles) {
        TypefaceArrayAdapter adapter = new TypefaceArrayAdapter(getApplicationContext(), R.layout.spinner_item, titles);
        adapter.setDropDownViewResource(R.layout.spinner_item_drop);
        spinner.setAdapter(adapter);
    }

    /**
     * The report screens catch back on their own views; this runs for the main screen (and when
     * no screen has focus), where back leaves the report section.
     */
    @Override
    public void onBackPressed() {
        // If a report screen is showing when this runs, Back returns to the form instead of
        // leaving.
        if (mainLayout.getVisibility() != View.VISIBLE) {
            showFragment(ReportScreen.REPORT_MAIN_FRAGMENT, "", false, false);
            return;
        }
        super.onBackPressed();
    }
}
