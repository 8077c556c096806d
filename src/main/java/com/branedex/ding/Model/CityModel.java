package com.branedex.ding.Model;

/**
 * City of the basic-info form lists; state_id is the id of its StateModel.
 */
public class CityModel {
    int id;
    String title;
    /**
     * Compared by BasicInfoModel.getAllCityByState.
     */
    int state_id;

    public CityModel() {
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getState_id() {
        return state_id;
    }
}
