package com.branedex.ding.Model;

/**
 * Leave or mission type that can be requested.
 */
public class LeaveTypeModel {
    /**
     * Ids are long here, while StateModel and TypeModel use int ids.
     */
    long id;
    String title;

    /**
     * No-argument constructor, so the object can be built before its fields are set.
     */
    public LeaveTypeModel() {
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
