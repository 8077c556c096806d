package com.branedex.ding;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branedex.ding.Fragments.AttendanceFragment;
import com.branedex.ding.Fragments.EmployeeShiftListFragment;
import com.branedex.ding.View.ShiftTimeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EmployeeShiftTest extends AppTestBase {

    /** The employee opens "my shift" from the drawer and sees the shift the owner assigned, day by day. */
    @Test
    public void employeeSeesTheAssignedShift() throws Exception {
        Activity home = RemindersTest.employeeWithShift("9121110031");
        clickDrawerItem(home, R.string.drawer_my_shift_title);
        assertTrue(waitFor(() -> shownFragment(home) instanceof EmployeeShiftListFragment));
        // day0 is the Saturday row of the weekly layout.
        ViewGroup saturday = home.findViewById(R.id.day0_layout);
        assertTrue("no shift row", waitFor(() -> saturday.getChildCount() > 0
                && saturday.getChildAt(saturday.getChildCount() - 1) instanceof ShiftTimeView));
        ShiftTimeView row = (ShiftTimeView) saturday.getChildAt(saturday.getChildCount() - 1);
        // Compared with startsWith so a time carrying seconds, such as "08:00:00", still matches.
        assertTrue(row.getStartTime() + "-" + row.getEndTime(), row.getStartTime().startsWith("08:00") && row.getEndTime().startsWith("16:00"));
        String title = ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString();
        // The title names the kind of shift, here a daily one.
        assertTrue(title, title.contains("روزانه"));
    }

    /** An employee without a shift is told so by the server's message and taken back to the home screen. */
    @Test
    public void employeeWithoutAShiftIsToldSo() {
        Activity home = activeEmployee("9121110032", "رضا", "نوری");
        clickDrawerItem(home, R.string.drawer_my_shift_title);
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing before the message arrives.
        assertTrue(waitFor(() -> "شیفتی برای شما تعریف نشده است".equals(String.valueOf(ShadowToast.getTextOfLatestToast()).trim())));
        // After the message the drawer choice falls back to the attendance screen.
        assertTrue(waitFor(() -> shownFragment(home) instanceof AttendanceFragment));
    }
}
