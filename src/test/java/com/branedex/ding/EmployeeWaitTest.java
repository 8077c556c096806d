/*
 * Checks that a user who picks the employee path without a workplace stays on the wait screen
 * until invited. An owner workplace is set up first to obtain a token and node id; then the data
 * is reset and the new user logs in. Pressing continue rechecks, and after the owner adds an
 * employee with this user's number, the next recheck shows the accept step.
 */
package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.branedex.ding.Activities.EmployeeActivity;
import com.branedex.ding.Fragments.EmployeeAcceptFragment;
import com.branedex.ding.Fragments.EmployeeWaitFragment;
import com.branedex.ding.Model.EmployeeAddModel;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.util.AppHelper;

import org.junit.Test;

public class EmployeeWaitTest extends AppTestBase {

    /** A new user who says they are an employee waits; checking again stays there until a workplace invites them. */
    @Test
    public void employeeWithoutWorkplaceWaitsUntilInvited() {
        ownerWithWorkplace(OWNER_MOBILE);
        String ownerToken = token();
        int node = DingApplication.getInstance().getUserNodeId();
        AppHelper.resetAllData();

        Activity menu = loginThroughApp("9121110041");
        click(menu, R.id.emplyee_btn);
        Activity activity = follow(menu);
        assertEquals(EmployeeActivity.class, activity.getClass());
        assertTrue(shownFragment(activity) instanceof EmployeeWaitFragment);

        click(activity, R.id.continue_btn);
        // The 1.5 s pause lets the recheck finish so the assertion below sees its outcome.
        idle(1500);
        assertTrue(shownFragment(activity) instanceof EmployeeWaitFragment);

        EmployeeAddModel employee = new EmployeeAddModel();
        employee.setFirst_name("نرگس");
        employee.setLast_name("امینی");
        // The cellphone is the login number with a leading 0.
        employee.setCellphone("09121110041");
        employee.setGender("female");
        call(cb -> ShiftApi.addEmployee(ownerToken, node, employee, cb));
        click(activity, R.id.continue_btn);
        assertTrue(waitFor(() -> shownFragment(activity) instanceof EmployeeAcceptFragment));
    }
}
