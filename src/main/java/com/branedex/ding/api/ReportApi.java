/*
 * Static helpers that call the shop's employee-list and attendance-report endpoints, add a date
 * query where needed, send the request through ApiRequest or ApiRequest3, and pass the outcome to
 * a RegisterCallback. The read methods pick an owner or employee URL from
 * DingApplication.isOwner() and, for employees, AppHelper.canViewReport(). Every response handler
 * runs the same check: if result is true and the message contains "neterror", "timeouterror" or
 * "servererror", an owner gets AppHelper.networkErrorPending set to true and the main activity
 * opened with no callback, while an employee gets the message replaced by the check_net_msg string
 * and the callback still fires. All methods except the two employee-list fetches clear
 * networkErrorPending just before calling back, so that static flag is shared state between these
 * handlers and AppHelper.
 */
package com.branedex.ding.api;

import com.branedex.ding.DingApplication;
import com.branedex.ding.Model.ReportTimeModel;
import com.branedex.ding.R;
import com.branedex.ding.Services.ApiRequest;
import com.branedex.ding.Services.ApiRequest3;
import com.branedex.ding.Services.ResultCallback2;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;

import org.json.JSONObject;

import static com.branedex.ding.constants.AppConstants.*;

/**
 * Holds no state of its own; every method is static and fire-and-forget, and the result arrives
 * only through the RegisterCallback passed in.
 */
public class ReportApi {

