/*
 * Checks the owner's live board for today. An owner with a workplace adds themself as an employee
 * through ShiftApi and opens the today list from the drawer, which must show exactly one row.
 * Clicking that row must open LiveDetailFragment with the employee's name filled in.
 */
package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.Fragments.LiveDetailFragment;
import com.branedex.ding.Fragments.ManageListFragment;
import com.branedex.ding.api.ShiftApi;

import org.junit.Test;

public class LiveBoardTest extends AppTestBase {

    @Test
    public void ownerSeesTodaysBoardAndOpensAnEmployeesDay() {
        Activity activity = ownerWithWorkplace("9121000021");
        // the owner joins as an activated employee of the workplace (the app's own "add me" call)
        call(cb -> ShiftApi.addOwnerAsEmployee(token(), DingApplication.getInstance().getUserNodeId(), cb));
        clickDrawerItem(activity, R.string.drawer_today_list_title);
        assertTrue(waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.employee_list);
            return shownFragment(activity) instanceof ManageListFragment && list.getAdapter() != null
                    && list.getAdapter().getItemCount() == 1;
        }));
        // Row 0 is the only row, the owner's own entry as an employee.
        row(activity.findViewById(R.id.employee_list), 0).performClick();
        // The name is first required to be non-empty, so the exact comparison below runs only
        // after the detail screen has filled it.
        assertTrue(waitFor(() -> shownFragment(activity) instanceof LiveDetailFragment
                && !((TextView) activity.findViewById(R.id.eploye_name_txt)).getText().toString().isEmpty()));
        assertEquals("مریم کاظمی", ((TextView) activity.findViewById(R.id.eploye_name_txt)).getText().toString());
    }
}
