/*
 * Carries one user-and-node record: ids and names, permission flags, verification and expiry
 * values, a reminder setup, a machine list and a profile image. It only stores values; setters and
 * the constructor keep the given references, including the machines list, so edits made through a
 * returned list change this object too. Fields mix primitives and Boolean wrappers, which decides
 * whether an unset value reads as false or as null.
 */
package com.branedex.ding.Model;

import java.util.List;

public class UserNode {

    int id;
    String title;
    String type;
    String first_name;
    String last_name;
    String internal_code;
    /**
     * Primitive flags read false when never set, so an unset value cannot be told apart from an
     * explicit false.
     */
    boolean can_view_node_report;
    boolean can_attendance;
    String verification_code;
    /**
     * expire_date and remain_days are kept as strings; no date or number parsing happens here, so
     * a caller that computes with them must parse them and handle bad input itself.
     */
    String expire_date;
    String remain_days;
    String business_title;
    String mode;
    /**
     * Same ReminderModel type that OnAlarmReceiver parses from preferences to find reminder items
     * by index.
     */
    ReminderModel reminder;
    List<MachineModel> machines;
    /**
     * These Boolean wrappers may be null, and unlike SubShiftModel the getters below return them
     * unchanged, so a caller that unboxes one in an if test gets a NullPointerException when the
     * value was never set.
     */
    Boolean is_selfie_required;
    Boolean can_location_attendance;
    String profile_image;


    public UserNode() {
    }

    /**
     * The 18 parameters follow the field declaration order; the two Boolean parameters accept null
     * and pass it through.
     */
    public UserNode(int id, String title, String type, String first_name, String last_name, String internal_code, boolean can_view_node_report, boolean can_attendance, String verification_code, String expire_date, String remain_days, String business_title, String mode, ReminderModel reminder, List<MachineModel> machines, Boolean is_selfie_required, Boolean can_location_attendance, String profile_image) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.first_name = first_name;
        this.last_name = last_name;
        this.internal_code = internal_code;
        this.can_view_node_report = can_view_node_report;
        this.can_attendance = can_attendance;
        this.verification_code = verification_code;
        this.expire_date = expire_date;
        this.remain_days = remain_days;
        this.business_title = business_title;
        this.mode = mode;
        this.reminder = reminder;
        this.machines = machines;
        this.is_selfie_required = is_selfie_required;
        this.can_location_attendance = can_location_attendance;
        this.profile_image = profile_image;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getInternal_code() {
        return internal_code;
    }

    public void setInternal_code(String internal_code) {
        this.internal_code = internal_code;
    }

    public boolean isCan_view_node_report() {
        return can_view_node_report;
    }

    public void setCan_view_node_report(boolean can_view_node_report) {
        this.can_view_node_report = can_view_node_report;
    }

    public boolean isCan_attendance() {
        return can_attendance;
    }

    public void setCan_attendance(boolean can_attendance) {
        this.can_attendance = can_attendance;
    }

    public String getVerification_code() {
        return verification_code;
    }

    public void setVerification_code(String verification_code) {
        this.verification_code = verification_code;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public String getRemain_days() {
        return remain_days;
    }

    public void setRemain_days(String remain_days) {
        this.remain_days = remain_days;
    }

    public String getBusiness_title() {
        return business_title;
    }

    public void setBusiness_title(String business_title) {
        this.business_title = business_title;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public ReminderModel getReminder() {
        return reminder;
    }

    public void setReminder(ReminderModel reminder) {
        this.reminder = reminder;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through it alters
     * this node's list.
     */
    public List<MachineModel> getMachines() {
        return machines;
    }

    public void setMachines(List<MachineModel> machines) {
        this.machines = machines;
    }

    public Boolean getIs_selfie_required() {
        return is_selfie_required;
    }

    public void setIs_selfie_required(Boolean is_selfie_required) {
        this.is_selfie_required = is_selfie_required;
    }

    public Boolean getCan_location_attendance() {
        return can_location_attendance;
    }

    public void setCan_location_attendance(Boolean can_location_attendance) {
        this.can_location_attendance = can_location_attendance;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }
}
