/*
 * Creates one ShiftSubsettingFragment per pager page, each tied to a day index. Page i maps to
 * index 6 minus i, so seven pages cover indexes 6 down to 0. Pages past 6 return null, and the
 * count given to the constructor decides how many pages the pager requests.
 */
package com.branedex.ding.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branedex.ding.Fragments.ShiftSubsettingFragment;
import com.branedex.ding.util.BaseFragmentPagerAdapter;

public class WeekPagerAdapter extends BaseFragmentPagerAdapter {
    int count;

    public WeekPagerAdapter(FragmentManager fragmentManager, int count) {
        super(fragmentManager);
        this.count = count;
    }

    // Pages map to day indexes in reverse order
    @Override
    public Fragment getItem(int i) {
        // Each call builds a new fragment; BaseFragmentPagerAdapter decides when getItem runs.
        switch (i) {
            case 0:
                return ShiftSubsettingFragment.newInstance(6);
            case 1:
                return ShiftSubsettingFragment.newInstance(5);
            case 2:
                return ShiftSubsettingFragment.newInstance(4);
            case 3:
                return ShiftSubsettingFragment.newInstance(3);
            case 4:
                return ShiftSubsettingFragment.newInstance(2);
            case 5:
                return ShiftSubsettingFragment.newInstance(1);
            case 6:
                return ShiftSubsettingFragment.newInstance(0);
            default: return null;
        }
    }

    @Override
    public int getCount() {
        return count;
    }
}
