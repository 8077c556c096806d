/*
 * Tests how a shift's holiday settings are saved in HolidayFragment. Its tabs hold the internal
 * holidays (0) and the official holidays (1); after tab 2 is selected, ok_btn saves. The first
 * test creates a shift, unchecks the first of the year's ten official holidays, adds one own
 * holiday, saves, and reopens the shift to see both choices kept. The second test edits two shifts
 * in turn to show that one shift's official-holiday change does not appear on the other. Helpers
 * find a listed shift by title, switch tabs, and reach a tab page through the shown fragment's
 * child fragments.
 */
package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.Fragments.HolidayFragment;
import com.branedex.ding.Fragments.InternalHolidayFragment;
import com.branedex.ding.Fragments.OfficialHolidayFragment;
import com.branedex.ding.Fragments.ShiftFragment;
import com.branedex.ding.Library.ir.smartlab.persiandatepicker.PersianDatePicker;
import com.branedex.ding.Library.ir.smartlab.persiandatepicker.util.PersianCalendar;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HolidaysTest extends AppTestBase {

    @Test
    public void shiftKeepsItsOfficialHolidayChoiceAndItsOwnHolidayOfTheYear() {
        Activity activity = ownerWithWorkplace("9121000031");
        clickDrawerItem(activity, R.string.shift_title);
        assertTrue(waitFor(() -> shownFragment(activity) instanceof ShiftFragment));
        idle(300);
        click(activity, R.id.shift_fab);
        assertTrue(waitFor(() -> shownFragment(activity) instanceof HolidayFragment));
        idle(500);
        type(activity, R.id.shiftname_edttxt, "شب");
        ShiftsTest.fillWeek(activity);

        // official holidays of this Persian year: the first one is worked in this shift
        selectTab(activity, 1);
        View official = page(activity, OfficialHolidayFragment.class);
        official.findViewById(R.id.select_year_btn).performClick();
        // time_check_btn confirms the year dialog without changing its year.
        ShadowDialog.getLatestDialog().findViewById(R.id.time_check_btn).performClick();
        RecyclerView officialList = official.findViewById(R.id.official_list);
        assertTrue(waitFor(() -> officialList.getAdapter() != null && officialList.getAdapter().getItemCount() == 10));
        // Ten official holidays are expected for the year, and the list starts with them checked,
        // as the saved check on row 1 shows, so this click unchecks row 0.
        row(officialList, 0).findViewById(R.id.isset_check).performClick();

        // a holiday of the shift's own in this year, on a Gregorian date with a one-digit month
        selectTab(activity, 0);
        View internal = page(activity, InternalHolidayFragment.class);
        internal.findViewById(R.id.select_year_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.time_check_btn).performClick();
        internal.findViewById(R.id.add_subshift_btn).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.holiday_title)).setText("سالگرد شرکت");
        PersianCalendar spring = new PersianCalendar();
        // Persian month 1, day 20 falls in early April, Gregorian month 4, which gives the
        // one-digit month.
        spring.setPersianDate(spring.getPersianYear(), 1, 20);
        ((PersianDatePicker) add.findViewById(R.id.persian_datepicker)).setDisplayPersianDate(spring);
        add.findViewById(R.id.time_check_btn).performClick();

        // Tab 2 holds the ok button that saves the new shift.
        selectTab(activity, 2);
        click(activity, R.id.ok_btn);
        assertTrue(waitFor(() -> shownFragment(activity) instanceof ShiftFragment && ShiftsTest.listed(activity, "شب")));

        // opening the shift again shows both choices as saved
        RecyclerView shifts = activity.findViewById(R.id.shift_list);
        // The new shift is the only one listed, so row 0 is that shift.
        row(shifts, 0).findViewById(R.id.edit_btn).performClick();
        assertTrue(waitFor(() -> shownFragment(activity) instanceof HolidayFragment));
        RecyclerView savedOfficial = page(activity, OfficialHolidayFragment.class).findViewById(R.id.official_list);
        assertTrue(waitFor(() -> savedOfficial.getAdapter() != null && savedOfficial.getAdapter().getItemCount() == 10));
        // Row 0 stays unchecked while row 1 stays checked, so the saved choice is kept per
        // holiday, not as all or none.
        assertFalse(((CheckBox) row(savedOfficial, 0).findViewById(R.id.isset_check)).isChecked());
        assertTrue(((CheckBox) row(savedOfficial, 1).findViewById(R.id.isset_check)).isChecked());
        RecyclerView savedInternal = page(activity, InternalHolidayFragment.class).findViewById(R.id.internal_list);
        assertTrue(waitFor(() -> savedInternal.getAdapter() != null && savedInternal.getAdapter().getItemCount() == 1));
        assertEquals("سالگرد شرکت", ((TextView) row(savedInternal, 0).findViewById(R.id.internal_name)).getText().toString());
    }

    @Test
    public void editingASecondShiftCarriesNoneOfTheFirstOnesOfficialHolidayChoices() {
        Activity activity = ownerWithWorkplace("9121000032");
        ShiftsTest.addShift("صبح");
        ShiftsTest.addShift("عصر");
        clickDrawerItem(activity, R.string.shift_title);
        assertTrue(waitFor(() -> ShiftsTest.listed(activity, "عصر")));

        // Only the morning shift's first official holiday is unchecked here.
        RecyclerView official = edit(activity, "صبح");
        row(official, 0).findViewById(R.id.isset_check).performClick();
        click(activity, R.id.ok_btn);
        assertTrue(waitFor(() -> shownFragment(activity) instanceof ShiftFragment && ShiftsTest.listed(activity, "عصر")));

        // Renaming the afternoon shift saves it with whatever official choices it loaded.
        edit(activity, "عصر");
        type(activity, R.id.shiftname_edttxt, "عصر دیر");
        click(activity, R.id.ok_btn);
        assertTrue(waitFor(() -> shownFragment(activity) instanceof ShiftFragment && ShiftsTest.listed(activity, "عصر دیر")));
        // The renamed shift must still have row 0 checked, so the morning shift's unchecked
        // holiday was not carried over.
        assertTrue(((CheckBox) row(edit(activity, "عصر دیر"), 0).findViewById(R.id.isset_check)).isChecked());
    }

    /** Opens the listed shift with this title for editing; returns its official holidays, once loaded. */
    private static RecyclerView edit(Activity activity, String title) {
        RecyclerView shifts = activity.findViewById(R.id.shift_list);
        int i = 0;
        while (!((TextView) row(shifts, i).findViewById(R.id.employee_name)).getText().toString().contains(title)) i++;
        row(shifts, i).findViewById(R.id.edit_btn).performClick();
        assertTrue(waitFor(() -> shownFragment(activity) instanceof HolidayFragment));
        // The pause lets the tab pages attach before page() searches for them.
        idle(500);
        RecyclerView official = page(activity, OfficialHolidayFragment.class).findViewById(R.id.official_list);
        assertTrue(waitFor(() -> official.getAdapter() != null && official.getAdapter().getItemCount() == 10));
        return official;
    }

    private static void selectTab(Activity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tab_holiday_layout)).getTabAt(position).select();
        idle(300);
    }

    private static View page(Activity activity, Class<? extends Fragment> type) {
        // The tab pages are child fragments of the shown HolidayFragment, so they are searched
        // there rather than in the activity's own fragment manager.
        for (Fragment f : shownFragment(activity).getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        // Throwing AssertionError makes a missing page count as a test failure.
        throw new AssertionError("no page " + type.getSimpleName());
    }
}
