/*
 * Drives the owner's report screens against two work pairs recorded for today: 08:00-12:30 and
 * 13:00-17:15, which sum to 4:30 + 4:15 = 08:45. setup records the pairs through ReportApi,
 * openReport loads the employee list and requests a report kind, and openDay goes from the
 * detailed month list into today's day screen. The tests check the summary totals, the detailed
 * row and day list, and how adding, editing or removing a pair changes the day total. Each test
 * uses its own owner number.
 */
package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.Activities.ReportActivity;
import com.branedex.ding.Fragments.ReportAllFragment;
import com.branedex.ding.Fragments.ReportDayFragment;
import com.branedex.ding.Fragments.ReportSummaryFragment;
import com.branedex.ding.Fragments.ReportTimeEditFragment;
import com.branedex.ding.Library.ir.smartlab.persiandatepicker.util.PersianCalendar;
import com.branedex.ding.Model.ReportTimeModel;
import com.branedex.ding.api.ReportApi;
import com.branedex.ding.util.AppHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The report section, reached from the owner's drawer; totals come from the recorded times. */
public class ReportTest extends AppTestBase {

    /**
     * Formatted with Locale.US so the digits stay ASCII and the yyyy-MM-dd date matches what is
     * posted, whatever the default locale.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    /** Owner's home with an employee who worked 08:00-12:30 and 13:00-17:15 today (08:45). */
    private static Activity setup(String owner) {
        Activity home = ownerWithWorkplace(owner);
        long employee = addEmployee("9121110002", "سارا", "رضایی");
        // Each pair is posted as its own daily report entry, with type normal at both ends.
        for (String[] pair : new String[][] {{"08:00", "12:30"}, {"13:00", "17:15"}})
            call(cb -> ReportApi.postDailyReport(token(), DingApplication.getInstance().getUserNodeId(), employee, TODAY,
                    new ReportTimeModel(0, pair[0], pair[1], "normal", "normal"), cb));
        return home;
    }

    /** Opens the reports item of the drawer and asks for this month's report of the kind. */
    private static Activity openReport(Activity home, int kindRadio) {
        clickDrawerItem(home, R.string.report_main_title);
        Activity report = follow(home);
        assertEquals(ReportActivity.class, report.getClass());
        android.widget.Spinner employees = report.findViewById(R.id.employee_spinner);
        // Exactly one employee is expected, since setup added one; the report is only requested
        // once the spinner has loaded.
        assertTrue(waitFor(() -> employees.getAdapter() != null && employees.getAdapter().getCount() == 1));
        click(report, kindRadio);
        click(report, R.id.show_report_btn);
        return report;
    }

