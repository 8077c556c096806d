package com.branedex.ding.Model;

/**
 * Attendance machine of a node: its beacon (device_id as the name, uuid, and major and minor
 * as decimal strings) and its Wi-Fi network (ssid, bssid, password).
 */
public class MachineModel {
    String device_id;
    String uuid;
    /**
     * major and minor are decimal strings; parse them before using them as beacon numbers.
     */
    String major;
    String minor;
    String ssid;
    /**
     * Wi-Fi password of the ssid network, stored next to its bssid.
     */
    String password;
    String bssid;

    public MachineModel() {
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public String getBssid() {
        return bssid;
    }
}
