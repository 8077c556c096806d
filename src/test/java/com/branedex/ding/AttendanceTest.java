/*
 * Two Robolectric tests of an employee's check-in, each on an active employee that AppTestBase
 * sets up on its own fresh server. One sends a location record through the send screen, then logs
 * in as the workplace owner and reads the server's live list to confirm the employee is in. The
 * other slides the enter button where Bluetooth LE is missing, and checks both the message shown
 * and that the server stored no action.
 */
package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.branedex.ding.Activities.EmployeeManageActivity;
import com.branedex.ding.Fragments.AttendanceFragment;
import com.branedex.ding.Fragments.EmployeeSendProgress;
import com.branedex.ding.Model.EmployeeAtendanceModel;
import com.branedex.ding.api.RegisterApi;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.EmployeeManageScreen;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

public class AttendanceTest extends AppTestBase {

    @Test
    public void locationCheckInIsHeldByTheServerAndSeenOnTheOwnersLiveBoard() {
        // After joining and restarting, an employee lands on EmployeeManageActivity, and its first
        // screen is the attendance screen.
        Activity activity = activeEmployee("9121110002", "سارا", "احمدی");
        assertEquals(EmployeeManageActivity.class, activity.getClass());
        assertTrue(waitFor(() -> shownFragment(activity) instanceof AttendanceFragment));

        // The map's first fix is what AttendanceFragment hands on in location mode; Robolectric's map
        // gives none, so the record it builds then goes to the send screen as it does.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        EmployeeAtendanceModel record = new EmployeeAtendanceModel(now, "in", "normal", "", 0L, "", "location", "35.7", "51.4");
        ((EmployeeManageActivity) activity).showScreen(EmployeeManageScreen.EMPLOYEE_MANAGE_SENDPROGRESS,
                "location#" + new JsonMapper<EmployeeAtendanceModel>().toJson(record));
        // The success text comes from the app's resources, so the comparison holds whatever
        // language the strings are in.
        String success = activity.getString(R.string.send_progress_success_msg);
        assertTrue("not sent", waitFor(() -> activity.findViewById(R.id.send_status_txt) != null
                && success.equals(((TextView) activity.findViewById(R.id.send_status_txt)).getText().toString())));
        // Moves the main looper's clock on two seconds, so the delayed step that takes the send
        // screen back to the attendance screen can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // back on the attendance screen by itself, which shows the last action from the server
        assertTrue(waitFor(() -> shownFragment(activity) instanceof AttendanceFragment
                && activity.findViewById(R.id.last_action_txt) != null
                && ((TextView) activity.findViewById(R.id.last_action_txt)).getText().length() > 0));

        // The node id is read before the reset and the owner's login, so it still names the
        // employee's workplace.
        int node = DingApplication.getInstance().getUserNodeId();
        AppHelper.resetAllData();
        // OWNER_MOBILE owns this workplace, since invitedEmployee made it, so the owner's token
        // can fetch its live list.
        loginThroughApp(OWNER_MOBILE);
        String live = call(cb -> ShiftApi.fetchLiveList(token(), node, cb));
        // The whole reply is the failure message, so a failed check prints exactly what the server
        // sent.
        assertTrue(live, live.contains("\"first_name\":\"سارا\"") && live.contains("\"last_action\":\"in\""));
    }

    @Test
    public void beaconCheckInWithoutBluetoothLeIsReportedAndNothingIsSent() {
        Activity activity = activeEmployee("9121110003", "رضا", "کریمی");
        // Location permissions are granted first, so the expected result is the Bluetooth LE
        // message and not a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(waitFor(() -> shownFragment(activity) instanceof AttendanceFragment));

        slide(activity.findViewById(R.id.enter_btn));
        assertTrue("no result", waitFor(() -> shownFragment(activity) instanceof EmployeeSendProgress
                && activity.findViewById(R.id.return_btn).getVisibility() == View.VISIBLE));
        assertEquals(activity.getString(R.string.send_progress_blenotsupport_msg),
                ((TextView) activity.findViewById(R.id.send_status_txt)).getText().toString());

        int node = DingApplication.getInstance().getUserNodeId();
        String info = call(cb -> RegisterApi.fetchAttendanceInfo(token(), node, cb));
        // No last_action key in the server's attendance info shows that the failed check-in sent
        // nothing.
        assertFalse(info, info.contains("last_action"));
        click(activity, R.id.return_btn);
        assertTrue(waitFor(() -> shownFragment(activity) instanceof AttendanceFragment));
    }

    /** Drags the slider's knob across to the far end, as a finger does. */
    private static void slide(View slider) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The knob is the slider's last child, and the drag starts at its centre.
        View knob = ((android.view.ViewGroup) slider).getChildAt(((android.view.ViewGroup) slider).getChildCount() - 1);
        float y = knob.getTop() + knob.getHeight() / 2f, x = knob.getLeft() + knob.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart, each move a tenth of the slider's width further; with x = 50 and
        // width 1000 they reach 150 up to 1050.
        for (int i = 1; i <= 10; i++)
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * slider.getWidth() / 10f, y, 0));
        // The touch is lifted a full slider width past the start, beyond the far end, so the slide
        // counts as complete.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + slider.getWidth(), y, 0));
    }
}
