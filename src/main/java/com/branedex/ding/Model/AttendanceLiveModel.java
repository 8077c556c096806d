package com.branedex.ding.Model;

/**
 * Attendance screen state from the server: the server clock (time "HH:mm:ss", date "yyyy-MM-dd"),
 * the weather at the unit, the employee's last action ("in", "out" or null) and whether a shift
 * is set for today.
 */
public class AttendanceLiveModel {
    /**
     * The time and date stay as strings and are not parsed here.
     */
    String time;
    String date;
    String temperature;
    String city;
    String weather;
    /**
     * last_action is "in", "out" or null. Its type and time go with it.
     */
    String last_action;
    String last_action_type;
    String last_action_time;
    boolean has_shift;

    public AttendanceLiveModel() {
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getCity() {
        return city;
    }

    public String getWeather() {
        return weather;
    }

    public String getLast_action() {
        return last_action;
    }

    public String getLast_action_type() {
        return last_action_type;
    }

    public String getLast_action_time() {
        return last_action_time;
    }

    public boolean isHas_shift() {
        return has_shift;
    }
}
