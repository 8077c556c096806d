/*
 * Holds one employee record: identity and contact, the assigned shift id and title, requirement
 * and permission flags, invitation, acceptance and activation times as strings, a status and a
 * deleted flag. Every accessor except the selfie-flag getter stores or returns its field
 * unchanged. The selfie flag is boxed so that it can be absent, and its getter turns an absent
 * value into false.
 */
package com.branedex.ding.Model;

public class EmployeeAddModel {
    long id;
    String first_name;
    String last_name;
    String cellphone;
    /**
     * The shift is referenced by id, while shift_title is stored separately, and nothing keeps the
     * two in step.
     */
    long shift_id;
    boolean is_physical_required;
    /**
     * The three date-time fields are strings that are never parsed or ordered here.
     */
    String invitation_date_time;
    String acception_date_time;
    String activation_date_time;
    String shift_title;
    String gender;
    boolean can_view_node_report;
    boolean is_deleted;
    String status;
    /**
     * A boxed Boolean, unlike the other flags, so it can be null: it is null after the no-argument
     * constructor or when the constructor is given null.
     */
    Boolean is_selfie_required;

    public EmployeeAddModel() {
    }


    /**
     * The parameters put status before is_deleted, while the fields are declared the other way
     * round. Assignment is by name, so the field order does not matter, but callers must follow
     * the parameter order.
     */
    public EmployeeAddModel(long id, String first_name, String last_name, String cellphone,
                            long shift_id, boolean is_physical_required, String invitation_date_time,
                            String acception_date_time, String activation_date_time, String shift_title,
                            String gender, boolean can_view_node_report, String status, boolean is_deleted,
                            Boolean is_selfie_required) {
        this.id = id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.cellphone = cellphone;
        this.shift_id = shift_id;
        this.is_physical_required = is_physical_required;
        this.invitation_date_time = invitation_date_time;
        this.acception_date_time = acception_date_time;
        this.activation_date_time = activation_date_time;
        this.shift_title = shift_title;
        this.gender = gender;
        this.can_view_node_report = can_view_node_report;
        this.is_deleted = is_deleted;
        this.status = status;
        this.is_selfie_required = is_selfie_required;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public long getShift_id() {
        return shift_id;
    }

    public void setShift_id(long shift_id) {
        this.shift_id = shift_id;
    }

    public boolean is_physical_required() {
        return is_physical_required;
    }

    public void setIs_physical_required(boolean is_physical_required) {
        this.is_physical_required = is_physical_required;
    }

    public String getInvitation_date_time() {
        return invitation_date_time;
    }

    public void setInvitation_date_time(String invitation_date_time) {
        this.invitation_date_time = invitation_date_time;
    }

    public String getAcception_date_time() {
        return acception_date_time;
    }

    public void setAcception_date_time(String acception_date_time) {
        this.acception_date_time = acception_date_time;
    }

    public String getActivation_date_time() {
        return activation_date_time;
    }

    public void setActivation_date_time(String activation_date_time) {
        this.activation_date_time = activation_date_time;
    }

    /**
     * This accessor pair uses camelCase names, while the field is shift_title.
     */
    public String getShiftTitle() {
        return shift_title;
    }

    public void setShiftTitle(String shift_title) {
        this.shift_title = shift_title;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isCan_view_node_report() {
        return can_view_node_report;
    }

    public void setCan_view_node_report(boolean can_view_node_report) {
        this.can_view_node_report = can_view_node_report;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean is_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(boolean is_deleted) {
        this.is_deleted = is_deleted;
    }

    /**
     * Returns false when the field is null, so callers never see null. For example, after new
     * EmployeeAddModel() this returns false, and after setIs_selfie_required(true) it returns
     * true.
     */
    public boolean isIs_selfie_required() {
        return is_selfie_required == null ? false : is_selfie_required;
    }

    /**
     * Takes a primitive, so after this setter runs the field can no longer be null. No setter puts
     * it back to null.
     */
    public void setIs_selfie_required(boolean is_selfie_required) {
        this.is_selfie_required = is_selfie_required;
    }
}
