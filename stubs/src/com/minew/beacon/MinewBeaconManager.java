// Stand-in for com.minew.beacon.MinewBeaconManager of the Minew beacon SDK (a vendor jar, not served
// by the package registry). It runs the platform's Bluetooth LE scan, keeps the iBeacons that the
// scan delivers, and once a second reports the beacons seen in the last ten seconds through
// onRangeBeacons (an empty list too), with onAppearBeacons/onDisappearBeacons for the changes.
package com.minew.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MinewBeaconManager {

    private static final String TAG = "MinewBeaconManager";
    private static final int APPLE_COMPANY_ID = 0x004C;
    private static final long RANGE_INTERVAL_MS = 1000;
    private static final long OUT_OF_RANGE_MS = 10000;
    // A stop followed soon by a start keeps the platform scan running, because the platform
    // refuses scans that are started too often.
    private static final long STOP_DELAY_MS = 3000;

    private static MinewBeaconManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, MinewBeaconImpl> beacons = new LinkedHashMap<>();
    private final List<MinewBeacon> reported = new ArrayList<>();
    private MinewBeaconManagerListener listener;
    private BluetoothLeScanner scanner;
    private boolean scanning = false;
    private boolean platformScanning = false;

    private MinewBeaconManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized MinewBeaconManager getInstance(Context context) {
        if (instance == null) {
            instance = new MinewBeaconManager(context);
        }
        return instance;
    }

    public BluetoothState checkBluetoothState() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return BluetoothState.BluetoothStateNotSupported;
        }
        return adapter.isEnabled() ? BluetoothState.BluetoothStatePowerOn : BluetoothState.BluetoothStatePowerOff;
    }

    public synchronized void setDeviceManagerDelegateListener(MinewBeaconManagerListener listener) {
        this.listener = listener;
    }

    public synchronized void startScan() {
        scanning = true;
        handler.removeCallbacks(platformStop);
        if (!platformScanning) {
            BluetoothAdapter adapter = getAdapter();
            try {
                scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
                if (scanner != null) {
                    ScanSettings settings = new ScanSettings.Builder()
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                    scanner.startScan(null, settings, scanCallback);
                    platformScanning = true;
                }
            } catch (RuntimeException e) {
                // For example a SecurityException when the scan permission is missing: the
                // ranging reports still come, with no beacons.
                Log.w(TAG, "LE scan not started", e);
            }
        }
        handler.removeCallbacks(rangeTick);
        handler.postDelayed(rangeTick, RANGE_INTERVAL_MS);
    }

    public synchronized void stopScan() {
        scanning = false;
        handler.removeCallbacks(rangeTick);
        handler.removeCallbacks(platformStop);
        handler.postDelayed(platformStop, STOP_DELAY_MS);
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : null;
    }

    private final Runnable platformStop = new Runnable() {
        @Override
        public void run() {
            synchronized (MinewBeaconManager.this) {
                if (scanning || !platformScanning) {
                    return;
                }
                platformScanning = false;
                try {
                    scanner.stopScan(scanCallback);
                } catch (RuntimeException e) {
                    Log.w(TAG, "LE scan not stopped", e);
                }
            }
        }
    };

    private final Runnable rangeTick = new Runnable() {
        @Override
        public void run() {
            MinewBeaconManagerListener current;
            List<MinewBeacon> inRange = new ArrayList<>();
            List<MinewBeacon> appeared = new ArrayList<>();
            List<MinewBeacon> disappeared = new ArrayList<>();
            synchronized (MinewBeaconManager.this) {
                if (!scanning) {
                    return;
                }
                long now = System.currentTimeMillis();
                Iterator<MinewBeaconImpl> iterator = beacons.values().iterator();
                while (iterator.hasNext()) {
                    MinewBeaconImpl beacon = iterator.next();
                    if (now - beacon.getUpdateTime() > OUT_OF_RANGE_MS) {
                        beacon.setInRange(false);
                        iterator.remove();
                        if (reported.remove(beacon)) {
                            disappeared.add(beacon);
                        }
                    } else {
                        inRange.add(beacon);
                        if (!reported.contains(beacon)) {
                            reported.add(beacon);
                            appeared.add(beacon);
                        }
                    }
                }
                current = listener;
                // Scheduled before the listener runs, so a stopScan or startScan made by the
                // listener decides what follows.
                handler.postDelayed(this, RANGE_INTERVAL_MS);
            }
            if (current != null) {
                if (!appeared.isEmpty()) {
                    current.onAppearBeacons(appeared);
                }
                if (!disappeared.isEmpty()) {
                    current.onDisappearBeacons(disappeared);
                }
                current.onRangeBeacons(inRange);
            }
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onResult(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.w(TAG, "LE scan failed: " + errorCode);
        }
    };

    /**
     * Keeps an iBeacon advertisement: Apple manufacturer data 0x02 0x15, then the 16-byte UUID,
     * the two-byte major and minor (big-endian) and the measured power.
     */
    private void onResult(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null || result.getDevice() == null) {
            return;
        }
        byte[] data = record.getManufacturerSpecificData(APPLE_COMPANY_ID);
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return;
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 2; i < 18; i++) {
            hex.append(String.format(Locale.US, "%02X", data[i] & 0xFF));
        }
        String uuid = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16)
                + "-" + hex.substring(16, 20) + "-" + hex.substring(20, 32);
        int major = ((data[18] & 0xFF) << 8) | (data[19] & 0xFF);
        int minor = ((data[20] & 0xFF) << 8) | (data[21] & 0xFF);
        String name = record.getDeviceName();
        if (name == null || name.isEmpty()) {
            name = "N/A";
        }
        String address = result.getDevice().getAddress();
        synchronized (this) {
            MinewBeaconImpl beacon = beacons.get(address);
            if (beacon == null) {
                beacon = new MinewBeaconImpl();
                beacon.setMacAddress(address);
                beacons.put(address, beacon);
            }
            beacon.setName(name);
            beacon.setUuid(uuid);
            beacon.setMajor(String.valueOf(major));
            beacon.setMinor(String.valueOf(minor));
            beacon.setRssi(result.getRssi());
            beacon.setTxPower(data[22]);
            beacon.setInRange(true);
            beacon.setUpdateTime(System.currentTimeMillis());
        }
    }
}
