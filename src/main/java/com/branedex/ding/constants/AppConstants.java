/*
 * Collects shared literals as public static fields, with no methods: status words, identifier
 * strings, relative server path templates with %s slots, weather condition words, and drawable ids
 * for weather icons taken from the generated R class. No field is final, so none is a compile-time
 * constant. Every use reads the field at run time instead of having the value copied into the
 * calling class. Several fields hold equal strings, so equals() against either one of a pair gives
 * the same answer.
 */
package com.branedex.ding.constants;

import com.branedex.ding.R;

public class AppConstants {

    /**
     * ACTIVATED_STATUS and EMPLOYEE_ACTIVATED_STATUS both hold activated, and ACCEPTED_STATUS and
     * ACCEPTED_RESULT both hold accepted, so equals() against either field of a pair matches the
     * same input; editing one leaves its twin unchanged.
     */
    public static String ACTIVATED_STATUS = "activated";
    public static String ACCEPTED_STATUS = "accepted";

    public static String ACCEPTED_RESULT = "accepted";
    public static String REJECTED_STATUS = "rejected";
    /**
     * Same text as INVITED_STATE at the end of the class.
     */
    public static String INVITED_STATUS = "invited";
    public static String EMPLOYEE_ACTIVATED_STATUS = "activated";

    /**
     * Identifier values need not match their field names, e.g. GETINFO_REQUEST holds GETINFO_REQ;
     * the twenty values in this block are all distinct, so equals() tells any two apart.
     */
    public static String RETOKEN_REQUEST = "RETOKEN_REQUEST";
    public static String GETINFO_REQUEST = "GETINFO_REQ";
    public static String CONFIRM_REQUEST = "CONFIRM_REQUEST";
    public static String REGISTER_REQUEST = "REGISTER_REQUEST";
    public static String CALL_REGISTER_REQUEST = "CALL_REGISTER_REQUEST";
    public static String GETCHECKED_REQUEST = "GETCHECKED_REQ";
    public static String BASICINFO_REQUEST = "BASICINFO_REQ";
    public static String ADD_NODE_REQUEST = "ADD_NODE_REQ";
    /**
     * The stored values here contain EMPLYEE, so code matching them must go through these fields
     * rather than a retyped field name.
     */
    public static String EMPLOYEE_APPROVE_REQUEST = "EMPLYEE_APPROVE_REQ";
    public static String EMPLOYEE_ACTIVE_REQUEST = "EMPLYEE_ACTIVE_REQ";
    public static String MANAGER_EMPLOYEE_LIST_REQUEST = "MANAGER_EMPLYEE_LIST_REQ";
    public static String MANAGER_SHIFT_LIST_REQUEST = "MANAGER_SHIFT_LIST_REQ";
    public static String MANAGER_OFF_HOLIDAY_REQUEST = "MANAGER_OFF_HOLIDAY_REQ";
    public static String MANAGER_ADD_SHIFT_REQUEST = "MANAGER_ADD_SHIFT_REQ";
    public static String MANAGER_EDIT_SHIFT_REQUEST = "MANAGER_EDIT_SHIFT_REQ";
    public static String MANAGER_REMOVE_SHIFT_REQUEST = "MANAGER_REMOVE_SHIFT_REQ";
    public static String MANAGER_GET_SHIFT_REQUEST = "MANAGER_GET_SHIFT_REQ";
    public static String MANAGER_GET_SHIFT_INTHOL_REQUEST = "MANAGER_GET_SHIFT_INTHOL_REQ";
    public static String MANAGER_GET_SHIFT_OFFHOL_REQUEST = "MANAGER_GET_SHIFT_OFFHOL_REQ";
    public static String MANAGER_ADD_EMPLOYEE = "MANAGER_ADD_EMPLOYEE";
    public static String SIMPLE_MODE = "simple";
    /**
     * Values again differ from the field names, e.g. MANAGER_LIVE_DETAIL_REQUEST holds
     * MANAGER_GET_LIVEDETAILE.
     */
    public static String EMPLOYEE_LIST_REQUEST = "REQUEST_EMPLOYEE_GET_EMPOLOYEELIST";
    public static String SET_OWNER_AS_EMPLOYEE_REQUEST = "REQUEST_SETOWNER_AS_EMPOLOYEE";
    public static String MANAGER_LIVE_DETAIL_REQUEST = "MANAGER_GET_LIVEDETAILE";
    public static String ATTENDANCE_INFO_REQUEST = "ATTENDANCE_GET_INFO";
    public static String TELEGRAM_PHOTO_STATUS = "TELEGRAM_PHOTO_STATUS";

