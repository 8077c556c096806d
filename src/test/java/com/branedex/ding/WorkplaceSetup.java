package com.branedex.ding;

import static org.junit.Assert.assertTrue;

import com.branedex.ding.Model.EmployeeAddModel;
import com.branedex.ding.Model.InfoModel;
import com.branedex.ding.api.BusinessApi;
import com.branedex.ding.api.RegisterApi;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.util.AppHelper;

import android.app.Activity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import standin.ApiServer;

/**
 * Set-up shared by the employee tests: an owner with a workplace (made once per server, since the
 * server knows one device) who invites an employee by cellphone, through the app's own api classes
 * as ConfirmInfoFragment and ManageAddEmployeeConfirmFragment call them. Leaves the app logged out.
 */
final class WorkplaceSetup {

    static final String OWNER_MOBILE = "9120000001";

    private static final Map<ApiServer, Integer> NODES = new HashMap<>();

    private WorkplaceSetup() {
    }

    /** Logs the owner in; returns the node id, creating the workplace the first time. */
    static int ownerLogsIn(ApiServer server) {
        AppTestBase.loginThroughApp(OWNER_MOBILE);
        Integer node = NODES.get(server);
        if (node == null) {
            InfoModel info = new InfoModel();
            info.setCategoryId(ApiServer.SEED_CATEGORY_ID);
            info.setJobId(ApiServer.SEED_BUSINESS_ID);
            info.setTypeId(ApiServer.SEED_TYPE_ID);
            info.setStateId(ApiServer.SEED_STATE_ID);
            info.setCityId(ApiServer.SEED_CITY_ID);
            info.setUnitName("کافه آزمون");
            info.setYourName("مریم");
            info.setYourLastName("کارفرما");
            info.setGender(DingApplication.getInstance().getString(R.string.female_title));
            String token = DingApplication.getInstance().getToken();
            String reply = call(cb -> BusinessApi.registerBusiness(info, token,
                    ApiServer.SEED_DEVICE_QR, ApiServer.SEED_DEVICE_PASSWORD, cb));
            try {
                node = new JSONObject(reply).getInt("id");
            } catch (Exception e) {
                throw new AssertionError(reply, e);
            }
            NODES.put(server, node);
        }
        return node;
    }

    /** The owner invites the employee (physical presence required); the app is then logged out. */
    static int inviteEmployee(ApiServer server, String employeeMobile, String firstName, String lastName) {
        int node = ownerLogsIn(server);
        EmployeeAddModel employee = new EmployeeAddModel();
        employee.setFirst_name(firstName);
        employee.setLast_name(lastName);
        employee.setCellphone("0" + employeeMobile);
        employee.setGender("male");
        employee.setIs_physical_required(true);
        call(cb -> ShiftApi.addEmployee(DingApplication.getInstance().getToken(), node, employee, cb));
        AppHelper.resetAllData();
        return node;
    }

    /**
     * An invited employee who joined (accept, then the device's code, as EmployeeJoinTest does
     * through the screens) and opened the app again; returns the screen the app then shows.
     */
    static Activity activeEmployee(ApiServer server, String employeeMobile, String firstName, String lastName) {
        int node = inviteEmployee(server, employeeMobile, firstName, lastName);
        AppTestBase.loginThroughApp(employeeMobile);
        String token = DingApplication.getInstance().getToken();
        call(cb -> RegisterApi.requestAction(AppConstants.ACCEPTED_RESULT, node, token, cb));
        call(cb -> RegisterApi.verifyCode(ApiServer.SEED_DEVICE_VERIFICATION_CODE, node, token, cb));
        return AppTestBase.launchApp();
    }

    /** Runs one api call and waits for its success. */
    static String call(java.util.function.Consumer<com.branedex.ding.api.RegisterCallback> request) {
        String[] reply = new String[2];
        request.accept((error, result) -> { reply[0] = String.valueOf(error); reply[1] = result; });
        assertTrue("call failed: " + reply[1], AppTestBase.waitFor(() -> reply[0] != null) && "false".equals(reply[0]));
        return reply[1];
    }
}
