/*
 * Describes one day in a shift plan: a day number, a holiday flag, and the sub-shifts that apply
 * on that day.
 */
package com.branedex.ding.Model;

import java.util.List;

public class DayOfWeekModel {
    /**
     * Plain int with no range check, so the numbering scheme is whatever the code that fills it
     * uses.
     */
    int day;
    boolean is_holiday;
    /**
     * Stored by reference. It is null after the no-argument constructor until setSub_shifts is
     * called.
     */
    List<SubShiftModel> sub_shifts;

    public DayOfWeekModel() {

    }

    public DayOfWeekModel(int day, boolean is_holiday, List<SubShiftModel> sub_shifts) {
        this.day = day;
        this.is_holiday = is_holiday;
        this.sub_shifts = sub_shifts;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean is_holiday() {
        return is_holiday;
    }

    public void setIs_holiday(boolean is_holiday) {
        this.is_holiday = is_holiday;
    }

    public List<SubShiftModel> getSub_shifts() {
        return sub_shifts;
    }

    public void setSub_shifts(List<SubShiftModel> sub_shifts) {
        this.sub_shifts = sub_shifts;
    }
}
