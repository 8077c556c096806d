// Stand-in for com.minew.beacon.BeaconValueIndex of the Minew beacon SDK (a vendor jar, not served by
// the package registry): the keys of the beacon values that the app reads.
package com.minew.beacon;

public enum BeaconValueIndex {
    MinewBeaconValueIndex_Name,
    MinewBeaconValueIndex_UUID,
    MinewBeaconValueIndex_Major,
    MinewBeaconValueIndex_Minor
}
