/*
 * Sends one authenticated JSON request, GET or DELETE, through the application's Volley queue to
 * the base API URL plus a path, and reports the outcome to a ResultCallback2 as an error flag and
 * a string. A success passes on the response JSON text and resets the shared
 * AppHelper.tokenRefreshCount. A failure is mapped by HTTP status to one of three things: the
 * server's own message decoded by parseErrorMessage, a localized fallback string, or a fixed
 * keyword such as "toserror", "resetnodes" or "logout". A 401, or a response-less error whose
 * message mentions "authentication", goes to refreshTokenAndRetry. That method obtains a new token
 * and re-sends with the method recorded by fetch or delete.
 */
package com.branedex.ding.Services;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Model.AuthModel;
import com.branedex.ding.R;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequest {
    /**
     * Read once when the object is built, so every request this instance sends, retries included,
     * uses the same base.
     */
    protected final String baseUrl = DingApplication.getInstance().getApiUrl(0);
    /**
     * Volley queue tag; the constructor always replaces this default with its own argument.
     */
    private String tag = "json_obj_req";
    /**
     * token is sent as the bearer value and is overwritten after a successful refresh. method is
     * "get" or "remove", set by fetch or delete, and decides which request a retry re-sends.
     */
    private String token, method;
    private ResultCallback2 listener = null;
    /**
     * When non-null, the map becomes the JSON object passed to the request; when null, no JSON
     * object is passed.
     */
    private Map<String, String> params;
    /**
     * Appended directly to baseUrl with no separator added, so it must carry any slash the base
     * lacks.
     */
    private String path;

    /**
     * Nothing is sent until fetch or delete is called. The listener is not null-checked and is
     * called back from the Volley listeners and the refresh callback.
     */
    public ApiRequest(String path, String tag, Map<String, String> params, String token, ResultCallback2 listener) {
        this.path = path;
        this.tag = tag;
        this.params = params;
        this.listener = listener;
        this.token = token;
    }

    /**
     * Called on 401 or on an "authentication" failure. AppHelper.tokenRefreshCount is a shared
     * counter; after more than three tries in a row the login data is cleared and "logout" is
     * reported instead of retrying.
     */
    private void refreshTokenAndRetry() {
        AppHelper.tokenRefreshCount++;
        if (AppHelper.tokenRefreshCount > 3) {
            AppHelper.tokenRefreshCount = 0;
            AppHelper.resetAllData();
            listener.onResult(true, "logout");
        } else {
            // Created before the asynchronous call so the callback below can store the new
            // credentials.
            final PreferenceStore prefs = new PreferenceStore(DingApplication.getInstance().getAppContext());
            // Asynchronous: the listener is not called here but from this callback, once the
            // update-key request finishes.
            ProfileApi.submitUpdateKey(new RegisterCallback() {
                @Override
                public void onRegisterResultListener(boolean error, String message) {
                    // Any exception thrown in this block is only printed, and the listener then
                    // receives no result for this request.
                    try {
                        if (!error) {
                            // On success the image loader is destroyed, and the new token, update
                            // key, expiry and login state are stored before the request is
                            // re-sent.
                            DingApplication.getInstance().destroyImageLoader();
                            AuthModel taskObj = new JsonMapper<AuthModel>().fromJson(message, AuthModel.class);
                            prefs.putString(PreferenceKey.TOKEN_STRING.toString(), taskObj.getToken());
                            prefs.putString(PreferenceKey.UPDATE_KEY.toString(), taskObj.getUpdate_key());
                            prefs.putString(PreferenceKey.EXPIRE_DATE.toString(), taskObj.getExpiry());
                            prefs.putBoolean(PreferenceKey.LOGIN_STATE.toString(), true);
                            // The field must be updated before re-sending, because getHeaders
                            // builds the authorization header from it.
                            token = taskObj.getToken();
                            // Any method other than "get" is retried as a DELETE, and only delete
                            // sets another value. A retry passes through the same error handling,
                            // so a further 401 raises the counter again. Four 401s in a row give
                            // retries at counts 1, 2 and 3, then "logout" at 4.
                            if (method.equals("get")) {
                                sendGet();
                            } else {
                                sendDelete();
                            }
                        } else {
                            // The refresh itself failed; its message is passed on with the error
                            // flag, and no retry is made.
                            listener.onResult(true, message);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Records the method before sending so that a token refresh re-sends a GET.
     */
    public void fetch() {
        method = "get";
        sendGet();
    }

    /**
     * Builds and queues a GET. refreshTokenAndRetry also calls it directly, reusing the stored
     * path, params and tag.
     */
    private void sendGet() {
        //---------------- request
        String url = baseUrl + path;
        // Built from the params map entries on every send, including a retry.
        JSONObject param = null;
        if (params != null) {
            param = new JSONObject(params);
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any success clears the refresh counter, so only consecutive
                        // authentication failures lead to logout.
                        AppHelper.tokenRefreshCount = 0;
                        listener.onResult(false, response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error2 only carries the response body text as its message; error keeps the
                // original Volley type and the status.
                VolleyError error2;
                // Status-specific handling needs a response with a body. Otherwise control goes to
                // the authentication check in the else branch.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    error2 = new VolleyError(new String(error.networkResponse.data));

                    // 429
                    if (error.networkResponse.statusCode == 429) {
                        // A message that is null, empty or made only of double quotes counts as no
                        // message. For example, a body of "" yields the request_denied_msg string;
                        // anything else goes through parseErrorMessage.
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.request_denied_msg));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                    }
                    // 400
                    else if (error.networkResponse.statusCode == 400) {
                        // Same empty-message rule as 429, with the service_error_400 string as
                        // fallback.
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.service_error_400));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                    }
                    // 444
                    else if (error.networkResponse.statusCode == 444) {
                        // Same rule, with no_data_available_error_msg as fallback.
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.no_data_available_error_msg));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                        // 403
                    } else if (error.networkResponse.statusCode == 403) {
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.access_denied_request_msg));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                    }
                    // 428
                    else if (error.networkResponse.statusCode == 428) {
                        // The body is ignored; the fixed string "toserror" is reported with the
                        // error flag.
                        listener.onResult(true, "toserror");
                        return;
                    }
                    // 410
                    else if (error.networkResponse.statusCode == 410) {
                        // The body is ignored; the fixed string "resetnodes" is reported with the
                        // error flag.
                        listener.onResult(true, "resetnodes");
                        return;

                    }
                    // authentication
                    else if (error.networkResponse.statusCode == 401) {
                        // The body is ignored. The refresh decides what the listener gets: the
                        // retried response, the refresh's error message, or "logout".
                        refreshTokenAndRetry();
                        return;
                    }
                    else if (error.networkResponse.statusCode == 406) {
                        // 406, 417, 423, 424, 416, 500 and 405 follow the same empty-message rule
                        // as 429, each with its own fallback string.
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.addding_error_406));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                    } else if (error.networkResponse.statusCode == 417) {
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.addding_error_417));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                        //lock error
                    } else if (error.networkResponse.statusCode == 423) {
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.process_denied_request_msg));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                        //item is used
                    } else if (error.networkResponse.statusCode == 424) {
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.item_is_used_msg));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                    } else if (error.networkResponse.statusCode == 416) {
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.addrequest_error_416));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                    } else if (error.networkResponse.statusCode == 500) {
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.try_again_msg));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                    } else if (error.networkResponse.statusCode == 405) {
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.service_error_405));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                    } else {
                        // a plain VolleyError matches none of the type checks below
                        error = new VolleyError(new String(error.networkResponse.data));
                    }
                } else {
                    // authentication
                    if (error.getMessage() != null && error.getMessage().contains("authentication")) {
                        refreshTokenAndRetry();
                        return;
                    }
                }
                // Default text for an error whose type none of the checks below match.
                String errorMessage = DingApplication.getInstance().getAppContext().getResources().getString(R.string.try_again_msg);
                // Only errors without a response body reach these checks with their Volley type
                // intact. The first matching type sets the text, some as localized strings and
                // some as fixed keywords.
                if (error instanceof NetworkError) {
                    errorMessage = "neterror";
                } else if (error instanceof ServerError) {
                    errorMessage = "servererror";
                } else if (error instanceof AuthFailureError) {
                    errorMessage = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                } else if (error instanceof ParseError) {
                    errorMessage = DingApplication.getInstance().getAppContext().getResources().getString(R.string.try_again_msg);
                } else if (error instanceof NoConnectionError) {
                    errorMessage = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                } else if (error instanceof TimeoutError) {
                    errorMessage = "timeouterror";
                }
                // Each path that reaches here reports one error result; the status branches above
                // have already returned.
                listener.onResult(true, errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("authorization", "Bearer " + token);
                return headers;
            }
        };
        // Queues the request under tag; the result arrives later through the listeners above.
        DingApplication.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * Records "remove" so that a token refresh re-sends a DELETE rather than a GET.
     */
    public void delete() {
        method = "remove";
        sendDelete();
    }

    /**
     * Same flow as sendGet but with the DELETE method. The status checks come in a different
     * order, but they cover the same codes and map each to the same fallback string or keyword.
     */
    private void sendDelete() {
        //---------------- request
        String url = baseUrl + path;

        JSONObject param = null;
        if (params != null) {
            param = new JSONObject(params);
        }

        // The params object is passed to the DELETE request the same way as for GET.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, url, param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Success resets the shared refresh counter here too.
                        AppHelper.tokenRefreshCount = 0;
                        listener.onResult(false, response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyError error2;
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    error2 = new VolleyError(new String(error.networkResponse.data));

                    // 429
                    if (error.networkResponse.statusCode == 429) {
                        // Same empty-message rule as in sendGet: null, empty or quotes-only falls
                        // back to the resource string.
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.request_denied_msg));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                    }
                    // 400
                    else if (error.networkResponse.statusCode == 400) {
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.service_error_400));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                    }
                    // 403
                    else if (error.networkResponse.statusCode == 403) {
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.access_denied_request_msg));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                    }
                    // 428
                    else if (error.networkResponse.statusCode == 428) {
                        listener.onResult(true, "toserror");
                        return;
                    }
                    // 410
                    else if (error.networkResponse.statusCode == 410) {
                        listener.onResult(true, "resetnodes");
                        return;

                    }
                    // authentication
                    else if (error.networkResponse.statusCode == 401) {
                        // The refresh path is shared with GET; the recorded method "remove" makes
                        // the retry call sendDelete.
                        refreshTokenAndRetry();
                        return;
                    }
                    //lock error
                    else if (error.networkResponse.statusCode == 423) {
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.process_denied_request_msg));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                        //item is used
                    } else if (error.networkResponse.statusCode == 424) {
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.item_is_used_msg));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                    } else if (error.networkResponse.statusCode == 416) {
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.addrequest_error_416));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                    } else if (error.networkResponse.statusCode == 406) {
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.addding_error_406));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                    } else if (error.networkResponse.statusCode == 417) {
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.addding_error_417));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                    } else if (error.networkResponse.statusCode == 500) {
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.try_again_msg));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                    } else if (error.networkResponse.statusCode == 405) {
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.service_error_405));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                    } else if (error.networkResponse.statusCode == 444) {
                        if (error2.getMessage() == null || error2.getMessage().isEmpty() || error2.getMessage().replace("\"", "").isEmpty()) {
                            listener.onResult(true, DingApplication.getInstance().getAppContext().getResources().getString(R.string.no_data_available_error_msg));
                        } else {
                            listener.onResult(true, parseErrorMessage(error2.getMessage()));
                        }
                        return;
                    } else {
                        // a plain VolleyError matches none of the type checks below
                        error = new VolleyError(new String(error.networkResponse.data));
                    }
                } else {
                    // authentication
                    if (error.getMessage() != null && error.getMessage().contains("authentication")) {
                        refreshTokenAndRetry();
                        return;
                    }
                }
                String errorMessage = DingApplication.getInstance().getAppContext().getResources().getString(R.string.try_again_msg);
                if (error instanceof NetworkError) {
                    errorMessage = "neterror";
                } else if (error instanceof ServerError) {
                    errorMessage = "servererror";
                } else if (error instanceof AuthFailureError) {
                    errorMessage = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                } else if (error instanceof ParseError) {
                    errorMessage = DingApplication.getInstance().getAppContext().getResources().getString(R.string.try_again_msg);
                } else if (error instanceof NoConnectionError) {
                    errorMessage = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                } else if (error instanceof TimeoutError) {
                    errorMessage = "timeouterror";
                }
                listener.onResult(true, errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // Reads the token field when the request is sent, so a retry after a refresh uses
                // the new token.
                headers.put("authorization", "Bearer " + token);
                return headers;
            }
        };
        DingApplication.getInstance().addToRequestQueue(request, tag);
    }

    private String parseErrorMessage(String errorMessage) {
        String output = "";
        // This stripped text is also what is returned when any piece fails to parse.
        String message = errorMessage.replace("\"", "");
        message = message.replace("!", "");
        try {
            String[] errArr = message.split(" ");
            for (int i = 0; i < errArr.length; i++) {
                String line = errArr[i].replace("\\", "");
                // temp[0] is whatever comes before the first 'u' and is dropped; a word with no
                // 'u' is kept as it is.
                String[] temp = line.split("u");
                String row = "";
                if (temp.length == 1)
                    row = line;
                // A word such as "unknown" splits into "" and "nknown", which is not hex. parseInt
                // then throws, and the whole stripped message is returned instead of a partly
                // decoded one.
                for (int j = 1; j < temp.length; j++) {
                    int value;
                    // A '.' inside a piece is dropped and not written out, e.g. "0041." gives A.
                    if (temp[j].contains(".")) {
                        String newTemp = temp[j].replace(".", "");
                        // A '/' is removed before parsing and written back after the character,
                        // e.g. "0041/." gives A/.
                        if (newTemp.contains("/")) {
                            String newTemp2 = newTemp.replace("/", "");
                            value = Integer.parseInt(newTemp2, 16);
                            row = row + (char) value + "/";
                        } else {
                            value = Integer.parseInt(newTemp, 16);
                            row = row + (char) value;
                        }
                    } else if (temp[j].contains("/")) {
                        String newTemp2 = temp[j].replace("/", "");
                        value = Integer.parseInt(newTemp2, 16);
                        row = row + (char) value + "/";

                    } else {
                        // The whole piece must be hex. An empty piece between two u's, as in
                        // u0041uu0042, makes parseInt throw.
                        value = Integer.parseInt(temp[j], 16);
                        row = row + (char) value;
                    }

                }
                String space = " ";
                output = output + row + space;
            }
        } catch (Exception ex) {
            return message;
        }
        return output;
    }


}
