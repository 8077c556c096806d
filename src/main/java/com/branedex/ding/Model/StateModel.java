package com.branedex.ding.Model;

/**
 * Province of the basic-info form lists; cities point at it by state_id.
 */
public class StateModel {
    /**
     * int id, matched against a city's state_id to pick that province's cities.
     */
    int id;
    String title;

    public StateModel() {
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
