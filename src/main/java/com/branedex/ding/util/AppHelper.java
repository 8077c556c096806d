/*
 * Keeps session, node, settings and drawer logic in static methods so any screen can call them
 * without holding state of its own. Stored values come from PreferenceStore on each call, and
 * USER_INFO is parsed again every time it is read, so a setting written into that JSON is seen by
 * the next read. The current node comes from DingApplication and may be null, so each getter
 * checks it first. Reminder alarms are matched by request codes 0 to LAST_PENDING_ID minus one:
 * they are cancelled in resetAllData and armed again through OnBootReceiver. Both drawer menus
 * share one filler, and each menu supplies its own router.
 */
package com.branedex.ding.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.Activities.EmployeeManageActivity;
import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.Activities.ReportActivity;
import com.branedex.ding.Activities.SettingsActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.ir.smartlab.persiandatepicker.util.PersianCalendar;
import com.branedex.ding.MainActivity;
import com.branedex.ding.Model.AuthInfoModel;
import com.branedex.ding.Model.DrawerMenuModel;
import com.branedex.ding.Model.ReminderModel;
import com.branedex.ding.Model.UserNode;
import com.branedex.ding.R;
import com.branedex.ding.Services.OnAlarmReceiver;
import com.branedex.ding.Services.OnBootReceiver;
import com.branedex.ding.View.DrawerMenuAdapter;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.constants.EmployeeManageScreen;
import com.branedex.ding.constants.ManagerScreen;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.constants.TokenStatus;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shared static helpers: session state kept in preferences, the current node's permissions and
 * settings, reminder alarms, Persian dates and digits, fonts and the side drawer menus.
 */
public class AppHelper {

    /**
     * Set by the api classes when a request failed for lack of network or server; MainActivity then
     * opens the retry screen, which clears it.
     */
    public static boolean networkErrorPending = false;
    /**
     * Number of token refreshes in a row; the request classes log out after more than three.
     */
    public static int tokenRefreshCount = 0;
    /**
     * Whether the camera permission is granted, so the QR scanner may open.
     */
    public static boolean cameraPermissionGranted = false;
    /**
     * Title handed to the QR screen when it is reopened after the permission answer.
     */
    public static String selectedTitle = "";

    // The request list shown in the requests screen: "leave", "mission" or "attendance".
    private static String lastRequestType = "leave";

    // Drawer menu item ids.
    private static final int MENU_TODAY_LIST = 1;
    private static final int MENU_EMPLOYEES = 2;
    private static final int MENU_SHIFTS = 3;
    private static final int MENU_REQUESTS = 4;
    private static final int MENU_ATTENDANCE = 5;
    private static final int MENU_SETTINGS = 6;
    private static final int MENU_MY_SHIFT = 7;
    /**
     * fillDrawer and the two routers switch on these ids, so each must stay distinct; the footer
     * row uses 0, which none of them takes.
     */
    private static final int MENU_REPORTS = 8;

    /**
     * Each helper works through the application context, so static callers pass no Context; the
     * DingApplication instance must already exist.
     */
    private static Context appContext() {
        return DingApplication.getInstance().getAppContext();
    }

    /**
     * A new wrapper is made on each call rather than kept in a field.
     */
    private static PreferenceStore store() {
        return new PreferenceStore(appContext());
    }

