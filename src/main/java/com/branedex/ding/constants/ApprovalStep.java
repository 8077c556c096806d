/*
 * Five plain enum constants with no fields; ordinals run from WAIT_FRAGMENT (0) to AFTER_REGISTER
 * (4).
 */
package com.branedex.ding.constants;

public enum ApprovalStep {
    WAIT_FRAGMENT,
    ACCEPT_FRAGMENT,
    QRCODE_FRAGMENT,
    FINAL_LEVEL_FRAGMENT,
    AFTER_REGISTER,

}
