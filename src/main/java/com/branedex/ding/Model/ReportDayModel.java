/*
 * Holds one day of an attendance report: the date, the list of in/out entries, eight duration
 * totals as strings, and flags for a leave day and a mission day. Most accessors use names unlike
 * the fields they read, so the mapping must be checked method by method. Values are stored and
 * returned unchanged, and no totals are computed here.
 */
package com.branedex.ding.Model;

import java.util.List;

public class ReportDayModel {
    String date;
    List<ReportTimeModel> attendance;
    String shift_time;
    /**
     * Each duration is a ready-made string. Nothing here adds them up, checks them against
     * shift_time or converts units.
     */
    String work_time;
    String delay_time;
    String rush_time;
    String absent_time;
    String over_time;
    String mission_time;
    String leave_time;
    boolean leave;
    boolean mission;

    public ReportDayModel() {

    }

    /**
     * Twelve arguments, eight of them neighbouring duration Strings, so passing them in the wrong
     * order compiles without error.
     */
    public ReportDayModel(String date, List<ReportTimeModel> attendance, String shift_time,
                          String work_time, String delay_time, String rush_time, String absent_time,
                          String over_time, String mission_time, String leave_time, boolean leave, boolean mission) {
        this.date = date;
        this.attendance = attendance;
        this.shift_time = shift_time;
        this.work_time = work_time;
        this.delay_time = delay_time;
        this.rush_time = rush_time;
        this.absent_time = absent_time;
        this.over_time = over_time;
        this.mission_time = mission_time;
        this.leave_time = leave_time;
        this.leave = leave;
        this.mission = mission;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the attendance list itself, not a copy.
     */
    public List<ReportTimeModel> getTimeList() {
        return attendance;
    }

    public void setTimeList(List<ReportTimeModel> attendance) {
        this.attendance = attendance;
    }

    public String getTotalShift() {
        return shift_time;
    }

    public void setTotalShift(String shift_time) {
        this.shift_time = shift_time;
    }

    public String getTotalWorked() {
        return work_time;
    }

    public void setTotalWorked(String work_time) {
        this.work_time = work_time;
    }

    public String getTotalDelay() {
        return delay_time;
    }

    public void setTotalDelay(String delay_time) {
        this.delay_time = delay_time;
    }

    /**
     * Reads rush_time; this Exit-named pair touches no other field.
     */
    public String getTotalExit() {
        return rush_time;
    }

    public void setTotalExit(String rush_time) {
        this.rush_time = rush_time;
    }

    /**
     * Reads absent_time, and setTotalAbsende writes it.
     */
    public String getTotalAbsende() {
        return absent_time;
    }

    public void setTotalAbsende(String absent_time) {
        this.absent_time = absent_time;
    }

    public String getTotalOver() {
        return over_time;
    }

    public void setTotalOver(String over_time) {
        this.over_time = over_time;
    }

    public String getTotalMission() {
        return mission_time;
    }

    public void setTotalMission(String mission_time) {
        this.mission_time = mission_time;
    }

    /**
     * Reads leave_time. The leave flag is separate and not derived from it, so a day can have
     * leave_time set while isLeave returns false.
     */
    public String getTotalHourVac() {
        return leave_time;
    }

    public void setTotalHourVac(String leave_time) {
        this.leave_time = leave_time;
    }

    public boolean isLeave() {
        return leave;
    }

    public void setLeave(boolean leave) {
        this.leave = leave;
    }

    public boolean isMission() {
        return mission;
    }

    public void setMission(boolean mission) {
        this.mission = mission;
    }
}
