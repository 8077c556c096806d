package com.branedex.ding;

import static org.junit.Assert.assertTrue;

import com.branedex.ding.Model.EmployeeAddModel;
import com.branedex.ding.Model.InfoModel;
import com.branedex.ding.api.BusinessApi;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.util.AppHelper;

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
            String[] reply = new String[2];
            BusinessApi.registerBusiness(info, DingApplication.getInstance().getToken(),
                    ApiServer.SEED_DEVICE_QR, ApiServer.SEED_DEVICE_PASSWORD,
                    (error, result) -> { reply[0] = String.valueOf(error); reply[1] = result; });
            assertTrue("node not created", AppTestBase.waitFor(() -> reply[0] != null) && "false".equals(reply[0]));
            try {
                node = new JSONObject(reply[1]).getInt("id");
            } catch (Exception e) {
                throw new AssertionError(reply[1], e);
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
        String[] reply = new String[2];
        ShiftApi.addEmployee(DingApplication.getInstance().getToken(), node, employee,
                (error, result) -> { reply[0] = String.valueOf(error); reply[1] = result; });
        assertTrue("employee not added: " + reply[1], AppTestBase.waitFor(() -> reply[0] != null) && "false".equals(reply[0]));
        AppHelper.resetAllData();
        return node;
    }
}
