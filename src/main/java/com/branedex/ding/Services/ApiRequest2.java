/*
 * Sends JSON requests to the app's API through Volley's queue and reports each outcome to one
 * ResultListener. send() picks a variant by HTTP method and by whether a token is present, and
 * each variant joins baseUrl and endpoint into the URL. Every success resets the shared
 * AppHelper.tokenRefreshCount and passes the response text on. Every failure goes through
 * reportError, which calls getErrorMessage to map the status to a message and set statusCode. On
 * an auth failure with retry enabled, refreshToken gets a new token, stores it and calls send()
 * again, and the refreshStarted flag keeps reportError from reporting the first failure as well.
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

/**
 * One instance holds one request's settings, and refreshToken can call send() again on the same
 * instance, so token, statusCode and refreshStarted carry state from one attempt to the next.
 */
public class ApiRequest2 {

    /**
     * Read once when the object is built; the send methods add endpoint by plain concatenation
     * with no separator, so the two parts must join correctly as given.
     */
    protected final String baseUrl = DingApplication.getInstance().getApiUrl(0);
    private int method;
    private ResultListener listener;
    /**
     * The tag is passed with every queued request and is overwritten by both constructors; token
     * is sent as a bearer header and replaced after a successful refresh.
     */
    private String tag = "json_obj_req", token;
    /**
     * Each constructor sets only one of params and jsonBody and leaves the other null; where a
     * send method uses both, a non-null params wins.
     */
    private Map<String, String> params;
    private JSONObject jsonBody;
    private String endpoint;
    /**
     * Off by default, which means a 401 is reported to the listener with an empty message instead
     * of starting a refresh.
     */
    private boolean retryOnAuthFailure = false;
    /**
     * Only getErrorMessage changes this, for the statuses it lists; success callbacks other than
     * GET pass it as it stands, which is still 500 unless an earlier error on this instance
     * changed it.
     */
    private int statusCode = 500;
    /**
     * Set by refreshToken and cleared by the next reportError call, which then skips its own
     * report.
     */
    private boolean refreshStarted = false;

    /**
     * Form-style parameters; they are turned into a JSONObject only when the request is sent.
     */
    public ApiRequest2(int method,String endPoint, String TAG, Map<String, String> params, String token, ResultListener listener)
    {
        this.method = method;
        this.listener = listener;
        this.token = token;
        this.params = params;
        this.tag = TAG;
        this.endpoint = endPoint;
    }

    /**
     * A ready-made JSON body, used by every variant except DELETE.
     */
    public ApiRequest2(int method,String endPoint, String TAG, JSONObject params, String token, ResultListener listener)
    {
        this.method = method;
        this.listener = listener;
        this.token = token;
        this.jsonBody = params;
        this.tag = TAG;
        this.endpoint = endPoint;
    }

    /**
     * Must be called before send(), because the flag is read when the error response arrives.
     */
    public void setRetryOnAuth(boolean retry){
        retryOnAuthFailure = retry;
    }

    /**
     * Methods other than these four send nothing and never call the listener; PUT and DELETE
     * always use the auth variant, whatever the token holds.
     */
    public void send(){
        switch (method){
            case Request.Method.GET: {
                // A null or empty token selects the variant with no authorization header.
                if (token == null || token.isEmpty())
                    sendJson();
                else
                    sendJsonWithAuth();
                break;
            }
            case Request.Method.POST: {
                if (token == null || token.isEmpty())
                    sendPost();
                else
                    sendPostWithAuth();
                break;
            }
            case Request.Method.PUT: {
                sendPutWithAuth();
                break;
            }
            case Request.Method.DELETE: {
                sendDeleteWithAuth();
                break;
            }
        }
    }

