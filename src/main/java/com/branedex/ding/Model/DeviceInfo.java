/*
 * Every field is a String with only a setter and no getter, so the values leave this class only
 * through field access, such as serialization.
 */
package com.branedex.ding.Model;

/**
 * Device details sent at login and kept in preferences as JSON.
 */
public class DeviceInfo {
    String imsi;
    String imei;
    String os;
    String brand;
    String model;
    String os_version;
    String client_version;

    /**
     * Any field that is never set stays null.
     */
    public DeviceInfo() {
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setClient_version(String client_version) {
        this.client_version = client_version;
    }
}
