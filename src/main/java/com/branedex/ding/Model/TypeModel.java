package com.branedex.ding.Model;

/**
 * Business type, asked for only when the chosen business has has_type == 1.
 */
public class TypeModel {
    /**
     * int id; this list is used only when the chosen business has has_type == 1.
     */
    int id;
    String title;

    public TypeModel() {
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