    /**
     * Any parse failure gives null; the public getters then return "" or false.
     */
    private static AuthInfoModel getUserInfo() {
        try {
            return new JsonMapper<AuthInfoModel>().fromJson(store().getString(PreferenceKey.USER_INFO.toString()), AuthInfoModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * May be null, for example before a node is chosen, so every caller checks it first.
     */
    private static UserNode getNode() {
        return DingApplication.getInstance().getUserNode();
    }

    // ---------------------------------------------------------------- session

    public static TokenStatus getTokenStatus(Context context) {
        PreferenceStore prefs = new PreferenceStore(context.getApplicationContext());
        String token = prefs.getString(PreferenceKey.TOKEN_STRING.toString());
        // The login flag and the token are checked before the expiry, so a logged-out user whose
        // old expiry has passed gets NOT_LOGIN, not TOKEN_EXPIRE.
        if (!prefs.getBoolean(PreferenceKey.LOGIN_STATE.toString()) || token == null || token.isEmpty()) {
            return TokenStatus.NOT_LOGIN;
        }
        // An expiry that is missing or unreadable parses to null and counts as valid; one that has
        // already passed gives TOKEN_EXPIRE.
        Date expiry = parseDate(prefs.getString(PreferenceKey.EXPIRE_DATE.toString()));
        if (expiry != null && expiry.before(new Date())) {
            return TokenStatus.TOKEN_EXPIRE;
        }
        return TokenStatus.TOKEN_VALID;
    }

    // The expiry as the server sends it, "yyyy-MM-dd HH:mm:ss"; null when it is missing or unreadable.
    private static Date parseDate(String value) {
        try {
            // Locale.US makes the parse read ASCII digits whatever the device locale is, and a new
            // formatter is built on each call because SimpleDateFormat is not thread-safe; a null
            // value throws and so returns null.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Wipes the local login: login state, token, update key, expiry, user info, node, user type and
     * reminders; cancels the reminder alarms and drops the image loader.
     */
    public static void resetAllData() {
        PreferenceStore prefs = store();
        // The alarm count is read before 619 sets LAST_PENDING_ID to 0; in the other order no
        // alarm would be cancelled.
        cancelAlarms(appContext(), prefs.getInt(PreferenceKey.LAST_PENDING_ID.toString()));
        prefs.putBoolean(PreferenceKey.LOGIN_STATE.toString(), false);
        prefs.putString(PreferenceKey.TOKEN_STRING.toString(), "");
        prefs.putString(PreferenceKey.UPDATE_KEY.toString(), "");
        prefs.putString(PreferenceKey.EXPIRE_DATE.toString(), "");
        prefs.putString(PreferenceKey.USER_INFO.toString(), "");
        prefs.putString(PreferenceKey.User_TYPE.toString(), "");
        prefs.putString(PreferenceKey.REMINDER_MODEL.toString(), "");
        // -1 means no node is selected; openHome treats it the same way.
        prefs.putInt(PreferenceKey.USER_NODE.toString(), -1);
        prefs.putInt(PreferenceKey.LAST_PENDING_ID.toString(), 0);
        // Without this reset, the next login would start with the old count of token refreshes.
        tokenRefreshCount = 0;
        DingApplication.getInstance().destroyImageLoader();
    }

    // Same intents and request codes as OnBootReceiver uses when arming.
    private static void cancelAlarms(Context context, int count) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Each request code must match the one used when the alarm was armed; a count of 3 cancels
        // codes 0, 1 and 2, and a count of 0 cancels none.
        for (int i = 0; i < count; i++) {
            Intent intent = new Intent(context, OnAlarmReceiver.class);
            intent.putExtra("id", i);
            alarmManager.cancel(PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_ONE_SHOT));
        }
    }

    /**
     * Called after USER_INFO was saved: stores the current node's reminders (sent only when they
     * changed) and re-arms the reminder alarms from them.
     */
    public static void rescheduleAlarms() {
        UserNode node = getNode();
        // With no node or no reminder data, REMINDER_MODEL keeps its earlier value and the alarms
        // below are armed from that.
        if (node != null && node.getReminder() != null) {
            store().putString(PreferenceKey.REMINDER_MODEL.toString(), new JsonMapper<ReminderModel>().toJson(node.getReminder()));
        }
        // The receiver is called directly with a plain intent, so its arming code runs at once and
        // no broadcast is sent.
        new OnBootReceiver().onReceive(appContext(), new Intent(appContext(), OnBootReceiver.class));
    }

    /**
     * The application context is not an Activity, so NEW_TASK is needed to start a screen from it;
     * CLEAR_TASK also drops every screen that was open.
     */
    public static void openMainActivity() {
        Intent intent = new Intent(appContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext().startActivity(intent);
    }

    /**
     * Held only in memory, so it returns to "leave" when the process starts again.
     */
    public static String getLastRequestType() {
        return lastRequestType;
    }

    public static void setLastRequestType(String type) {
        lastRequestType = type;
    }

    /**
     * The default is true, so a tour counts as pending until markTourDone writes false.
     */
    public static boolean isTourPending(PreferenceKey key) {
        return store().getBooleanDefaultTrue(key.toString());
    }

    public static void markTourDone(PreferenceKey key) {
        store().putBoolean(key.toString(), false);
    }

    // ---------------------------------------------------------------- user and node

    public static String getFirstName() {
        AuthInfoModel info = getUserInfo();
        return info == null ? "" : info.getGlobal_first_name();
    }

    public static String getLastName() {
        AuthInfoModel info = getUserInfo();
        return info == null ? "" : info.getGlobal_last_name();
    }

    public static String getCellphone() {
        AuthInfoModel info = getUserInfo();
        return info == null ? "" : info.getCellphone();
    }

    /**
     * The localized title for the stored gender ("male" or "female"), or "" when unknown.
     */
    public static String getGenderTitle() {
        // The constant is on the left, so a null gender gives false instead of throwing, and
        // equalsIgnoreCase also accepts "Male".
        AuthInfoModel info = getUserInfo();
        if (info != null && "male".equalsIgnoreCase(info.getGender()))
            return appContext().getResources().getString(R.string.male_title);
        if (info != null && "female".equalsIgnoreCase(info.getGender()))
            return appContext().getResources().getString(R.string.female_title);
        return "";
    }

    public static String getProfileImageUrl() {
        // null when there is no current node.
        UserNode node = getNode();
        return node == null ? null : node.getProfile_image();
    }

    /**
     * Days left on the current unit's licence; zero or less means expired.
     */
    public static int getRemainingDays() {
        UserNode node = getNode();
        try {
            // The text goes through Double and is then cut toward zero: "12.7" gives 12 and "-3"
            // gives -3. No node, a null value or text that is not a number gives 0, which counts
            // as expired.
            return (int) Double.parseDouble(node.getRemain_days().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean canViewReport() {
        UserNode node = getNode();
        return node != null && node.isCan_view_node_report();
    }

    public static boolean canManageAttendance() {
        return DingApplication.getInstance().canAttendance();
    }

    public static boolean isSimpleMode() {
        UserNode node = getNode();
        // A null mode or any value other than SIMPLE_MODE gives false.
        return node != null && AppConstants.SIMPLE_MODE.equals(node.getMode());
    }

    // ---------------------------------------------------------------- settings

    public static boolean isTelegramEnabled() {
        AuthInfoModel info = getUserInfo();
        return info != null && info.isUse_telegram_photo();
    }

    public static void saveTelegramEnabled(boolean enabled) {
        // Written into the stored USER_INFO JSON, so isTelegramEnabled reads the new value back
        // right away.
        putUserInfoFlag("use_telegram_photo", enabled);
    }

    public static boolean isDailyNotificationEnabled() {
        AuthInfoModel info = getUserInfo();
        return info != null && info.isHas_daily_notification();
    }

    public static void saveDailyNotificationEnabled(boolean enabled) {
        putUserInfoFlag("has_daily_notification", enabled);
    }

    /**
     * The push switch: the stored choice, or the server's has_push_notification while none is stored.
     */
    public static boolean isFcmEnabled() {
        PreferenceStore prefs = store();
        String key = PreferenceKey.FCM_IS_ENABLED.toString();
        // The two reads differ only in their default, so they agree only when a value is stored. A
        // stored false gives false on both and is returned; with nothing stored they give false
        // and true, and the server value is used.
        if (prefs.getBoolean(key) == prefs.getBooleanDefaultTrue(key)) {
            return prefs.getBoolean(key);
        }
        AuthInfoModel info = getUserInfo();
        return info != null && info.isHas_push_notification();
    }

    /**
     * The current node's reminder switch, as stored by rescheduleAlarms.
     */
    public static boolean isReminderEnabled() {
        try {
            // Empty or unreadable stored reminders give false.
            ReminderModel model = new JsonMapper<ReminderModel>().fromJson(store().getString(PreferenceKey.REMINDER_MODEL.toString()), ReminderModel.class);
            return model != null && model.isHas_reminder();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the reminder switch into the stored reminders and into the current node of USER_INFO.
     */
    public static void saveReminderEnabled(boolean enabled) {
        PreferenceStore prefs = store();
        JsonMapper<ReminderModel> mapper = new JsonMapper<>();
        ReminderModel model = null;
        try {
            model = mapper.fromJson(prefs.getString(PreferenceKey.REMINDER_MODEL.toString()), ReminderModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When nothing is stored, a new model is built with an empty string and an empty list, and
        // only the switch is set.
        if (model == null)
            model = new ReminderModel(enabled, "", new ArrayList<>());
        model.setHas_reminder(enabled);
        prefs.putString(PreferenceKey.REMINDER_MODEL.toString(), mapper.toJson(model));
        // Only the node whose id equals the current node id and that has a reminder object is
        // changed; if none matches, USER_INFO is written back unchanged. If the JSON cannot be
        // read, USER_INFO stays as it was, but REMINDER_MODEL has already been saved at 789.
        try {
            JSONObject info = new JSONObject(prefs.getString(PreferenceKey.USER_INFO.toString()));
            JSONArray nodes = info.getJSONArray("nodes");
            int nodeId = DingApplication.getInstance().getUserNodeId();
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.getJSONObject(i);
                if (node.optInt("id") == nodeId && node.optJSONObject("reminder") != null) {
                    node.getJSONObject("reminder").put("has_reminder", enabled);
                }
            }
            prefs.putString(PreferenceKey.USER_INFO.toString(), info.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the stored USER_INFO is not a JSON object, the exception is caught and the flag is not
     * saved.
     */
    private static void putUserInfoFlag(String name, boolean value) {
        PreferenceStore prefs = store();
        try {
            JSONObject info = new JSONObject(prefs.getString(PreferenceKey.USER_INFO.toString()));
            info.put(name, value);
            prefs.putString(PreferenceKey.USER_INFO.toString(), info.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- text and dates

    /**
     * Turns Persian and Arabic-Indic digits into ASCII digits.
     */
    public static String toEnglishDigits(String text) {
        if (text == null)
            return null;
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // U+06F0 to U+06F9 are the Persian digits and U+0660 to U+0669 the Arabic-Indic ones;
            // each becomes '0' plus its offset, so U+06F5 gives '5'. Any other character is kept.
            if (c >= '\u06F0' && c <= '\u06F9')
                c = (char) ('0' + (c - '\u06F0'));
            else if (c >= '\u0660' && c <= '\u0669')
                c = (char) ('0' + (c - '\u0660'));
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * The transport markers for no network, time-out and server failure become the localized
     * "check the connection" text; any other message is returned as it is.
     */
    public static String localizeErrorMessage(String message) {
        // The markers are compared from the constant side, so a null message is returned as null.
        if ("neterror".equals(message) || "timeouterror".equals(message) || "servererror".equals(message))
            return appContext().getResources().getString(R.string.check_net_msg);
        return message;
    }

    /**
     * A missing key, or text that is not a JSON object, gives "".
     */
    public static String extractJsonField(String json, String key) {
        try {
            return new JSONObject(json).getString(key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A Gregorian "yyyy-MM-dd" date as a Persian (Jalali) "yyyy/MM/dd" date; with padded false the
     * month and day have no leading zero. Text that is not such a date is returned unchanged.
     */
    public static String formatPersianDate(String date, boolean padded) {
        try {
            // Only the first two characters of the day part are used, so a value with a time after
            // the day still parses. Fewer than three parts, a non-number or null throws, and the
            // input is returned as it came.
            String[] parts = date.trim().split("-");
            PersianCalendar calendar = new PersianCalendar();
            // The month is passed minus one because this set call takes a zero-based month.
            calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2].substring(0, Math.min(2, parts[2].length()))));
            // Locale.US keeps the digits ASCII; month 1 and day 5 give "01/05" when padded and
            // "1/5" when not.
            if (padded)
                return String.format(Locale.US, "%04d/%02d/%02d", calendar.getPersianYear(), calendar.getPersianMonth(), calendar.getPersianDay());
            return calendar.getPersianYear() + "/" + calendar.getPersianMonth() + "/" + calendar.getPersianDay();
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * Persian month name for a month number from 1 to 12, or "" outside that range.
     */
    public static String getPersianMonthName(int month) {
        if (month < 1 || month > 12)
            return "";
        PersianCalendar calendar = new PersianCalendar();
        // setPersianDate takes the month from 1 to 12 as it is; the current Persian year and day 1
        // are only there to make the date complete, since only the name is read.
        calendar.setPersianDate(calendar.getPersianYear(), month, 1);
        return calendar.getPersianMonthName();
    }

    // ---------------------------------------------------------------- views and platform

    public static void applyTypefaceRecursive(View view) {
        applyTypeface(view, DingApplication.getInstance().getIranSansTypeface());
    }

    /**
     * Same walk, but with the application's other typeface.
     */
    public static void applyFarsiTypefaceRecursive(View view) {
        applyTypeface(view, DingApplication.getInstance().getIranSansFaNumTypeface());
    }

    private static void applyTypeface(View view, Typeface typeface) {
        // Buttons and edit fields are TextView subclasses, so they change too; a view that is
        // neither a TextView nor a group is skipped.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), typeface);
            }
        }
    }

    public static void hideKeyboard(Activity activity) {
        // When no view has focus, the decor view still supplies a window token, so the keyboard
        // can be hidden.
        View view = activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void openGpsSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Whether the system settings app has an exported settings widget provider.
     */
    public static boolean isSettingsWidgetExported(Context context) {
        try {
            // If the settings package is not found, or the provider is not among its receivers,
            // the result is false.
            PackageInfo info = context.getPackageManager().getPackageInfo("com.android.settings", PackageManager.GET_RECEIVERS);
            if (info.receivers != null) {
                for (ActivityInfo receiver : info.receivers) {
                    if ("com.android.settings.widget.SettingsAppWidgetProvider".equals(receiver.name))
                        return receiver.exported;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /**
     * Scales the bitmap down so that its longer side is at most maxSide; null stays null.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxSide) {
        if (bitmap == null)
            return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // An image that is already small enough is returned as the same object, not a copy.
        if (width <= maxSide && height <= maxSide)
            return bitmap;
        // The longer side sets the scale: 2000 by 1000 with maxSide 500 gives 0.25, so 500 by 250.
        // Math.max(1, …) stops a thin side from rounding to 0, which createScaledBitmap rejects;
        // 4000 by 1 gives 1000 by 1.
        float scale = (float) maxSide / Math.max(width, height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    }

    // ---------------------------------------------------------------- drawer

    /**
     * Fills the drawer with the owner's menu. With inOtherActivity the owner's screens are opened by
     * starting ManagerActivity in a new task; otherwise the host (a ManagerActivity) switches
     * itself. The drawer is closed after a choice unless keepOpen.
     */
    public static void setupManagerDrawer(NavigationView navigationView, final Activity activity, final DrawerLayout drawer,
                                          final boolean keepOpen, final boolean inOtherActivity) {
        // The order of the adds is the order on screen; the attendance row appears only when
        // canManageAttendance is true.
        final List<DrawerMenuModel> items = new ArrayList<>();
        items.add(new DrawerMenuModel(MENU_TODAY_LIST, activity.getString(R.string.drawer_today_list_title), android.R.drawable.ic_menu_today, false, false));
        items.add(new DrawerMenuModel(MENU_EMPLOYEES, activity.getString(R.string.employee_title_tab_title), android.R.drawable.ic_menu_myplaces, false, false));
        items.add(new DrawerMenuModel(MENU_SHIFTS, activity.getString(R.string.shift_title), android.R.drawable.ic_menu_my_calendar, false, false));
        items.add(new DrawerMenuModel(MENU_REQUESTS, activity.getString(R.string.request_title_page_title), android.R.drawable.ic_menu_agenda, false, false));
        items.add(new DrawerMenuModel(MENU_REPORTS, activity.getString(R.string.report_main_title), android.R.drawable.ic_menu_sort_by_size, false, false));
        if (canManageAttendance())
            items.add(new DrawerMenuModel(MENU_ATTENDANCE, activity.getString(R.string.drawer_my_attendance_title), android.R.drawable.ic_menu_recent_history, false, false));
        items.add(new DrawerMenuModel(MENU_SETTINGS, activity.getString(R.string.drawer_settings_title), android.R.drawable.ic_menu_preferences, false, false));
        fillDrawer(navigationView, activity, drawer, keepOpen, items, new MenuRouter() {
            @Override
            public void open(int id) {
                switch (id) {
                    case MENU_TODAY_LIST:
                        // A null extra starts ManagerActivity with no firstfragment extra.
                        showManagerScreen(activity, inOtherActivity, ManagerScreen.MANAGE_LIST_FRAGMENT, null);
                        break;
                    case MENU_EMPLOYEES:
                        showManagerScreen(activity, inOtherActivity, ManagerScreen.MANAGE_EMPLOYEE_LIST_FRAGMENT, "MANAGE_EMPLOYEE_LIST_FRAGMENT");
                        break;
                    case MENU_SHIFTS:
                        showManagerScreen(activity, inOtherActivity, ManagerScreen.MANAGE_SHIFT_FRAGMENT, "MANAGE_SHIFT_FRAGMENT");
                        break;
                    case MENU_REQUESTS:
                        showManagerScreen(activity, inOtherActivity, ManagerScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "MANAGE_REQUEST_MAIN_FRAGMENT");
                        break;
                    case MENU_ATTENDANCE:
                        // Attendance ignores inOtherActivity. Unless the host is already
                        // EmployeeManageActivity, it starts one without the task flags, so the
                        // current screen stays below it.
                        if (activity instanceof EmployeeManageActivity) {
                            ((EmployeeManageActivity) activity).showScreen(EmployeeManageScreen.EMPLOYE_MANAGE_INSERTSTATE_FRAGMENT, "");
                        } else {
                            Intent intent = new Intent(activity, EmployeeManageActivity.class);
                            intent.putExtra("firstfragment", "EMPLOYE_MANAGE_INSERTSTATE_FRAGMENT");
                            activity.startActivity(intent);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Fills the drawer with the employee's menu; the flags work as in setupManagerDrawer, with
     * EmployeeManageActivity as the host of the screens.
     */
    public static void setupEmployeeDrawer(NavigationView navigationView, final Activity activity, final DrawerLayout drawer,
                                           final boolean keepOpen, final boolean inOtherActivity) {
        // Here the today list is added only for users who may view reports.
        final List<DrawerMenuModel> items = new ArrayList<>();
        items.add(new DrawerMenuModel(MENU_ATTENDANCE, activity.getString(R.string.drawer_my_attendance_title), android.R.drawable.ic_menu_recent_history, false, false));
        items.add(new DrawerMenuModel(MENU_REQUESTS, activity.getString(R.string.request_title_page_title), android.R.drawable.ic_menu_agenda, false, false));
        items.add(new DrawerMenuModel(MENU_MY_SHIFT, activity.getString(R.string.drawer_my_shift_title), android.R.drawable.ic_menu_my_calendar, false, false));
        items.add(new DrawerMenuModel(MENU_REPORTS, activity.getString(R.string.report_main_title), android.R.drawable.ic_menu_sort_by_size, false, false));
        if (canViewReport())
            items.add(new DrawerMenuModel(MENU_TODAY_LIST, activity.getString(R.string.drawer_today_list_title), android.R.drawable.ic_menu_today, false, false));
        items.add(new DrawerMenuModel(MENU_SETTINGS, activity.getString(R.string.drawer_settings_title), android.R.drawable.ic_menu_preferences, false, false));
        fillDrawer(navigationView, activity, drawer, keepOpen, items, new MenuRouter() {
            @Override
            public void open(int id) {
                switch (id) {
                    case MENU_ATTENDANCE:
                        showEmployeeScreen(activity, inOtherActivity, EmployeeManageScreen.EMPLOYE_MANAGE_INSERTSTATE_FRAGMENT, "EMPLOYE_MANAGE_INSERTSTATE_FRAGMENT");
                        break;
                    case MENU_REQUESTS:
                        // Extras are passed as literal strings, not built from the enum names, so
                        // this one does not spell its constant exactly.
                        showEmployeeScreen(activity, inOtherActivity, EmployeeManageScreen.MANAGE_REQUEST_MAIN_FRAGMENT, "MANAGE_REQUESTMAIN_FRAGMENT");
                        break;
                    case MENU_MY_SHIFT:
                        showEmployeeScreen(activity, inOtherActivity, EmployeeManageScreen.EMPLOYEE_SHIFT_LIST_FRAGMENT, "EMPLOYEE_SHIFT_LIST_FRAGMENT");
                        break;
                    case MENU_TODAY_LIST:
                        showEmployeeScreen(activity, inOtherActivity, EmployeeManageScreen.MANAGE_LIST_FRAGMENT, "SHOW_TODAY_LIST");
                        break;
                }
            }
        });
    }

    /**
     * Handles the ids that fillDrawer does not open itself.
     */
    private interface MenuRouter {
        void open(int id);
    }

    // The list is a header of the NavigationView (layout drawer_menu_list), added once and refilled
    // on later calls. The contact footer closes the list. Reports and settings, in both menus, are
    // opened here; the router opens the rest.
    private static void fillDrawer(NavigationView navigationView, final Activity activity, final DrawerLayout drawer,
                                   final boolean keepOpen, final List<DrawerMenuModel> items, final MenuRouter router) {
        RecyclerView recyclerView = null;
        // The loop stops at the first header that holds the list, so repeated setup calls refill
        // it instead of adding another header.
        for (int i = 0; i < navigationView.getHeaderCount() && recyclerView == null; i++)
            recyclerView = navigationView.getHeaderView(i).findViewById(R.id.drawer_menu_recycler);
        if (recyclerView == null)
            recyclerView = (RecyclerView) navigationView.inflateHeaderView(R.layout.drawer_menu_list);
        // The footer is appended to the caller's list, which each setup call builds fresh, so
        // there is only one footer per fill.
        items.add(new DrawerMenuModel(0, "", 0, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new DrawerMenuAdapter(items));
        ItemClickSupport.attachTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                // A negative position, as when the row is gone, and the footer row are both
                // ignored.
                if (position < 0 || items.get(position).isFooter())
                    return;
                // Only a drawer at the right edge is closed here.
                if (!keepOpen)
                    drawer.closeDrawer(Gravity.RIGHT);
                int id = items.get(position).getId();
                if (id == MENU_REPORTS)
                    activity.startActivity(new Intent(activity, ReportActivity.class));
                else if (id == MENU_SETTINGS)
                    openSettings(activity);
                else
                    router.open(id);
            }
        });
    }

    private static void showManagerScreen(Activity activity, boolean inOtherActivity, ManagerScreen screen, String extra) {
        // The screen is switched in place only when the host is a ManagerActivity and
        // inOtherActivity is false; otherwise a new task replaces every open screen.
        if (!inOtherActivity && activity instanceof ManagerActivity) {
            ((ManagerActivity) activity).switchFragment(screen, "");
            return;
        }
        Intent intent = new Intent(activity, ManagerActivity.class);
        if (extra != null)
            intent.putExtra("firstfragment", extra);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    private static void showEmployeeScreen(Activity activity, boolean inOtherActivity, EmployeeManageScreen screen, String extra) {
        // Unlike showManagerScreen, the extra is always put, even when it is null.
        if (!inOtherActivity && activity instanceof EmployeeManageActivity) {
            ((EmployeeManageActivity) activity).showScreen(screen, "");
            return;
        }
        Intent intent = new Intent(activity, EmployeeManageActivity.class);
        intent.putExtra("firstfragment", extra);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    private static void openSettings(Activity activity) {
        // When settings is already open, a second copy is not stacked on top.
        if (!(activity instanceof SettingsActivity))
            activity.startActivity(new Intent(activity, SettingsActivity.class));
    }
}
