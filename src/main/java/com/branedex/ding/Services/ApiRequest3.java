/*
 * Sends JSON requests through the application's shared Volley queue in three variants: a POST to
 * the API base URL, a bearer-token POST or PUT to that same URL, and a bearer-token POST to a root
 * URL the caller supplies. Each constructor stores the endpoint, queue tag, a body (either a
 * string map or a JSONObject) and one of two callback kinds. A public entry method records the
 * request kind in requestMethod and then sends. Error handlers turn selected HTTP status codes
 * into the server's decoded body text or a localized fallback string. They route 401 responses and
 * "authentication" messages to refreshSession, which stores a fresh token and resends by
 * dispatching on requestMethod. The static AppHelper.tokenRefreshCount is shared across all
 * instances and bounds how many refreshes happen before logout.
 */
package com.branedex.ding.Services;

import android.util.Log;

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

/**
 * Each instance describes one request. The body fields are read again on every send, so a resend
 * after a token refresh carries the same params or jsonBody as the first attempt.
 */
public class ApiRequest3
{
    /**
     * Read once, when the instance is constructed, from the application singleton using index 0.
     * The plain and authenticated POST/PUT senders prepend it to the endpoint, while the
     * attendance sender ignores it and uses its rootUrl argument instead.
     */
    protected final String baseUrl = DingApplication.getInstance().getApiUrl(0);
    /**
     * When this map is non-null it takes priority over jsonBody in every sender. It is turned into
     * a new JSONObject each time a request is built, so each value is sent as a JSON string.
     */
    private Map<String, String> params;
    /**
     * Used only when params is null. The authenticated, PUT and attendance senders call toString
     * on it for logging, so it must be non-null whenever params is null on those paths.
     */
    private JSONObject jsonBody;
    private String endpoint;
    /**
     * Every constructor overwrites this default with its tag argument, so the literal only stays
     * in place if a subclass or reflection bypasses the constructors.
     */
    private String requestTag = "json_obj_req";
    /**
     * Set only by the two ResultCallback2 constructors. The plain, authenticated POST and PUT
     * senders report through this field alone, so an instance built with a ResultCallback must not
     * use those senders.
     */
    private ResultCallback2 listener = null;
    /**
     * Set only by the ResultCallback constructor, whose callback also receives a numeric status.
     * The attendance sender reports through this field. refreshSession falls back to it whenever
     * listener is null.
     */
    private ResultCallback statusListener = null;
    /**
     * Written by the public entry methods as "authpost", "put" or "authattendance" before the
     * first send. refreshSession compares it against "post", "authpost" and "put", and any other
     * value, including "authattendance", takes the attendance resend branch.
     */
    private String requestMethod;

    /**
     * Map-body constructor. params is stored, jsonBody stays null, and results go to a
     * two-argument ResultCallback2.
     */
    public ApiRequest3(String endpoint, String tag, Map<String, String> params, ResultCallback2 listener)
    {
        this.endpoint = endpoint;
        this.requestTag = tag;
        this.params = params;
        this.listener = listener;
    }

    /**
     * JSON-body constructor for ResultCallback2. params stays null, so every sender falls through
     * to this jsonBody.
     */
    public ApiRequest3(String endpoint, String tag, JSONObject jsonBody, ResultCallback2 listener)
    {
        this.endpoint = endpoint;
        this.requestTag = tag;
        this.jsonBody = jsonBody;
        this.listener = listener;
    }

    /**
     * JSON-body constructor for the three-argument ResultCallback. Only this one leaves listener
     * null, which makes refreshSession and the attendance path report through statusListener.
     */
    public ApiRequest3(String endpoint, String tag, JSONObject jsonBody, ResultCallback listener)
    {
        this.endpoint = endpoint;
        this.requestTag = tag;
        this.jsonBody = jsonBody;
        this.statusListener = listener;
    }

