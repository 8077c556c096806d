/*
 * Six plain enum constants with no fields; ordinals run from SCAN_QRCODE (0) to RESULT_REGISTER
 * (5).
 */
package com.branedex.ding.constants;

public enum RegisterStep {
    SCAN_QRCODE,
    INSERT_PASSWORD,
    INSERT_INFO,
    CONFIRM_INFO,
    FINAL_LEVEL,
    RESULT_REGISTER
}
