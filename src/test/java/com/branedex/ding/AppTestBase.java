package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.branedex.ding.Model.EmployeeAddModel;
import com.branedex.ding.Model.InfoModel;
import com.branedex.ding.api.BusinessApi;
import com.branedex.ding.api.RegisterApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.util.AppHelper;

import org.json.JSONObject;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.ApiServer;

/**
 * Shared by the tests that run the app against the stand-in server: starts the server, points the
 * app at it, launches the launcher activity and follows the screens it opens, and logs a user in the
 * way a person does (intro, phone number, code from the server's log).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        // Every test class gets its own server, and the app its address.
        System.setProperty("ding.api.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so nothing that runs later reads the address of a stopped server.
        System.clearProperty("ding.api.url");
    }

    /** Runs the main looper for about the given time, so Volley's replies are delivered. */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // do-while idles at least once, even for 0 ms.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds (10 s at most); returns whether it did. */
    protected static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after each idle so work the looper just ran is seen. On timeout this returns
            // false, and callers assert on it.
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** Launches the manifest's launcher activity and follows the screens it opens by itself. */
    protected static Activity launchApp() {
        return follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Follows every activity that has been started since, and returns the last one. */
    protected static Activity follow(Activity activity) {
        // Capped at 10 so a screen that keeps starting others cannot loop forever; the last one
        // built is returned even if intents are still queued.
        for (int i = 0; i < 10; i++) {
            idle(300);
            // Taking the intent removes it from the queue, so no screen is built twice.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                return activity;
            }
            activity = start(next);
        }
        return activity;
    }

    protected static Activity start(Intent intent) {
        try {
            // Built from the intent itself so its extras reach the activity.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static Fragment shownFragment(Activity activity) {
        // null when the container holds no fragment.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Logs in from the app's start as a person does; returns the screen the app then shows. */
    protected static Activity loginThroughApp(String mobile) {
        Activity activity = launchApp();
        click(activity, R.id.skip_btn);
        activity = follow(activity);
        final Activity main = activity;
        waitFor(() -> main.findViewById(R.id.mobile_txt) != null);
        type(main, R.id.mobile_txt, mobile);
        click(main, R.id.tos_check);
        click(main, R.id.send_btn);
        waitFor(() -> main.findViewById(R.id.code_txt) != null);
        // The server's log is looked up under the number with a leading 0, the same form
        // addEmployee sends.
        type(main, R.id.code_txt, server.lastCode("0" + mobile));
        click(main, R.id.confirm_btn);
        // peek leaves the intent queued for follow to build.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        activity = follow(main);
        if (activity instanceof SplashActivity && activity.findViewById(R.id.tos_layout).isShown()) {
            // a new user accepts the terms first
            click(activity, R.id.accept_tos_btn);
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            activity = follow(activity);
        }
        return activity;
    }

    /** The owner of the workplace that invitedEmployee/activeEmployee make. */
    protected static final String OWNER_MOBILE = "9120000001";

    /**
     * A new user logs in and registers a workplace on the seed Ding through the app's own api call
     * (as ConfirmInfoFragment does); the app is then started again and shows the owner's home. The
     * seed device takes one workplace per server, so each owner gets a fresh server.
     */
    protected static Activity ownerWithWorkplace(String mobile) {
        // Stopping also clears the url property; startServer sets the new one. Its checked
        // exception is rethrown unchecked because callers declare none.
        stopServer();
        try {
            startServer();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Activity menu = loginThroughApp(mobile);
        // The call uses the token of the user just logged in. The activity only supplies the
        // gender string.
        call(cb -> BusinessApi.registerBusiness(workplace(menu), token(), ApiServer.SEED_DEVICE_QR, ApiServer.SEED_DEVICE_PASSWORD, cb));
        // Started again so the app opens on the workplace just made.
        return launchApp();
    }

    /** A workplace on the seed form lists, as ConfirmInfoFragment sends it. */
    protected static InfoModel workplace(Activity activity) {
        InfoModel info = new InfoModel();
        info.setUnitName("کارگاه آزمون");
        info.setCategoryId(ApiServer.SEED_CATEGORY_ID);
        info.setJobId(ApiServer.SEED_BUSINESS_ID);
        info.setTypeId(ApiServer.SEED_TYPE_ID);
        info.setStateId(ApiServer.SEED_STATE_ID);
        info.setCityId(ApiServer.SEED_CITY_ID);
        info.setYourName("مریم");
        info.setYourLastName("کاظمی");
        // Gender is the app's display string, so it follows the test's locale.
        info.setGender(activity.getString(R.string.female_title));
        return info;
    }

    /** The owner adds an employee (physical presence required) as ManageAddEmployeeConfirmFragment does; returns its id. */
    protected static long addEmployee(String mobile, String firstName, String lastName) {
        EmployeeAddModel employee = new EmployeeAddModel();
        employee.setFirst_name(firstName);
        employee.setLast_name(lastName);
        employee.setCellphone("0" + mobile);
        employee.setGender("male");
        employee.setIs_physical_required(true);
        // Adds to the logged-in owner's workplace.
        String reply = call(cb -> ShiftApi.addEmployee(token(), DingApplication.getInstance().getUserNodeId(), employee, cb));
        try {
            return new JSONObject(reply).getLong("id");
        } catch (Exception e) {
            // A reply without an id fails with the reply text.
            throw new AssertionError(reply, e);
        }
    }

    /** OWNER_MOBILE's workplace invites the employee; the app is then logged out. Returns the workplace's node id. */
    protected static int invitedEmployee(String mobile, String firstName, String lastName) {
        ownerWithWorkplace(OWNER_MOBILE);
        addEmployee(mobile, firstName, lastName);
        // Read while the owner is still logged in.
        int node = DingApplication.getInstance().getUserNodeId();
        AppHelper.resetAllData();
        return node;
    }

    /**
     * An invited employee who joined (accept, then the device's code, as EmployeeJoinTest does
     * through the screens) and opened the app again; returns the screen the app then shows.
     */
    protected static Activity activeEmployee(String mobile, String firstName, String lastName) {
        int node = invitedEmployee(mobile, firstName, lastName);
        loginThroughApp(mobile);
        // Accepting comes before the device code, as on the screens.
        call(cb -> RegisterApi.requestAction(AppConstants.ACCEPTED_RESULT, node, token(), cb));
        call(cb -> RegisterApi.verifyCode(ApiServer.SEED_DEVICE_VERIFICATION_CODE, node, token(), cb));
        return launchApp();
    }

    protected static String token() {
        return DingApplication.getInstance().getToken();
    }

    /** Runs one api call, waits for its reply and asserts it succeeded; returns the reply. */
    protected static String call(Consumer<RegisterCallback> request) {
        String[] reply = new String[2];
        request.accept((error, result) -> {
            // String.valueOf makes reply[0] non-null even for a null error, so any reply ends the
            // wait.
            reply[0] = String.valueOf(error);
            reply[1] = result;
        });
        assertTrue("no reply", waitFor(() -> reply[0] != null));
        // Succeeds only when the error reads "false". The result text is the failure message.
        assertEquals(reply[1], "false", reply[0]);
        return reply[1];
    }

    /** Taps the drawer's menu row with this title (rows of AppHelper.setupManagerDrawer/EmployeeDrawer). */
    protected static void clickDrawerItem(Activity activity, int titleRes) {
        String title = activity.getString(titleRes);
        RecyclerView list = activity.findViewById(R.id.nav_view).findViewById(R.id.drawer_menu_recycler);
        // The drawer's adapter may be filled later, so this waits for rows.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (hasText(row, title)) {
                row.performClick();
                // Lets the screen the row opens run before the caller goes on.
                idle(200);
                return;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    /** The list's row at the position, laid out on a phone-sized screen (to tap it or read it). */
    protected static View row(RecyclerView list, int position) {
        // A RecyclerView under Robolectric has no size and binds no rows until measured and laid
        // out. Scrolling first puts the position inside the 1080 x 1920 window laid out here.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares characters only, so a styled text still matches. Hidden views
        // count too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