    // Refreshes the session token and repeats the pending request; logs out after more than three attempts.
    private void refreshSession(final String token, final String root)
    {
        // AppHelper.tokenRefreshCount is a shared static counter, not per request. It goes up on
        // every refresh attempt from any instance. A successful response on the authpost, put or
        // attendance path resets it to 0. A response on the post path leaves it as is.
        AppHelper.tokenRefreshCount++;
        // Worked count: starting from 0, the first three refreshes raise the counter to 1, 2 and 3
        // and still go ahead. The fourth raises it to 4, which exceeds 3 and ends the session
        // instead of requesting a new token.
        if(AppHelper.tokenRefreshCount > 3)
        {
            // All stored data is cleared before the callback fires, so by the time the receiver
            // sees "logout" with the error flag set, the stored session is already gone.
            AppHelper.resetAllData();
            // The null check picks whichever callback the constructor filled. A status callback
            // receives 0 as its code for logout, unlike the HTTP codes the attendance path passes.
            if(listener == null)
                statusListener.onResult(true, "logout", 0);
            else
                listener.onResult(true, "logout");
        }
        else
        {
            //-----Update session token-----
            final PreferenceStore prefs = new PreferenceStore(DingApplication.getInstance().getAppContext());
            // The update-key call is asynchronous. Everything below runs later in its callback, so
            // refreshSession returns at once and the original caller only learns the outcome
            // through its own listener.
            ProfileApi.submitUpdateKey(new RegisterCallback() {
                @Override
                public void onRegisterResultListener(boolean isError, String result) {
                    // Any exception while parsing the refresh result or building the resend is
                    // printed here. Nothing is reported to the listener in that case.
                    try{
                        if(!isError)
                        {
                            DingApplication.getInstance().destroyImageLoader();
                            // The refresh response body is mapped onto AuthModel. Its token,
                            // update key and expiry are the three values persisted below.
                            AuthModel authModel = new JsonMapper<AuthModel>().fromJson(result, AuthModel.class);
                            // The new token, update key and expiry are written to preferences
                            // under fixed keys before the resend, so other code reading those keys
                            // sees the new session even while the resend is still in flight.
                            prefs.putString(PreferenceKey.TOKEN_STRING.toString(), authModel.getToken());
                            prefs.putString(PreferenceKey.UPDATE_KEY.toString(), authModel.getUpdate_key());
                            prefs.putString(PreferenceKey.EXPIRE_DATE.toString(), authModel.getExpiry());
                            // The login flag is set true again because a refresh succeeded, even
                            // if an earlier step cleared it.
                            prefs.putBoolean(PreferenceKey.LOGIN_STATE.toString(), true);
                            //resend the pending request with the new token
                            if (requestMethod.equals("post"))
                                sendPost();
                            else if(requestMethod.equals("authpost")) {
                                // The counter is reset only when a request succeeds, so a
                                // resend that keeps getting 401 still reaches logout.
                                // The freshly issued token is passed explicitly. The old token
                                // captured in the previous request's headers is not reused.
                                sendAuthPost(authModel.getToken());
                            }
                            else if(requestMethod.equals("put")) {
                                // The PUT is rebuilt with the newly issued token, so its header
                                // carries the fresh token rather than the one the failed attempt
                                // captured.
                                sendAuthPut(authModel.getToken());
                            }
                            else {
                                // Reached for "authattendance" and any other unmatched method.
                                // root is the rootUrl handed to refreshSession by the attendance
                                // sender, so the resend goes to the same host as the request that
                                // failed.
                                sendAttendancePost(authModel.getToken(), root);
                            }
                        }
                        else if(listener == null)
                            statusListener.onResult(true, result, 0);
                        else
                            listener.onResult(true, result);
                    }catch (Exception ex){ex.printStackTrace();}
                }
            });
        }
    }

