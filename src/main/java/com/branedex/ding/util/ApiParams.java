/*
 * Builds the request data the app sends to its server. Most builders return string maps for the
 * OTP request, verification and update calls, and buildQueryString returns a query string made
 * from the stored active node and reminder timestamp. The remaining builders return small org.json
 * bodies for token, status and mode. buildVerifyParams also saves a DeviceInfo snapshot as JSON in
 * PreferenceStore under DEVICE_INFO. buildQueryString reads values that other code stored under
 * USER_NODE and REMINDER_MODEL.
 */
package com.branedex.ding.util;

import android.os.Build;

import com.branedex.ding.DingApplication;
import com.branedex.ding.Model.DeviceInfo;
import com.branedex.ding.Model.ReminderModel;
import com.branedex.ding.constants.PreferenceKey;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiParams {

    /**
     * Pairs the given phone number with DingApplication's unique device id, sent as
     * device_unique_code.
     */
    public static HashMap<String, String> buildOtpParams(String cellphone) {
        String device_id = DingApplication.getInstance().getUniqueDeviceId();

        HashMap<String, String> params = new HashMap<>();
        params.put("cellphone", cellphone);
        params.put("device_unique_code", device_id);

        return params;
    }

    public static HashMap<String, String> buildVerifyParams(String otp, String privateCode) {
        HashMap<String, String> params = new HashMap<>();
        // A null otp or privateCode is left out of the map rather than sent as an empty value, so
        // one builder serves either verification input.
        if (otp != null) {
            params.put("otp", otp);
        }

        if (privateCode != null) {
            params.put("private_code", privateCode);
        }

        String deviceCode = DingApplication.getInstance().getDeviceCode();
        DeviceInfo deviceInfo = new DeviceInfo();
        // imsi is sent only for a non-empty device code, while the saved DeviceInfo always gets a
        // value, an empty string when there is no code.
        if (deviceCode != null && !deviceCode.isEmpty()){
            params.put("imsi", deviceCode);
            deviceInfo.setImsi(deviceCode);
        } else {
            deviceInfo.setImsi("");
        }

        // The unique device id goes only into the saved DeviceInfo as imei; it is not added to the
        // returned map.
        deviceInfo.setImei(DingApplication.getInstance().getUniqueDeviceId());

        params.put("os", "android");
        deviceInfo.setOs("android");

        params.put("brand", Build.BRAND);
        deviceInfo.setBrand(Build.BRAND);

        params.put("model", Build.MODEL);
        deviceInfo.setModel(Build.MODEL);

        params.put("os_version", Build.VERSION.SDK);
        deviceInfo.setOs_version(Build.VERSION.SDK);

        params.put("client_version", DingApplication.getInstance().getVersionName());
        deviceInfo.setClient_version(DingApplication.getInstance().getVersionName());

        // Each call overwrites the DEVICE_INFO entry, and PreferenceStore commits the write before
        // returning.
        JsonMapper<DeviceInfo> mapper = new JsonMapper<>();
        String deviceInfoJson = mapper.toJson(deviceInfo);
        PreferenceStore prefs = new PreferenceStore(DingApplication.getInstance().getAppContext());
        prefs.putString(PreferenceKey.DEVICE_INFO.toString(), deviceInfoJson);

        return params;
    }

    public static String buildQueryString() {
        String query = "";
        PreferenceStore prefs = new PreferenceStore(DingApplication.getInstance().getAppContext());
        // PreferenceStore.getInt returns -1 for a missing key, so no stored node (or a node of 0)
        // yields an empty query string.
        if (prefs.getInt(PreferenceKey.USER_NODE.toString()) > 0) {
            query = "?active_node_id=" + String.valueOf(prefs.getInt(PreferenceKey.USER_NODE.toString()));
            if (prefs.getString(PreferenceKey.REMINDER_MODEL.toString()) != null && !prefs.getString(PreferenceKey.REMINDER_MODEL.toString()).isEmpty()) {
                JsonMapper<ReminderModel> mapper = new JsonMapper<>();
                ReminderModel model = mapper.fromJson(prefs.getString(PreferenceKey.REMINDER_MODEL.toString()), ReminderModel.class);
                // A timestamp stored as the text "null" is skipped like an empty one. Only spaces
                // are encoded: node 7 with updated_at "a b" gives
                // "?active_node_id=7&reminder_update_at=a%20b".
                if (model.getUpdated_at() != null && !model.getUpdated_at().isEmpty() && !model.getUpdated_at().equalsIgnoreCase("null")) {
                    query += "&reminder_update_at=" + model.getUpdated_at().replace(" ", "%20");
                }
            }
        }
        return query;
    }

    public static HashMap<String, String> buildUpdateParams(String update_key, String deviceCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("update_key", update_key);
        params.put("device_unique_code", deviceCode);
        return params;
    }

    /**
     * A JSONException from put is printed and the object is returned with whatever fields were
     * already added.
     */
    public static JSONObject buildTokenJson(boolean isEnabled, String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            json.put("is_enabled", isEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * true is sent as "enable" and false as "disable".
     */
    public static JSONObject buildStatusJson(boolean isActive) {
        String statusStr = "disable";
        if (isActive) statusStr = "enable";
        JSONObject json = new JSONObject();
        try {
            json.put("status", statusStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject buildModeJson(String text) {
        JSONObject json = new JSONObject();
        try {
            json.put("mode", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
