/*
 * Takes an attendance payload from its arguments, decides from its kind whether a nearby device
 * must be found first, and submits the record, showing progress and the outcome on one screen. For
 * a beacon record, checkDevice starts a Bluetooth checker. Its reports, and those of the Wi-Fi
 * connector that tryWifi starts as a single fallback, arrive through the StatusListener methods
 * and are moved onto the main thread by onCheckerResult. A matched machine leads to
 * sendAttendance; anything else leads to a try over Wi-Fi or to showResult. The flags finished,
 * sending and wifiTried are the shared state that keeps a record from being sent twice and keeps a
 * failure from showing after a send has started, while onDestroy cancels the checkers and any
 * pending callbacks.
 */
package com.branedex.ding.Fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.branedex.ding.Activities.EmployeeManageActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Model.EmployeeAtendanceModel;
import com.branedex.ding.Model.MachineModel;
import com.branedex.ding.R;
import com.branedex.ding.Services.ApiRequest3;
import com.branedex.ding.Services.ResultCallback;
import com.branedex.ding.Services.ResultCallback2;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.RegisterApi;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.constants.EmployeeManageScreen;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.DeviceCheckerNew;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.StatusListener;
import com.branedex.ding.util.WifiConnector;

import java.util.HashMap;
import java.util.List;

/**
 * Sends one attendance record. The payload is "beacon#json" or "location#json" (see
 * AttendanceFragment.sendAttendance). A beacon record is sent only after the workplace's Ding
 * device is found nearby (by Bluetooth, or by its Wi-Fi network when the machine has one); a
 * location record is sent at once. Every outcome is shown here, and the user then goes back to
 * the attendance screen.
 */
public class EmployeeSendProgress extends Fragment implements StatusListener {

    private String payload;
    /**
     * Text before the first '#' of the payload; compared with "beacon" in onCreateView and sent
     * along with every error log.
     */
    private String method;
    /**
     * The parsed record; sendAttendance overwrites its device id with the id it is given before
     * submitting, which is the matched machine's id for a beacon record and the record's own id
     * for any other kind.
     */
    private EmployeeAtendanceModel attendance;
    private ProgressBar progressBar;
    private TextView statusText;
    private ImageView statusImage;
    private AppCompatButton returnButton;
    /**
     * Bound to the main looper, so onCheckerResult can move checker reports onto the UI thread and
     * showState can schedule the delayed return; onDestroy clears both kinds of post.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Set once a result is shown or the record is on its way, so later checker reports are ignored. */
    private boolean finished = false;
    /**
     * True from the moment a submit starts until showState runs; while it is set, onCheckerResult
     * drops reports, so a second match cannot submit the same record again.
     */
    private boolean sending = false;
    /**
     * Makes tryWifi one-shot: the second call returns false, and that is how a failed Wi-Fi check
     * ends in showResult instead of starting another check.
     */
    private boolean wifiTried = false;
    /**
     * Both checkers are kept only so that onDestroy can cancel whichever of them was started.
     */
    private DeviceCheckerNew deviceChecker;
    private WifiConnector wifiConnector;

