// Stand-in for com.minew.beacon.MinewBeaconValue of the Minew beacon SDK (a vendor jar, not served
// by the package registry): one value of a beacon, read as a string.
package com.minew.beacon;

public class MinewBeaconValue {

    private final String stringValue;

    public MinewBeaconValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}
