package com.branedex.ding.Model;

/**
 * Beacon identity to look for: name (the machine's device_id), major and minor as decimal
 * strings, and the UUID.
 */
public class DeviceModel {
    String name;
    /**
     * Major and minor are decimal strings, so they must be parsed before any number comparison.
     */
    String major;
    String minor;
    String uuid;

    public DeviceModel(String name, String major, String minor, String uuid) {
        this.name = name;
        this.major = major;
        this.minor = minor;
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    /**
     * The name is the only field that can change after construction.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    public String getUuid() {
        return uuid;
    }
}
