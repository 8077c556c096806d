/*
 * Names a shift with a title and holds its per-day plans as a list of DayOfWeekModel, which is
 * stored by reference and returned as given.
 */
package com.branedex.ding.Model;

import java.util.List;

public class EmployeeShiftModel {
    String title;
    List<DayOfWeekModel> shifts;

    public EmployeeShiftModel() {

    }

    public EmployeeShiftModel(String title, List<DayOfWeekModel> shifts) {
        this.title = title;
        this.shifts = shifts;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<DayOfWeekModel> getShifts() {
        return shifts;
    }

    public void setShifts(List<DayOfWeekModel> shifts) {
        this.shifts = shifts;
    }
}