    public static String UPDATE_DEVICE_INFO_REQUEST = "UPDATE_DEVICE_INFO";
    public static String CHANGE_APP_MODE_REQUEST = "CHANGE_APP_MODE";
    public static String CHANGE_DAILY_NOTIF_STATE_REQUEST = "CHANGE_DAILYNOTIF_STATE";
    public static String CHANGE_REMINDER_STATE_REQUEST = "CHANGE_REMINDER_STATE";

    public static String SEND_ATTENDANCE_ERROR_REQUEST = "SEND_ATTENDANCE_ERROR";

    /**
     * A key string, not a path; the path user/profile_image is PROFILE_IMAGE_URL near the end.
     */
    public static String USER_PROFILE_IMAGE_KEY = "user_profile_image";
    /**
     * Path constants are relative, with no leading slash and no host; String.format fills %s slots
     * in order, so String.format(OWNER_NODE_SHIFT_ITEM_URL, "12", "5") gives
     * owner/node/12/shift/5.
     */
    public static String LOGOUT_URL = "user/logout";

    public static String CALL_REQUEST_PATH = "callrequest";

    public static String REGISTER_URL = "user/register";
    public static String REGISTER_VIA_CALL_URL = "user/registerviacall";
    public static String ACTIVATE_URL = "user/activate";
    public static String USER_INFO_URL = "user/info";
    public static String TOKEN_URL = "user/token";
    public static String OWNER_BASIC_INFO_URL = "owner/basicinfo";
    public static String OWNER_NODE_URL = "owner/node";
    /**
     * Both slots sit in the query string, and String.format inserts text verbatim, so a qr or
     * password value containing & or # changes the query unless encoded first; values ab and 12
     * give owner/checkding?qr=ab&password=12.
     */
    public static String OWNER_CHECK_DING_URL = "owner/checkding?qr=%s&password=%s";
    /**
     * One slot for the node id; with no argument String.format throws
     * MissingFormatArgumentException, while extra arguments are ignored.
     */
    public static String EMPLOYEE_APPROVE_URL = "employee/node/%s/approve";
    public static String EMPLOYEE_ACTIVATE_URL = "employee/node/%s/activate";
    public static String OWNER_NODE_EMPLOYEE_URL = "owner/node/%s/employee";
    public static String OWNER_NODE_SHIFT_URL = "owner/node/%s/shift";
    /**
     * Two slots, node first; OWNER_NODE_SHIFT_OFFICIAL_HOLIDAY_URL adds a shift slot between them
     * and so needs three arguments.
     */
    public static String OWNER_NODE_OFFICIAL_HOLIDAY_URL = "owner/node/%s/shift/officallholidays/%s";
    /**
     * From here through USER_POST_TOS each identifier's value equals its field name.
     */
    public static String MANAGER_GET_EMPLOYEE_INFO = "MANAGER_GET_EMPLOYEE_INFO";
    public static String MANAGER_PUT_EMPLOYEE_PROP = "MANAGER_PUT_EMPLOYEE_PROP";
    public static String MANAGER_PUT_EMPLOYEE_SHIFT = "MANAGER_PUT_EMPLOYEE_SHIFT";
    public static String MANAGER_REMOVE_EMPLOYEE = "MANAGER_REMOVE_EMPLOYEE";
    public static String MANAGER_READD_EMPLOYEE = "MANAGER_READD_EMPLOYEE";

    public static String MANAGE_LIVE_LIST = "MANAGE_LIVE_LIST";
    public static String EMPLOYEE_SEND_ATTENDANCE = "EMPLOYEE_SEND_ATTENDANCE";

    public static String REPORT_GET_SUMMARY = "REPORT_GET_SUMMARY";
    public static String REPORT_GET_DETAILED = "REPORT_GET_DETAILED";
    public static String REPORT_GET_ONEDAY = "REPORT_GET_ONEDAY";