    /**
     * Unauthenticated POST with no Authorization header. Unlike the other senders, its success
     * handler does not reset the shared refresh counter, so successes here leave earlier refresh
     * attempts counted.
     */
    private void sendPost()
    {
        // Plain string concatenation: no separator is added, so endpoint must already fit directly
        // after baseUrl.
        String url = baseUrl + endpoint;

        // The map wins when both bodies are present. With params null and jsonBody null, a null
        // body is passed, which Volley sends as a POST without content.
        JSONObject jsonBody = (params != null ? new JSONObject(params) : this.jsonBody);

        // JsonObjectRequest expects the response body to parse as a JSON object. A body that does
        // not parse reaches the error listener below as a ParseError, not the success listener.
        JsonObjectRequest jsonRequest=new JsonObjectRequest(Request.Method.POST, url, jsonBody,
            new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    // The parsed response is turned back into a string, so the caller receives
                    // JSON text and must parse it again.
                    listener.onResult(false,response.toString());
                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    String errorString;
                    // Status-code branches apply only when the server actually answered with a
                    // body. A failure without a response, such as a timeout or no connection,
                    // skips to the message check and the type mapping further down.
                    if(error.networkResponse != null && error.networkResponse.data != null)
                    {
                        // The raw response bytes are wrapped as the message of a new VolleyError,
                        // so error2.getMessage() returns the body text that the branches below
                        // test and decode.
                        VolleyError error2 = new VolleyError(new String(error.networkResponse.data));
                        // Each listed code follows the same pattern: use the server's body if it
                        // carries real text, otherwise a code-specific localized string, then
                        // return so the generic mapping below never runs.
                        if (error.networkResponse.statusCode == 429)
                        {
                            // Three checks on the body: not null, not empty, and not made only of
                            // quote characters. For example, a body consisting of two double
                            // quotes becomes empty after the quotes are removed, so the localized
                            // fallback is used instead.
                            if(error2.getMessage() != null && !error2.getMessage().isEmpty()
                                    && !error2.getMessage().replace("\"","").isEmpty())
                                errorString = decodeUnicodeMessage(error2.getMessage());
                            else
                                errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.request_denied_msg);
                            listener.onResult(true, errorString);
                            return;
                        }
                        else if (error.networkResponse.statusCode == 444)
                        {
                            if(error2.getMessage() != null && !error2.getMessage().isEmpty()
                                    && !error2.getMessage().replace("\"","").isEmpty())
                                errorString = decodeUnicodeMessage(error2.getMessage());
                            else
                                errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.no_data_available_error_msg);
                            listener.onResult(true, errorString);
                            return;
                        }
                        else if (error.networkResponse.statusCode == 403)
                        {
                            if(error2.getMessage() != null && !error2.getMessage().isEmpty()
                                    && !error2.getMessage().replace("\"","").isEmpty())
                                errorString = decodeUnicodeMessage(error2.getMessage());
                            else
                                errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.access_denied_request_msg);
                            listener.onResult(true, errorString);
                            return;
                        }
                        else if (error.networkResponse.statusCode == 500)
                        {
                            if(error2.getMessage() != null && !error2.getMessage().isEmpty()
                                    && !error2.getMessage().replace("\"","").isEmpty())
                                errorString = decodeUnicodeMessage(error2.getMessage());
                            else
                                errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.try_again_msg);
                            listener.onResult(true, errorString);
                            return;
                        }
                        else if (error.networkResponse.statusCode == 412)
                        {
                            if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                    && !error2.getMessage().replace("\"", "").isEmpty())
                                errorString = decodeUnicodeMessage(error2.getMessage());
                            else
                                errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.lastdata_incomplete_msg);
                            listener.onResult(true, errorString);
                            return;
                        }
                        else if (error.networkResponse.statusCode == 409)
                        {
                            if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                    && !error2.getMessage().replace("\"", "").isEmpty())
                                errorString = decodeUnicodeMessage(error2.getMessage());
                            else
                                errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.lastdata_equal_current_msg);
                            listener.onResult(true, errorString);
                            return;
                        }
                        else if (error.networkResponse.statusCode == 428)
                        {
                            // For 428 the body is ignored and the fixed code "toserror" is
                            // reported, which the caller has to recognize by value rather than
                            // show as a message.
                            errorString = "toserror";
                            listener.onResult(true, errorString);
                            return;
                        }
                        else if (error.networkResponse.statusCode == 401)
                        {
                            // 401 hands control to refreshSession and returns without calling the
                            // listener. The listener hears later, either from the resent request,
                            // from the refresh failure, or with "logout".
                            refreshSession("", "");
                            return;
                        }
                        else if (error.networkResponse.statusCode == 423)
                        {
                            if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                    && !error2.getMessage().replace("\"", "").isEmpty())
                                errorString = decodeUnicodeMessage(error2.getMessage());
                            else
                                errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.process_denied_request_msg);
                            listener.onResult(true, errorString);
                            return;
                        }
                        else if (error.networkResponse.statusCode == 410)
                        {
                            // For 410 the body is ignored and the fixed code "resetnodes" is
                            // reported for the caller to match.
                            errorString = "resetnodes";
                            listener.onResult(true, errorString);
                            return;
                        }
                        else if (error.networkResponse.statusCode == 416)
                        {
                            if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                    && !error2.getMessage().replace("\"", "").isEmpty())
                                errorString = decodeUnicodeMessage(error2.getMessage());
                            else
                                errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.addrequest_error_416);
                            listener.onResult(true, errorString);
                            return;
                        }
                        else if (error.networkResponse.statusCode == 406)
                        {
                            if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                    && !error2.getMessage().replace("\"", "").isEmpty())
                                errorString = decodeUnicodeMessage(error2.getMessage());
                            else
                                errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.addding_error_406);
                            listener.onResult(true, errorString);
                            return;
                        }
                        else if (error.networkResponse.statusCode == 400)
                        {
                            if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                    && !error2.getMessage().replace("\"", "").isEmpty())
                                errorString = decodeUnicodeMessage(error2.getMessage());
                            else
                                errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.service_error_400);
                            listener.onResult(true, errorString);
                            return;
                        }
                        else if (error.networkResponse.statusCode == 417)
                        {
                            if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                    && !error2.getMessage().replace("\"", "").isEmpty())
                                errorString = decodeUnicodeMessage(error2.getMessage());
                            else
                                errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.addding_error_417);
                            listener.onResult(true, errorString);
                            return;
                        }
                        else if (error.networkResponse.statusCode == 405)
                        {
                            if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                    && !error2.getMessage().replace("\"", "").isEmpty())
                                errorString = decodeUnicodeMessage(error2.getMessage());
                            else
                                errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.service_error_405);
                            listener.onResult(true, errorString);
                            return;
                        }
                        else
                            error = new VolleyError(new String(error.networkResponse.data));
                    }
                    else if(error.getMessage() != null && error.getMessage().contains("authentication"))
                    {
                        refreshSession("", "");
                        return;
                    }
                    // Default text that the type checks below may replace. It stands when the
                    // error is a plain VolleyError or a subclass that none of the listed checks
                    // cover.
                    errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.try_again_msg);
                    // These else-if checks are tested in order and the first match decides.
                    // Network and server failures and timeouts become the fixed codes "neterror",
                    // "servererror" and "timeouterror". Auth and connection failures become
                    // check_net_msg.
                    if (error instanceof NetworkError){
                        errorString = "neterror";
                    } else if (error instanceof ServerError) {
                        errorString = "servererror";
                    } else if (error instanceof AuthFailureError) {
                        errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if (error instanceof ParseError) {
                        errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.try_again_msg);
                    } else if (error instanceof NoConnectionError) {
                        errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if (error instanceof TimeoutError) {
                        errorString = "timeouterror";
                    }
                    listener.onResult(true, errorString);
                }
            });
        // The request is only queued here under requestTag. Both listeners run later, once Volley
        // delivers the response or error.
        DingApplication.getInstance().addToRequestQueue(jsonRequest, requestTag);
    }

    /**
     * Records "authpost" before sending, so if a 401 triggers refreshSession, the resend goes back
     * through sendAuthPost with the new token.
     */
    public void postWithAuth(String token)
    {
        requestMethod = "authpost";
        sendAuthPost(token);
    }

    /**
     * token is final because the anonymous getHeaders override below captures it. Each send
     * therefore fixes its Authorization value when the request is built.
     */
    private void sendAuthPost(final String token)
    {
        String url = this.baseUrl + this.endpoint;
        JSONObject jsonBody;
        if (params != null)
            jsonBody = new JSONObject(params);
        else
        {
            jsonBody = this.jsonBody;
            // Logs the JSON body under the "jsonString" tag whenever the map is absent. This call
            // requires jsonBody to be non-null on this path.
            Log.d("jsonString", this.jsonBody.toString());
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody
                , new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // A successful authenticated response sets the shared refresh counter back
                        // to 0, so any later 401s on any instance again get three refresh attempts
                        // before logout.
                        AppHelper.tokenRefreshCount = 0;
                        listener.onResult(false,response.toString());
                    }
                }
                , new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        String errorString;
                        if(error.networkResponse != null && error.networkResponse.data != null)
                        {
                            VolleyError error2 = new VolleyError(new String(error.networkResponse.data));
                            // This mirrors sendPost's code table: body text first, localized
                            // fallback second, and fixed codes for 428 and 410. The differences
                            // are the counter reset on success and the Bearer header.
                            if (error.networkResponse.statusCode == 429)
                            {
                                if(error2.getMessage() != null && !error2.getMessage().isEmpty()
                                        && !error2.getMessage().replace("\"","").isEmpty())
                                    errorString = decodeUnicodeMessage(error2.getMessage());
                                else
                                    errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.request_denied_msg);
                                listener.onResult(true, errorString);
                                return;
                            }
                            else if (error.networkResponse.statusCode == 444)
                            {
                                if(error2.getMessage() != null && !error2.getMessage().isEmpty()
                                        && !error2.getMessage().replace("\"","").isEmpty())
                                    errorString = decodeUnicodeMessage(error2.getMessage());
                                else
                                    errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.no_data_available_error_msg);
                                listener.onResult(true, errorString);
                                return;
                            }
                            else if (error.networkResponse.statusCode == 403)
                            {
                                if(error2.getMessage() != null && !error2.getMessage().isEmpty()
                                        && !error2.getMessage().replace("\"","").isEmpty())
                                    errorString = decodeUnicodeMessage(error2.getMessage());
                                else
                                    errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.access_denied_request_msg);
                                listener.onResult(true, errorString);
                                return;
                            }
                            else if (error.networkResponse.statusCode == 500)
                            {
                                if(error2.getMessage() != null && !error2.getMessage().isEmpty()
                                        && !error2.getMessage().replace("\"","").isEmpty())
                                    errorString = decodeUnicodeMessage(error2.getMessage());
                                else
                                    errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.try_again_msg);
                                listener.onResult(true, errorString);
                                return;
                            }
                            else if (error.networkResponse.statusCode == 412)
                            {
                                if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                        && !error2.getMessage().replace("\"", "").isEmpty())
                                    errorString = decodeUnicodeMessage(error2.getMessage());
                                else
                                    errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.lastdata_incomplete_msg);
                                listener.onResult(true, errorString);
                                return;
                            }
                            else if (error.networkResponse.statusCode == 409)
                            {
                                if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                        && !error2.getMessage().replace("\"", "").isEmpty())
                                    errorString = decodeUnicodeMessage(error2.getMessage());
                                else
                                    errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.lastdata_equal_current_msg);
                                listener.onResult(true, errorString);
                                return;
                            }
                            else if (error.networkResponse.statusCode == 428)
                            {
                                errorString = "toserror";
                                listener.onResult(true, errorString);
                                return;
                            }
                            else if (error.networkResponse.statusCode == 401)
                            {
                                // The 401 branch passes this request's token, but the resend that
                                // follows uses the token returned by the refresh rather than this
                                // one.
                                refreshSession(token, "");
                                return;
                            }
                            else if (error.networkResponse.statusCode == 423)
                            {
                                if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                        && !error2.getMessage().replace("\"", "").isEmpty())
                                    errorString = decodeUnicodeMessage(error2.getMessage());
                                else
                                    errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.process_denied_request_msg);
                                listener.onResult(true, errorString);
                                return;
                            }
                            else if (error.networkResponse.statusCode == 410)
                            {
                                errorString = "resetnodes";
                                listener.onResult(true, errorString);
                                return;
                            }
                            else if (error.networkResponse.statusCode == 416)
                            {
                                if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                        && !error2.getMessage().replace("\"", "").isEmpty())
                                    errorString = decodeUnicodeMessage(error2.getMessage());
                                else
                                    errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.addrequest_error_416);
                                listener.onResult(true, errorString);
                                return;
                            }
                            else if (error.networkResponse.statusCode == 406)
                            {
                                if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                        && !error2.getMessage().replace("\"", "").isEmpty())
                                    errorString = decodeUnicodeMessage(error2.getMessage());
                                else
                                    errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.addding_error_406);
                                listener.onResult(true, errorString);
                                return;
                            }
                            else if (error.networkResponse.statusCode == 417)
                            {
                                if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                        && !error2.getMessage().replace("\"", "").isEmpty())
                                    errorString = decodeUnicodeMessage(error2.getMessage());
                                else
                                    errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.addding_error_417);
                                listener.onResult(true, errorString);
                                return;
                            }
                            else if (error.networkResponse.statusCode == 400)
                            {
                                if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                        && !error2.getMessage().replace("\"", "").isEmpty())
                                    errorString = decodeUnicodeMessage(error2.getMessage());
                                else
                                    errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.service_error_400);
                                listener.onResult(true, errorString);
                                return;
                            }
                            else if (error.networkResponse.statusCode == 405)
                            {
                                if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                        && !error2.getMessage().replace("\"", "").isEmpty())
                                    errorString = decodeUnicodeMessage(error2.getMessage());
                                else
                                    errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.service_error_405);
                                listener.onResult(true, errorString);
                                return;
                            }
                            else
                                error = new VolleyError(new String(error.networkResponse.data));
                        }
                        else if(error.getMessage() != null && error.getMessage().contains("authentication"))
                        {
                            // Covers failures with no response body whose message mentions
                            // "authentication". These are treated as an expired session, exactly
                            // like the 401 branch.
                            refreshSession(token, "");
                            return;
                        }
                        errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.try_again_msg);
                        if (error instanceof NetworkError){
                            errorString = "neterror";
                        } else if (error instanceof ServerError) {
                            errorString = "servererror";
                        } else if (error instanceof AuthFailureError) {
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                        } else if (error instanceof ParseError) {
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.try_again_msg);
                        } else if (error instanceof NoConnectionError) {
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                        } else if (error instanceof TimeoutError) {
                            errorString = "timeouterror";
                        }
                        // Every failure not handled above ends here with the error flag set. The
                        // string is either a localized message or one of the fixed codes chosen
                        // just above.
                        listener.onResult(true, errorString);
                    }
                }){
            // Adds a JSON content type and the bearer token on every attempt. For example, a token
            // "abc" produces the header value "Bearer abc". The header name is lower case, which
            // HTTP treats the same as "Authorization".
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("authorization", "Bearer "+token);
                return headers;
            }

        };
        DingApplication.getInstance().addToRequestQueue(jsonRequest, requestTag);
    }

    /**
     * Records "put" before sending, so a 401 refresh rebuilds the request as a PUT with the new
     * token rather than as a POST.
     */
    public void putWithAuth(String token)
    {
        requestMethod = "put";
        sendAuthPut(token);
    }

    /**
     * Same flow as sendAuthPost, except the HTTP method is PUT. Both send to baseUrl plus endpoint
     * and report through listener.
     */
    private void sendAuthPut(final String token)
    {
        String url = this.baseUrl + this.endpoint;
        JSONObject jsonBody;
        if (params != null)
            jsonBody = new JSONObject(params);
        else
        {
            jsonBody = this.jsonBody;
            Log.d("jsonString", this.jsonBody.toString());
        }
        // The body is sent with the PUT, and the response must still parse as a JSON object to
        // reach the success listener.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.PUT, url, jsonBody
                , new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                // As in the authenticated POST, a success clears the shared counter for all
                // instances.
                AppHelper.tokenRefreshCount = 0;
                listener.onResult(false,response.toString());
            }
        }
                , new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                String errorString;
                if(error.networkResponse != null && error.networkResponse.data != null)
                {
                    VolleyError error2 = new VolleyError(new String(error.networkResponse.data));
                    if (error.networkResponse.statusCode == 429)
                    {
                        if(error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"","").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.request_denied_msg);
                        listener.onResult(true, errorString);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 444)
                    {
                        if(error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"","").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.no_data_available_error_msg);
                        listener.onResult(true, errorString);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 500)
                    {
                        if(error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"","").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.try_again_msg);
                        listener.onResult(true, errorString);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 403)
                    {
                        if(error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"","").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.access_denied_request_msg);
                        listener.onResult(true, errorString);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 412)
                    {
                        if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"", "").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.lastdata_incomplete_msg);
                        listener.onResult(true, errorString);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 409)
                    {
                        if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"", "").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.lastdata_equal_current_msg);
                        listener.onResult(true, errorString);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 428)
                    {
                        errorString = "toserror";
                        listener.onResult(true, errorString);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 401)
                    {
                        // The 401 branch defers to refreshSession with an empty root. Because
                        // requestMethod is "put", the resend takes the PUT branch and never reads
                        // root.
                        refreshSession(token, "");
                        return;
                    }
                    else if (error.networkResponse.statusCode == 423)
                    {
                        if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"", "").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.process_denied_request_msg);
                        listener.onResult(true, errorString);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 410)
                    {
                        errorString = "resetnodes";
                        listener.onResult(true, errorString);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 416)
                    {
                        if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"", "").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.addrequest_error_416);
                        listener.onResult(true, errorString);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 406)
                    {
                        if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"", "").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.addding_error_406);
                        listener.onResult(true, errorString);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 417)
                    {
                        if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"", "").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.addding_error_417);
                        listener.onResult(true, errorString);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 400)
                    {
                        if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"", "").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.service_error_400);
                        listener.onResult(true, errorString);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 405)
                    {
                        if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"", "").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.service_error_405);
                        listener.onResult(true, errorString);
                        return;
                    }
                    else
                        error = new VolleyError(new String(error.networkResponse.data));
                }
                else if(error.getMessage() != null && error.getMessage().contains("authentication"))
                {
                    refreshSession(token, "");
                    return;
                }
                errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.try_again_msg);
                if (error instanceof NetworkError){
                    errorString = "neterror";
                } else if (error instanceof ServerError) {
                    errorString = "servererror";
                } else if (error instanceof AuthFailureError) {
                    errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                } else if (error instanceof ParseError) {
                    errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.try_again_msg);
                } else if (error instanceof NoConnectionError) {
                    errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                } else if (error instanceof TimeoutError) {
                    errorString = "timeouterror";
                }
                // Reports the generic mapping through listener, which is non-null only when a
                // ResultCallback2 constructor was used.
                listener.onResult(true, errorString);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("authorization", "Bearer "+token);
                return headers;
            }

        };
        DingApplication.getInstance().addToRequestQueue(jsonRequest, requestTag);
    }

    /**
     * Records "authattendance", which refreshSession does not match by name, so a 401 resend takes
     * its final else branch and calls sendAttendancePost with the same root.
     */
    public void postAttendance(String token, String root)
    {
        requestMethod = "authattendance";
        sendAttendancePost(token, root);
    }

    /**
     * Differs from the other authenticated senders in three ways: it uses a caller-supplied root
     * instead of baseUrl, it reports through statusListener, and it passes a numeric status with
     * every result.
     */
    private void sendAttendancePost(final  String token, final  String rootUrl)
    {
        // rootUrl replaces baseUrl here. It is kept in the refreshSession call so a resend after
        // refresh reaches the same host.
        String url = rootUrl + this.endpoint;
        JSONObject jsonBody;
        if (params != null)
            jsonBody = new JSONObject(params);
        else
        {
            jsonBody = this.jsonBody;
            Log.d("jsonString", this.jsonBody.toString());
        }

        // POST with the bearer token from getHeaders below, which captures the final token
        // argument.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody
                , new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                AppHelper.tokenRefreshCount = 0;
                // Success is reported with the error flag false and a status of 0, so the numeric
                // argument tells success apart from the HTTP codes passed on failures.
                statusListener.onResult(false,response.toString(), 0);
            }
        }
                , new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                String errorString;
                if(error.networkResponse != null && error.networkResponse.data != null)
                {
                    VolleyError error2 = new VolleyError(new String(error.networkResponse.data));
                    if (error.networkResponse.statusCode == 429)
                    {
                        if(error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"","").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.request_denied_msg);
                        // Each failure branch passes its matching HTTP code as the third argument,
                        // so the caller can branch on the number as well as on the text.
                        statusListener.onResult(true, errorString, 429);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 403)
                    {
                        if(error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"","").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.access_denied_request_msg);
                        statusListener.onResult(true, errorString, 403);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 412)
                    {
                        if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"", "").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.lastdata_incomplete_msg);
                        statusListener.onResult(true, errorString, 412);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 500)
                    {
                        // Only this branch wraps its reporting in a try block. An exception raised
                        // while decoding the body or inside the callback is printed.
                        try
                        {
                            if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                    && !error2.getMessage().replace("\"", "").isEmpty())
                                errorString = decodeUnicodeMessage(error2.getMessage());
                            else
                                errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.try_again_msg);
                            statusListener.onResult(true, errorString, 500);
                            return;
                        }catch (Exception ex){ex.printStackTrace();}
                    }
                    // a failed 500 report falls through to the generic handling below
                    if (error.networkResponse.statusCode == 409)
                    {
                        if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"", "").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.lastdata_equal_current_msg);
                        statusListener.onResult(true, errorString, 409);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 444)
                    {
                        if(error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"","").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.no_data_available_error_msg);
                        statusListener.onResult(true, errorString, 444);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 428)
                    {
                        errorString = "toserror";
                        statusListener.onResult(true, errorString, 428);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 401)
                    {
                        // rootUrl goes to refreshSession so the resend can rebuild the same URL.
                        refreshSession(token, rootUrl);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 423)
                    {
                        if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"", "").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.process_denied_request_msg);
                        statusListener.onResult(true, errorString, 423);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 410)
                    {
                        errorString = "resetnodes";
                        statusListener.onResult(true, errorString, 410);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 416)
                    {
                        if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"", "").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.addrequest_error_416);
                        statusListener.onResult(true, errorString, 416);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 406)
                    {
                        if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"", "").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.addding_error_406);
                        statusListener.onResult(true, errorString, 406);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 417)
                    {
                        if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"", "").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.addding_error_417);
                        statusListener.onResult(true, errorString, 417);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 400)
                    {
                        if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"", "").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.service_error_400);
                        statusListener.onResult(true, errorString, 400);
                        return;
                    }
                    else if (error.networkResponse.statusCode == 405)
                    {
                        if (error2.getMessage() != null && !error2.getMessage().isEmpty()
                                && !error2.getMessage().replace("\"", "").isEmpty())
                            errorString = decodeUnicodeMessage(error2.getMessage());
                        else
                            errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.service_error_405);
                        statusListener.onResult(true, errorString, 405);
                        return;
                    }
                    else
                        error = new VolleyError(new String(error.networkResponse.data));
                }
                else if(error.getMessage() != null && error.getMessage().contains("authentication"))
                {
                    // Covers errors without a response body whose message mentions
                    // "authentication". The root is passed along for the resend, just as in the
                    // 401 branch.
                    refreshSession(token, rootUrl);
                    return;
                }
                errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.try_again_msg);
                if (error instanceof NetworkError){
                    errorString = "neterror";
                } else if (error instanceof ServerError) {
                    errorString = "servererror";
                } else if (error instanceof AuthFailureError) {
                    errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                } else if (error instanceof ParseError) {
                    errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.try_again_msg);
                } else if (error instanceof NoConnectionError) {
                    errorString = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                } else if (error instanceof TimeoutError) {
                    errorString = "timeouterror";
                }
                // Every generic outcome is reported with status 500 whatever its cause. For
                // example, a timeout arrives as "timeouterror" with code 500, so the caller must
                // look at the text to tell causes apart.
                statusListener.onResult(true, errorString, 500);
            }
        }){
            // Builds a fresh header map on each call with the JSON content type and "Bearer "
            // followed by the captured token.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("authorization", "Bearer "+token);
                return headers;
            }
        };
        DingApplication.getInstance().addToRequestQueue(jsonRequest, requestTag);
    }

    // Turns a server message made of backslash-escaped, u-prefixed hex code units into readable text.
    private String decodeUnicodeMessage(String errorString)
    {
        // Any string without escape sequences passes through the loop below with altered spacing.
        // For example, a word with no letter "u" is kept as it is, followed by a space.
        String unquoted;
        // The replace call only throws if errorString is null, in which case the input is returned
        // unchanged.
        try
        {
            // Quote characters are stripped first, because the body is usually a JSON string
            // literal wrapped in double quotes.
            unquoted = errorString.replace("\"", "");
        }catch (Exception ex){return errorString;}
        // The decoded words are appended one by one, each followed by a single space, so any
        // non-empty result ends with a trailing space.
        String decodedMsg = "";
        try
        {
            // The message is handled one space-separated word at a time. Each word is decoded on
            // its own and the words are joined back with single spaces.
            String[] errorToArray = unquoted.split(" ");
            for(int i=0; i<errorToArray.length; i++) {
                // Backslashes are removed and the word is split on "u". For example, a word made
                // of the escapes for 0048 and 0069 becomes "u0048u0069", which splits into an
                // empty first piece, "0048" and "0069".
                String[] pieces = errorToArray[i].replace("\\","").split("u");
                String temp = "";
                // A single piece means the word contained no "u" at all, so the original word is
                // kept. The decoding loop below then does nothing.
                if (pieces.length == 1)
                    temp = errorToArray[i];
                // The loop starts at 1 because the piece before the first "u" is skipped.
                // Continuing the example, 0x48 and 0x69 give "H" and "i", so the word becomes
                // "Hi".
                for (int j=1; j<pieces.length; j++) {
                    // A "/" inside a piece is removed before the hex parse and added back after
                    // the decoded character. For example, "0041/" yields "A/".
                    if(pieces[j].contains("/"))
                        temp += (char)Integer.parseInt(pieces[j].replace("/", ""), 16) + "/";
                    else
                        temp += (char)Integer.parseInt(pieces[j].replace("!",""), 16);
                }
                decodedMsg += temp + " ";
            }
        }
        catch (Exception ex){return unquoted;}
        // Returns the decoded text, including the trailing space added after the last word.
        return decodedMsg;
    }
}
