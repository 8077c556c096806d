/*
 * Searches nearby beacons for one of the machines from DingApplication.getMachines(), using the
 * Minew scanning manager and restarting the scan after each ranging callback until there is a
 * match or a round limit is reached. The constructor loads the machine list and the manager.
 * doInBackground checks the Bluetooth state, installs the ranging callback and starts scanning,
 * then returns at once, so results arrive later through the callback. onRangeBeacons passes each
 * beacon through findMachine and matchBeacon. A match nulls beaconManager, and the callback reads
 * that as the signal to stop restarting. The log and bleNames fields collect text across rounds
 * and are attached to every report.
 */
package com.branedex.ding.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.minew.beacon.BeaconValueIndex;
import com.minew.beacon.BluetoothState;
import com.minew.beacon.MinewBeacon;
import com.minew.beacon.MinewBeaconManager;
import com.minew.beacon.MinewBeaconManagerListener;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Model.DeviceModel;
import com.branedex.ding.Model.MachineModel;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Runs one beacon search for the machines from getMachines() and reports every outcome through
 * listener, which must be set before execute() because every path calls it without a null check.
 */
public class DeviceChecker extends AsyncTask<Void, Void, Boolean> {

    public StatusListener listener = null;
    List<MachineModel> machines;
    MachineModel matchedMachine;
    private MinewBeaconManager beaconManager;
    private int scanCount = 0;
    private Context context;
    /**
     * Diagnostic text that only grows: outcomes append markers such as ",Beacon Not find", and
     * each report sends it together with wifiName and bleNames.
     */
    String log = "DeviceCheckerClass:";
    String wifiName = "";
    String bleNames = "";

    public DeviceChecker(Context context) {
        this.context = context;
        machines = DingApplication.getInstance().getMachines();
        initManager();
    }


