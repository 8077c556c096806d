/*
 * Looks for one of the machines from DingApplication.getMachines() among Bluetooth LE
 * advertisements, parsing each raw scan record itself into MinewBeaconImpl objects. The
 * constructor captures the adapter and a Handler. doInBackground prepares the LE scanner and calls
 * setScanning(true), which starts the scan and posts a 10-second timeout on that handler. Each
 * scan result goes through processResult, which either refreshes a known beacon or builds a new
 * one and runs findMachine and matchBeacon on it. A match sets found, stops scanning and is
 * reported with stop=false; if the timeout runs with found still false, "notinrange" is reported
 * with stop=true through listener, which must be set before execute().
 */
package com.branedex.ding.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.minew.beacon.BeaconValueIndex;
import com.minew.beacon.MinewBeacon;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Model.DeviceModel;
import com.branedex.ding.Model.MachineModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCheckerNew extends AsyncTask<Void, Void, Boolean> {

    /**
     * Static, so shared by all instances; every newly seen beacon is appended and nothing in this
     * class removes entries, so the list spans successive checks.
     */
    public static List<MinewBeacon> allBeacons = new ArrayList<>();
    public static List<MinewBeacon> cachedBeacons = new ArrayList<>();
    MachineModel matchedMachine;
    public StatusListener listener = null;
    List<MachineModel> machines;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner leScanner;
    private ScanSettings scanSettings;
    private List<ScanFilter> scanFilters;
    private BluetoothGatt gatt;
    private int scanRound = 1;
    /**
     * Beacons seen by this instance; processResult compares each incoming record against these by
     * major, minor and MAC address to decide between updating an entry and creating one.
     */
    private ArrayList<MinewBeacon> beacons = new ArrayList<>();
    private ArrayList<MinewBeacon> newBeacons = new ArrayList<>();
    private Context context;
    private Activity activity;
    /**
     * Set only by matchBeacon on a match; the timeout reads it to decide whether to report
     * "notinrange".
     */
    private boolean found = false;
    String log = "DeviceCheckerNewClass:";
    String wifiName = "";
    /**
     * Collects the names or UUIDs of beacons that failed to match, appended in matchBeacon, and is
     * sent with every report.
     */
    String bleNames = "";
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Every single result, including repeated advertisements from the same device, is
            // routed into processResult.
            processResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan only appends to log and sends no report; the caller learns of it from
            // the timeout report, which carries this text.
            log = log + ",Scan Failed " + errorCode;
        }

        // Turns one advertisement into a MinewBeaconImpl. A device already in beacons is refreshed
        // in place; any other device becomes a new entry that is then matched against the
        // machines.
        private void processResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // 2.1 判断处理结果中是否已经存在该设备？

            boolean isExistence = false;

            for (MinewBeacon beacon : beacons) {

                com.minew.beacon.MinewBeaconImpl newBeacon = (com.minew.beacon.MinewBeaconImpl) beacon;

                // Defaults kept when manufacturerData is not exactly 50 characters, so such a
                // record compares as major "0" and minor "0".
                String major = "0";
                String minor = "0";
                String uuid = "00000000000000000000000000000000";

                String srcString = "";

                String major2 = newBeacon.getMajor();
                String minor2 = newBeacon.getMinor();

                JSONObject json = ScanRecordUtil
                        .parseScanRecord(scanRecord);

                try {
                    srcString = json.getString(
                            "manufacturerData");
                    // Worked slicing: in a 50-character hex string, characters 40-44 and 44-48 are
                    // read as base 16, so "0064" becomes major "100" and "0005" becomes minor "5".
                    // These decimal strings are what get compared with the stored values.
                    if (srcString != null
                            && srcString.length() == 50) {

                        major = ""
                                + Integer.parseInt(srcString
                                .substring(40, 44), 16);
                        minor = ""
                                + Integer.parseInt(srcString
                                .substring(44, 48), 16);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An entry with a null major or minor is never treated as the same device.
                if (major2 != null && minor2 != null) {
                    if (major2.equals(major) && minor2.equals(minor)
                            && newBeacon.getMacAddress().equals(
                            device.getAddress())) {
                        // Same device confirmed: its rssi, name, identifiers, range flag and time
                        // are refreshed. An existing device is never passed to findMachine again,
                        // so only its first advertisement can produce a match.
                        isExistence = true;
                        float rssiInt = rssi;
                        try {

                            newBeacon.setRssi(rssiInt);

                            String deviceName = device.getName();
                            if (deviceName == null
                                    || "".equals(deviceName)) {
                                // "N/A" stands for a missing name, and matchBeacon treats that
                                // value as no name.
                                deviceName = "N/A";
                            }
                            newBeacon.setName(deviceName);
                            srcString = json
                                    .getString("manufacturerData");
                            if (srcString != null
                                    && srcString.length() == 50) {
                                uuid = srcString.substring(8, 40);
                                uuid = formatUuid(uuid);

                                major = ""
                                        + Integer
                                        .parseInt(
                                                srcString.substring(
                                                        40, 44),
                                                16);
                                minor = ""
                                        + Integer
                                        .parseInt(
                                                srcString.substring(
                                                        44, 48),
                                                16);

                                newBeacon.setUuid(uuid);
                                newBeacon.setMajor(major);
                                newBeacon.setMinor(minor);

                            }
                            newBeacon.setInRange(true);
                            newBeacon.setUpdateTime(System
                                    .currentTimeMillis());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Stops at the first stored entry that matches, so at most one entry is
                        // updated per advertisement.
                        break;
                    }
                }
            }

            // 2.2 如果不存在
            if (!isExistence) {

                JSONObject json = new JSONObject();

                // json.getString throws JSONException when a key is missing. A record without
                // manufacturerData therefore skips every field after it, from uuid through
                // txPower, yet the beacon is still added and matched with only MAC, name, rssi and
                // time set.
                json = ScanRecordUtil.parseScanRecord(scanRecord);

                com.minew.beacon.MinewBeaconImpl newBeacon = new com.minew.beacon.MinewBeaconImpl();
                float rssiInt = rssi;
                newBeacon.setRssi(rssiInt);
                newBeacon.setUpdateTime(System.currentTimeMillis());
                newBeacon.setMacAddress(device.getAddress());

                String deviceName = device.getName();
                if (deviceName == null || "".equals(deviceName)) {
                    deviceName = "N/A";
                }

                newBeacon.setName(deviceName);
                newBeacon.setInRange(true);
                try {
                    String srcString = json
                            .getString("manufacturerData");
                    String uuid = "00000000000000000000000000000000";
                    String major = "0";
                    String minor = "0";
                    if (srcString != null && srcString.length() == 50) {
                        // Characters 8-40 hold the 32 hex digits that formatUuid groups into the
                        // dashed form; major and minor come from the same positions as in the
                        // update path.
                        uuid = srcString.substring(8, 40);
                        uuid = formatUuid(uuid);
                        major = ""
                                + Integer.parseInt(
                                srcString.substring(40, 44), 16);
                        minor = ""
                                + Integer.parseInt(
                                srcString.substring(44, 48), 16);

                        newBeacon.setUuid(uuid);
                        newBeacon.setMajor(major);
                        newBeacon.setMinor(minor);

                    }
                    // A missing serviceData key throws here, after the identifiers are set, so
                    // battery and txPower stay unset.
                    String serviceData = json
                            .getString("serviceData");
                    if (serviceData != null
                            && !"".equals(serviceData)) {

                        // Battery first comes from characters 4-6 through parseServiceByte; the
                        // block below overwrites it for 34-character data starting with "E1FF".
                        newBeacon.setBattery(parseServiceByte(serviceData));
                    }
                    if (serviceData == null || "".equals(serviceData)
                            || !serviceData.startsWith("E1FF")) {
                    } else {
                        // Characters 26-30 and 30-34 each give two bytes, which are widened to
                        // four for bytesToInt and divided by 10, so a raw 235 becomes 23.5.
                        // heightInt is stored as temperature and weightInt as humidity, and
                        // battery is then re-read from characters 14-16 as hex.
                        if (serviceData.length() == 34) {
                            // two-byte values padded to four bytes before conversion
                            String str = serviceData.substring(26, 30);
                            byte[] tempbyte = ScanRecordUtil.hexStringToBytes(str);
                            int heightInt = ScanRecordUtil.bytesToInt(
                                    new byte[]{tempbyte[0], tempbyte[1], 0x00, 0x00}, 0);

                            str = serviceData.substring(30, 34);
                            tempbyte = ScanRecordUtil.hexStringToBytes(str);

                            int weightInt = ScanRecordUtil.bytesToInt(
                                    new byte[]{tempbyte[0], tempbyte[1], 0x00, 0x00}, 0);

                            newBeacon
                                    .setTemperature(heightInt / 10.0F);
                            newBeacon
                                    .setHumidity(weightInt / 10.0F);

                            newBeacon.setBattery(Integer.parseInt(
                                    serviceData.substring(14, 16),
                                    16));
                        }
                    }

                    if (serviceData == null
                            || "".equals(serviceData)
                            || (!serviceData.startsWith("A5FD") && !serviceData
                            .startsWith("81AB"))) {
                    } else {

                        if (serviceData.length() >= 18) {

                            serviceData = serviceData.substring(14);
                        }
                    }

                    int txPowerLevel = 0;
                    try {
                        // The transmit power is read as hex; a value that fails to parse leaves 0.
                        txPowerLevel = Integer.parseInt(
                                json.getString("txPowerLevel"),
                                16);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    newBeacon.setTxPower(txPowerLevel);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The new entry goes into this instance's list, its new-beacon list and the shared
                // static list before matching, so it is stored even when no machine matches.
                beacons.add(newBeacon);
                newBeacons.add(newBeacon);
                allBeacons.add(newBeacon);
                // matchedMachine is overwritten for each new beacon, so a later beacon that does
                // not match resets it to null; the timeout report carries whatever the last new
                // beacon left.
                matchedMachine = findMachine(newBeacon);
                if (matchedMachine != null) {
                    listener.reportStatus("", false, "", log + ",WifiBSSIDName:" + wifiName + ",BLENames:" + bleNames, matchedMachine);
                }
            }
        }

        // Example: "0123456789ABCDEF0123456789ABCDEF" becomes
        // "01234567-89AB-CDEF-0123-456789ABCDEF". Input shorter than 32 characters is returned
        // unchanged, and characters beyond 32 are dropped.
        private String formatUuid(String uuid) {
            String formatedUuid = "";
            if (uuid.length() >= 32) {
                formatedUuid = uuid.substring(0, 8)
                        + "-"
                        + uuid.substring(8, 12)
                        + "-"
                        + uuid.substring(12, 16)
                        + "-"
                        + uuid.substring(16, 20)
                        + "-"
                        + uuid.substring(20, 32);
            } else {
                formatedUuid = uuid;
            }
            return formatedUuid;
        }

        // Reads the two characters at positions 4-6 as hex, so "E1FF64" gives 100; data shorter
        // than 6 characters gives 0.
        private int parseServiceByte(String data) {
            int d = 0;
            if (data.length() >= 6) {
                String newStr = data.substring(4, 6);
                d = Integer.parseInt(newStr, 16);
            }

            return d;
        }

    };

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device,final int rssi,final byte[] scanRecord) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    };
    private Handler handler;

    /**
     * new Handler() binds to the Looper of the calling thread, so the constructor must run on a
     * thread that has one; the timeout later runs on that same thread.
     */
    public DeviceCheckerNew(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        machines = DingApplication.getInstance().getMachines();
        handler = new Handler();
        bluetoothAdapter = ((BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {
            // On API 21 and later the LE scanner is used. getBluetoothLeScanner returns null while
            // Bluetooth is off, and the failure that follows in setScanning is reported as
            // "notinrange".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                try {
                    leScanner = bluetoothAdapter.getBluetoothLeScanner();
                } catch (Exception ex) {
                    log += ",Somthing wrong with BluetoothLeScanner";
                    Log.d("blutootherror", ex.getMessage());
                }

                // Low-latency mode with an empty filter list delivers every advertisement, leaving
                // all filtering to processResult.
                scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                scanFilters = new ArrayList();

            }
            setScanning(true);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private void setScanning(boolean scanning) {

        if (scanning) {
            // Posted before the scan starts, so the timeout still runs 10 s later even when
            // starting the scan fails below.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            bluetoothAdapter.stopLeScan(leScanCallback);
                        } else {
                            leScanner.stopScan(scanCallback);
                        }
                        if (bluetoothAdapter != null) {
                            if (bluetoothAdapter.isEnabled()) {
                                // Runs only while the adapter is enabled; the false branch stops
                                // the same callback again and sends its own "notinrange" report if
                                // that stop throws.
                                setScanning(false);
                            }
                        }
                        if (gatt != null) {
                            gatt.close();
                            gatt = null;
                        }
                        // found is still false only when no machine matched within the 10 s; an
                        // earlier match leaves this report out.
                        if (!found) {
                            log += ",Device OS < 21 and not has LEScan";
                            listener.reportStatus("notinrange", true, "notinrangebeacon", log + ",WifiName:" + wifiName + ",BLENames:" + bleNames, matchedMachine);

                        }
                    } catch (Exception ex) {
                        // Any failure during the timeout, such as a null leScanner, is reported
                        // the same way.
                        log += ",Device OS < 21 and not has LEScan";
                        listener.reportStatus("notinrange", true, "notinrangebeacon", log + ",WifiName:" + wifiName + ",BLENames:" + bleNames, matchedMachine);
                    }
                }
            }, 10000L);
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    bluetoothAdapter.startLeScan(leScanCallback);
                } else {
                    leScanner.startScan(scanFilters, scanSettings, scanCallback);
                }

            } catch (Exception ex) {
                // A failed start is reported at once with stop=true, and the timeout posted above
                // still fires afterwards.
                if (ex.getMessage() != null)
                    log += "," + ex.getMessage();
                else
                    log += ",UnknownErrpr";

                listener.reportStatus("notinrange", true, "notinrangebeacon", log + ",WifiName:" + wifiName + ",BLENames:" + bleNames, matchedMachine);
            }
        } else {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                } else {
                    leScanner.stopScan(scanCallback);
                }
            } catch (Exception ex) {
                if (ex.getMessage() != null)
                    log += "," + ex.getMessage();
                else
                    log += ",UnknownErrpr";

                listener.reportStatus("notinrange", true, "notinrangebeacon", log + ",WifiName:" + wifiName + ",BLENames:" + bleNames, matchedMachine);
            }
        }
    }

    /**
     * Returns the first machine that has a device id and UUID and whose DeviceModel matches this
     * beacon, or null; a match also stops scanning inside matchBeacon.
     */
    private MachineModel findMachine(com.minew.beacon.MinewBeaconImpl mBeacon) {
        if (machines != null && machines.size() > 0) {
            for (int i = 0; i < machines.size(); i++) {

                if (machines.get(i).getDevice_id() != null && machines.get(i).getUuid() != null) {
                        DeviceModel deviceModel = new DeviceModel(machines.get(i).getDevice_id(), machines.get(i).getMajor(), machines.get(i).getMinor(), machines.get(i).getUuid());
                        if (matchBeacon(deviceModel, mBeacon))
                            return machines.get(i);

                }
            }
        }
        return null;
    }

    /**
     * The name is compared only when both the model and the beacon have one and the beacon's name
     * is not "N/A" in any case; otherwise the UUID (ignoring case) plus exact major and minor
     * strings decide.
     */
    private boolean matchBeacon(DeviceModel deviceModel, com.minew.beacon.MinewBeaconImpl beacon) {
        try {
            String beaconName = beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Name).getStringValue();
            if (deviceModel.getName() != null && !deviceModel.getName().isEmpty()
                    && beaconName != null && !beaconName.isEmpty() && !beaconName.equalsIgnoreCase("N/A")) {
                if (beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_UUID).getStringValue().equalsIgnoreCase(deviceModel.getUuid()) &&
                        beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Major).getStringValue().equals(deviceModel.getMajor()) &&
                        beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Minor).getStringValue().equals(deviceModel.getMinor()) &&
                        beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Name).getStringValue().equals(deviceModel.getName())) {
                    // found is set before stopping, so the pending timeout will not report
                    // "notinrange".
                    found = true;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        bluetoothAdapter.stopLeScan(leScanCallback);
                    } else {
                        leScanner.stopScan(scanCallback);
                    }
                    if (bluetoothAdapter != null) {
                        if (bluetoothAdapter.isEnabled()) {
                            setScanning(false);
                        }
                    }
                    if (gatt != null) {
                        gatt.close();
                        gatt = null;
                    }
                    return true;
                } else {
                    // Unmatched names, or UUIDs in the branch below, are appended with no
                    // separator, so bleNames reads as one run of text.
                    bleNames += beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Name).getStringValue();
                }
            } else {
                if (beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_UUID).getStringValue().equalsIgnoreCase(deviceModel.getUuid()) &&
                        beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Major).getStringValue().equals(deviceModel.getMajor()) &&
                        beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Minor).getStringValue().equals(deviceModel.getMinor())) {
                    found = true;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        bluetoothAdapter.stopLeScan(leScanCallback);
                    } else {
                        leScanner.stopScan(scanCallback);
                    }
                    if (bluetoothAdapter != null) {
                        if (bluetoothAdapter.isEnabled()) {
                            setScanning(false);
                        }
                    }
                    if (gatt != null) {
                        gatt.close();
                        gatt = null;
                    }
                    return true;
                } else {
                    bleNames += beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_UUID).getStringValue();
                }
            }
        } catch (Exception ex) {
            // Exceptions, such as a null leScanner when stopping or a missing beacon value, are
            // appended to log without a separator and count as no match.
            if (ex.getMessage() != null)
                log += ex.getMessage();
            else
                log += "UnknownError";
            ex.printStackTrace();

        }
        return false;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    gatt.discoverServices();
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:

                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService batteryService = gatt.getServices().get(1);
            List<BluetoothGattCharacteristic> characteristics = batteryService.getCharacteristics();
            BluetoothGattCharacteristic alert = characteristics.get(0);
            gatt.readCharacteristic(alert);

        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            gatt.disconnect();

        }
    };
}
