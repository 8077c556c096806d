/*
 * Holds one row of a simpler report: the date, its attendance entries, a total work string, a
 * status, and flags for day leave and mission. Values are stored and returned unchanged, and
 * nothing is computed.
 */
package com.branedex.ding.Model;

import java.util.List;

public class ReportModel {
    String date;
    List<ReportTimeModel> attendances;
    String total_work;
    String status;
    boolean day_leave;
    boolean is_mission;

    public ReportModel() {

    }

    public ReportModel(String date, List<ReportTimeModel> attendances, String total_work,
                       String status, boolean day_leave, boolean is_mission) {
        this.date = date;
        this.attendances = attendances;
        this.total_work = total_work;
        this.status = status;
        this.day_leave = day_leave;
        this.is_mission = is_mission;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the attendances list itself, by reference.
     */
    public List<ReportTimeModel> getTimeList() {
        return attendances;
    }

    public void setTimeList(List<ReportTimeModel> attendances) {
        this.attendances = attendances;
    }

    /**
     * Reads total_work as given; it is not summed from the attendance list.
     */
    public String getTotalWorked() {
        return total_work;
    }

    public void setTotalWorked(String total_work) {
        this.total_work = total_work;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isDay_leave() {
        return day_leave;
    }

    public void setDay_leave(boolean day_leave) {
        this.day_leave = day_leave;
    }

    /**
     * Uses the is_mission() form, while day_leave uses isDay_leave(), so accessor naming differs
     * between the two flags.
     */
    public boolean is_mission() {
        return is_mission;
    }

    public void setIs_mission(boolean is_mission) {
        this.is_mission = is_mission;
    }
}
