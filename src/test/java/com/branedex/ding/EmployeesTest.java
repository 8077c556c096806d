/*
 * Exercises the owner's employee management on ManagerActivity. The first test adds an employee
 * through the add form, confirm and final fragments, then opens the single listed row and checks
 * the joined full name. The second test seeds an employee and a shift, edits the last name and
 * assigns the shift. It then removes the employee through the confirmation dialog and recovers
 * them, checking after removal that the assigned shift is still selected. Each test uses its own
 * owner number.
 */
package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.Fragments.EmployeeListFragment;
import com.branedex.ding.Fragments.EmployeeSpecFragment;
import com.branedex.ding.Fragments.ManageAddEmployeeConfirmFragment;
import com.branedex.ding.Fragments.ManageAddEmployeeFinalFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EmployeesTest extends AppTestBase {

    @Test
    public void ownerAddsAnEmployeeWhoThenShowsInTheList() {
        Activity activity = ownerWithWorkplace("9121000001");
        assertEquals(ManagerActivity.class, activity.getClass());
        clickDrawerItem(activity, R.string.employee_title_tab_title);
        waitFor(() -> shownFragment(activity) instanceof EmployeeListFragment);
        // The extra pause lets the list finish loading before the add button is pressed.
        idle(500);
        click(activity, R.id.employee_fab);
        idle(300);
        type(activity, R.id.name_edttxt, "علی");
        type(activity, R.id.lastname_edttxt, "رضایی");
        type(activity, R.id.phone_edttxt, "9127654321");
        ((Spinner) activity.findViewById(R.id.gender_spinner)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.shift_spinner)).setSelection(2);
        click(activity, R.id.continue_btn);
        idle(300);
        assertTrue(shownFragment(activity) instanceof ManageAddEmployeeConfirmFragment);
        click(activity, R.id.ok_btn);
        assertTrue(waitFor(() -> shownFragment(activity) instanceof ManageAddEmployeeFinalFragment));
        click(activity, R.id.ok_btn);
        assertTrue(waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.employee_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        }));
        // row(list, 0) gives the first item view; clicking it opens that employee's
        // EmployeeSpecFragment.
        row(activity.findViewById(R.id.employee_list), 0).performClick();
        assertTrue(waitFor(() -> shownFragment(activity) instanceof EmployeeSpecFragment
                && ((TextView) activity.findViewById(R.id.employee_name_txt)).getText().toString().equals("علی رضایی")));
    }

    @Test
    public void ownerEditsGivesAShiftRemovesAndRecoversAnEmployee() {
        Activity activity = ownerWithWorkplace("9121000002");
        addEmployee("9127000002", "سارا", "احمدی");
        ShiftsTest.addShift("صبح");
        openFirstEmployee(activity);

        type(activity, R.id.lastname_edttxt, "محمدی");
        click(activity, R.id.save_btn);
        assertTrue(waitFor(() -> nameShown(activity).equals("سارا محمدی")));

        Spinner shifts = activity.findViewById(R.id.shiftselect_spinner);
        // With one shift added, a count of 2 means the shift list has loaded; position 1 is then
        // chosen as that shift.
        assertTrue(waitFor(() -> shifts.getCount() == 2));
        shifts.setSelection(1);
        click(activity, R.id.assign_shift_btn);
        assertEquals(activity.getString(R.string.employee_spec_shift_assigned_msg), waitForToast());

        click(activity, R.id.remove_btn);
        // The remove button asks for confirmation in a dialog, and the dialog's ok button performs
        // the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertTrue(waitFor(() -> shownFragment(activity) instanceof EmployeeListFragment));
        openFirstEmployee(activity);
        // Reopening after removal must still show the assigned shift at position 1, and the
        // recover button in place of remove.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.shiftselect_spinner)).getSelectedItemPosition());
        assertTrue(activity.findViewById(R.id.recover_btn).isShown());
        click(activity, R.id.recover_btn);
        assertTrue(waitFor(() -> activity.findViewById(R.id.remove_btn).isShown()));
    }

    private static void openFirstEmployee(Activity activity) {
        clickDrawerItem(activity, R.string.employee_title_tab_title);
        assertTrue(waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.employee_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        }));
        row(activity.findViewById(R.id.employee_list), 0).performClick();
        // Waiting for a non-empty name ensures the employee's details have arrived, not just the
        // fragment.
        assertTrue(waitFor(() -> shownFragment(activity) instanceof EmployeeSpecFragment && !nameShown(activity).isEmpty()));
        // The extra pause lets the rest of the page, such as the shift spinner, settle before the
        // caller acts.
        idle(300);
    }

    private static String nameShown(Activity activity) {
        TextView name = activity.findViewById(R.id.employee_name_txt);
        return name == null ? "" : name.getText().toString();
    }

    private static String waitForToast() {
        // Resetting first keeps a toast from an earlier step from satisfying the wait.
        ShadowToast.reset();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
