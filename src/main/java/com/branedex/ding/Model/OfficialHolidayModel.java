package com.branedex.ding.Model;

/**
 * Official holiday: date "yyyy-MM-dd", title, and is_holiday, false when the shift does not
 * keep it as a holiday.
 */
public class OfficialHolidayModel {
    long id;
    String title;
    String date;
    boolean is_holiday;

    public OfficialHolidayModel() {
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    /**
     * Getter keeps the field's name. False means the shift works on this date despite the official
     * holiday.
     */
    public boolean is_holiday() {
        return is_holiday;
    }
}