    /**
     * The payload must hold the kind, then a '#', then the record's JSON; onCreate splits it
     * without checking the format.
     */
    public static final EmployeeSendProgress newInstance(String payload) {
        EmployeeSendProgress fragment = new EmployeeSendProgress();
        Bundle bundle = new Bundle();
        bundle.putString("payload", payload);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payload = getArguments().get("payload").toString();
        // The kind comes before the first "#", the record's JSON after it.
        int split = payload.indexOf('#');
        // With no '#' in the payload, split is -1 and substring(0, -1) throws. Example:
        // "beacon#{...}" gives split 6, method "beacon", and JSON read from index 7.
        method = payload.substring(0, split);
        attendance = new JsonMapper<EmployeeAtendanceModel>().fromJson(payload.substring(split + 1), EmployeeAtendanceModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.employee_send_progress, container, false);
        progressBar = view.findViewById(R.id.send_progress_bar);
        statusText = view.findViewById(R.id.send_status_txt);
        statusImage = view.findViewById(R.id.send_status_img);
        returnButton = view.findViewById(R.id.return_btn);
        // Hidden while work is in progress; showState reveals it once an outcome is on screen.
        returnButton.setVisibility(View.GONE);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToAttendance();
            }
        });

        // Uses the host activity's toolbar, so the host layout must contain toolbar, toolbar_title
        // and refresh_btn; the refresh button is hidden for this screen.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getActivity().getResources().getString(R.string.drawer_my_attendance_title) + System.getProperty("line.separator")
                + DingApplication.getInstance().getUnitTitle());
        toolbar.findViewById(R.id.refresh_btn).setVisibility(View.GONE);

        AppHelper.applyTypefaceRecursive(view);

        // Any kind other than "beacon", such as "location", skips the device search and submits
        // with the device id already in the record.
        if (method.equals("beacon"))
            checkDevice();
        else
            sendAttendance(attendance.getDevice_id());
        return view;
    }

    /**
     * Looks for the workplace's device over Bluetooth. Without a Bluetooth LE radio, or with the
     * radio off, that is shown at once rather than left to the Wi-Fi check, which waits without
     * limit for scan results.
     */
    private void checkDevice() {
        statusText.setText(getResources().getString(R.string.send_progress_searching_msg));
        Context context = getActivity().getApplicationContext();
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        // The problem code also serves as showResult's status code and, with a prefix, as the log
        // text sent to the server.
        String problem = null;
        if (adapter == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            problem = "blenotsupport";
        else if (!adapter.isEnabled())
            problem = "bleoff";

        if (problem != null) {
            showResult(problem, "EmployeeSendProgress:" + problem);
            return;
        }
        // When the checker cannot be created, Wi-Fi is the fallback. Missing Bluetooth support is
        // reported only when there is no Wi-Fi to try.
        try {
            deviceChecker = new DeviceCheckerNew(getActivity(), context);
            deviceChecker.listener = this;
            deviceChecker.execute();
        } catch (Exception e) {
            e.printStackTrace();
            if (!tryWifi())
                showResult("blenotsupport", "EmployeeSendProgress:" + e.getMessage());
        }
    }

    /**
     * Starts the Wi-Fi check once, when some machine of the node has a network. Returns false when
     * there is nothing to try.
     */
    private boolean tryWifi() {
        if (wifiTried)
            return false;
        wifiTried = true;
        // Wi-Fi is worth trying only when at least one machine has a non-empty SSID; a null
        // machine list counts as none.
        List<MachineModel> machines = DingApplication.getInstance().getMachines();
        boolean hasNetwork = false;
        if (machines != null) {
            for (MachineModel machine : machines) {
                if (machine.getSsid() != null && !machine.getSsid().isEmpty())
                    hasNetwork = true;
            }
        }
        if (!hasNetwork)
            return false;
        statusText.setText(getResources().getString(R.string.send_progress_searching_msg));
        // Returns true only once the connector has started; its answers are handled by
        // reportUpdate.
        try {
            wifiConnector = new WifiConnector(getActivity().getApplicationContext());
            wifiConnector.callback = this;
            wifiConnector.execute();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void reportStatus(String statusCode, boolean stop, String message, String log, MachineModel matchedMachine) {
        // Status and event reports are treated alike: the message text is dropped and only the
        // code, the stop flag, the log and the machine go on.
        onCheckerResult(statusCode, stop, log, matchedMachine);
    }

    @Override
    public void reportEvent(String statusCode, boolean stop, String message, String log, MachineModel matchedMachine) {
        onCheckerResult(statusCode, stop, log, matchedMachine);
    }

    @Override
    public void reportUpdate(String statusCode, boolean stop, String message, String log, MachineModel matchedMachine) {
        // WifiConnector reports its own error text; any failure of it means the device is not near.
        onCheckerResult(stop ? "notinrange" : "", stop, log, matchedMachine);
    }

    /** Checkers may report from other threads, so the result is handled on the main thread. */
    private void onCheckerResult(final String statusCode, final boolean stop, final String log, final MachineModel matchedMachine) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Reports that come after an outcome, after a submit has started, or after the
                // view is detached are dropped, so only the first decisive report counts.
                if (finished || sending || !isAdded())
                    return;
                // A match counts only when stop is false; anything else falls back to Wi-Fi once.
                // For example, a Bluetooth "notinrange" with an SSID configured starts the Wi-Fi
                // check. That check's later failure then finds wifiTried set and ends in
                // showResult.
                if (!stop && matchedMachine != null) {
                    sendAttendance(matchedMachine.getDevice_id());
                } else if (!tryWifi()) {
                    showResult(statusCode, log);
                }
            }
        });
    }

    private void sendAttendance(String deviceId) {
        if (!isAdded())
            return;
        // Set before the request, so checker reports that arrive while it runs are ignored.
        sending = true;
        statusText.setText(getResources().getString(R.string.send_progress_sending_msg));
        attendance.setDevice_id(deviceId);
        String token = DingApplication.getInstance().getToken();
        int nodeId = DingApplication.getInstance().getUserNodeId();
        // The callback branches on markers inside message. Success shows the check mark and
        // returns by itself, network failures show the connection hint, and the three account
        // markers restart the app at the splash screen.
        RegisterApi.submitAttendance(token, nodeId, deviceId, attendance, new ResultCallback() {
            @Override
            public void onResult(boolean error, String message, int errorCode) {
                try {
                    if (!error) {
                        showState(EmployeeManageScreen.EMPLOYEE_MANAGE_SUCCESS_INSERT, getResources().getString(R.string.send_progress_success_msg));
                    } else if (message.contains("toserror")) {
                        // Terms error: the whole task is replaced by the splash screen, with an
                        // extra telling it why.
                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("toserror", "true");
                        startActivity(intent);
                    } else if (message.contains("logout")) {
                        // Forced logout: local data is cleared before the splash screen is started
                        // with EXIT.
                        AppHelper.resetAllData();
                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXIT", true);
                        startActivity(intent);
                    } else if (message.contains("resetnodes")) {
                        // Node reset: a fresh task starts at the splash screen, with no extra.
                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else if (message.contains("neterror") || message.contains("timeouterror") || message.contains("servererror")) {
                        showState(EmployeeManageScreen.EMPLOYEE_MANAGE_NET_ERROR, getResources().getString(R.string.check_net_msg));
                    } else {
                        // The server refused the record (code 4xx/500); its message says why.
                        showState(EmployeeManageScreen.EMPLOYEE_MANAGE_SITE_ERROR, message);
                        // Only refusals are logged. For example, errorCode 403 with message m is
                        // logged as "403,m".
                        sendLog(errorCode + "," + message);
                    }
                } catch (Exception e) {
                    // Any exception in this callback, for example from getResources on a fragment
                    // that was detached before the answer came, is only printed.
                    e.printStackTrace();
                }
            }
        });
    }

    /** Shows why the device check failed and reports the checker's log to the server. */
    private void showResult(String statusCode, String log) {
        if (!isAdded())
            return;
        // Only "bleoff" and "blenotsupport" have their own text; every other code, including the
        // empty one from reportUpdate, shows the not-in-range message.
        String text;
        if ("bleoff".equals(statusCode))
            text = getResources().getString(R.string.send_progress_bleoff_msg);
        else if ("blenotsupport".equals(statusCode))
            text = getResources().getString(R.string.send_progress_blenotsupport_msg);
        else
            text = getResources().getString(R.string.send_progress_notinrange_msg);
        showState(EmployeeManageScreen.EMPLOYEE_MANAGE_SITE_ERROR, text);
        sendLog(log);
    }

    private void showState(EmployeeManageScreen state, String text) {
        if (!isAdded())
            return;
        // Closes the screen to later checker reports: finished blocks them for good, and sending
        // is cleared because no request is pending any more.
        finished = true;
        sending = false;
        progressBar.setVisibility(View.GONE);
        statusText.setText(text);
        statusImage.setVisibility(View.VISIBLE);
        switch (state) {
            case EMPLOYEE_MANAGE_SUCCESS_INSERT:
                statusImage.setImageResource(R.drawable.ic_check_btn);
                // A successful record goes back to attendance by itself after a moment.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backToAttendance();
                    }
                }, 2000);
                break;
            case EMPLOYEE_MANAGE_NET_ERROR:
            case EMPLOYEE_MANAGE_SITE_ERROR:
            default:
                statusImage.setImageResource(R.drawable.ic_close_btn);
                break;
        }
        // Shown for every outcome, success included, so the user need not wait the two seconds.
        returnButton.setVisibility(View.VISIBLE);
    }

    /** Best-effort report of a failed attendance to the server's log; its answer is not shown. */
    private void sendLog(String log) {
        // There is nothing to report for an empty or null log, for example when a checker passed
        // none.
        if (log == null || log.isEmpty())
            return;
        String token = DingApplication.getInstance().getToken();
        int nodeId = DingApplication.getInstance().getUserNodeId();
        HashMap<String, String> params = new HashMap<>();
        params.put("log", log);
        params.put("method", method);
        // LOG_URL is filled in with the node id; the empty callback means the outcome of this
        // request is never looked at.
        new ApiRequest3(String.format(AppConstants.LOG_URL, nodeId), AppConstants.SEND_ATTENDANCE_ERROR_REQUEST, params, new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {
            }
        }).postWithAuth(token);
    }

    private void backToAttendance() {
        // Does nothing outside EmployeeManageActivity or after detachment, so the delayed success
        // return has no effect once the user has left.
        if (getActivity() instanceof EmployeeManageActivity && isAdded())
            ((EmployeeManageActivity) getActivity()).showScreen(EmployeeManageScreen.EMPLOYE_MANAGE_INSERTSTATE_FRAGMENT, "");
    }

    @Override
    public void onDestroy() {
        // Drops queued report handlers and the two-second return, so none of them runs on a
        // destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        // A report posted after this point still reaches run(), where finished makes it return at
        // once.
        finished = true;
        // Each checker is asked to stop; either may be null if it was never started.
        if (deviceChecker != null)
            deviceChecker.cancel(true);
        if (wifiConnector != null)
            wifiConnector.cancel(true);
        super.onDestroy();
    }
}
