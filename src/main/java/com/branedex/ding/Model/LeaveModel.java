/*
 * Holds one leave request: its id, the date-time it is for, a status, the leave type id and title,
 * the employee's names, when it was submitted, the employee's message and a further description.
 * Most accessor names differ from the fields they touch, so each method must be read to see which
 * field it maps to. Values pass through unchanged.
 */
package com.branedex.ding.Model;

public class LeaveModel {
    long id;
    String datetime;
    String status;
    /**
     * type_id and type_title are kept side by side, and nothing keeps them consistent.
     */
    long type_id;
    String type_title;
    String employee_first_name;
    String employee_last_name;
    String submitted_datetime;
    String employee_message;
    String description;

    public LeaveModel() {
    }


    public LeaveModel(long id, String datetime, String status, long type_id, String type_title,
                      String employee_first_name, String employee_last_name, String submitted_datetime,
                      String employee_message, String description) {
        this.id = id;
        this.datetime = datetime;
        this.status = status;
        this.type_id = type_id;
        this.type_title = type_title;
        this.employee_first_name = employee_first_name;
        this.employee_last_name = employee_last_name;
        this.submitted_datetime = submitted_datetime;
        this.employee_message = employee_message;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Reads the datetime field, and setDate writes it. No date part is extracted from it.
     */
    public String getDate() {
        return datetime;
    }

    public void setDate(String datetime) {
        this.datetime = datetime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTypeId() {
        return type_id;
    }

    public void setTypeId(long type_id) {
        this.type_id = type_id;
    }

    /**
     * Returns type_title, not type_id; getTypeId gives the numeric id.
     */
    public String getType() {
        return type_title;
    }

    public void setType(String type_title) {
        this.type_title = type_title;
    }

    /**
     * getName and setName cover only employee_first_name; the last name has its own pair.
     */
    public String getName() {
        return employee_first_name;
    }

    public void setName(String employee_first_name) {
        this.employee_first_name = employee_first_name;
    }

    public String getLastName() {
        return employee_last_name;
    }

    public void setLastName(String employee_last_name) {
        this.employee_last_name = employee_last_name;
    }

    public String getSendDate() {
        return submitted_datetime;
    }

    public void setSendDate(String submitted_datetime) {
        this.submitted_datetime = submitted_datetime;
    }

    public String getEmployeeDescript() {
        return employee_message;
    }

    public void setEmployeeDescript(String employee_message) {
        this.employee_message = employee_message;
    }

    /**
     * Returns the description field, while getEmployeeDescript returns employee_message.
     */
    public String getOwnerDescript() {
        return description;
    }

    public void setOwnerDescript(String description) {
        this.description = description;
    }
}
