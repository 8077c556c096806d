package com.branedex.ding.Model;

/**
 * Business (job) of the basic-info form lists, grouped by category_id. has_type is 1 when
 * the business also needs a type.
 */
public class BusinessesModel {
    int id;
    String title;
    /**
     * An int flag rather than a boolean. It is 1 when a type must also be chosen.
     */
    int has_type;
    int category_id;

    public BusinessesModel() {
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getHas_type() {
        return has_type;
    }

    public int getCategory_id() {
        return category_id;
    }
}