    public static String REPORT_REMOVE_ONEDAYTIME = "REPORT_REMOVE_ONEDAYTIME";
    public static String REPORT_EDIT_ONEDAYTIME = "REPORT_EDIT_ONEDAYTIME";
    public static String REPORT_ADD_ONEDAYTIME = "REPORT_ADD_ONEDAYTIME";

    public static String REQUEST_LEAVEMISSION_LEAVE = "REQUEST_LEAVEMISSION_LEAVE";
    public static String REQUEST_LEAVEMISSION_ATTENDANCE = "REQUEST_LEAVEMISSION_ATTENDANCE";
    public static String REQUEST_LEAVE_TYPE = "REQUEST_LEAVE_TYPE";
    public static String REQUEST_LEAVE_POSTADD = "REQUEST_LEAVE_POSTADD";
    public static String REQUEST_ATTENDANCE_POSTADD = "REQUEST_ATTENDANCE_POSTADD";
    public static String REQUEST_LEAVE_PUT = "REQUEST_LEAVE_PUT";

    public static String CHANGE_ATTENDANCE_REQUEST = "CHANGE_ATTENDANCE_REQUEST";
    public static String REMOVE_ATTENDANCE_REQUEST = "REMOVE_ATTENDANCE_REQUEST";

    public static String REQUEST_USER_LOGOUT = "REQUEST_USER_LOGOUT";
    public static String REQUEST_USER_CALLSUPPORT = "REQUEST_USER_CALLSUPPORT";
    public static String SEND_TOKEN_NOTIFICATION = "SEND_TOKEN_NOTIFICATION";
    public static String EMPLOYEE_GET_SHIFT = "EMPLOYEE_GET_SHIFT";
    public static String USER_POST_TOS = "USER_POST_TOS";

    public static String ADVANCED_MODE = "advanced";

    /**
     * Owner and employee templates for the same resource differ only in the leading owner/ or
     * employee/ segment and take the same number of arguments.
     */
    public static String OWNER_NODE_ATTENDANCE_REQUEST_URL = "owner/node/%s/attendancerequest";
    public static String EMPLOYEE_NODE_REQUEST_URL = "employee/node/%s/request/%s";
    public static String EMPLOYEE_NODE_ATTENDANCE_REQUEST_URL = "employee/node/%s/attendancerequest";
    public static String OWNER_NODE_REQUEST_TYPES_URL = "owner/node/%s/requesttypes/%s";
    public static String EMPLOYEE_NODE_REQUEST_TYPES_URL = "employee/node/%s/requesttypes/%s";
    public static String OWNER_NODE_REQUEST_URL = "owner/node/%s/request/%s";
    /**
     * These ALT templates equal EMPLOYEE_NODE_ATTENDANCE_REQUEST_URL and EMPLOYEE_NODE_REQUEST_URL
     * exactly, so either field of a pair yields the same path.
     */
    public static String EMPLOYEE_NODE_ATTENDANCE_REQUEST_ALT_URL = "employee/node/%s/attendancerequest";
    public static String EMPLOYEE_NODE_REQUEST_ALT_URL = "employee/node/%s/request/%s";
    /**
     * Three slots: arguments 4, 7, 2 give owner/node/4/request/7/2;
     * OWNER_NODE_REQUEST_DETAIL_ALT_URL holds the same string.
     */
    public static String OWNER_NODE_REQUEST_DETAIL_URL = "owner/node/%s/request/%s/%s";
    public static String EMPLOYEE_NODE_REQUEST_DETAIL_URL = "employee/node/%s/request/%s/%s";
    public static String OWNER_NODE_REQUEST_DETAIL_ALT_URL = "owner/node/%s/request/%s/%s";
    public static String OWNER_NODE_ATTENDANCE_REQUEST_ITEM_URL = "owner/node/%s/attendancerequest/%s";
    public static String EMPLOYEE_NODE_ATTENDANCE_REQUEST_ITEM_URL = "employee/node/%s/attendancerequest/%s";
    public static String EMPLOYEE_NODE_EMPLOYEE_URL = "employee/node/%s/employee";
    public static String EMPLOYEE_NODE_REPORT_SUMMARY_URL = "employee/node/%s/report/summary/%s";
    public static String EMPLOYEE_NODE_REPORT_DETAILED_URL = "employee/node/%s/report/detailed/%s";
    /**
     * Node id first, then two segments after report/employee/: arguments 1, 2, 3 give
     * employee/node/1/report/employee/2/3.
     */
    public static String EMPLOYEE_NODE_REPORT_EMPLOYEE_URL = "employee/node/%s/report/employee/%s/%s";
    public static String OWNER_NODE_ADD_AS_EMPLOYEE_URL = "owner/node/%s/addasemployee";
    public static String PUSH_TOKEN_FCM_URL = "user/pushtoken/fcm";
    /**
     * These live paths take two arguments, while the _ALT_ live forms further down drop the
     * trailing slot and take one.
     */
    public static String OWNER_NODE_LIVE_URL = "owner/node/%s/live/%s";
    public static String EMPLOYEE_NODE_LIVE_URL = "employee/node/%s/live/%s";

