/*
 * Checks that an employee's today-list drawer entry follows the owner's can_view_node_report flag.
 * The owner sets up a workplace and adds an employee, keeping the token and node id before the
 * data is reset. The employee then logs in and accepts and verifies through RegisterApi directly.
 * Each allowReports call updates the employee with the owner's token, and the test relaunches the
 * app or forces a user-info refresh to see the effect.
 */
package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.Activities.EmployeeManageActivity;
import com.branedex.ding.Fragments.ManageListFragment;
import com.branedex.ding.Model.EmployeeAddModel;
import com.branedex.ding.api.RegisterApi;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.PreferenceStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

public class EmployeeLiveBoardTest extends AppTestBase {

    /**
     * An employee gets today's board once the owner allows reports; when the owner takes that back,
     * the next refresh of the user's info makes the still-listed row answer with the access-blocked message.
     */
    @Test
    public void employeeSeesTodaysBoardOnlyWhileTheOwnerAllowsIt() {
        ownerWithWorkplace(OWNER_MOBILE);
        // Token and node id are read now, before resetAllData and the employee's login replace the
        // current session; token() below then gives the employee's token.
        String ownerToken = token();
        int node = DingApplication.getInstance().getUserNodeId();
        long id = addEmployee("9121110051", "رضا", "نوری");
        AppHelper.resetAllData();
        loginThroughApp("9121110051");
        // Accepting the invite and verifying the device code by direct calls skips the accept and
        // scan screens covered by EmployeeJoinTest.
        call(cb -> RegisterApi.requestAction(AppConstants.ACCEPTED_RESULT, node, token(), cb));
        call(cb -> RegisterApi.verifyCode(ApiServer.SEED_DEVICE_VERIFICATION_CODE, node, token(), cb));
        Activity first = launchApp();
        assertEquals(EmployeeManageActivity.class, first.getClass());
        // Before reports are allowed the drawer offers no today-list item, which hasTodayRow
        // detects.
        assertFalse(hasTodayRow(first));

        allowReports(ownerToken, node, id, true);
        Activity activity = launchApp();
        clickDrawerItem(activity, R.string.drawer_today_list_title);
        assertTrue(waitFor(() -> shownFragment(activity) instanceof ManageListFragment && listed(activity) == 1));

        allowReports(ownerToken, node, id, false);
        // two hours later the attendance screen refreshes the user's info
        new PreferenceStore(activity).putString(PreferenceKey.LAST_UPDATE_USERINFO.toString(), "0");
        clickDrawerItem(activity, R.string.drawer_my_attendance_title);
        assertTrue(waitFor(() -> !AppHelper.canViewReport()));
        // Clearing toasts makes the next assertion see only the toast raised by the following
        // click.
        ShadowToast.reset();
        clickDrawerItem(activity, R.string.drawer_today_list_title);
        assertEquals(activity.getString(R.string.access_block_msg), ShadowToast.getTextOfLatestToast());
        // The item is still in the drawer, but the click is refused, so the list fragment is not
        // shown.
        assertFalse(shownFragment(activity) instanceof ManageListFragment);
    }

    /** The owner's change on the employee's page (EmployeeSpecFragment's call). */
    private static void allowReports(String ownerToken, int node, long id, boolean allowed) {
        EmployeeAddModel employee = new EmployeeAddModel();
        employee.setFirst_name("رضا");
        employee.setLast_name("نوری");
        employee.setGender("male");
        employee.setIs_physical_required(true);
        employee.setCan_view_node_report(allowed);
        call(cb -> ShiftApi.updateEmployee(ownerToken, node, id, employee, cb));
    }

    /**
     * Relies on clickDrawerItem failing with AssertionError when no drawer item has that title;
     * when the item exists, the click also opens it.
     */
    private static boolean hasTodayRow(Activity activity) {
        try {
            clickDrawerItem(activity, R.string.drawer_today_list_title);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    private static int listed(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.employee_list);
        // -1 stands for a list or adapter not yet present, so a waiting check cannot mistake it
        // for a real count.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }
}
