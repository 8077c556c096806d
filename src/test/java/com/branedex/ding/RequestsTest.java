/*
 * Covers employee requests and the owner's answers on the requests screen. The first test files a
 * leave, a mission and an attendance request from the tabs, checking each by the list count. It
 * then wipes app data and logs in as the owner, who adds a note to the attendance request and
 * approves the leave; both are confirmed through ShiftApi's page fetches. The second test files an
 * attendance request through ShiftApi and removes it from the list. childOf reads the fragment in
 * the shown fragment's tab container, and listed counts the rows of leave_list, which every tab
 * uses.
 */
package com.branedex.ding;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.Fragments.AttendanceRequestListFragment;
import com.branedex.ding.Fragments.LeaveListFragment;
import com.branedex.ding.Fragments.RequestAttendanceAddFragment;
import com.branedex.ding.Fragments.RequestAttendanceEditFragment;
import com.branedex.ding.Fragments.RequestLeaveAddFragment;
import com.branedex.ding.Fragments.RequestLeaveEditFragment;
import com.branedex.ding.Fragments.RequestMainFragment;
import com.branedex.ding.Library.ir.smartlab.persiandatepicker.PersianDatePicker;
import com.branedex.ding.Library.ir.smartlab.persiandatepicker.util.PersianCalendar;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.util.AppHelper;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import org.robolectric.shadows.ShadowDialog;


public class RequestsTest extends AppTestBase {

    @Test
    public void employeeFilesRequestsAndSeesThemListedAndTheOwnerDecidesThem() {
        Activity activity = activeEmployee("9121110004", "نگار", "موسوی");
        clickDrawerItem(activity, R.string.request_title_page_title);
        assertTrue(waitFor(() -> shownFragment(activity) instanceof RequestMainFragment));

        // leave (the tab shown first)
        assertTrue(waitFor(() -> activity.findViewById(R.id.leave_fab) != null));
        click(activity, R.id.leave_fab);
        assertTrue(waitFor(() -> shownFragment(activity) instanceof RequestLeaveAddFragment
                && ((Spinner) activity.findViewById(R.id.type_spinner)).getCount() > 1));
        // Offset 0 picks today's date.
        pickDayAndSubmit(activity, 0, "مرخصی یک روزه");
        assertTrue("leave not listed", waitFor(() -> listed(activity, 1)));

        // mission
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(1).select();
        assertTrue(waitFor(() -> childOf(activity) instanceof LeaveListFragment));
        // idle(300) lets the new tab's list settle before its add button is clicked.
        idle(300);
        click(activity, R.id.leave_fab);
        assertTrue(waitFor(() -> shownFragment(activity) instanceof RequestLeaveAddFragment));
        // Offset 1 picks the next day.
        pickDayAndSubmit(activity, 1, "ماموریت");
        assertTrue(waitFor(() -> shownFragment(activity) instanceof RequestMainFragment));
        assertTrue("mission not listed", waitFor(() -> childOf(activity) instanceof LeaveListFragment && listed(activity, 1)));

        // attendance request
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(0).select();
        assertTrue(waitFor(() -> childOf(activity) instanceof AttendanceRequestListFragment));
        idle(300);
        click(activity, R.id.leave_fab);
        assertTrue(waitFor(() -> shownFragment(activity) instanceof RequestAttendanceAddFragment));
        click(activity, R.id.date_btn);
        // The date dialog is confirmed as shown, keeping its displayed date.
        ShadowDialog.getLatestDialog().findViewById(R.id.time_check_btn).performClick();
        click(activity, R.id.start_time_btn);
        Dialog time = ShadowDialog.getLatestDialog();
        ((TimePicker) time.findViewById(R.id.timePicker1)).setHour(0);
        ((TimePicker) time.findViewById(R.id.timePicker1)).setMinute(0);
        time.findViewById(R.id.time_check_btn).performClick();
        // in_radio marks the time as an entry, and lastname_edttxt takes the description.
        click(activity, R.id.in_radio);
        type(activity, R.id.lastname_edttxt, "کارت نزدم");
        click(activity, R.id.continue_btn);
        assertTrue(waitFor(() -> shownFragment(activity) instanceof RequestMainFragment));
        assertTrue("attendance request not listed", waitFor(() -> childOf(activity) instanceof AttendanceRequestListFragment && listed(activity, 1)));
        // Read while the employee is logged in and reused for the owner's fetches after the reset.
        int node = DingApplication.getInstance().getUserNodeId();

        // the owner, in a second login, answers the attendance request (the tab last shown) ...
        AppHelper.resetAllData();
        Activity owner = loginThroughApp(OWNER_MOBILE);
        clickDrawerItem(owner, R.string.request_title_page_title);
        assertTrue(waitFor(() -> childOf(owner) instanceof AttendanceRequestListFragment && listed(owner, 1)));
        // Opens the single listed attendance request.
        row(owner.findViewById(R.id.leave_list), 0).performClick();
        assertTrue(waitFor(() -> shownFragment(owner) instanceof RequestAttendanceEditFragment));
        type(owner, R.id.ownerdest_edttxt, "ثبت شد");
        click(owner, R.id.register_btn);
        assertTrue(waitFor(() -> shownFragment(owner) instanceof RequestMainFragment && listed(owner, 1)));
        // Fetches page 1 of attendance requests; the owner's note must appear there as
        // owner_description.
        String answered = call(cb -> ShiftApi.fetchAttendanceRequestsPage(token(), node, "1", cb));
        assertTrue(answered, answered.contains("\"owner_description\":\"ثبت شد\""));

        // ... and approves the leave
        ((TabLayout) owner.findViewById(R.id.tablayout)).getTabAt(2).select();
        assertTrue(waitFor(() -> childOf(owner) instanceof LeaveListFragment && listed(owner, 1)));
        row(owner.findViewById(R.id.leave_list), 0).performClick();
        assertTrue(waitFor(() -> shownFragment(owner) instanceof RequestLeaveEditFragment));
        // idle(500) lets queued work on the edit screen run before the note is typed.
        idle(500);
        type(owner, R.id.desc_edttxt, "موافقم");
        click(owner, R.id.ok_btn);
        assertTrue(waitFor(() -> shownFragment(owner) instanceof RequestMainFragment && listed(owner, 1)));
        // Fetches page 1 of leave requests; the approval must show there as status approved.
        String leaves = call(cb -> ShiftApi.fetchRequestsPage(token(), node, "leave", "1", cb));
        assertTrue(leaves, leaves.contains("\"status\":\"approved\""));
    }

