/*
 * Thirteen plain enum constants with no fields or methods; ordinal() follows declaration order, so
 * inserting a constant mid-list shifts every later ordinal.
 */
package com.branedex.ding.constants;

public enum  EmployeeManageScreen {
    EMPLOYE_MANAGE_INSERTSTATE_FRAGMENT,
    EMPLOYEE_MANAGE_SENDPROGRESS,
    EMPLOYEE_MANAGE_SUCCESS_INSERT,
    EMPLOYEE_MANAGE_SITE_ERROR,
    EMPLOYEE_MANAGE_NET_ERROR,
    MANAGE_REQUEST_MAIN_FRAGMENT,
    MANAGE_REQUEST_EDITLEAVE_FRAGMENT,
    MANAGE_REQUEST_ADDLEAVE_FRAGMENT,
    MANAGE_LIST_FRAGMENT,
    MANAGE_LIVE_DETAILES_FRAGMENT,
    EMPLOYEE_SHIFT_LIST_FRAGMENT,
    MANAGE_REQUEST_ADDATTENDANCE_FRAGMENT,
    MANAGE_REQUEST_VIEWATTENDANCE_FRAGMENT,
}
