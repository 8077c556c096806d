/*
 * Sends the employee-side node requests: acting on an approval, verifying a code, posting
 * attendance, and reading attendance info and the shift. The node id is formatted into each URL
 * template. Posts go through ApiRequest3 with the caller's token given at postWithAuth or
 * postAttendance, and reads go through ApiRequest.fetch. Results are forwarded to the caller's
 * callback. Only fetchEmployeeShift inspects them, swallowing or rewriting connection errors
 * depending on whether the user is an owner.
 */
package com.branedex.ding.api;

import com.branedex.ding.DingApplication;
import com.branedex.ding.Model.EmployeeAtendanceModel;
import com.branedex.ding.R;
import com.branedex.ding.Services.ApiRequest;
import com.branedex.ding.Services.ApiRequest3;
import com.branedex.ding.Services.ResultCallback;
import com.branedex.ding.Services.ResultCallback2;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterApi {

    public static void requestAction(String action, int nodeId, String token,
                                      final RegisterCallback callback) {
        // nodeId fills the approve URL template, and the action string is the only field in the
        // body map.
        String url = String.format(AppConstants.EMPLOYEE_APPROVE_URL, nodeId);
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);
        new ApiRequest3(url, AppConstants.EMPLOYEE_APPROVE_REQUEST, params, new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {
                callback.onRegisterResultListener(isError, result);
            }
        }).postWithAuth(token);
    }

    public static void verifyCode(String code, int nodeId, String token,
                                   final RegisterCallback callback) {
        String url = String.format(AppConstants.EMPLOYEE_ACTIVATE_URL, nodeId);
        HashMap<String, String> params = new HashMap<>();
        // The code is sent under verification_code as the only body field, to a URL built from the
        // node id.
        params.put("verification_code", code);
        new ApiRequest3(url, AppConstants.EMPLOYEE_ACTIVE_REQUEST, params, new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {
                callback.onRegisterResultListener(isError, result);
            }
        }).postWithAuth(token);
    }

    public static void submitAttendance(String token, int nodeId, String deviceId,
                                          EmployeeAtendanceModel model,
                                          final ResultCallback callback) {
        String url = String.format(AppConstants.EMPLOYEE_NODE_ATTENDANCE_URL, nodeId);
        // JsonMapper serializes the attendance model to a JSONObject. postAttendance then receives
        // the token and the URL that DingApplication.getApiUrl returns for 0.
        JSONObject params = new JsonMapper<EmployeeAtendanceModel>().toJsonObject(model);
        new ApiRequest3(url, AppConstants.EMPLOYEE_SEND_ATTENDANCE,
                params, new ResultCallback() {
            // ResultCallback reports a success flag rather than an error flag, plus a node number;
            // all three values are forwarded unchanged.
            @Override
            public void onResult(boolean success, String result, int node) {
                callback.onResult(success, result, node);
            }
        }).postAttendance(token, DingApplication.getInstance().getApiUrl(0));
    }

    public static void fetchAttendanceInfo(String token, int nodeId,
                                      final RegisterCallback callback) {
        String url = String.format(AppConstants.EMPLOYEE_NODE_ATTENDANCE_INFO_URL, nodeId);
        // No parameters are sent and the caller's token is attached. The reply, errors included,
        // is forwarded as is.
        new ApiRequest(url, AppConstants.ATTENDANCE_INFO_REQUEST,
                null, token, new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {
                callback.onRegisterResultListener(isError, result);
            }
        }).fetch();
    }

    public static void fetchEmployeeShift(String token, int nodeId,
                                          final RegisterCallback callback) {
        // Unlike fetchAttendanceInfo, the reply here is checked for connection error markers before
        // reaching the caller.
        String url = String.format(AppConstants.EMPLOYEE_NODE_SHIFT_URL, nodeId);
        new ApiRequest(url, AppConstants.EMPLOYEE_GET_SHIFT,
                null, token, new ResultCallback2() {
            @Override
            public void onResult(boolean isError, String result) {
                // Owners go back to the main screen on connection errors; others get a message
                if (isError && DingApplication.getInstance().isOwner()) {
                    // For an owner, an error containing any of the three markers, for example
                    // "neterror", sets networkErrorPending, opens the main activity and returns
                    // without calling back. Other owner errors fall through unchanged.
                    if (result.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (result.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }
                } else if (isError && !DingApplication.getInstance().isOwner()) {
                    if (result.contains("neterror")) {
                        result = DingApplication.getInstance().getAppContext()
                                .getResources().getString(R.string.check_net_msg);
                    } else if (result.contains("timeouterror")) {
                        result = DingApplication.getInstance().getAppContext()
                                .getResources().getString(R.string.check_net_msg);
                    } else if (result.contains("servererror")) {
                        result = DingApplication.getInstance().getAppContext()
                                .getResources().getString(R.string.check_net_msg);
                    }
                }
                // Successes and errors that are not swallowed reach the callback here; unlike
                // changeNodeMode, this method never clears networkErrorPending.
                callback.onRegisterResultListener(isError, result);
            }
        }).fetch();
    }
}
