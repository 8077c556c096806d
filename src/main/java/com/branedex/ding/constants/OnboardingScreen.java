/*
 * Seven plain enum constants with no fields; ordinals run from WELCOME_FRAGMENT (0) to FIRST_PAGER
 * (6).
 */
package com.branedex.ding.constants;

public enum OnboardingScreen {
    WELCOME_FRAGMENT,
    GETMOBILE_FRAGMENT,
    GETCONFIRM_FRAGMENT,
    PAGER_ACTIVITY,
    SPLASH_FRAGMENT,
    REFRESH_NET,
    FIRST_PAGER
}
