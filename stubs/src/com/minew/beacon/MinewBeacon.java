// Stand-in for com.minew.beacon.MinewBeacon of the Minew beacon SDK (a vendor jar, not served by the
// package registry): a beacon seen by the scan, whose values are read by index.
package com.minew.beacon;

public abstract class MinewBeacon {

    public abstract MinewBeaconValue getBeaconValue(BeaconValueIndex index);
}
