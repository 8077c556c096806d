/*
 * Exercises the shift screens. One test declares a shift through the form, which is the
 * HolidayFragment holding an AddShiftFragment whose children are seven ShiftSubsettingFragment day
 * pages. The other renames and then deletes a shift that addShift created directly through
 * ShiftApi. The helpers share ShiftApi's static lists: addShift fills and submits them, then
 * empties them. dayPages reaches the day pages by walking two levels of child fragment managers.
 * The form helpers always act on ShadowDialog's latest dialog, so dialogs must be opened in the
 * order the screens show them.
 */
package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.Fragments.AddShiftFragment;
import com.branedex.ding.Fragments.HolidayFragment;
import com.branedex.ding.Fragments.ShiftFragment;
import com.branedex.ding.Fragments.ShiftSubsettingFragment;
import com.branedex.ding.Model.DayOfWeekModel;
import com.branedex.ding.Model.SubShiftModel;
import com.branedex.ding.api.ShiftApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class ShiftsTest extends AppTestBase {

    @Test
    public void ownerDeclaresAShiftThatThenShowsInTheList() {
        Activity activity = ownerWithWorkplace("9121000011");
        clickDrawerItem(activity, R.string.shift_title);
        // The shift list screen must be showing before its add button is pressed.
        assertTrue(waitFor(() -> shownFragment(activity) instanceof ShiftFragment));
        idle(300);
        click(activity, R.id.shift_fab);
        assertTrue(waitFor(() -> shownFragment(activity) instanceof HolidayFragment));
        // The pause lets the form attach its day pages; dayPages asserts there are seven of them.
        idle(500);
        type(activity, R.id.shiftname_edttxt, "عصر");
        fillWeek(activity);
        // an edit left by the back key, then the add area opens an empty form; a range that
        // encloses the 14:00-22:00 one is refused
        ShiftSubsettingFragment saturday = null;
        // Day 0 is Saturday. If no page has day 0, saturday stays null and the next line throws.
        for (ShiftSubsettingFragment day : dayPages(activity)) if (day.getDay() == 0) saturday = day;
        RecyclerView subShifts = saturday.getView().findViewById(R.id.subshift_list);
        row(subShifts, 0).performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        // 13:00-23:00 encloses the 14:00-22:00 range that fillWeek added, so the form is refused
        // and stays open; it is dismissed here by hand.
        addSubShift(saturday, 13, 23).dismiss();
        // Only the 14:00-22:00 entry remains: the discarded edit and the refused range added
        // nothing.
        assertEquals(1, subShifts.getAdapter().getItemCount());
        click(activity, R.id.ok_btn);
        assertTrue(waitFor(() -> shownFragment(activity) instanceof ShiftFragment && listed(activity, "عصر")));
    }

    @Test
    public void ownerRenamesAShiftAndThenDeletesIt() {
        Activity activity = ownerWithWorkplace("9121000012");
        addShift("صبح");
        clickDrawerItem(activity, R.string.shift_title);
        assertTrue(waitFor(() -> listed(activity, "صبح")));
        RecyclerView list = activity.findViewById(R.id.shift_list);
        // Row 0 is the only shift, the one addShift created.
        row(list, 0).findViewById(R.id.edit_btn).performClick();
        assertTrue(waitFor(() -> shownFragment(activity) instanceof HolidayFragment));
        idle(500);
        // The form opens already filled with the stored title.
        assertEquals("صبح", ((TextView) activity.findViewById(R.id.shiftname_edttxt)).getText().toString());
        type(activity, R.id.shiftname_edttxt, "صبح زود");
        click(activity, R.id.ok_btn);
        // listed matches with contains, so the new title, which holds the old one, is the check
        // that proves the rename.
        assertTrue(waitFor(() -> shownFragment(activity) instanceof ShiftFragment && listed(activity, "صبح زود")));

        // The list is looked up again after the fragment change rather than reusing the view found
        // above.
        RecyclerView shown = activity.findViewById(R.id.shift_list);
        row(shown, 0).findViewById(R.id.remove_btn).performClick();
        // The remove button opens a confirm dialog, and its ok_btn does the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // The empty_list view shows once the last shift is gone.
        assertTrue(waitFor(() -> activity.findViewById(R.id.empty_list).isShown()));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.shift_list)).getAdapter().getItemCount());
    }

    /** Adds a shift working on Saturday 08:00-16:00, the other days off, no holiday choices, as the shift screens do through ShiftApi.submitShift. */
    static void addShift(String title) {
        // ShiftApi's fields are static and keep values between calls, so each list is emptied
        // before the request is built.
        ShiftApi.isEditing = false;
        ShiftApi.shifts.clear();
        ShiftApi.holidayExceptionIds.clear();
        ShiftApi.shiftHolidays.clear();
        List<SubShiftModel> subs = new ArrayList<>();
        // One range, 08:00 to 16:00, on the working day.
        subs.add(new SubShiftModel(0, "08:00", "16:00", "00:00", false, "00:00", "00:00", false, false, false, false));
        // Day 0 (Saturday) is given false and its range; days 1 to 6 are given true with no
        // ranges, which is how the off days are built here.
        ShiftApi.shifts.add(new DayOfWeekModel(0, false, subs));
        for (int day = 1; day < 7; day++)
            ShiftApi.shifts.add(new DayOfWeekModel(day, true, new ArrayList<>()));
        // The node sent is the application's current user node, and the token is the stored one.
        call(cb -> ShiftApi.submitShift(token(), DingApplication.getInstance().getUserNodeId(), title, false, cb));
        // Emptied again, so the shift built here does not carry into the screens that the test
        // opens next.
        ShiftApi.shifts.clear();
    }

    /** On the shift's day pages: Saturday works 14:00-22:00 (entry allowed until 14:15), the other days are off. */
    static void fillWeek(Activity activity) {
        for (ShiftSubsettingFragment day : dayPages(activity)) {
            if (day.getDay() == 0) {
                addSubShift(day, 14, 22);
            } else {
                // Clicking toggles the check, so this marks the day off only if the box starts
                // unchecked.
                day.getView().findViewById(R.id.holiday_check).performClick();
            }
        }
    }

    /** Opens the day's add form, picks start, end and entry allowed until a quarter past the start, and confirms; returns the form. */
    static Dialog addSubShift(ShiftSubsettingFragment day, int startHour, int endHour) {
        day.getView().findViewById(R.id.add_subshift_layout).performClick();
        Dialog subShift = ShadowDialog.getLatestDialog();
        pickTime(subShift, R.id.start_time_btn, startHour, 0);
        pickTime(subShift, R.id.end_time_btn, endHour, 0);
        // The entry limit is a quarter past the start hour; for startHour 14 it is 14:15.
        pickTime(subShift, R.id.delay_time_btn, startHour, 15);
        subShift.findViewById(R.id.check_btn).performClick();
        // The dialog is returned so that a caller can dismiss a form that refused its range.
        return subShift;
    }

    static Iterable<ShiftSubsettingFragment> dayPages(Activity activity) {
        Fragment holiday = shownFragment(activity);
        List<ShiftSubsettingFragment> days = new ArrayList<>();
        for (Fragment f : holiday.getChildFragmentManager().getFragments())
            if (f instanceof AddShiftFragment)
                for (Fragment d : f.getChildFragmentManager().getFragments())
                    if (d instanceof ShiftSubsettingFragment) days.add((ShiftSubsettingFragment) d);
        // There must be exactly one page per weekday; fewer means the form has not finished
        // attaching.
        assertEquals(7, days.size());
        return days;
    }

    static void pickTime(Dialog dialog, int button, int hour, int minute) {
        dialog.findViewById(button).performClick();
        // Each time button opens its own picker dialog, which is then the latest one.
        Dialog picker = ShadowDialog.getLatestDialog();
        TimePicker timePicker = picker.findViewById(R.id.timePicker1);
        // Hours are on a 24-hour clock; 22 means 22:00.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        picker.findViewById(R.id.time_check_btn).performClick();
    }

    static boolean listed(Activity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.shift_list);
        // Gives false until the fragment has a list and adapter, so waitFor keeps polling instead
        // of failing on null.
        if (list == null || list.getAdapter() == null) return false;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (((TextView) row(list, i).findViewById(R.id.employee_name)).getText().toString().contains(title))
                return true;
        return false;
    }
}
