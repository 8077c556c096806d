/*
 * Sends account, device and settings requests through ApiRequest2 and reports back through a
 * caller-supplied listener. requestPrivateCode and requestCodeByCall report through a
 * ResultListener; every other method reports through a RegisterCallback. requestPrivateCode,
 * requestCodeByCall, postCredentials and submitUpdateKey pass a null token; the rest read the
 * session token from DingApplication when the method runs. Most error paths pass the raw text
 * through AppHelper.localizeErrorMessage, but refreshUserInfo, submitUpdateKey and sendFcmToken
 * hand it on raw. Shared state touched here includes the preference store, where refreshUserInfo
 * writes a timestamp and submitUpdateKey reads the update key. It also includes the static
 * AppHelper.networkErrorPending flag, which changeNodeMode and uploadProfileImage set or clear.
 */
package com.branedex.ding.api;

import com.android.volley.Request;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Model.SendImageProfile;
import com.branedex.ding.Services.ApiRequest2;
import com.branedex.ding.Services.ResultListener;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.ApiParams;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Wraps the account and owner calls; each maps the request's error and success outcomes onto the
 * caller's callback, and the authenticated ones enable retry on auth.
 */
public class ProfileApi {

    public static void requestPrivateCode(String phone, final ResultListener callback) {
        String url = AppConstants.REGISTER_URL;
        // The body comes from buildOtpParams, and the null token passed to ApiRequest2 below makes
        // this POST unauthenticated, with no retry on auth.
        HashMap<String, String> params = ApiParams.buildOtpParams(phone);
        new ApiRequest2(Request.Method.POST, url, AppConstants.REGISTER_REQUEST,
                params, null, new ResultListener() {
            @Override
            public void onError(String data, Object extra) {
                // Error text is localized before it reaches the caller, and the caller's extra is
                // always null on this path.
                String msg = AppHelper.localizeErrorMessage(data);
                callback.onError(msg, null);
            }

            @Override
            public void onSuccess(String data, Object extra) {
                String code = AppHelper.extractJsonField(data, "private_code");
                // On success the caller gets the raw reply as data and the extracted private_code
                // as extra.
                callback.onSuccess(data, code);
            }
        }).send();
    }

    public static void requestCodeByCall(String phone,
                                           final ResultListener callback) {
        String url = AppConstants.REGISTER_VIA_CALL_URL;
        HashMap<String, String> params = ApiParams.buildOtpParams(phone);
        new ApiRequest2(Request.Method.POST, url, AppConstants.CALL_REGISTER_REQUEST,
                params, null, new ResultListener() {
            @Override
            public void onError(String data, Object extra) {
                String msg = AppHelper.localizeErrorMessage(data);
                callback.onError(msg, null);
            }

            @Override
            public void onSuccess(String data, Object extra) {
                // Unlike requestPrivateCode, the extracted private_code is passed as both data and
                // extra, so the caller never receives the raw reply here.
                String info = AppHelper.extractJsonField(data, "private_code");
                callback.onSuccess(info, info);
            }
        }).send();
    }

    public static void postCredentials(String key, String result,
                                        final RegisterCallback callback) {
        String url = AppConstants.ACTIVATE_URL;
        // key and result go to buildVerifyParams in that order; the request carries no token and
        // does not enable retry on auth.
        HashMap<String, String> params = ApiParams.buildVerifyParams(key, result);
        new ApiRequest2(Request.Method.POST, url, AppConstants.CONFIRM_REQUEST,
                params, null, new ResultListener() {
            @Override
            public void onError(String data, Object extra) {
                String msg = AppHelper.localizeErrorMessage(data);
                // An error maps to true and a success to false in every RegisterCallback path of
                // this class.
                callback.onRegisterResultListener(true, msg);
            }

            @Override
            public void onSuccess(String data, Object extra) {
                callback.onRegisterResultListener(false, data);
            }
        }).send();
    }

    public static void sendDeviceInfo(final RegisterCallback callback) {
        String url = AppConstants.DEVICE_INFO_URL;
        String token = DingApplication.getInstance().getToken();
        // The verify-parameter builder is reused with both arguments null, so whatever this body
        // holds comes from buildVerifyParams itself rather than from the caller.
        HashMap<String, String> params = ApiParams.buildVerifyParams(null, null);
        // Unlike postCredentials, this request carries the session token taken from
        // DingApplication at the moment the method runs.
        ApiRequest2 request = new ApiRequest2(Request.Method.POST, url, AppConstants.UPDATE_DEVICE_INFO_REQUEST,
                params, token, new ResultListener() {
            @Override
            public void onError(String data, Object extra) {
                String msg = AppHelper.localizeErrorMessage(data);
                callback.onRegisterResultListener(true, msg);
            }

            @Override
            public void onSuccess(String data, Object extra) {
                callback.onRegisterResultListener(false, data);
            }
        });
        // The request is held in a local so that retry on auth can be switched on after
        // construction and before send().
        request.setRetryOnAuth(true);
        request.send();
    }