    /**
     * Requests the employee list for shop shopId through the owner endpoint, whatever the caller's
     * role, with no request body.
     */
    public static void fetchNodeEmployees(String accessToken, int shopId, RegisterCallback registerCallback) {

        // OWNER_NODE_EMPLOYEE_URL takes one format argument, shopId; for example, shopId 7 fills
        // its single placeholder with 7.
        String url = String.format(OWNER_NODE_EMPLOYEE_URL, shopId);
        // The tag MANAGER_EMPLOYEE_LIST_REQUEST is handed to ApiRequest with the URL, a null body
        // and the bearer token; the anonymous ResultCallback2 runs when the response arrives.
        ApiRequest apiRequest = new ApiRequest(url, MANAGER_EMPLOYEE_LIST_REQUEST, null, accessToken, new ResultCallback2() {
            @Override
            public void onResult(boolean result, String message) {
                // isOwner() is read again here, when the response arrives, so this branch follows
                // the role at that moment rather than at request time.
                if (result && DingApplication.getInstance().isOwner()) {
                    if (message.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        // Returning here means registerCallback is never called for this request,
                        // so a caller waiting on it gets no result after an owner-side network,
                        // timeout or server error.
                        return;
                    } else if (message.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (message.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }
                } else if (result && !DingApplication.getInstance().isOwner()) {//employee
                    if (message.contains("neterror")) {
                        // The resource lookup goes through the application context, so it works
                        // even if the screen that started the request has gone.
                        message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if (message.contains("timeouterror")) {
                        message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if (message.contains("servererror")) {
                        message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }
                }

                // Unlike the report methods, this one does not reset networkErrorPending on the way to
                // the callback.
                registerCallback.onRegisterResultListener(result, message);
            }
        });
        // fetch() sends the request; nothing after it waits for the response.
        apiRequest.fetch();


    }


    /**
     * Same flow as fetchNodeEmployees, but always uses the employee endpoint and request tag.
     */
    public static void fetchEmployeeList(String accessToken, int shopId, RegisterCallback registerCallback) {

        // The employee endpoint is used even for an owner, yet the handler below still branches on
        // isOwner(), so an owner calling this gets the owner error path.
        String url = String.format(EMPLOYEE_NODE_EMPLOYEE_URL, shopId);
        // EMPLOYEE_LIST_REQUEST differs from the tag used by fetchNodeEmployees, so the two
        // requests are told apart by tag.
        ApiRequest apiRequest = new ApiRequest(url, EMPLOYEE_LIST_REQUEST, null, accessToken, new ResultCallback2() {
            @Override
            public void onResult(boolean result, String message) {
                if (result && DingApplication.getInstance().isOwner()) {
                    if (message.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (message.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (message.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }
                } else if (result && !DingApplication.getInstance().isOwner()) {//employee
                    if (message.contains("neterror")) {
                        message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if (message.contains("timeouterror")) {
                        message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if (message.contains("servererror")) {
                        message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }
                }

                // As in fetchNodeEmployees, networkErrorPending is left as it was here rather than
                // cleared.
                registerCallback.onRegisterResultListener(result, message);
            }
        });
        apiRequest.fetch();


    }

    /**
     * Fetches a report summary for one employee over either a start/end range or a single
     * localDate month, choosing among three endpoints by role and permission.
     */
    public static void fetchMonthlyReport(String accessToken, int shopId, long empId, String start, String end, String localDate, RegisterCallback registerCallback) {

        // Owners use OWNER_NODE_REPORT_SUMMARY_URL formatted with shopId and empId; this value is
        // only replaced below for employees.
        String url = String.format(OWNER_NODE_REPORT_SUMMARY_URL, shopId, empId);
        // An employee with report permission gets the per-employee summary; one without it gets
        // the ALT URL, formatted with shopId only, so empId does not reach the URL in that case.
        if (!DingApplication.getInstance().isOwner() ) {//employee endpoints
            if(AppHelper.canViewReport()){
                url = String.format(EMPLOYEE_NODE_REPORT_SUMMARY_URL, shopId, empId);
            }else{
                url = String.format(EMPLOYEE_NODE_REPORT_SUMMARY_ALT_URL, shopId);
            }
        }

        // Values are joined in as given, without URL encoding; start "a" and end "b" give
        // "?start_date=a&end_date=b".
        String queryKey = "?start_date=" + start + "&end_date=" + end;
        // A non-empty localDate replaces the whole range query, so start and end are dropped;
        // localDate "x" gives "?persian_year_month=x". A null localDate throws
        // NullPointerException here, so callers pass "" to mean no month.
        if (!localDate.isEmpty())
            queryKey = "?persian_year_month=" + localDate;

        // The query starts with "?", so the formatted URL is expected to carry no query of its
        // own.
        url += queryKey;

        // REPORT_GET_SUMMARY tags this request; the body is null and the token goes to the
        // ApiRequest constructor.
        ApiRequest apiRequest = new ApiRequest(url, REPORT_GET_SUMMARY, null, accessToken, new ResultCallback2() {
            @Override
            public void onResult(boolean result, String message) {
                // The owner error branch returns before the flag reset and the callback, exactly
                // as in the employee-list methods.
                if (result && DingApplication.getInstance().isOwner()) {//owner
                    if (message.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (message.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (message.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }
                } else if (result && !DingApplication.getInstance().isOwner()) {//employee
                    if (message.contains("neterror")) {
                        message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if (message.contains("timeouterror")) {
                        message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if (message.contains("servererror")) {
                        message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }
                }

                // Only reached when no owner error returned early, so the flag cleared here marks
                // a handled response, including employee errors whose text was swapped.
                AppHelper.networkErrorPending = false;
                registerCallback.onRegisterResultListener(result, message);
            }
        });
        apiRequest.fetch();


    }


    /**
     * Same URL and query logic as fetchMonthlyReport but for the detailed report, with any earlier
     * detailed-report requests cancelled first.
     */
    public static void cancelAndFetchReport(String accessToken, int shopId, long empId, String start, String end, String localDate, RegisterCallback registerCallback) {
        // The tag cancelled is the same REPORT_GET_DETAILED given to the new request below, so the
        // cancel targets earlier calls of this method; the cast selects the Object overload of
        // cancelAllRequests.
        DingApplication.getInstance().cancelAllRequests((Object) REPORT_GET_DETAILED);
        // Owner URL takes shopId and empId; the employee ALT URL below takes shopId only.
        String url = String.format(OWNER_NODE_REPORT_DETAILED_URL, shopId, empId);
        if (!DingApplication.getInstance().isOwner()) {//employee endpoints
            if(AppHelper.canViewReport()){
                url = String.format(EMPLOYEE_NODE_REPORT_DETAILED_URL, shopId, empId);
            }else{
                url = String.format(EMPLOYEE_NODE_REPORT_DETAILED_ALT_URL, shopId);
            }

        }

        // Identical query rules to fetchMonthlyReport: a non-empty localDate overrides the
        // start/end range.
        String queryKey = "?start_date=" + start + "&end_date=" + end;
        if (!localDate.isEmpty())
            queryKey = "?persian_year_month=" + localDate;

        url += queryKey;

        // This request carries the REPORT_GET_DETAILED tag that the next call of this method will
        // cancel if it is still pending.
        ApiRequest apiRequest = new ApiRequest(url, REPORT_GET_DETAILED, null, accessToken, new ResultCallback2() {
            @Override
            public void onResult(boolean result, String message) {
                if (result && DingApplication.getInstance().isOwner()) {//owner
                    if (message.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (message.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (message.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }
                } else if (result && !DingApplication.getInstance().isOwner()) {//employee
                    if (message.contains("neterror")) {
                        message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if (message.contains("timeouterror")) {
                        message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if (message.contains("servererror")) {
                        message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }
                }

                // Cleared only after a response that did not take the owner early return.
                AppHelper.networkErrorPending = false;
                registerCallback.onRegisterResultListener(result, message);
            }
        });
        apiRequest.fetch();


    }


    /**
     * Fetches one day of attendance for an employee; date is put into the URL path, with no query
     * string added.
     */
    public static void fetchReportByDate(String accessToken, int shopId, long empId, String date, RegisterCallback registerCallback) {

        // The owner and permitted-employee formats take shopId, empId and date; the employee ALT
        // format at 217 takes shopId and date, leaving empId unused.
        String url = String.format(OWNER_NODE_REPORT_EMPLOYEE_URL, shopId, empId, date);
        if(!DingApplication.getInstance().isOwner()){//employee endpoints
            if(AppHelper.canViewReport()){
                url = String.format(EMPLOYEE_NODE_REPORT_EMPLOYEE_URL, shopId, empId, date);
            }else{
                url = String.format(EMPLOYEE_NODE_REPORT_URL, shopId, date);
            }

        }

            // REPORT_GET_ONEDAY tags the request; the handler follows the same owner/employee
            // error rules as the other report calls.
            ApiRequest apiRequest = new ApiRequest(url, REPORT_GET_ONEDAY, null, accessToken, new ResultCallback2() {
                @Override
                public void onResult(boolean result, String message) {
                    if (result && DingApplication.getInstance().isOwner()) {//owner
                        if (message.contains("neterror")) {
                            AppHelper.networkErrorPending = true;
                            AppHelper.openMainActivity();
                            return;
                        } else if (message.contains("timeouterror")) {
                            AppHelper.networkErrorPending = true;
                            AppHelper.openMainActivity();
                            return;
                        } else if (message.contains("servererror")) {
                            AppHelper.networkErrorPending = true;
                            AppHelper.openMainActivity();
                            return;
                        }
                    } else if (result && !DingApplication.getInstance().isOwner()) {//employee
                        if (message.contains("neterror")) {
                            message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                        } else if (message.contains("timeouterror")) {
                            message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                        } else if (message.contains("servererror")) {
                            message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                        }
                    }

                    // Reset happens after the employee message swap, so the callback sees a
                    // cleared flag and the possibly replaced text.
                    AppHelper.networkErrorPending = false;
                    registerCallback.onRegisterResultListener(result, message);
                }
            });
            apiRequest.fetch();

    }

    /**
     * Removes one attendance entry, identified by date and timeId, for an employee; only the owner
     * URL is built, whatever the caller's role.
     */
    public static void deleteReportTime(String accessToken, int shopId, long empId, String date, long timeId,  RegisterCallback registerCallback) {

        // Four format arguments, in order shopId, empId, date and timeId, fill
        // OWNER_NODE_EMPLOYEE_ATTENDANCE_URL.
        String url = String.format(OWNER_NODE_EMPLOYEE_ATTENDANCE_URL, shopId, empId, date, timeId);
        // REPORT_REMOVE_ONEDAYTIME tags the request; the body is null since the URL alone names
        // the entry.
        ApiRequest apiRequest = new ApiRequest(url, REPORT_REMOVE_ONEDAYTIME, null, accessToken, new ResultCallback2() {
            @Override
            public void onResult(boolean result, String message) {
                if (result && DingApplication.getInstance().isOwner()) {//owner
                    if (message.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (message.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (message.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }
                } else if (result && !DingApplication.getInstance().isOwner()) {//employee
                    if (message.contains("neterror")) {
                        message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if (message.contains("timeouterror")) {
                        message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if (message.contains("servererror")) {
                        message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }
                }

                // Same ordering as the read methods: clear the flag, then report.
                AppHelper.networkErrorPending = false;
                registerCallback.onRegisterResultListener(result, message);
            }
        });
        // delete() is used in place of fetch(), sending the same ApiRequest with the delete
        // method.
        apiRequest.delete();

    }

    /**
     * Replaces one attendance entry with the fields of reportTimeModel, sent as a JSON body to the
     * owner attendance ALT URL.
     */
    public static void updateReportTime(String accessToken, int shopId, long empId, String date, long timeId, ReportTimeModel reportTimeModel, RegisterCallback registerCallback) {

        // Same four arguments as deleteReportTime but formatted into
        // OWNER_NODE_EMPLOYEE_ATTENDANCE_ALT_URL.
        String url = String.format(OWNER_NODE_EMPLOYEE_ATTENDANCE_ALT_URL, shopId, empId, date, timeId);

        // JsonMapper turns the model into the JSONObject that becomes the request body.
        JSONObject jsonRequest = new JsonMapper<ReportTimeModel>().toJsonObject(reportTimeModel);

        // ApiRequest3 takes no token in its constructor; the token is supplied to putWithAuth
        // below instead.
        ApiRequest3 apiRequest = new ApiRequest3(url, REPORT_EDIT_ONEDAYTIME, jsonRequest, new ResultCallback2() {
            @Override
            public void onResult(boolean result, String message) {
                if (result && DingApplication.getInstance().isOwner()) {//owner
                    if (message.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (message.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (message.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }
                } else if (result && !DingApplication.getInstance().isOwner()) {//employee
                    if (message.contains("neterror")) {
                        message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if (message.contains("timeouterror")) {
                        message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if (message.contains("servererror")) {
                        message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }
                }

                // Reached only when the owner branch did not return, so a successful edit and an
                // employee-side error both clear the flag.
                AppHelper.networkErrorPending = false;
                registerCallback.onRegisterResultListener(result, message);
            }
        });
        // The PUT goes out with accessToken; the outcome comes back through the ResultCallback2
        // above.
        apiRequest.putWithAuth(accessToken);
    }

    /**
     * Adds a new attendance entry for an employee on date, with the body built from
     * reportTimeModel; no timeId is needed since the entry does not exist yet.
     */
    public static void postDailyReport(String accessToken, int shopId, long empId, String date, ReportTimeModel reportTimeModel, RegisterCallback registerCallback) {

        // Three format arguments, shopId, empId and date, fill
        // OWNER_NODE_EMPLOYEE_ATTENDANCE_DAY_URL.
        String url = String.format(OWNER_NODE_EMPLOYEE_ATTENDANCE_DAY_URL, shopId, empId, date);

        // Serialized the same way as in updateReportTime, so both calls send the same JSON shape.
        JSONObject jsonRequest = new JsonMapper<ReportTimeModel>().toJsonObject(reportTimeModel);

        // REPORT_ADD_ONEDAYTIME tags the request.
        ApiRequest3 apiRequest = new ApiRequest3(url, REPORT_ADD_ONEDAYTIME, jsonRequest, new ResultCallback2() {
            @Override
            public void onResult(boolean result, String message) {
                if (result && DingApplication.getInstance().isOwner()) {//owner
                    if (message.contains("neterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (message.contains("timeouterror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    } else if (message.contains("servererror")) {
                        AppHelper.networkErrorPending = true;
                        AppHelper.openMainActivity();
                        return;
                    }
                } else if (result && !DingApplication.getInstance().isOwner()) {//employee
                    if (message.contains("neterror")) {
                        message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if (message.contains("timeouterror")) {
                        message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    } else if (message.contains("servererror")) {
                        message= DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
                    }
                }

                AppHelper.networkErrorPending = false;
                // The caller learns the result of the add only through this call, unless an
                // owner-side error returned early above.
                registerCallback.onRegisterResultListener(result, message);
            }
        });
        // POST with auth; unlike updateReportTime this creates an entry rather than replacing one.
        apiRequest.postWithAuth(accessToken);

    }


}
