/*
 * Describes one sub-shift: an id, start, end and other times held as strings, and flags for
 * overtime and related options. Several accessors are named unlike their fields, for example
 * getStartDelayTime returns premitted_start and getForjeTime returns premitted_end, so match
 * callers by field rather than by accessor name.
 */
package com.branedex.ding.Model;

public class SubShiftModel {


    long id;
    /**
     * Times are strings; nothing in this class parses or compares them, so their format is set by
     * whoever fills them.
     */
    String start_time;
    String end_time;
    String premitted_start;
    boolean has_overtime;
    String start_over_time;
    String premitted_end;
    boolean end_overtime_after_end;
    boolean is_advanced;

    /**
     * These two are Boolean wrappers rather than primitives, so an object built by the empty
     * constructor leaves them null, and their getters map null to false.
     */
    Boolean has_start_overtime;
    Boolean coverable_delay;

    public SubShiftModel() {


    }

    /**
     * Takes the last two flags as primitives, so after this constructor has_start_overtime and
     * coverable_delay are never null.
     */
    public SubShiftModel(long id, String start_time, String end_time, String premitted_start, boolean has_overtime, String start_over_time, String premitted_end, boolean end_overtime_after_end, boolean is_advanced, boolean has_start_overtime, boolean coverable_delay) {
        this.id = id;
        this.start_time = start_time;
        this.end_time = end_time;
        this.premitted_start = premitted_start;
        this.has_overtime = has_overtime;

        this.start_over_time = start_over_time;
        this.premitted_end = premitted_end;


        this.end_overtime_after_end = end_overtime_after_end;
        this.is_advanced = is_advanced;
        this.has_start_overtime = has_start_overtime;
        this.coverable_delay = coverable_delay;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStartTime() {
        return start_time;
    }

    public void setStartTime(String start_time) {
        this.start_time = start_time;
    }

    public String getEndTime() {
        return end_time;
    }

    public void setEndTime(String end_time) {
        this.end_time = end_time;
    }

    public String getStartDelayTime() {
        return premitted_start;
    }

    public void setStartDelayTime(String premitted_start) {
        this.premitted_start = premitted_start;
    }

    public boolean isHasEzafe() {
        return has_overtime;
    }

    public void setHasEzafe(boolean has_overtime) {
        this.has_overtime = has_overtime;
    }

    public String getStartEzafeTime() {
        return start_over_time;
    }

    public void setStartEzafeTime(String start_over_time) {
        this.start_over_time = start_over_time;
    }

    public String getForjeTime() {
        return premitted_end;
    }

    public void setForjeTime(String premitted_end) {
        this.premitted_end = premitted_end;
    }

    public boolean isEnd_overtime_aferend() {
        return end_overtime_after_end;
    }

    public void setEnd_overtime_afterend(boolean end_overtime_after_end) {
        this.end_overtime_after_end = end_overtime_after_end;
    }

    public boolean is_advances() {
        return is_advanced;
    }

    public void setIs_advances(boolean is_advanced) {
        this.is_advanced = is_advanced;
    }

    /**
     * Unboxing a null Boolean would throw NullPointerException, so the null check returns false
     * when the field was never set.
     */
    public boolean isHas_start_overtime() {
        return has_start_overtime == null ? false : has_start_overtime;
    }

    public void setHas_start_overtime(boolean has_start_overtime) {
        this.has_start_overtime = has_start_overtime;
    }

    public boolean isCoverable_delay() {
        return coverable_delay == null ? false : coverable_delay;
    }

    public void setCoverable_delay(boolean coverable_delay) {
        this.coverable_delay = coverable_delay;
    }
}
