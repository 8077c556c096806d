package com.branedex.ding.Model;

/**
 * Change to an official holiday of a shift being edited: status true keeps it a holiday.
 */
public class OfficialHolidayEditModel {
    long id;
    boolean status;

    /**
     * status false drops this holiday from the edited shift; id is the holiday's own id.
     */
    public OfficialHolidayEditModel(long id, boolean status) {
        this.id = id;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public boolean isStatus() {
        return status;
    }
}
