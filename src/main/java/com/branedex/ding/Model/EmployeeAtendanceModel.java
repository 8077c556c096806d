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
    Long id;
    String image;
    String method;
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

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
