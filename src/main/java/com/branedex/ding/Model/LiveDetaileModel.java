/*
 * Bundles a person's first and last name with two lists: the planned sub-shifts and the recorded
 * attendance entries as ReportTimeModel items. Both lists are stored and returned by reference, so
 * callers share them. Both are null after the no-argument constructor until set.
 */
package com.branedex.ding.Model;

import java.util.List;

public class LiveDetaileModel {
    String first_name;
    String last_name;
    List<SubShiftModel> sub_shifts;
    /**
     * Each entry pairs an in time and an out time, each with its own type string.
     */
    List<ReportTimeModel> attendances;

    public LiveDetaileModel() {

    }

    public LiveDetaileModel(String first_name, String last_name, List<SubShiftModel> sub_shifts, List<ReportTimeModel> attendances) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.sub_shifts = sub_shifts;
        this.attendances = attendances;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public List<SubShiftModel> getSub_shifts() {
        return sub_shifts;
    }

    public void setSub_shifts(List<SubShiftModel> sub_shifts) {
        this.sub_shifts = sub_shifts;
    }

    public List<ReportTimeModel> getAttendances() {
        return attendances;
    }

    public void setAttendances(List<ReportTimeModel> attendances) {
        this.attendances = attendances;
    }
}