    public static void refreshUserInfo(final RegisterCallback callback) {
        // This is a GET, so its data goes in the query string and the body map is null.
        String url = AppConstants.USER_INFO_URL + ApiParams.buildQueryString();
        String token = DingApplication.getInstance().getToken();
        // The cast to Map selects the parameter-map constructor of ApiRequest2 rather than the
        // JSONObject one that acceptTerms and the settings calls use.
        ApiRequest2 request = new ApiRequest2(Request.Method.GET, url, AppConstants.GETINFO_REQUEST,
                (Map<String, String>) null, token, new ResultListener() {
            @Override
            public void onError(String data, Object extra) {
                // Errors are handed on exactly as received, without localizeErrorMessage, and the
                // stored update time is left as it was.
                callback.onRegisterResultListener(true, data);
            }

            @Override
            public void onSuccess(String data, Object extra) {
                // The time is taken when the reply arrives, not when the request was sent.
                long now = Calendar.getInstance().getTimeInMillis();
                PreferenceStore store = new PreferenceStore(DingApplication.getInstance().getAppContext());
                // The last update time is stored only on success, in milliseconds as a decimal
                // string; put leaves it unchanged.
                store.putString(PreferenceKey.LAST_UPDATE_USERINFO.toString(),
                        String.valueOf(now));
                callback.onRegisterResultListener(false, data);
            }
        });
        request.setRetryOnAuth(true);
        request.send();
    }

    public static void submitUpdateKey(final RegisterCallback callback) {
        String url = AppConstants.TOKEN_URL;
        String deviceId = DingApplication.getInstance().getDeviceCode();
        PreferenceStore store = new PreferenceStore(DingApplication.getInstance().getAppContext());
        // The update key saved earlier in preferences is sent together with the device code. The
        // call is unauthenticated and does not set retry on auth. Both its error and success text
        // reach the caller raw.
        String oldKey = store.getString(PreferenceKey.UPDATE_KEY.toString());
        HashMap<String, String> params = ApiParams.buildUpdateParams(oldKey, deviceId);
        new ApiRequest2(Request.Method.POST, url, AppConstants.RETOKEN_REQUEST,
                params, null, new ResultListener() {
            @Override
            public void onError(String data, Object extra) {
                callback.onRegisterResultListener(true, data);
            }

            @Override
            public void onSuccess(String data, Object extra) {
                callback.onRegisterResultListener(false, data);
            }
        }).send();
    }

    public static void sendCallRequest(final RegisterCallback callback) {
        String url = AppConstants.CALL_REQUEST_PATH;
        String token = DingApplication.getInstance().getToken();
        // This shares the CONFIRM_REQUEST tag with postCredentials. It differs in sending a null
        // parameter map plus the session token, with retry on auth enabled.
        ApiRequest2 request = new ApiRequest2(Request.Method.POST, url, AppConstants.CONFIRM_REQUEST,
                (Map<String, String>) null, token, new ResultListener() {
            @Override
            public void onError(String data, Object extra) {
                String msg = AppHelper.localizeErrorMessage(data);
                callback.onRegisterResultListener(true, msg);
            }

            @Override
            public void onSuccess(String data, Object extra) {
                callback.onRegisterResultListener(false, data);
            }
        });
        request.setRetryOnAuth(true);
        request.send();
    }

    public static void logout(final RegisterCallback callback) {
        String url = AppConstants.LOGOUT_URL;
        String token = DingApplication.getInstance().getToken();
        // Logout is a GET with a null body map and the session token attached. An error is
        // localized before the callback, and a success passes the raw reply.
        ApiRequest2 request = new ApiRequest2(Request.Method.GET, url, AppConstants.REQUEST_USER_LOGOUT,
                (Map<String, String>) null, token, new ResultListener() {
            @Override
            public void onError(String data, Object extra) {
                String msg = AppHelper.localizeErrorMessage(data);
                callback.onRegisterResultListener(true, msg);
            }

            @Override
            public void onSuccess(String data, Object extra) {
                callback.onRegisterResultListener(false, data);
            }
        });
        request.setRetryOnAuth(true);
        request.send();
    }