    /**
     * GET with a bearer header; params goes first, then jsonBody, and with neither there is no
     * body; success passes null as the second listener argument.
     */
    private void sendJsonWithAuth(){

        String url = baseUrl + endpoint;
        JSONObject jsonObj = params != null ? new JSONObject(params) : jsonBody != null ? jsonBody : null;
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url, jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A success ends any run of refreshes, so later auth failures get a fresh
                        // set of attempts.
                        AppHelper.tokenRefreshCount = 0;
                        listener.onSuccess(response.toString(), null);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                reportError(error);
            }
        }){
            // The token is read when Volley asks for headers, so the header always carries the
            // current token.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("authorization", "Bearer " + token);
                return headers;
            }
        };
        DingApplication.getInstance().addToRequestQueue(jsonReq, tag);
    }

    /**
     * The same GET as above but with no authorization header, used when no token is set.
     */
    private void sendJson(){

        String url = baseUrl + endpoint;
        JSONObject jsonObj = params != null ? new JSONObject(params) : jsonBody != null ? jsonBody : null;
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url, jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppHelper.tokenRefreshCount = 0;
                        listener.onSuccess(response.toString(), null);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                reportError(error);
            }
        });
        DingApplication.getInstance().addToRequestQueue(jsonReq, tag);
    }

    /**
     * DELETE sends only params as a body; a jsonBody given to the constructor is ignored here.
     */
    private void sendDeleteWithAuth(){

        String url = baseUrl + endpoint;
        JSONObject jsonObj = params != null ? new JSONObject(params) : null;
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.DELETE, url, jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppHelper.tokenRefreshCount = 0;
                        listener.onSuccess(response.toString(), statusCode);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                reportError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("authorization", "Bearer " + token);
                return headers;
            }
        };
        DingApplication.getInstance().addToRequestQueue(jsonReq, tag);
    }

    /**
     * All variants send their errors here; the listener gets exactly one report unless a refresh
     * has taken over.
     */
    private void reportError(VolleyError error){
        // getErrorMessage must run before statusCode is read here, because it sets statusCode as
        // a side effect.
        String msg = getErrorMessage(error);
        // When a token refresh took over, the refresh reports the outcome (the resent request's
        // result, its own error or "logout"), so nothing is reported here.
        if (refreshStarted) {
            refreshStarted = false;
            return;
        }
        // For a status getErrorMessage does not list, such as 404, statusCode keeps its earlier
        // value (500 on a fresh instance) and the message is empty.
        listener.onError(msg, statusCode);
    }

    /**
     * With a response body, the status code chooses the message and sets statusCode; with no
     * response, the error's message text and Volley error type decide. The body bytes are decoded
     * with the platform default charset.
     */
    private String getErrorMessage(VolleyError error){

        String msg = "";
        if(error.networkResponse != null && error.networkResponse.data != null)
        {
            // Wraps the raw body text, so e.getMessage() below is that body.
            VolleyError e = new VolleyError(new String(error.networkResponse.data));
            switch (error.networkResponse.statusCode){
                case 400:{
                    statusCode = 400;

                    // The server text is used only if it has something other than quote marks; a
                    // body of just two quotes falls back to the localized resource string.
                    if(e.getMessage() != null && !e.getMessage().isEmpty() && !e.getMessage().replace("\"","").isEmpty())
                        msg = decodeUnicodeMessage(e.getMessage());
                    else
                        msg = DingApplication.getInstance().getAppContext().getResources().getString(R.string.service_error_400);

                    break;
                }
                // The message stays empty; with retry on, refreshToken sets refreshStarted here,
                // so reportError returns without reporting.
                case 401:
                    statusCode = 401;
                    if(retryOnAuthFailure) refreshToken();
                    break;
                case 403:
                {
                    statusCode = 403;

                    if(e.getMessage() != null && !e.getMessage().isEmpty() && !e.getMessage().replace("\"","").isEmpty())
                        msg = decodeUnicodeMessage(e.getMessage());
                    else
                        msg = DingApplication.getInstance().getAppContext().getResources().getString(R.string.access_denied_request_msg);

                    break;
                }
                // 410 and 428 map to fixed marker strings and ignore the body.
                case 410:{
                    statusCode = 410;
                    msg = "resetnodes";
                    break;
                }
                case 417:
                {
                    statusCode = 417;

                    if(e.getMessage() != null && !e.getMessage().isEmpty() && !e.getMessage().replace("\"","").isEmpty())
                        msg = decodeUnicodeMessage(e.getMessage());
                    else
                        msg = DingApplication.getInstance().getAppContext().getResources().getString(R.string.addding_error_417);

                    break;
                }
                case 424:{
                    statusCode = 424;

                    if(e.getMessage() != null && !e.getMessage().isEmpty() && !e.getMessage().replace("\"","").isEmpty())
                        msg = decodeUnicodeMessage(e.getMessage());
                    else
                        msg = DingApplication.getInstance().getAppContext().getResources().getString(R.string.item_is_used_msg);

                    break;
                }
                case 412:
                {
                    statusCode = 412;

                    if(e.getMessage() != null && !e.getMessage().isEmpty() && !e.getMessage().replace("\"","").isEmpty())
                        msg = decodeUnicodeMessage(e.getMessage());
                    else
                        msg = DingApplication.getInstance().getAppContext().getResources().getString(R.string.lastdata_incomplete_msg);

                    break;
                }
                case 428:{
                    statusCode = 428;
                    msg = "toserror";
                    break;
                }
                case 429:
                {
                    statusCode = 429;

                    if(e.getMessage() != null && !e.getMessage().isEmpty() && !e.getMessage().replace("\"","").isEmpty())
                        msg = decodeUnicodeMessage(e.getMessage());
                    else
                        msg = DingApplication.getInstance().getAppContext().getResources().getString(R.string.request_denied_msg);

                    break;
                }
                case 406:
                {
                    statusCode = 406;

                    if(e.getMessage() != null && !e.getMessage().isEmpty() && !e.getMessage().replace("\"","").isEmpty())
                        msg = decodeUnicodeMessage(e.getMessage());
                    else
                        msg = DingApplication.getInstance().getAppContext().getResources().getString(R.string.addding_error_406);

                    break;
                }
                case 416:
                {
                    statusCode = 416;

                    if(e.getMessage() != null && !e.getMessage().isEmpty() && !e.getMessage().replace("\"","").isEmpty())
                        msg = decodeUnicodeMessage(e.getMessage());
                    else
                        msg = DingApplication.getInstance().getAppContext().getResources().getString(R.string.addrequest_error_416);

                   break;
                }
                case 500:
                {
                    statusCode = 500;

                    if(e.getMessage() != null && !e.getMessage().isEmpty() && !e.getMessage().replace("\"","").isEmpty())
                        msg = decodeUnicodeMessage(e.getMessage());
                    else
                        msg = DingApplication.getInstance().getAppContext().getResources().getString(R.string.try_again_msg);

                    break;
                }
                case 423:
                {
                    statusCode = 423;

                    if (e.getMessage() != null && !e.getMessage().isEmpty() && !e.getMessage().replace("\"", "").isEmpty())
                        msg = decodeUnicodeMessage(e.getMessage());
                    else
                        msg = DingApplication.getInstance().getAppContext().getResources().getString(R.string.process_denied_request_msg);

                    break;
                }
                case 444:
                {
                    statusCode = 444;

                    if (e.getMessage() != null && !e.getMessage().isEmpty() && !e.getMessage().replace("\"", "").isEmpty())
                        msg = decodeUnicodeMessage(e.getMessage());
                    else
                        msg = DingApplication.getInstance().getAppContext().getResources().getString(R.string.no_data_available_error_msg);

                    break;
                }
                case 405:
                {
                    statusCode = 405;

                    if (e.getMessage() != null && !e.getMessage().isEmpty() && !e.getMessage().replace("\"", "").isEmpty())
                        msg = decodeUnicodeMessage(e.getMessage());
                    else
                        msg = DingApplication.getInstance().getAppContext().getResources().getString(R.string.service_error_405);

                    break;
                }
                // Unlisted statuses leave msg empty and statusCode unchanged.
                default:
                    break;
            }
            VolleyError err = new VolleyError(new String(error.networkResponse.data));
        }else{

            // No response arrived; an error message containing "authentication" counts as an auth
            // failure and starts a refresh when retry is on, leaving msg empty.
            if(error.getMessage() != null && error.getMessage().contains("authentication")) {
                if (retryOnAuthFailure)
                    refreshToken();
            }
            else if(msg.isEmpty()){

                // This is the fallback when no type below matches; Volley's NoConnectionError
                // extends NetworkError, so a lost connection matches the first branch and gives
                // "neterror".
                msg = DingApplication.getInstance().getAppContext().getResources().getString(R.string.try_again_msg);

                if (error instanceof NetworkError) {
                    msg = "neterror";
                } else if (error instanceof ServerError) {
                    msg = "servererror";
                } else if (error instanceof AuthFailureError) {
                    msg = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                } else if (error instanceof ParseError) {
                    msg = DingApplication.getInstance().getAppContext().getResources().getString(R.string.try_again_msg);
                } else if (error instanceof NoConnectionError) {
                    msg = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                } else if (error instanceof TimeoutError) {
                    msg = "timeouterror";
                }
            }
        }
        return msg;
    }

    /**
     * AppHelper.tokenRefreshCount is a shared retry counter. After more than 3 refreshes without
     * a reset (for example the 4th in a row), it clears the login and reports "logout". A
     * successful response resets it to 0.
     */
    private void refreshToken(){
        // Set before anything else: this runs inside getErrorMessage, so the flag is already set
        // when reportError checks it.
        refreshStarted = true;
        AppHelper.tokenRefreshCount ++;

        // The counter is read through the class, so every request shares it. Example: three
        // refreshes in a row with no success between them reach 3; the fourth raises it to 4, so
        // the count is reset, login data is cleared and "logout" is reported.
        if(AppHelper.tokenRefreshCount > 3) {
            AppHelper.tokenRefreshCount = 0;
            AppHelper.resetAllData();
            listener.onError("logout", statusCode);
        }
        else {
            // Created before the async call so the callback can write the new credentials.
            final PreferenceStore store = new PreferenceStore(DingApplication.getInstance().getAppContext());
            // On success the new token, update key, expiry and login state are saved. On failure
            // the refresh's own message is reported with the current statusCode. An exception
            // while parsing or storing is only printed, and the listener is not called.
            ProfileApi.submitUpdateKey(new RegisterCallback() {
                @Override
                public void onRegisterResultListener(boolean isError, String message) {
                    try {
                        if (!isError) {

                            DingApplication.getInstance().destroyImageLoader();
                            AuthModel model = (AuthModel) new JsonMapper<AuthModel>().fromJson(message, AuthModel.class);
                            store.putString(PreferenceKey.TOKEN_STRING.toString(), model.getToken());

                            store.putString(PreferenceKey.UPDATE_KEY.toString(), model.getUpdate_key());
                            store.putString(PreferenceKey.EXPIRE_DATE.toString(), model.getExpiry());
                            store.putBoolean(PreferenceKey.LOGIN_STATE.toString(), true);

                            // The resent request must use the new token, and getHeaders reads this
                            // field.
                            token = model.getToken();
                            // Dispatches again by method with the same listener, so the caller
                            // sees only the retried result; another 401 starts the next refresh
                            // and raises the shared counter.
                            send();

                        } else {
                            listener.onError(message, statusCode);
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * POST without authorization; params is used if present, otherwise jsonBody, which may be
     * null.
     */
    private void sendPost(){

        String url = baseUrl + endpoint;

        JSONObject jsonObj = params != null ? new JSONObject(params) : jsonBody;
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, url, jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppHelper.tokenRefreshCount = 0;
                        listener.onSuccess(response.toString(), statusCode);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                reportError(error);
            }
        });

        DingApplication.getInstance().addToRequestQueue(jsonReq, tag);
    }

    /**
     * POST with a bearer header; it picks the body the same way as sendPost.
     */
    private void sendPostWithAuth(){
        String url = baseUrl + endpoint;

        JSONObject jsonObj = params != null ? new JSONObject(params) : jsonBody;
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, url, jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppHelper.tokenRefreshCount = 0;
                        listener.onSuccess(response.toString(), statusCode);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                reportError(error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("authorization", "Bearer " + token);
                return headers;
            }
        };
        DingApplication.getInstance().addToRequestQueue(jsonReq, tag);

    }

    /**
     * PUT always sends a bearer header, even when token is null or empty, and picks its body the
     * same way as POST.
     */
    private void sendPutWithAuth(){
        String url = baseUrl + endpoint;

        JSONObject jsonObj = params != null ? new JSONObject(params) : jsonBody;
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.PUT, url, jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppHelper.tokenRefreshCount = 0;
                        listener.onSuccess(response.toString(), statusCode);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                reportError(error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("authorization", "Bearer " + token);
                return headers;
            }
        };
        DingApplication.getInstance().addToRequestQueue(jsonReq, tag);
    }

    // Turns space-separated "\\uXXXX" sequences into characters; returns the cleaned input if parsing fails
    private String decodeUnicodeMessage(String unicodeStr) {

        // Quotes and exclamation marks are removed before any parsing, so even the fallback result
        // has none of them.
        unicodeStr = unicodeStr.replace("\"", "");
        unicodeStr = unicodeStr.replace("!", "");
        try {
            String unicode = "", str = "";
            String[] arr = unicodeStr.split(" ");

            for(int i = 0; i < arr.length; i++) {

                String token = arr[i].replace("\\", "");
                String[] unicodeArr = token.split("u");

                unicode = unicodeArr.length == 1 ? token : "";
                for(int j = 1; j < unicodeArr.length; j++) {
                    // A '.' in a piece is dropped, and a '/' is removed before the hex parse and
                    // then added after the character, so "0041/" gives "A/".
                    if(unicodeArr[j].contains(".")){
                        String t = unicodeArr[j].replace(".","");
                        if(t.contains("/"))
                            unicode += (char) Integer.parseInt(t.replace("/",""), 16) + "/";
                        else
                            unicode += (char) Integer.parseInt(t, 16);
                    }else if(unicodeArr[j].contains("/")){
                        unicode += (char) Integer.parseInt(unicodeArr[j].replace("/",""), 16) + "/";
                    }else {
                        unicode += (char) Integer.parseInt(unicodeArr[j], 16);
                    }
                }
                // A space is added after every word, so the result always ends with one trailing
                // space.
                str += unicode + " ";
            }

            return str;
        }catch (final Exception e){
            // Any piece that is not hex throws, and the whole cleaned input is returned with
            // nothing decoded; for example "just" splits to "j" and "st", and "st" fails to parse.
            return unicodeStr;
        }
    }
}
