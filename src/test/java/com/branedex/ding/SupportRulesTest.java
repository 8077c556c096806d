/*
 * Checks the rules behind the screens, mostly without them. It covers Gregorian-to-Persian dates
 * at the end of Esfand in leap and common years, through both AppHelper.formatPersianDate and
 * PersianCalendar. It covers TokenStatus moving from a login made through the app to expired to
 * wiped. It covers the node gates, which read the current node from the USER_INFO JSON kept in
 * preferences.
 */
package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.branedex.ding.Library.ir.smartlab.persiandatepicker.util.PersianCalendar;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.constants.TokenStatus;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.PreferenceStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The rules the screens rest on: Persian dates, the token status, the wipe and the node gates. */
public class SupportRulesTest extends AppTestBase {

    /**
     * Month and day are not padded here, so the start of 1400 reads "1400/1/1".
     */
    private static String persian(PersianCalendar c) {
        return c.getPersianYear() + "/" + c.getPersianMonth() + "/" + c.getPersianDay();
    }

    private static long noon(int year, int month, int day) {
        // GregorianCalendar months count from 0, hence month - 1. Noon keeps the instant a day's
        // half away from midnight, so a time zone offset under twelve hours cannot change the
        // date.
        return new GregorianCalendar(year, month - 1, day, 12, 0).getTimeInMillis();
    }

    @Test
    public void gregorianDatesTurnIntoPersianOnesAcrossLeapYearEnds() {
        // true pads month and day to two digits; false leaves them bare.
        assertEquals("1400/01/01", AppHelper.formatPersianDate("2021-03-21", true));
        // A time part after the date is accepted and does not change the result.
        assertEquals("1400/1/1", AppHelper.formatPersianDate("2021-03-21 08:30:00", false));
        // 1399 and 1403 are leap years (Esfand has 30 days), 1400 is not
        assertEquals("1399/12/30", AppHelper.formatPersianDate("2021-03-20", true));
        // 2022-03-20 is the last day of 1400, whose Esfand has 29 days, so the next day starts
        // 1401.
        assertEquals("1400/12/29", AppHelper.formatPersianDate("2022-03-20", true));
        assertEquals("1401/01/01", AppHelper.formatPersianDate("2022-03-21", true));
        assertEquals("1403/12/30", AppHelper.formatPersianDate("2025-03-20", true));
        assertEquals("1404/01/01", AppHelper.formatPersianDate("2025-03-21", true));
        assertEquals("1405/09/22", AppHelper.formatPersianDate("2026-12-13", true));

        assertEquals("1400/1/1", persian(new PersianCalendar(noon(2021, 3, 21))));
        assertEquals("1399/12/30", persian(new PersianCalendar(noon(2021, 3, 20))));
        assertEquals("1403/12/30", persian(new PersianCalendar(noon(2025, 3, 20))));
        // The first six Persian months have 31 days, so 6/31 is a valid date.
        assertEquals("1402/6/31", persian(new PersianCalendar(noon(2023, 9, 22))));
        assertTrue(PersianCalendar.isPersianLeapYear(1399));
        assertFalse(PersianCalendar.isPersianLeapYear(1400));
        assertEquals(30, PersianCalendar.getMonthLength(1403, 12));
        assertEquals(29, PersianCalendar.getMonthLength(1402, 12));

        PersianCalendar back = new PersianCalendar();
        // The Persian month counts from 1 (12 is Esfand), while Calendar.MONTH counts from 0
        // (MARCH is 2).
        back.setPersianDate(1403, 12, 30);
        assertEquals(2025, back.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, back.get(Calendar.MONTH));
        assertEquals(20, back.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void tokenStatusFollowsTheStoredLoginAndTheWipeClearsIt() {
        // Nothing is stored yet for a fresh application.
        assertEquals(TokenStatus.NOT_LOGIN, AppHelper.getTokenStatus(RuntimeEnvironment.getApplication()));

        Activity home = loginThroughApp("9122220001");
        PreferenceStore prefs = new PreferenceStore(home);
        assertEquals(TokenStatus.TOKEN_VALID, AppHelper.getTokenStatus(home));

        // An expire date in the past, in "yyyy-MM-dd HH:mm:ss" form, marks the token expired while
        // the login flag stays set.
        prefs.putString(PreferenceKey.EXPIRE_DATE.toString(), "2020-01-01 00:00:00");
        assertEquals(TokenStatus.TOKEN_EXPIRE, AppHelper.getTokenStatus(home));

        AppHelper.resetAllData();
        assertEquals(TokenStatus.NOT_LOGIN, AppHelper.getTokenStatus(home));
        assertFalse(prefs.getBoolean(PreferenceKey.LOGIN_STATE.toString()));
        assertEquals("", prefs.getString(PreferenceKey.TOKEN_STRING.toString()));
        assertEquals("", prefs.getString(PreferenceKey.UPDATE_KEY.toString()));
        assertEquals("", prefs.getString(PreferenceKey.USER_INFO.toString()));
        // -1 is the same value the gate test below uses to mean no node chosen.
        assertEquals(-1, prefs.getInt(PreferenceKey.USER_NODE.toString()));
    }

    @Test
    public void gatesReadTheCurrentNodeOfTheStoredUserInfo() {
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        // Only preferences are written here; no login goes through the app or server.
        prefs.putBoolean(PreferenceKey.LOGIN_STATE.toString(), true);
        // Node 7 is an activated, advanced node with attendance but no report. Node 5 is an owned,
        // simple node with report but no attendance.
        prefs.putString(PreferenceKey.USER_INFO.toString(), "{\"nodes\":["
                + "{\"id\":7,\"type\":\"activated\",\"mode\":\"advanced\",\"can_view_node_report\":false,\"can_attendance\":true},"
                + "{\"id\":5,\"type\":\"owner\",\"mode\":\"simple\",\"can_view_node_report\":true,\"can_attendance\":false}]}");

        // no node chosen yet: the owned node is the default, though it is listed second
        prefs.putInt(PreferenceKey.USER_NODE.toString(), -1);
        assertTrue(AppHelper.canViewReport());
        assertTrue(AppHelper.isSimpleMode());
        assertFalse(AppHelper.canManageAttendance());
        // The gates chose node 5 and wrote it back, so USER_NODE is no longer -1.
        assertEquals(5, prefs.getInt(PreferenceKey.USER_NODE.toString()));

        prefs.putInt(PreferenceKey.USER_NODE.toString(), 7);
        // With node 7 chosen, every flag reverses.
        assertFalse(AppHelper.canViewReport());
        assertFalse(AppHelper.isSimpleMode());
        assertTrue(AppHelper.canManageAttendance());

        // a node no longer in the list opens nothing
        prefs.putInt(PreferenceKey.USER_NODE.toString(), 9);
        assertFalse(AppHelper.canViewReport());
        assertFalse(AppHelper.canManageAttendance());
    }
}
