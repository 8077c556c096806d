// Stand-in for the SDK's own concrete beacon class of the Minew beacon SDK (a vendor jar, not served
// by the package registry; obfuscated there): the values of one beacon as taken from its
// advertisement. Major and minor are decimal strings, the UUID is in 8-4-4-4-12 form.
package com.minew.beacon;

public class MinewBeaconImpl extends MinewBeacon {

    private String name;
    private String uuid;
    private String major;
    private String minor;
    private String macAddress;
    private float rssi;
    private long updateTime;
    private boolean inRange;
    private int battery;
    private int txPower;
    private float temperature;
    private float humidity;

    public MinewBeaconImpl() {
    }

    @Override
    public MinewBeaconValue getBeaconValue(BeaconValueIndex index) {
        switch (index) {
            case MinewBeaconValueIndex_Name:
                return new MinewBeaconValue(name);
            case MinewBeaconValueIndex_UUID:
                return new MinewBeaconValue(uuid);
            case MinewBeaconValueIndex_Major:
                return new MinewBeaconValue(major);
            case MinewBeaconValueIndex_Minor:
                return new MinewBeaconValue(minor);
            default:
                return null;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setRssi(float rssi) {
        this.rssi = rssi;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }
}
