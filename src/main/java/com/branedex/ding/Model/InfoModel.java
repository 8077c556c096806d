/*
 * Mutable bean that gathers the registration choices one setter at a time. Each chosen item is
 * stored twice, once as its shown title and once as its id, through separate setters, so a caller
 * that changes a choice needs to set both halves to keep them matching. Nothing is checked here:
 * empty strings, nulls and ids of 0 are all stored as given.
 */
package com.branedex.ding.Model;

/**
 * Unit registration form as entered: each choice keeps its title and its id. Without a type,
 * type is empty and typeId 0.
 */
public class InfoModel {
    String category;
    int categoryId;
    String job;
    int jobId;
    String type;
    int typeId;
    String unitName;
    String yourName;
    String yourLastName;
    /**
     * Kept as a free String; no set of values is enforced here.
     */
    String gender;
    String state;
    /**
     * stateId has a setter but no getter, unlike the other ids, so it can only be read through the
     * field.
     */
    int stateId;
    String city;
    int cityId;

    public InfoModel() {
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public int getJobId() {
        return jobId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getYourName() {
        return yourName;
    }

    public void setYourName(String yourName) {
        this.yourName = yourName;
    }

    public String getYourLastName() {
        return yourLastName;
    }

    public void setYourLastName(String yourLastName) {
        this.yourLastName = yourLastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * This is the only write access to stateId; it pairs with setState for the same choice.
     */
    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCityId() {
        return cityId;
    }

    /**
     * Set this together with setCity, or the title and the id will point at different cities.
     */
    public void setCityId(int cityId) {
        this.cityId = cityId;
    }
}