    @Test
    public void anEmployeeRemovesTheirOwnOpenAttendanceRequest() {
        Activity activity = activeEmployee("9121110005", "نگار", "موسوی");
        int node = DingApplication.getInstance().getUserNodeId();
        HashMap<String, String> params = new HashMap<>();
        params.put("employee_description", "کارت نزدم");
        // Yesterday's date (now minus 86400000 ms, one day) at 08:00, in the yyyy-MM-dd HH:mm form
        // sent with the request.
        params.put("requested_datetime", new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(System.currentTimeMillis() - 86400000L) + " 08:00");
        params.put("type", "normal");
        params.put("action", "in");
        // Filed through the API rather than the screens, so only the removal is driven through the
        // UI.
        call(cb -> ShiftApi.submitForm(token(), node, params, cb));

        clickDrawerItem(activity, R.string.request_title_page_title);
        // Waits for any tab to show before switching to tab 0, the attendance tab.
        assertTrue(waitFor(() -> childOf(activity) != null));
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(0).select();
        assertTrue(waitFor(() -> childOf(activity) instanceof AttendanceRequestListFragment && listed(activity, 1)));
        row(activity.findViewById(R.id.leave_list), 0).findViewById(R.id.remove_sub_btn).performClick();
        assertTrue("request still listed", waitFor(() -> listed(activity, 0)));
        String left = call(cb -> ShiftApi.fetchAttendanceRequestsPage(token(), node, "1", cb));
        // A total of 0 in the server's page shows the removal reached the server, not just the
        // list.
        assertTrue(left, left.contains("\"total\":0"));
    }

    /** Picks today plus the given days in the date dialog, a type if asked, writes a note and submits. */
    private static void pickDayAndSubmit(Activity activity, int days, String note) {
        click(activity, R.id.date_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((PersianDatePicker) dialog.findViewById(R.id.persian_datepicker)).setDisplayPersianDate(
                new PersianCalendar(System.currentTimeMillis() + days * 86400000L));
        dialog.findViewById(R.id.time_check_btn).performClick();
        Spinner types = activity.findViewById(R.id.type_spinner);
        // A type is chosen only when the spinner is visible; entry 1 is the first entry after
        // entry 0.
        if (types.getVisibility() == android.view.View.VISIBLE)
            types.setSelection(1);
        type(activity, R.id.lastname_edttxt, note);
        click(activity, R.id.continue_btn);
    }

    private static androidx.fragment.app.Fragment childOf(Activity activity) {
        // Null when no fragment is shown; otherwise the child fragment inside the tab container.
        return shownFragment(activity) == null ? null
                : shownFragment(activity).getChildFragmentManager().findFragmentById(R.id.tab_container);
    }

    private static boolean listed(Activity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.leave_list);
        // A missing list or adapter counts as not matching, so the condition stays false until the
        // list exists.
        return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
    }
}
