/*
 * Background AsyncTask that brings the device onto the Wi-Fi network of one of the machines held
 * by DingApplication. On the worker thread it turns Wi-Fi on, then goes through the machine list.
 * For each machine it checks the credentials, cycles the radio and scans for an access point with
 * the machine's BSSID; if none is seen, it adds a WPA configuration and scans again. The outcome
 * is kept in shared fields that every branch overwrites, and onPostExecute passes them to the
 * StatusListener. All waiting is done by busy loops on the worker thread.
 */
package com.branedex.ding.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.branedex.ding.DingApplication;
import com.branedex.ding.Model.MachineModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WifiConnector extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private WifiManager wifiManager;
    /**
     * Set to the SSID of the connected Wi-Fi network, in the form WifiInfo reports it, when one is
     * connected during the loop.
     */
    private String currentSsid = "";
    private String ssid = "";
    private String bssid = "";
    /**
     * Together with bssid, the password must pass length checks of at least 12 and at least 17
     * characters before any scan or configuration is attempted.
     */
    private String password = "";
    public StatusListener callback = null;
    /**
     * The last branch to run decides this value; a later machine overwrites an earlier one's
     * result.
     */
    private boolean failed = false;
    private String errorMessage = "";
    /**
     * Records whether the radio was already on when enableWifi ran.
     */
    private boolean wifiWasEnabled = false;
    private boolean finished = false;
    /**
     * Counts scanForSsid calls over the whole task and is never reset, so the maxScanAttempts cap
     * is shared by all machines and by both scan phases.
     */
    private int attemptCount = 0;
    /**
     * Failure branches replace the whole string, so the "DingCheckerClass:" prefix survives only
     * when no branch changed it. A first-machine success is reported as
     * "DingCheckerClass:,WifiName:".
     */
    private String statusMessage = "DingCheckerClass:";
    /**
     * Nothing in this class assigns it, so the reported text always ends with ",WifiName:"
     * followed by an empty string.
     */
    private String wifiName = "";
    /**
     * Starts at 1, so the first scan for each machine makes no retry until connectToNetwork raises
     * the cap.
     */
    int maxScanAttempts= 1;
    List<MachineModel> machines;
    MachineModel currentMachine;

    public WifiConnector(Context context){
        this.context = context;
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        // The machine list is taken once, when the task is built, and is read in place by
        // runChecks.
        machines = DingApplication.getInstance().getMachines();


    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return runChecks(voids);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }

    /**
     * Runs on the UI thread instead of onPostExecute after cancel. It sets the failure fields and
     * finished, which lets the final wait in runChecks exit, but it does not call the listener.
     * Busy loops in the scan and toggle helpers do not check for cancellation.
     */
    @Override
    protected void onCancelled() {
        failed = true;
        currentMachine = null;
        errorMessage = "ناتمام ماندن عملیات";
        statusMessage = " Canceled By User Or Device";
        markDone();
        super.onCancelled();
    }

    /**
     * Each machine's outcome overwrites the shared fields until one machine's network is found.
     */
    protected Boolean runChecks(Void... voids) {
        // If enabling Wi-Fi is refused, enableWifi has already recorded the failure and set
        // finished, and the machine loop is skipped.
        boolean isWifi = enableWifi();
        // With Wi-Fi on but no machines, a parameter error is recorded and the loop below runs
        // zero times.
        if (isWifi && machines.isEmpty()) {
            currentMachine = null;
            failed = true;
            errorMessage = "خطا در پارامترهای ارسالی";
            statusMessage = " Error in get parameters from server";
            finished = true;
        }
        if (isWifi) {
            for (int index = 0; index < machines.size(); index++) {

                ssid = machines.get(index).getSsid();

                password = machines.get(index).getPassword();

                bssid = machines.get(index).getBssid();

                currentMachine = machines.get(index);

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                Log.v("برنامه", "wifi is on");

                Log.v("برنامه", "get current network start");
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // getNetworkInfo(TYPE_WIFI) reports Wi-Fi state even when another network is the
                // default.
                if (mWifi.isConnected()) {
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    if (connectionInfo != null && !connectionInfo.getSSID().isEmpty()) {
                        currentSsid = connectionInfo.getSSID();
                    }
                }
                Log.v("برنامه", "get current network end");
                // A machine whose password and SSID are both empty is a parameter error; if either
                // is set, the machine goes on to the length checks.
                if (!password.isEmpty() || !ssid.isEmpty()) {
                    // Credentials that fail the length checks skip scanning entirely and are
                    // reported as "Not in range"; for example, a 3-character password fails at
                    // once.
                    if (password.length() >= 12 && bssid.length() >= 17) {
                        // The first pass cycles the radio and scans without adding any
                        // configuration; only when the BSSID is not seen does connectToNetwork add
                        // one. On success, statusMessage keeps whatever an earlier machine wrote.
                        if (toggleWifi()) {
                            if (scanForSsid()) {
                                failed = false;
                                errorMessage = "";
                                markDone();
                            } else connectToNetwork();
                        } else {
                            failed = true;
                            currentMachine = null;
                            errorMessage = "Not in range";
                            statusMessage = " Can not Find Wifi SSID";
                            markDone();
                        }
                    } else {
                        currentMachine = null;
                        failed = true;
                        errorMessage = "Not in range";
                        statusMessage = " Can not Find Wifi SSID";
                        finished = true;
                    }
                } else {
                    currentMachine = null;
                    failed = true;
                    errorMessage = "خطا در پارامترهای ارسالی";
                    statusMessage = " Error in get parameters from server";
                    finished = true;
                }
                // The first machine whose network is found decides the result.
                if (!failed) break;

            }


        }
        // This busy-wait holds the background thread until some branch sets finished. Every branch
        // above, and enableWifi when enabling is refused, sets it before returning, so the loop
        // exits at once.
        while (!finished) {

        }
        // Always returns true; success or failure is carried in failed, so the argument to
        // onPostExecute does not signal the outcome.
        return true;
    }

    /**
     * The listener receives the error text, the failure flag, an empty string, the status text and
     * the matched machine, which is null after any failure. callback must be set before execute.
     */
    protected void notifyResult(Boolean result) {
        super.onPostExecute(result);
        callback.reportUpdate(errorMessage, failed, "", statusMessage + ",WifiName:" + wifiName, currentMachine);
    }

    /**
     * Adds a WPA/WPA2 pre-shared-key configuration for the current machine. SSID and key are
     * wrapped in double quotes, as WifiConfiguration requires for text values. hiddenSSID lets the
     * system probe for a network that does not broadcast its name. The length check repeats the
     * caller's.
     */
    private void connectToNetwork() {
        Log.v("برنامه", "connect ntwork start");
        if (password.length() >= 12 && bssid.length() >= 17) {
            maxScanAttempts = 5;
            WifiConfiguration wc = new WifiConfiguration();
            wc.SSID = "\"" + ssid + "\"";
            wc.BSSID = bssid;
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wc.preSharedKey = "\"".concat(password).concat("\"");
            wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wc.priority = 59;
            // No enableNetwork call follows; after the configuration is added and saved, the code
            // only cycles the radio and scans for the BSSID again.
            wc.status = WifiConfiguration.Status.DISABLED;
            wc.hiddenSSID = true;
            wifiManager.addNetwork(wc);
            wifiManager.saveConfiguration();

            // Raising maxScanAttempts to 5 before this call allows up to five scan attempts in
            // total, counted across the whole task.
            if (toggleWifi()) {
                if (scanForSsid()) {
                    failed = false;
                    errorMessage = "";
                    markDone();
                } else {
                    failed = true;
                    currentMachine = null;
                    errorMessage = "Not in range";
                    statusMessage = " Can not Find Wifi SSID";
                    markDone();
                }
            } else {
                failed = true;
                currentMachine = null;
                errorMessage = "Not in range";
                statusMessage = " Can not Find Wifi SSID";
                // Sets finished directly, with the same effect as markDone.
                finished = true;
            }
        } else {
            failed = true;
            currentMachine = null;
            errorMessage = "Not in range";
            statusMessage = " Can not Find Wifi SSID";
            finished = true;
        }

    }


    /**
     * Starts a scan and reports whether the current scan result list has any entries at all; it
     * does not look for the target network.
     */
    private boolean hasScanResults() {

        boolean hasResults = false;

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean success = wifiManager.startScan();
        List<ScanResult> results = wifiManager.getScanResults();


        if (results != null && results.size() > 0) {
            hasResults = true;
        }

        return hasResults;

    }

    /**
     * Recursive scan. It retries after a 20 second busy-wait while attemptCount is below
     * maxScanAttempts, and never more than maxScanAttempts attempts in total.
     */
    private boolean scanForSsid() {
        attemptCount++;
        Log.v("برنامه", "َشروع اسکن");
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean success = wifiManager.startScan();
        List<ScanResult> results = new ArrayList<ScanResult>();

        boolean found = false;
        try {
            results = wifiManager.getScanResults();

            try {
                // A result matches when its SSID equals the target with or without surrounding
                // quotes and its BSSID equals bssid exactly; a result with no SSID matches on
                // BSSID alone. The BSSID comparison is case-sensitive String.equals.
                for (ScanResult result : results) {
                    try {
                        if (result.SSID != null) {
                            if (result.SSID.equals("\"" + ssid + "\"") || result.SSID.equals(ssid)) {
                                if (result.BSSID.equals(bssid)) {
                                    Log.d("findconfig", "پیداشد");
                                    found = true;
                                }
                            }
                        }
                        if (result.SSID == null || result.SSID.isEmpty()) {//دستگاهی که اسم شبکه را ارسال نمیکند
                            if (result.BSSID.equals(bssid)) {
                                Log.d("findconfig", "پیداشد");
                                found = true;
                            }
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            } catch(Exception ex){
                ex.printStackTrace();
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        // Worked case: the first scan leaves attemptCount at 1 with a cap of 1, so there is no
        // retry. connectToNetwork then raises the cap to 5, so its scans run at counts 2, 3, 4 and
        // 5, with a 20-second wait after each of the first three. For a later machine,
        // attemptCount is already at or above the cap and each scan runs only once.
        if ((attemptCount < maxScanAttempts) && !found) {
            final Calendar calDelay = Calendar.getInstance(Locale.US);
            long startDelay = calDelay.getTimeInMillis();
            // Spins the worker thread for 20 seconds of wall-clock time, read as Calendar
            // milliseconds.
            while (Calendar.getInstance(Locale.US).getTimeInMillis() - startDelay < 20000) {
            }
            found = scanForSsid();
        }
        Log.v("برنامه", "لغواسکن برای پایینتر از 17");
        return found;
    }

    /**
     * Turns Wi-Fi on if it was off, then waits a further 10 seconds. It returns false when the
     * request to enable Wi-Fi is refused.
     */
    private boolean enableWifi() {
        Context context = this.context;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiWasEnabled = wifi.isWifiEnabled();
        if (!wifiWasEnabled) {
            // A refused enable request records the failure and marks the task done, so the final
            // wait in runChecks exits.
            if (!wifi.setWifiEnabled(true)) {
                failed = true;
                currentMachine = null;
                errorMessage = "ناتمام ماندن عملیات";
                statusMessage = " Can not Enable Wifi";
                markDone();
                return false;
            }
            // Spins until the radio reports enabled.
            while (!wifi.isWifiEnabled()) {
            }

            // After the radio reports enabled, a further fixed 10-second spin follows before
            // scanning can start.
            final Calendar calDelay = Calendar.getInstance(Locale.US);
            long startDelay = calDelay.getTimeInMillis();
            while (Calendar.getInstance(Locale.US).getTimeInMillis() - startDelay < 10000) {
            }
            return true;
        } else return true;


    }

    /**
     * Turns Wi-Fi off and on where the platform allows it, then waits up to 20 seconds for scan
     * results. It returns false when Wi-Fi is off or no scan results arrive.
     */
    private boolean toggleWifi() {
        Context context = this.context;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        Log.d("connectrecon", "خاموش روشن");
            if(wifi.isWifiEnabled())
            {
                // If disabling is refused, the wait for the radio to turn off is skipped and the
                // enable call below runs on a radio that is still on.
                if (wifi.setWifiEnabled(false)) {
                    while (wifi.isWifiEnabled()) {
                    }
                }
                wifi.setWifiEnabled(true);
                while (!wifi.isWifiEnabled()) {
                }
                // This gives up after 20 seconds when no network is visible at all.
                final long startScanWait = Calendar.getInstance(Locale.US).getTimeInMillis();
                // Each pass starts a new scan and re-reads the results; the loop returns true as
                // soon as any network is listed.
                while(!hasScanResults()){
                    if (Calendar.getInstance(Locale.US).getTimeInMillis() - startScanWait >= 20000) return false;
                }
                return true;

            }
            else
            {
                return false;
            }
    }

    /**
     * Setting finished releases the wait loop at the end of runChecks.
     */
    private void markDone() {
        finished = true;
    }
}
