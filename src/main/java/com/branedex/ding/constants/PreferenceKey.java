/*
 * Thirty-six constants, each overriding toString() to return its own fixed key text, often unlike
 * its name: TOKEN_STRING gives Token, DEVICE_QR_INFO gives Device_QECode_Pass. Callers get that
 * text through toString() or string concatenation, while name() still returns the Java identifier.
 * The 36 returned strings are all distinct, so no two constants yield the same key. Because each
 * constant has a body, each is an anonymous subclass; getClass() on a constant differs from
 * PreferenceKey.class, and getDeclaringClass() gives the enum type.
 */
package com.branedex.ding.constants;

public enum PreferenceKey {
    /**
     * valueOf() matches constant names only: valueOf("PRIVATE_NUMBER") returns this constant, but
     * valueOf("Private_Number") throws IllegalArgumentException.
     */
    PRIVATE_NUMBER{
        @Override
        public String toString(){
            return "Private_Number";
        }
    },
    MOBILE_NUMBER{
        @Override
        public String toString(){
            return "Mobile_Number";
        }
    },
    LOGIN_STATE{
        @Override
        public String toString(){
            return "Login_State";
        }
    },
    /**
     * Changing a returned string changes the text every caller gets from toString(), while name()
     * and ordinal() stay the same.
     */
    TOKEN_STRING{
        @Override
        public String toString(){
            return "Token";
        }
    },
    UPDATE_KEY{
        @Override
        public String toString(){
            return "UpdateKey";
        }
    },
    USER_INFO{
        @Override
        public String toString(){
            return "User_Info";
        }
    },
    DEVICE_QR_INFO{
        @Override
        public String toString(){
            return "Device_QECode_Pass";
        }
    },
    EXPIRE_DATE{
        @Override
        public String toString(){
            return "Expire_Date";
        }
    },


    /**
     * From here on the returned strings are lower snake case, unlike the capitalized ones above;
     * User_TYPE keeps its mixed-case name, which switch labels and valueOf() must match exactly.
     */
    User_TYPE{
        @Override
        public String toString() {
            return "user_type";
        }
    },
    USER_NODE{
        @Override
        public String toString() {
            return "user_node";
        }
    },
    /**
     * draft_shift is a prefix of draft_shift_name, but exact string comparison keeps the two keys
     * apart.
     */
    DRAFT_SHIFT_NAME{
        @Override
        public String toString() {
            return "draft_shift_name";
        }
    },
    DRAFT_SHIFT{
        @Override
        public String toString() {
            return "draft_shift";
        }
    },
    HAS_DRAFT_SHIFT{
        @Override
        public String toString() {
            return "has_draft_shift";
        }
    },
    FCM_TOKEN_VALUE{
        @Override
        public String toString() {
            return "fcm_token_value";
        }
    },
    FCM_IS_ENABLED{
        @Override
        public String toString() {
            return "fcm_is_enabled";
        }
    },
    FCM_IS_REGISTERED{
        @Override
        public String toString() {
            return "fcm_is_registered";
        }
    },

    VIEW_TOUR_GUID_INSERT{
        @Override
        public String toString() {
            return "view_tour_guid_insert";
        }
    },
    VIEW_TOUR_GUID_DRAWER{
        @Override
        public String toString() {
            return "view_tour_guid_drawer";
        }
    },
    VIEW_TOUR_GUID_SHIFT{
        @Override
        public String toString() {
            return "view_tour_guid_shift";
        }
    },
    VIEW_TOUR_GUID_MANAGER{
        @Override
        public String toString() {
            return "view_tour_guid_manager";
        }
    },
    VIEW_TOUR_GUID_EMPLOYEE_LIST{
        @Override
        public String toString() {
            return "view_tour_guid_shift_list";
        }
    },
    VIEW_TOUR_GUID_SHIFT_LIST{
        @Override
        public String toString() {
            return "view_tour_guid_employee_list";
        }
    },
    VIEW_TOUR_GUID_REPORT{
        @Override
        public String toString() {
            return "view_tour_guid_report";
        }
    },
    VIEW_TOUR_GUID_REQUEST{
        @Override
        public String toString() {
            return "view_tour_guid_request";
        }
    },
    APP_RUN_COUNTER{
        @Override
        public String toString() {
            return "app_run_counter";
        }
    },
    /**
     * Returns view_tourguid_mission, without the underscores of the other tour keys, so a prefix
     * match on view_tour_guid_ does not include it.
     */
    VIEW_TOUR_GUID_REQUEST_MISSION{
        @Override
        public String toString() {
            return "view_tourguid_mission";
        }
    },

    DEVICE_INFO{
        @Override
        public String toString() {
            return "device_info";
        }
    },
    REMINDER_ALARM{
        @Override
        public String toString() {
            return "reminder_alarm_in";
        }
    },
    LAST_ATTENDANCE_IN{
        @Override
        public String toString() {
            return "last_attendance_info_in";
        }
    },
    LAST_ATTENDANCE_OUT{
        @Override
        public String toString() {
            return "last_attendance_info_out";
        }
    },
    REMINDER_MODEL{
        @Override
        public String toString() {
            return "reminder_model";
        }
    },
    ACTIVE_NODE{
        @Override
        public String toString() {
            return "active_node";
        }
    },

    LAST_PENDING_ID{
        @Override
        public String toString() {
            return "last_pending_id";
        }
    },
    LAST_UPDATE_USERINFO{
        @Override
        public String toString() {
            return "last_userinfo";
        }
    },
    WIFI_ERROR_COUNTER{
        @Override
        public String toString() {
            return "wifi_error_counter";
        }
    },
    /**
     * Ordinals follow declaration order, so adding a constant anywhere but after WIFI_CHECK shifts
     * every later ordinal; the toString() strings are unaffected.
     */
    WIFI_CHECK{
        @Override
        public String toString() {
            return "is_wifi_check";
        }
    },
}
