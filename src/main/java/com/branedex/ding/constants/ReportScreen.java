/*
 * Five plain enum constants with no fields; ordinals run from REPORT_MAIN_FRAGMENT (0) to
 * REPORT_EDIT_FRAGMENT (4).
 */
package com.branedex.ding.constants;

public enum ReportScreen {
    REPORT_MAIN_FRAGMENT,
    REPORT_SUMMARY_FRAGMENT,
    REPORT_ALL_FRAGMENT,
    REPORT_DAY_FRAGMENT,
    REPORT_EDIT_FRAGMENT
}
