package com.branedex.ding.Model;

/**
 * Shift of the unit's shift list. id -2 marks the locally saved draft.
 */
public class ShiftModel {
    /**
     * Compare against -2 to tell the locally saved draft from shifts in the list.
     */
    long id;
    String title;
    boolean has_holiday;

    public ShiftModel() {
    }

    public ShiftModel(long id, String title, boolean has_holiday) {
        this.id = id;
        this.title = title;
        this.has_holiday = has_holiday;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
