// Stand-in for com.minew.beacon.MinewBeaconManagerListener of the Minew beacon SDK (a vendor jar,
// not served by the package registry): what the manager reports while it scans.
package com.minew.beacon;

import java.util.List;

public interface MinewBeaconManagerListener {

    void onAppearBeacons(List<MinewBeacon> beacons);

    void onDisappearBeacons(List<MinewBeacon> beacons);

    void onRangeBeacons(List<MinewBeacon> beacons);

    void onUpdateState(BluetoothState state);
}
