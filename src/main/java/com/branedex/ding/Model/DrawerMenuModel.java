package com.branedex.ding.Model;

/**
 * One row of the drawer menu: id (kept as the row's tag), title, icon resource, and whether
 * the row is the footer or the advanced row.
 */
public class DrawerMenuModel {
    int id;
    String title;
    /**
     * A drawable resource id.
     */
    int imageRes;
    /**
     * Footer and advance are separate flags, and this class does not stop both from being true.
     */
    boolean footer;
    boolean advance;

    public DrawerMenuModel(int id, String title, int imageRes, boolean footer, boolean advance) {
        this.id = id;
        this.title = title;
        this.imageRes = imageRes;
        this.footer = footer;
        this.advance = advance;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getImageRes() {
        return imageRes;
    }

    public boolean isFooter() {
        return footer;
    }

    public boolean isAdvance() {
        return advance;
    }
}