    public static void acceptTerms(final RegisterCallback callback) {
        String url = AppConstants.TOS_URL;
        String token = DingApplication.getInstance().getToken();
        // A fresh empty JSONObject is the body, which selects the JSONObject constructor of
        // ApiRequest2; the POST has no fields of its own.
        ApiRequest2 request = new ApiRequest2(Request.Method.POST, url, AppConstants.USER_POST_TOS,
                new JSONObject(), token, new ResultListener() {
            @Override
            public void onError(String data, Object extra) {
                String msg = AppHelper.localizeErrorMessage(data);
                callback.onRegisterResultListener(true, msg);
            }

            @Override
            public void onSuccess(String data, Object extra) {
                callback.onRegisterResultListener(false, data);
            }
        });
        request.setRetryOnAuth(true);
        request.send();
    }

    public static void changeNodeMode(String dingId, String version,
                                         final RegisterCallback callback) {
        // The ding id fills the URL template; it is a PUT, unlike the other posts in
        // this class.
        String url = String.format(AppConstants.OWNER_NODE_MODE_URL, dingId);
        // buildModeJson turns the version string into the JSON body of this PUT.
        JSONObject params = ApiParams.buildModeJson(version);
        String token = DingApplication.getInstance().getToken();
        // The try covers building and sending the request. If either throws, the stack trace is
        // printed and the callback is never called, so the caller gets no result at all.
        try {
            ApiRequest2 request = new ApiRequest2(Request.Method.PUT, url,
                    AppConstants.CHANGE_APP_MODE_REQUEST, params, token, new ResultListener() {
                        @Override
                        public void onError(String data, Object extra) {
                            // Owners go back to the main screen on connection errors
                            if (DingApplication.getInstance().isOwner()) {
                                // An owner with a connection error is sent to the main screen with
                                // networkErrorPending set and gets no callback.
                                if (data.contains("neterror")) {
                                    AppHelper.networkErrorPending = true;
                                    AppHelper.openMainActivity();
                                    return;
                                } else if (data.contains("timeouterror")) {
                                    AppHelper.networkErrorPending = true;
                                    AppHelper.openMainActivity();
                                    return;
                                } else if (data.contains("servererror")) {
                                    AppHelper.networkErrorPending = true;
                                    AppHelper.openMainActivity();
                                    return;
                                }
                            } else {
                                // Only non-owners get localized text; an owner error that holds
                                // none of the three markers reaches the callback raw.
                                data = AppHelper.localizeErrorMessage(data);
                            }
                            // Every error that reaches the callback clears networkErrorPending,
                            // and so does a success, so within this method the flag ends true only
                            // on the redirect paths above.
                            AppHelper.networkErrorPending = false;
                            callback.onRegisterResultListener(true, data);
                        }

                        @Override
                        public void onSuccess(String data, Object extra) {
                            AppHelper.networkErrorPending = false;
                            callback.onRegisterResultListener(false, data);
                        }
                    });
            request.setRetryOnAuth(true);
            request.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uploadProfileImage(SendImageProfile model,
                                           final RegisterCallback callback) {
        String url = AppConstants.PROFILE_IMAGE_URL;
        // The model is turned into JSON before the try block, so an exception from JsonMapper
        // reaches the caller instead of being printed.
        JSONObject params = new JsonMapper<SendImageProfile>().toJsonObject(model);
        String token = DingApplication.getInstance().getToken();
        try {
            ApiRequest2 request = new ApiRequest2(Request.Method.POST, url,
                    AppConstants.USER_PROFILE_IMAGE_KEY, params, token, new ResultListener() {
                        @Override
                        public void onError(String data, Object extra) {
                            // Owners go back to the main screen on connection errors
                            if (DingApplication.getInstance().isOwner()) {
                                // Same handling as changeNodeMode. For an owner, any of the three
                                // connection markers sets networkErrorPending, opens the main
                                // activity and returns with no callback. Other owner errors pass
                                // through unlocalized.
                                if (data.contains("neterror")) {
                                    AppHelper.networkErrorPending = true;
                                    AppHelper.openMainActivity();
                                    return;
                                } else if (data.contains("timeouterror")) {
                                    AppHelper.networkErrorPending = true;
                                    AppHelper.openMainActivity();
                                    return;
                                } else if (data.contains("servererror")) {
                                    AppHelper.networkErrorPending = true;
                                    AppHelper.openMainActivity();
                                    return;
                                }
                            } else {
                                data = AppHelper.localizeErrorMessage(data);
                            }
                            AppHelper.networkErrorPending = false;
                            callback.onRegisterResultListener(true, data);
                        }

                        @Override
                        public void onSuccess(String data, Object extra) {
                            // A successful upload clears networkErrorPending before the raw reply
                            // goes to the caller.
                            AppHelper.networkErrorPending = false;
                            callback.onRegisterResultListener(false, data);
                        }
                    });
            request.setRetryOnAuth(true);
            request.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendFcmToken(boolean enabled, String dingId,
                                   final RegisterCallback callback) {
        String url = AppConstants.PUSH_TOKEN_FCM_URL;
        // buildTokenJson puts the enabled flag and the ding id into the JSON body.
        JSONObject params = ApiParams.buildTokenJson(enabled, dingId);
        String token = DingApplication.getInstance().getToken();
        ApiRequest2 request = new ApiRequest2(Request.Method.POST, url,
                AppConstants.SEND_TOKEN_NOTIFICATION, params, token, new ResultListener() {
            @Override
            public void onError(String data, Object extra) {
                // Errors reach the caller raw here, without localizeErrorMessage, unlike the other
                // settings toggles.
                callback.onRegisterResultListener(true, data);
            }

            @Override
            public void onSuccess(String data, Object extra) {
                callback.onRegisterResultListener(false, data);
            }
        });
        request.setRetryOnAuth(true);
        request.send();
    }

    public static void setTelegramPhotoEnabled(boolean enabled, final RegisterCallback callback) {
        String url = AppConstants.TELEGRAM_PHOTO_URL;
        String token = DingApplication.getInstance().getToken();
        // buildStatusJson turns the boolean into the same status body used by
        // setDailyNotificationEnabled and setReminderEnabled; only the URL and request tag differ
        // between the three.
        JSONObject params = ApiParams.buildStatusJson(enabled);
        ApiRequest2 request = new ApiRequest2(Request.Method.POST, url,
                AppConstants.TELEGRAM_PHOTO_STATUS, params, token, new ResultListener() {
            @Override
            public void onError(String data, Object extra) {
                String msg = AppHelper.localizeErrorMessage(data);
                callback.onRegisterResultListener(true, msg);
            }

            @Override
            public void onSuccess(String data, Object extra) {
                callback.onRegisterResultListener(false, data);
            }
        });
        request.setRetryOnAuth(true);
        request.send();
    }

    public static void setDailyNotificationEnabled(boolean enabled, final RegisterCallback callback) {
        String url = AppConstants.DAILY_NOTIFICATION_URL;
        JSONObject params = ApiParams.buildStatusJson(enabled);
        String token = DingApplication.getInstance().getToken();
        ApiRequest2 request = new ApiRequest2(Request.Method.POST, url,
                AppConstants.CHANGE_DAILY_NOTIF_STATE_REQUEST, params, token, new ResultListener() {
            @Override
            public void onError(String data, Object extra) {
                // Error text is localized before the callback, and success passes the raw reply.
                String msg = AppHelper.localizeErrorMessage(data);
                callback.onRegisterResultListener(true, msg);
            }

            @Override
            public void onSuccess(String data, Object extra) {
                callback.onRegisterResultListener(false, data);
            }
        });
        request.setRetryOnAuth(true);
        request.send();
    }

    public static void setReminderEnabled(int nodeId, boolean enabled,
                                       final RegisterCallback callback) {
        // nodeId fills the reminder URL template, so the on/off switch applies only to the node
        // named in the path.
        String url = String.format(AppConstants.EMPLOYEE_NODE_REMINDER_URL, nodeId);
        String token = DingApplication.getInstance().getToken();
        JSONObject params = ApiParams.buildStatusJson(enabled);
        ApiRequest2 request = new ApiRequest2(Request.Method.POST, url,
                AppConstants.CHANGE_REMINDER_STATE_REQUEST, params, token, new ResultListener() {
            @Override
            public void onError(String data, Object extra) {
                String msg = AppHelper.localizeErrorMessage(data);
                callback.onRegisterResultListener(true, msg);
            }

            @Override
            public void onSuccess(String data, Object extra) {
                callback.onRegisterResultListener(false, data);
            }
        });
        request.setRetryOnAuth(true);
        request.send();
    }
}
