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
        Activity activity = OwnerSetup.ownerWithWorkplace("9121000021");
        // the owner joins as an activated employee of the workplace (the app's own "add me" call)
        final String[] reply = new String[1];
        ShiftApi.fetchEmployees(DingApplication.getInstance().getToken(), DingApplication.getInstance().getUserNodeId(),
                (error, result) -> reply[0] = (error ? "error: " : "") + result);
        assertTrue(waitFor(() -> reply[0] != null));
        OwnerSetup.openDrawerItem(activity, 0);
        assertTrue(waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.employee_list);
            return shownFragment(activity) instanceof ManageListFragment && list.getAdapter() != null
                    && list.getAdapter().getItemCount() == 1;
        }));
        OwnerSetup.clickListItem(activity.findViewById(R.id.employee_list), 0);
        assertTrue(waitFor(() -> shownFragment(activity) instanceof LiveDetailFragment
                && !((TextView) activity.findViewById(R.id.eploye_name_txt)).getText().toString().isEmpty()));
        assertEquals("مریم کاظمی", ((TextView) activity.findViewById(R.id.eploye_name_txt)).getText().toString());
    }
}
