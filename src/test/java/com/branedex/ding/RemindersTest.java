/*
 * Tests shift reminders for an employee. employeeWithShift builds the state: an owner declares and
 * assigns a seven-day 08:00-16:00 shift, then app data is wiped. The employee logs in, accepts and
 * verifies, and a relaunch arms the alarms. The tests deliver an alarm's saved intent to
 * OnAlarmReceiver and count the notifications that follow. One test does this with the reminder
 * switch on and then off; the other sends a real alarm first and then relaunches.
 */
package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.branedex.ding.Activities.EmployeeManageActivity;
import com.branedex.ding.Activities.SettingsActivity;
import com.branedex.ding.Model.DayOfWeekModel;
import com.branedex.ding.Model.SubShiftModel;
import com.branedex.ding.Services.OnAlarmReceiver;
import com.branedex.ding.api.RegisterApi;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.util.AppHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;

public class RemindersTest extends AppTestBase {

    /** Alarms are armed for the shift's coming in/out times; one fires a reminder, and none once the switch is off. */
    @Test
    public void employeeIsRemindedOfTheShiftUntilTurningRemindersOff() throws Exception {
        Activity home = employeeWithShift("9121110021");
        assertEquals(EmployeeManageActivity.class, home.getClass());
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The shift has an in time and an out time on each of seven days; the check only requires
        // six or more armed alarms.
        assertTrue("no alarms", alarms.getScheduledAlarms().size() >= 6);
        // The intent inside the next alarm's PendingIntent is what the system would deliver; it is
        // reused below after reminders are turned off.
        Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Calling onReceive directly plays the part of the alarm going off.
        new OnAlarmReceiver().onReceive(app, fired);
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("ding_reminder", shown.getChannelId());
        String text = shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // Either message passes, since the next alarm may be an in time or an out time depending
        // on the current clock.
        assertTrue(text, text.equals(app.getString(R.string.reminder_intype_message))
                || text.equals(app.getString(R.string.reminder_outtype_message)));

        clickDrawerItem(home, R.string.drawer_settings_title);
        Activity settings = follow(home);
        assertEquals(SettingsActivity.class, settings.getClass());
        // This toggle turns reminders off, as asserted below; follow then takes the manage screen
        // started afterward.
        click(settings, R.id.reminder_switch);
        home = follow(settings);
        assertEquals(EmployeeManageActivity.class, home.getClass());
        assertFalse(AppHelper.isReminderEnabled());
        // Turning reminders off must also remove every armed alarm.
        assertEquals(0, alarms.getScheduledAlarms().size());
        // Clearing first means a zero count below proves the old intent posted nothing.
        notifications.cancelAll();
        new OnAlarmReceiver().onReceive(app, fired);
        assertEquals(0, shadowOf(notifications).size());
    }

    /** An alarm fires as the system fires it; when the app starts again, that slot's next alarm still reminds. */
    @Test
    public void aSlotWhoseAlarmFiredRemindsAgainOnceTheAlarmsAreReArmed() throws Exception {
        employeeWithShift("9121110022");
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // send() delivers the PendingIntent itself, unlike the direct onReceive calls used
        // elsewhere.
        alarms.peekNextScheduledAlarm().operation.send();
        idle(100);
        // The relaunch re-arms the alarms; the next scheduled one is then delivered by hand and
        // must post exactly one reminder.
        launchApp();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancelAll();
        new OnAlarmReceiver().onReceive(app, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent());
        assertEquals(1, shadowOf(notifications).size());
    }

    /**
     * The owner adds an employee, declares a shift working every day 08:00-16:00 and assigns it
     * (through ShiftApi as the screens do); the employee joins and opens the app again.
     */
    static Activity employeeWithShift(String mobile) throws Exception {
        ownerWithWorkplace(OWNER_MOBILE);
        // node is read while the owner is logged in and reused for the employee's calls after the
        // reset.
        int node = DingApplication.getInstance().getUserNodeId();
        long employeeId = addEmployee(mobile, "سارا", "احمدی");
        // Static state on ShiftApi is reset before the loop fills shifts, so only the seven days
        // built below are present.
        ShiftApi.isEditing = false;
        ShiftApi.shifts.clear();
        // Days 0 through 6 each get one sub-shift from 08:00 to 16:00, with the other times at
        // 00:00 and every flag false.
        for (int day = 0; day < 7; day++) {
            List<SubShiftModel> subs = new ArrayList<>();
            subs.add(new SubShiftModel(0, "08:00", "16:00", "00:00", false, "00:00", "00:00", false, false, false, false));
            ShiftApi.shifts.add(new DayOfWeekModel(day, false, subs));
        }
        // The id field of the response is the new shift's id, which assignShift needs.
        long shiftId = new JSONObject(call(cb -> ShiftApi.submitShift(token(), node, "روزانه", false, cb))).getLong("id");
        // Cleared again so the static list does not carry into later calls.
        ShiftApi.shifts.clear();
        call(cb -> ShiftApi.assignShift(token(), node, employeeId, shiftId, cb));
        // Wipes the owner's stored session so the employee can log in on the same app.
        AppHelper.resetAllData();

        loginThroughApp(mobile);
        // These are the employee's accept call and device-verification call for the node, the
        // latter using the server's seed code.
        call(cb -> RegisterApi.requestAction(AppConstants.ACCEPTED_RESULT, node, token(), cb));
        call(cb -> RegisterApi.verifyCode(ApiServer.SEED_DEVICE_VERIFICATION_CODE, node, token(), cb));
        return launchApp();
    }
}
