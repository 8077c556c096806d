/*
 * Holds reminder settings: whether reminders are on, when they were last updated (as a string),
 * and a list of ReminderItemModel entries.
 */
package com.branedex.ding.Model;

import java.util.List;

public class ReminderModel {
    /**
     * Stored independently of items, so has_reminder can be true with an empty or null list, or
     * false with items present.
     */
    boolean has_reminder;
    String updated_at;
    List<ReminderItemModel> items;

    public ReminderModel() {

    }

    public ReminderModel(boolean has_reminder, String updated_at, List<ReminderItemModel> items) {
        this.has_reminder = has_reminder;
        this.updated_at = updated_at;
        this.items = items;
    }

    public boolean isHas_reminder() {
        return has_reminder;
    }

    public void setHas_reminder(boolean has_reminder) {
        this.has_reminder = has_reminder;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public List<ReminderItemModel> getItems() {
        return items;
    }

    public void setItems(List<ReminderItemModel> items) {
        this.items = items;
    }
}
