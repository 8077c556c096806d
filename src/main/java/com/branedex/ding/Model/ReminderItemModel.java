package com.branedex.ding.Model;

/**
 * One reminder: date "yyyy-MM-dd HH:mm" and type "in" or "out".
 */
public class ReminderItemModel {
    String date;
    /**
     * Only "in" or "out"; the date has minutes but no seconds.
     */
    String type;

    public ReminderItemModel() {
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }
}
