package com.branedex.ding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.branedex.ding.Model.EmployeeAddModel;
import com.branedex.ding.Model.InfoModel;
import com.branedex.ding.Model.ReportTimeModel;
import com.branedex.ding.api.BusinessApi;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ReportApi;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.PreferenceStore;

import org.json.JSONObject;

import standin.ApiServer;

/**
 * Set-up for the report tests: an owner logged in from the app's start, with a workplace made
 * from the seed device, one employee, and in/out times recorded through the app's own api classes.
 */
final class ReportSetup {

    Activity home;
    int nodeId;
    long employeeId;
    final String employeeName = "سارا رضایی";

    private final String[] reply = new String[2];

    /** Logs the owner in, registers the workplace and stores the user info as SplashActivity does. */
    static ReportSetup ownerWithEmployee(String ownerMobile, String employeeMobile) throws Exception {
        ReportSetup s = new ReportSetup();
        Activity activity = AppTestBase.loginThroughApp(ownerMobile);
        String token = DingApplication.getInstance().getToken();

        InfoModel info = new InfoModel();
        info.setCategoryId(ApiServer.SEED_CATEGORY_ID);
        info.setJobId(ApiServer.SEED_BUSINESS_ID);
        info.setTypeId(ApiServer.SEED_TYPE_ID);
        info.setCityId(ApiServer.SEED_CITY_ID);
        info.setUnitName("کافه مرکزی");
        info.setYourName("علی");
        info.setYourLastName("کریمی");
        info.setGender(activity.getString(R.string.male_title));
        BusinessApi.registerBusiness(info, token, ApiServer.SEED_DEVICE_QR, ApiServer.SEED_DEVICE_PASSWORD, s.callback());
        s.nodeId = new JSONObject(s.await()).getInt("id");

        ProfileApi.refreshUserInfo(s.callback());
        new PreferenceStore(activity).putString(PreferenceKey.USER_INFO.toString(), s.await());
        SplashActivity.openHome(activity);
        s.home = AppTestBase.follow(activity);

        EmployeeAddModel employee = new EmployeeAddModel();
        employee.setFirst_name("سارا");
        employee.setLast_name("رضایی");
        employee.setCellphone("0" + employeeMobile);
        employee.setGender("female");
        ShiftApi.addEmployee(token, s.nodeId, employee, s.callback());
        s.employeeId = new JSONObject(s.await()).getLong("id");
        return s;
    }

    /** Records one in/out pair of the employee on the date (yyyy-MM-dd); returns the pair's id. */
    long recordTime(String date, String in, String out) throws Exception {
        ReportApi.postDailyReport(DingApplication.getInstance().getToken(), nodeId, employeeId, date,
                new ReportTimeModel(0, in, out, "normal", "normal"), callback());
        return new JSONObject(await()).getLong("id");
    }

    private RegisterCallback callback() {
        reply[0] = reply[1] = null;
        return new RegisterCallback() {
            @Override
            public void onRegisterResultListener(boolean isError, String result) {
                reply[0] = String.valueOf(isError);
                reply[1] = result;
            }
        };
    }

    private String await() {
        assertTrue("no reply", AppTestBase.waitFor(() -> reply[0] != null));
        assertFalse(reply[1], Boolean.parseBoolean(reply[0]));
        return reply[1];
    }
}
