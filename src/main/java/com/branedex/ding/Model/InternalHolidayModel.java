package com.branedex.ding.Model;

/**
 * Holiday of one shift: date "yyyy-MM-dd" and title. deleted marks an edited holiday to
 * remove, and persianYear is the year the holiday was listed under.
 */
public class InternalHolidayModel {
    long id;
    String title;
    String date;
    /**
     * Marks an edited holiday for removal while it stays in the list.
     */
    boolean deleted;
    /**
     * A string holding the Persian year the holiday was listed under. It is kept apart from the
     * Gregorian date field.
     */
    String persianYear;

    public InternalHolidayModel() {
    }

    public InternalHolidayModel(long id, String title, String date, boolean deleted, String persianYear) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.deleted = deleted;
        this.persianYear = persianYear;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getPersianYear() {
        return persianYear;
    }

    public void setPersianYear(String persianYear) {
        this.persianYear = persianYear;
    }
}
