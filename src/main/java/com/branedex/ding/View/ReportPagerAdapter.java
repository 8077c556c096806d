/*
 * Supplies pager fragments: position 0 gives internal holidays, 1 official holidays and 2 shift
 * creation, with a new instance on each call. The page count comes from the constructor, and
 * positions other than 0 to 2 return null.
 */
package com.branedex.ding.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branedex.ding.Fragments.AddShiftFragment;
import com.branedex.ding.Fragments.InternalHolidayFragment;
import com.branedex.ding.Fragments.OfficialHolidayFragment;
import com.branedex.ding.util.BaseFragmentPagerAdapter;

public class ReportPagerAdapter extends BaseFragmentPagerAdapter {
    int count;

    public ReportPagerAdapter(FragmentManager fragmentManager, int count) {
        super(fragmentManager);
        this.count = count;
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0: return new InternalHolidayFragment();
            case 1: return new OfficialHolidayFragment();
            case 2: return new AddShiftFragment();
            default: return null;
        }
    }

    @Override
    public int getCount() {
        return count;
    }
}
