/*
 * Pairs a name with a firstShow flag, with empty and full constructors and plain accessors; the
 * flag is false when the empty constructor is used.
 */
package com.branedex.ding.Model;

public class TourModel {

    String name;
    boolean firstShow;

    public TourModel() {

    }

    public TourModel(String name, boolean firstShow) {
        this.name = name;
        this.firstShow = firstShow;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFirstShow() {
        return firstShow;
    }

    public void setFirstShow(boolean firstShow) {
        this.firstShow = firstShow;
    }
}
