package com.branedex.ding.Model;

/**
 * One attendance record to send: datetime "yyyy-MM-dd HH:mm:ss", action "in" or "out", the
 * attendance type, the matched machine's device_id, an id, an image, the method ("beacon" or
 * "location") and, for location, the latitude and longitude.
 */
public class EmployeeAtendanceModel {
    String datetime;
    String action;
    String type;
    String device_id;
    /**
     * A boxed Long, so it may be null.
     */
    Long id;
    String image;
    String method;
    /**
     * Latitude and longitude are strings, used with the "location" method.
     */
    String latitude;
    String longitude;

    public EmployeeAtendanceModel(String datetime, String action, String type, String device_id, Long id, String image, String method, String latitude, String longitude) {
        this.datetime = datetime;
        this.action = action;
        this.type = type;
        this.device_id = device_id;
        this.id = id;
        this.image = image;
        this.method = method;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getDevice_id() {
        return device_id;
    }

    /**
     * The device id is the only field that can change after construction.
     */
    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
