package com.branedex.ding.Model;

/**
 * Business category offered by the basic-info form lists.
 */
public class CategoryModel {
    /**
     * The id that getAllBussinesByCat compares with category_id.
     */
    int id;
    String title;

    public CategoryModel() {
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
