package com.branedex.ding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.Model.DayOfWeekModel;
import com.branedex.ding.Model.EmployeeAddModel;
import com.branedex.ding.Model.InfoModel;
import com.branedex.ding.Model.SubShiftModel;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.api.BusinessApi;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;

/** Set-up for the owner's screens: logs in, registers a workplace the way ConfirmInfoFragment does, restarts the app. */
final class OwnerSetup {

    private OwnerSetup() {
    }

    /** Returns the owner's main screen (ManagerActivity) of a new owner with one workplace. */
    static Activity ownerWithWorkplace(String mobile) {
        // the one seed device joins one workplace only: each owner gets a fresh server
        AppTestBase.stopServer();
        try {
            AppTestBase.startServer();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Activity activity = AppTestBase.loginThroughApp(mobile);
        InfoModel info = new InfoModel();
        info.setUnitName("دفتر مرکزی");
        info.setCategoryId(ApiServer.SEED_CATEGORY_ID);
        info.setJobId(ApiServer.SEED_BUSINESS_ID);
        info.setTypeId(ApiServer.SEED_TYPE_ID);
        info.setCityId(ApiServer.SEED_CITY_ID);
        info.setStateId(ApiServer.SEED_STATE_ID);
        info.setYourName("مریم");
        info.setYourLastName("کاظمی");
        info.setGender(activity.getString(R.string.male_title));
        final String[] reply = new String[2];
        BusinessApi.registerBusiness(info, DingApplication.getInstance().getToken(),
                ApiServer.SEED_DEVICE_QR, ApiServer.SEED_DEVICE_PASSWORD, (error, result) -> {
                    reply[0] = error ? "error: " + result : "ok";
                    ProfileApi.refreshUserInfo((e2, info2) -> {
                        if (!e2) {
                            new PreferenceStore(activity.getApplicationContext()).putString(PreferenceKey.USER_INFO.toString(), info2);
                        }
                        reply[1] = e2 ? "error: " + info2 : "ok";
                    });
                });
        assertTrue("workplace not registered", AppTestBase.waitFor(() -> reply[1] != null));
        assertTrue(reply[0] + " / " + reply[1], "ok".equals(reply[0]) && "ok".equals(reply[1]));
        return AppTestBase.launchApp();
    }

    /** Opens a drawer menu entry (0 today's list, 1 employees, 2 shifts) as a tap on it does. */
    static void openDrawerItem(Activity activity, int position) {
        clickListItem(activity.findViewById(R.id.drawer_menu_recycler), position);
    }

    /** Taps the item at the given position of a list, as a person does. */
    static void clickListItem(View list, int position) {
        RecyclerView recycler = (RecyclerView) list;
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        assertNotNull("no list item " + position, holder);
        holder.itemView.performClick();
        AppTestBase.idle(200);
    }

    /** Adds an employee through the app's api class (as ManageAddEmployeeConfirmFragment does); returns the reply. */
    static String addEmployee(String first, String last, String mobile) {
        EmployeeAddModel model = new EmployeeAddModel();
        model.setFirst_name(first);
        model.setLast_name(last);
        model.setCellphone("0098" + mobile);
        model.setGender("male");
        final String[] reply = new String[1];
        ShiftApi.addEmployee(DingApplication.getInstance().getToken(), DingApplication.getInstance().getUserNodeId(),
                model, (error, result) -> reply[0] = (error ? "error: " : "") + result);
        assertTrue(AppTestBase.waitFor(() -> reply[0] != null));
        assertTrue(reply[0], !reply[0].startsWith("error"));
        return reply[0];
    }

    /** Adds a shift working on Saturday 08:00-16:00, the other days off, through ShiftApi.submitShift (as the shift screens do). */
    static void addShift(String title) {
        ShiftApi.isEditing = false;
        ShiftApi.shifts.clear();
        List<SubShiftModel> subs = new ArrayList<>();
        subs.add(new SubShiftModel(0, "08:00", "16:00", "00:00", false, "00:00", "00:00", false, false, false, false));
        ShiftApi.shifts.add(new DayOfWeekModel(0, false, subs));
        for (int day = 1; day < 7; day++) {
            ShiftApi.shifts.add(new DayOfWeekModel(day, true, new ArrayList<>()));
        }
        final String[] reply = new String[1];
        ShiftApi.submitShift(DingApplication.getInstance().getToken(), DingApplication.getInstance().getUserNodeId(),
                title, false, (error, result) -> reply[0] = (error ? "error: " : "") + result);
        assertTrue(AppTestBase.waitFor(() -> reply[0] != null));
        assertTrue(reply[0], !reply[0].startsWith("error"));
        ShiftApi.shifts.clear();
    }
}
