/*
 * Read-only holder for one employee row. There are no setters, so the fields are filled from
 * outside the class, and the getters return them unchanged.
 */
package com.branedex.ding.Model;

/**
 * Employee of the unit's employee list. status is invited, accepted, rejected or activated.
 */
public class EmployeListModel {
    long id;
    String first_name;
    String last_name;
    String status;
    boolean is_deleted;
    String profile_image;

    public EmployeListModel() {
    }

    public long getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getStatus() {
        return status;
    }

    public boolean is_deleted() {
        return is_deleted;
    }

    /**
     * Despite the name, this returns the profile_image field.
     */
    public String getTelegram_photo_key() {
        return profile_image;
    }
}
