// Stand-in for com.minew.beacon.BluetoothState of the Minew beacon SDK (a vendor jar, not served by
// the package registry): the state of the phone's Bluetooth adapter.
package com.minew.beacon;

public enum BluetoothState {
    BluetoothStateNotSupported,
    BluetoothStatePowerOff,
    BluetoothStatePowerOn
}