    public static String EMPLOYEE_NODE_ATTENDANCE_INFO_URL = "employee/node/%s/attendanceinfo";
    public static String EMPLOYEE_NODE_SHIFT_URL = "employee/node/%s/shift";

    public static String TELEGRAM_PHOTO_URL = "user/telegramphoto";
    public static String TELEGRAM_PHOTO_ITEM_URL = "user/telegramphoto/%s";

    public static String TOS_URL = "user/tos";
    /**
     * OWNER_NODE_SHIFT_ALT_URL equals OWNER_NODE_SHIFT_URL, and the ITEM, ITEM_ALT and ITEM_ALT2
     * shift templates are one identical two-slot string.
     */
    public static String OWNER_NODE_SHIFT_ALT_URL = "owner/node/%s/shift";
    public static String OWNER_NODE_SHIFT_ITEM_URL = "owner/node/%s/shift/%s";
    /**
     * Node, shift, then the last segment; the official and internal forms differ only in the
     * holidays segment name.
     */
    public static String OWNER_NODE_SHIFT_OFFICIAL_HOLIDAY_URL = "owner/node/%s/shift/%s/officallholidays/%s";
    public static String OWNER_NODE_SHIFT_INTERNAL_HOLIDAY_URL = "owner/node/%s/shift/%s/internalholidays/%s";
    public static String OWNER_NODE_SHIFT_ITEM_ALT_URL = "owner/node/%s/shift/%s";
    public static String OWNER_NODE_SHIFT_ITEM_ALT2_URL = "owner/node/%s/shift/%s";
    /**
     * EMPLOYEE_ALT equals OWNER_NODE_EMPLOYEE_URL, and the three EMPLOYEE_ITEM variants share one
     * two-slot string.
     */
    public static String OWNER_NODE_EMPLOYEE_ALT_URL = "owner/node/%s/employee";
    public static String OWNER_NODE_EMPLOYEE_ITEM_URL = "owner/node/%s/employee/%s";
    public static String OWNER_NODE_EMPLOYEE_ITEM_ALT_URL = "owner/node/%s/employee/%s";
    public static String OWNER_NODE_EMPLOYEE_ITEM_ALT2_URL = "owner/node/%s/employee/%s";
    /**
     * A fixed segment follows the employee slot, so this template and the next still take exactly
     * two arguments.
     */
    public static String OWNER_NODE_EMPLOYEE_RECOVER_URL = "owner/node/%s/employee/%s/recover";
    public static String OWNER_NODE_EMPLOYEE_SHIFT_URL = "owner/node/%s/employee/%s/shift";
    public static String OWNER_NODE_LIVE_ALT_URL = "owner/node/%s/live";
    public static String EMPLOYEE_NODE_LIVE_ALT_URL = "employee/node/%s/live";
    public static String EMPLOYEE_NODE_ATTENDANCE_URL = "employee/node/%s/attendance";

    public static String LOG_URL = "log/%s";