    private static String text(Activity activity, int id) {
        // Searches from the window's decor view, so views inside fragments are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The detailed report's row of today, scrolled into view. */
    private static View todayRow(Activity report) {
        RecyclerView days = report.findViewById(R.id.day_list);
        assertTrue(waitFor(() -> days.getAdapter() != null && days.getAdapter().getItemCount() > 0));
        // Rows run one per day of the Persian month from day 1, so today's index is its Persian
        // day minus one; for example, the 12th is row 11.
        return row(days, new PersianCalendar(System.currentTimeMillis()).getPersianDay() - 1);
    }

    private static Activity openDay(Activity home) {
        Activity report = openReport(home, R.id.all_radio);
        assertTrue(waitFor(() -> shownFragment(report) instanceof ReportAllFragment));
        todayRow(report).performClick();
        // Waits until today's pairs are drawn, since callers read child views directly.
        waitFor(() -> shownFragment(report) instanceof ReportDayFragment
                && ((RecyclerView) report.findViewById(R.id.thisday_list)).getChildCount() > 0);
        return report;
    }

    private static RecyclerView dayList(Activity report) {
        return report.findViewById(R.id.thisday_list);
    }

    /** Waits for the day screen to show the number of pairs, then returns its total work. */
    private static String dayTotalAfter(Activity report, int pairs) {
        // Matching the item count first ties the total that is read to the list after the change;
        // idle(200) then lets the total text update.
        assertTrue(waitFor(() -> shownFragment(report) instanceof ReportDayFragment
                && dayList(report).getAdapter() != null && dayList(report).getAdapter().getItemCount() == pairs));
        idle(200);
        return text(report, R.id.totalwork_txt);
    }

    /** Picks a time with the edit screen's time dialog for the start or end button. */
    private static void pickTime(Activity report, int button, int hour, int minute) {
        click(report, button);
        // The latest dialog is the time dialog the click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timePicker1);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.findViewById(R.id.time_check_btn).performClick();
    }

    @Test
    public void summaryShowsTheMonthsTotalsOfTheRecordedTimes() {
        Activity report = openReport(setup("9121110001"), R.id.summary_radio);
        assertTrue(waitFor(() -> shownFragment(report) instanceof ReportSummaryFragment
                && text(report, R.id.totalwork_txt).equals("08:45")));
        assertEquals("00:00", text(report, R.id.totaldelay_txt));
        // endsWith allows text ahead of the employee's name in that field.
        assertTrue(text(report, R.id.eploye_name_txt).endsWith("سارا رضایی"));
    }

    @Test
    public void detailedListsTheDayAndOpensItsTimes() {
        Activity report = openReport(setup("9121110003"), R.id.all_radio);
        assertTrue(waitFor(() -> shownFragment(report) instanceof ReportAllFragment));
        View row = todayRow(report);
        assertEquals("08:45", text(row, R.id.total_txt));
        assertEquals(AppHelper.formatPersianDate(TODAY, false), text(row, R.id.month_txt));
        // Each time field holds a start and an end with text between them, so only the two ends
        // are checked.
        assertTrue(text(row, R.id.first_time_txt).startsWith("08:00 "));
        assertTrue(text(row, R.id.first_time_txt).endsWith("12:30"));
        assertTrue(text(row, R.id.second_time_txt).startsWith("13:00 "));

        row.performClick();
        // The day screen must show both pairs and the same 08:45 total.
        assertEquals("08:45", dayTotalAfter(report, 2));
        View first = dayList(report).getChildAt(0);
        assertEquals("08:00", text(first, R.id.enter_txt).trim());
        assertEquals("12:30", text(first, R.id.exit_txt).trim());
    }

    @Test
    public void ownerAddsATimeToTheDay() {
        Activity report = openDay(setup("9121110005"));
        click(report, R.id.add_time_btn);
        assertTrue(waitFor(() -> shownFragment(report) instanceof ReportTimeEditFragment));
        // 18:00-19:30 adds 1:30, so the total becomes 08:45 + 1:30 = 10:15 over three pairs, with
        // the new pair third.
        pickTime(report, R.id.start_time_btn, 18, 0);
        pickTime(report, R.id.end_time_btn, 19, 30);
        click(report, R.id.register_btn);
        assertEquals("10:15", dayTotalAfter(report, 3));
        assertEquals("19:30", text(dayList(report).getChildAt(2), R.id.exit_txt).trim());
    }

    @Test
    public void ownerEditsATimeOfTheDay() {
        Activity report = openDay(setup("9121110007"));
        // Child 1 is the 13:00-17:15 pair, so the edit screen must open showing its 17:15 end.
        dayList(report).getChildAt(1).findViewById(R.id.edit_btn).performClick();
        assertTrue(waitFor(() -> shownFragment(report) instanceof ReportTimeEditFragment));
        assertEquals("17:15", text(report, R.id.end_time_btn));
        // Ending at 16:15 makes that pair 3:15, so the total drops to 4:30 + 3:15 = 07:45.
        pickTime(report, R.id.end_time_btn, 16, 15);
        click(report, R.id.register_btn);
        waitFor(() -> shownFragment(report) instanceof ReportDayFragment);
        assertTrue(waitFor(() -> text(report, R.id.totalwork_txt).equals("07:45")));
        assertEquals("16:15", text(dayList(report).getChildAt(1), R.id.exit_txt).trim());
    }

    @Test
    public void ownerRemovesATimeOfTheDay() {
        Activity report = openDay(setup("9121110009"));
        // Removing the first pair after the confirm dialog leaves 13:00-17:15, so the total is
        // 04:15 and that pair becomes row 0.
        dayList(report).getChildAt(0).findViewById(R.id.remove_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals("04:15", dayTotalAfter(report, 1));
        assertEquals("13:00", text(dayList(report).getChildAt(0), R.id.enter_txt).trim());
    }
}