    @Override
    protected Boolean doInBackground(Void... voids) {

        // Reporting an unsupported or powered-off adapter does not end the task: the delegate is
        // still registered and startScan is still attempted, and any exception is only printed.
        checkBluetooth();
        registerListener();
        try {
            beaconManager.startScan();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Always true, because the outcome reaches the caller through listener and not through the
        // AsyncTask result.
        return true;
    }

    private void checkBluetooth() {

        // Only the two states below produce a report, each with stop=true; any other state lets
        // scanning go ahead without a report.
        BluetoothState bluetoothState = beaconManager.checkBluetoothState();
        switch (bluetoothState) {
            case BluetoothStateNotSupported:
                log = log + ",BluetoothStateNotSupported";
                listener.reportEvent("blenotsupport", true, "blenotsupport", log + ",WifiName:" + wifiName + ",BLENames:" + bleNames, matchedMachine);
                break;
            case BluetoothStatePowerOff:
                log = log + ",BluetoothStatePowerOff";
                listener.reportEvent("bleoff", true, "bleoff", log + ",WifiName:" + wifiName + ",BLENames:" + bleNames, matchedMachine);
                break;
            default:
                break;
        }
    }

    private void initManager() {
        beaconManager = MinewBeaconManager.getInstance(context);
    }

    /**
     * Replaces any previous delegate; it is called again for every restart, so each new round is
     * handled by the same logic.
     */
    private void registerListener() {
        beaconManager.setDeviceManagerDelegateListener(new MinewBeaconManagerListener() {
            @Override
            public void onAppearBeacons(List<MinewBeacon> beacons) {

            }

            @Override
            public void onDisappearBeacons(List<MinewBeacon> beacons) {

            }

            @Override
            public void onRangeBeacons(final List<MinewBeacon> beacons) {
                for (int i = 0; i < beacons.size(); i++) {
                    MinewBeacon minewBeacon = beacons.get(i);
                    // matchedMachine is overwritten for every beacon, so after the loop it holds
                    // the result for the last beacon in the list, and that is what the
                    // "notinrange" report carries.
                    matchedMachine = findMachine(minewBeacon);
                    if (matchedMachine != null) {
                        // A found machine is reported with stop=false and an empty code and
                        // message; the loop still goes on over the remaining beacons.
                        listener.reportEvent("", false, "", log + ",WifiBSSIDName:" + wifiName + ",BLENames:" + bleNames, matchedMachine);
                    }
                }
                // Each ranging callback counts as one round; on the sixth round without a match
                // the scan is abandoned and "notinrange" is reported.
                scanCount++;
                // A match inside matchBeacon has already nulled beaconManager, so once a machine
                // is found both this branch and the restart below are skipped.
                if (scanCount > 5 && beaconManager != null) {
                    if (beaconManager != null) {
                        beaconManager.stopScan();
                        // Detaching the delegate and nulling the field stops further ranging
                        // callbacks for this task and makes the restart block below skip.
                        beaconManager.setDeviceManagerDelegateListener(null);
                        beaconManager = null;
                    }
                    log = log + ",Beacon Not find";
                    listener.reportEvent("notinrange", true, "notinrangebeacon", log + ",WifiName:" + wifiName + ",BLENames:" + bleNames, matchedMachine);
                }
                if (beaconManager != null) {
                    // busy-wait about 100 ms before restarting the scan
                    Calendar mCalendar = Calendar.getInstance(Locale.US);
                    long start = mCalendar.getTimeInMillis();
                    long end = 0;
                    while (end < 100) {
                        mCalendar = Calendar.getInstance(Locale.US);
                        end = mCalendar.getTimeInMillis() - start;
                    }
                    // Restart order is stop, recheck Bluetooth, reinstall the delegate, start;
                    // because checkBluetooth runs every round, a powered-off adapter can be
                    // reported again on each restart.
                    beaconManager.stopScan();
                    checkBluetooth();
                    registerListener();
                    beaconManager.startScan();
                }

            }

            @Override
            public void onUpdateState(BluetoothState state) {
            }
        });

    }

    /**
     * Builds a DeviceModel for each machine that has both a device id and a UUID, and returns the
     * first one that matches the beacon. Machines missing either value are skipped; a null or
     * empty list or no match gives null.
     */
    private MachineModel findMachine(MinewBeacon mBeacon) {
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

    private boolean matchBeacon(DeviceModel deviceModel, MinewBeacon beacon) {
        // There are two rules. With no name on the model, the UUID (ignoring case) plus exact
        // major and minor strings decide. Otherwise the beacon name must also equal the model
        // name.
        if ((deviceModel.getName() == null || deviceModel.getName().isEmpty())) {
            try {
                Log.d("Becon Name", beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Name).getStringValue());
                // Each inspected UUID is appended with a leading comma for the diagnostic text;
                // the named branch below records names instead.
                bleNames += "," + beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_UUID).getStringValue();
                if (beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_UUID).getStringValue().equalsIgnoreCase(deviceModel.getUuid()) &&
                        beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Major).getStringValue().equals(deviceModel.getMajor()) &&
                        beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Minor).getStringValue().equals(deviceModel.getMinor())) {
                    // On a match the manager is stopped, detached and nulled, which is what makes
                    // onRangeBeacons stop restarting.
                    beaconManager.stopScan();
                    beaconManager.setDeviceManagerDelegateListener(null);
                    beaconManager = null;
                    return true;
                }
            } catch (Exception ex) {
                // Any failure, such as a missing beacon value whose getStringValue call throws,
                // counts as no match.
                ex.printStackTrace();
            }
        } else {
            try {
                Log.d("Becon Name", beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Name).getStringValue());
                bleNames += "," + beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Name).getStringValue();
                // A beacon name containing "N/A" in any case is copied into the model, so the name
                // comparison below then passes and the match rests on UUID, major and minor alone.
                if (beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Name).getStringValue().toUpperCase().contains("N/A"))
                    deviceModel.setName(beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Name).getStringValue());

                // These null checks only log; a null value still reaches getStringValue below,
                // throws there, and the catch treats it as no match.
                if (beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_UUID) == null)
                    Log.d("Becon Name", "UUOD IS NULL");
                if (beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Major) == null)
                    Log.d("Becon Name", "MAJOR IS NULL");

                if (beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Minor) == null)
                    Log.d("Becon Name", "MINOR IS NULL");


                if (beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Name).getStringValue().equals(deviceModel.getName()) &&
                        beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_UUID).getStringValue().equalsIgnoreCase(deviceModel.getUuid()) &&
                        beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Major).getStringValue().equals(deviceModel.getMajor()) &&
                        beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Minor).getStringValue().equals(deviceModel.getMinor())) {
                    beaconManager.stopScan();
                    beaconManager.setDeviceManagerDelegateListener(null);
                    beaconManager = null;
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }


}