    /**
     * The owner summary and detailed templates need two arguments; the employee _ALT_ forms lack
     * the trailing slot and take one.
     */
    public static String OWNER_NODE_REPORT_SUMMARY_URL = "owner/node/%s/report/summary/%s";
    public static String EMPLOYEE_NODE_REPORT_SUMMARY_ALT_URL = "employee/node/%s/report/summary";
    public static String OWNER_NODE_REPORT_DETAILED_URL = "owner/node/%s/report/detailed/%s";
    public static String EMPLOYEE_NODE_REPORT_DETAILED_ALT_URL = "employee/node/%s/report/detailed";
    public static String OWNER_NODE_REPORT_EMPLOYEE_URL = "owner/node/%s/report/employee/%s/%s";
    public static String EMPLOYEE_NODE_REPORT_URL = "employee/node/%s/report/%s";

    /**
     * Four slots: node, employee, then two trailing values; the ALT copy is the same string, and
     * the DAY form drops the last slot, so 3, 9, x gives owner/node/3/employee/9/attendance/x.
     */
    public static String OWNER_NODE_EMPLOYEE_ATTENDANCE_URL = "owner/node/%s/employee/%s/attendance/%s/%s";
    public static String OWNER_NODE_EMPLOYEE_ATTENDANCE_ALT_URL = "owner/node/%s/employee/%s/attendance/%s/%s";
    public static String OWNER_NODE_EMPLOYEE_ATTENDANCE_DAY_URL = "owner/node/%s/employee/%s/attendance/%s";

    public static String OWNER_NODE_REQUEST_ALT2_URL = "owner/node/%s/request/%s";
    public static String WEATHER_SUNNY = "sunny";

    public static String DEVICE_INFO_URL = "user/deviceinfo";
    public static String OWNER_NODE_MODE_URL = "owner/node/%s/mode";
    public static String DAILY_NOTIFICATION_URL = "user/dailynotification";

    public static String EMPLOYEE_NODE_REMINDER_URL = "employee/node/%s/reminder";
    public static String PROFILE_IMAGE_URL = "user/profile_image";

    public static int INITIAL_VALUE = 1;
    public static int UNUSED_COUNTER = 0;
    public static String WEATHER_CLEAR = "clear";
    public static String WEATHER_RAINY = "rainy";
    public static String WEATHER_SCATTERED_RAINY = "scattered_rainy";
    public static String WEATHER_CLOUDY = "cloudy";
    public static String WEATHER_MOSTLY_CLOUDY = "mostly_cloudy";
    public static String WEATHER_PARTLY_CLOUDY = "partly_cloudy";
    public static String WEATHER_WINDY = "windy";
    public static String WEATHER_SNOWY = "snowy";
    public static String WEATHER_STORMY = "stormy";
    public static String WEATHER_FOGGY = "foggy";
    /**
     * R.drawable ids are ints produced by the Android build, unrelated to the condition words
     * above; each word is a separate field from its icon id.
     */
    public static int WEATHER_SUNNY_ICON_RES = R.drawable.ic_whether_sunny;
    public static int WEATHER_CLEAR_ICON_RES = R.drawable.ic_weather_clear;
    public static int WEATHER_RAIN_ICON_RES = R.drawable.ic_weather_rain;
    public static int WEATHER_SPRINKLE_ICON_RES = R.drawable.ic_weather_sprinkle;
    /**
     * CLOUDY, MOSTLY_CLOUDY and PARTLY_CLOUDY all hold R.drawable.ic_weather_cloudy, so those
     * three conditions show the same icon.
     */
    public static int WEATHER_CLOUDY_ICON_RES = R.drawable.ic_weather_cloudy;
    public static int WEATHER_MOSTLY_CLOUDY_ICON_RES = R.drawable.ic_weather_cloudy;
    public static int WEATHER_PARTLY_CLOUDY_ICON_RES = R.drawable.ic_weather_cloudy;
    public static int WEATHER_WINDY_ICON_RES = R.drawable.ic_weather_windy;
    public static int WEATHER_SNOWY_ICON_RES = R.drawable.ic_weather_snowy;
    public static int WEATHER_STORMY_ICON_RES = R.drawable.ic_weather_stormy;
    public static int WEATHER_FOGGY_ICON_RES = R.drawable.ic_weather_foggy;

    public static String OWNER_ROLE = "owner";
    public static String INVITED_STATE = "invited";
}
