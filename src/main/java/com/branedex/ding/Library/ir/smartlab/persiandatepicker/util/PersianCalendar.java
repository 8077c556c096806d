package com.branedex.ding.Library.ir.smartlab.persiandatepicker.util;

import java.util.GregorianCalendar;

/**
 * A Gregorian calendar that also reads and sets its date in the Persian (Jalali) calendar.
 * The Persian fields are worked out from the Gregorian date each time they are read, so they
 * always follow setTimeInMillis and set calls. Months are numbered 1 to 12.
 */
public class PersianCalendar extends GregorianCalendar {

    /**
     * Indexed by the month minus 1.
     */
    private static final String[] MONTH_NAMES = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    };

    // Indexed by Calendar.DAY_OF_WEEK - 1 (Sunday first).
    private static final String[] WEEK_DAY_NAMES = {
            "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه"
    };

    // Years at which the 33-year leap pattern of the Jalali calendar is broken.
    private static final int[] BREAKS = {
            -61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178
    };

    public PersianCalendar() {
        super();
    }

    public PersianCalendar(long millis) {
        super();
        setTimeInMillis(millis);
    }

    /**
     * Each Persian getter runs the whole conversion. Code that needs all three fields should call
     * toPersian once, as getPersianDateText does.
     */
    public int getPersianYear() {
        return toPersian()[0];
    }

    public int getPersianMonth() {
        return toPersian()[1];
    }

    public int getPersianDay() {
        return toPersian()[2];
    }

    public String getPersianMonthName() {
        return MONTH_NAMES[getPersianMonth() - 1];
    }

    public String getPersianWeekDayName() {
        return WEEK_DAY_NAMES[get(DAY_OF_WEEK) - 1];
    }

    /** The date in words, e.g. "یکشنبه 22 آذر 1405". */
    public String getPersianDateText() {
        int[] p = toPersian();
        return getPersianWeekDayName() + " " + p[2] + " " + MONTH_NAMES[p[1] - 1] + " " + p[0];
    }

    /** Moves the calendar to the given Persian date; the time of day is kept. */
    public void setPersianDate(int persianYear, int persianMonth, int persianDay) {
        int[] g = dayToGregorian(persianToDay(persianYear, persianMonth, persianDay));
        set(g[0], g[1] - 1, g[2]);
    }

    public static boolean isPersianLeapYear(int persianYear) {
        return jalaliCalendar(persianYear)[0] == 0;
    }

    /** Number of days in a Persian month (1-12): 31 in the first half, 30 after, 29/30 in Esfand. */
    public static int getMonthLength(int persianYear, int persianMonth) {
        if (persianMonth <= 6) {
            return 31;
        }
        if (persianMonth <= 11) {
            return 30;
        }
        return isPersianLeapYear(persianYear) ? 30 : 29;
    }

    private int[] toPersian() {
        // BC years become astronomical numbers (1 BC is 0, 2 BC is -1), so the day arithmetic has
        // no year gap.
        int day = gregorianToDay(get(ERA) == BC ? 1 - get(YEAR) : get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH));
        return dayToPersian(day);
    }

    /*
     * Julian day number arithmetic after Borkowski's algorithm for the Jalali calendar.
     */

    // Returns {leap, gregorianYear, marchDayOfNowruz}; leap is 0 for a leap year.
    private static int[] jalaliCalendar(int jy) {
        // The Persian year starts in March of this Gregorian year. For example, 1403 gives 2024.
        int gy = jy + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm) {
                break;
            }
            leapJ = leapJ + (jump / 33) * 8 + (jump % 33) / 4;
            jp = jm;
        }
        int n = jy - jp;
        leapJ = leapJ + (n / 33) * 8 + ((n % 33) + 3) / 4;
        if ((jump % 33) == 4 && jump - n == 4) {
            leapJ += 1;
        }
        int leapG = gy / 4 - ((gy / 100 + 1) * 3) / 4 - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6) {
            n = n - jump + ((jump + 4) / 33) * 33;
        }
        int leap = (((n + 1) % 33) - 1) % 4;
        if (leap == -1) {
            leap = 4;
        }
        return new int[]{leap, gy, march};
    }

    private static int persianToDay(int jy, int jm, int jd) {
        int[] r = jalaliCalendar(jy);
        // The first term counts 31 days per earlier month. The second term takes off one day for
        // each earlier month past the sixth. For month 8 that is 7*31 - 1 = 216, which is 6*31 +
        // 30. For month 12 it is 341 - 5 = 336.
        return gregorianToDay(r[1], 3, r[2]) + (jm - 1) * 31 - (jm / 7) * (jm - 7) + jd - 1;
    }

    private static int[] dayToPersian(int jdn) {
        int gy = dayToGregorian(jdn)[0];
        int jy = gy - 621;
        int[] r = jalaliCalendar(jy);
        // k is the number of days since Nowruz. Days 0 to 185 fall in the six 31-day months, so k
        // = 40 gives month 2, day 10.
        int k = jdn - gregorianToDay(gy, 3, r[2]);
        if (k >= 0) {
            if (k <= 185) {
                return new int[]{jy, 1 + k / 31, k % 31 + 1};
            }
            k -= 186;
        } else {
            // Before Nowruz the date lies in the second half of the previous Persian year. Adding
            // 179 counts from its Mehr 1, so k = -1 gives Esfand 29. When r[0] is 1, the extra day
            // allows Esfand 30.
            jy -= 1;
            k += 179;
            if (r[0] == 1) {
                k += 1;
            }
        }
        return new int[]{jy, 7 + k / 30, k % 30 + 1};
    }

    private static int gregorianToDay(int gy, int gm, int gd) {
        int d = ((gy + (gm - 8) / 6 + 100100) * 1461) / 4
                + (153 * ((gm + 9) % 12) + 2) / 5
                + gd - 34840408;
        return d - (((gy + 100100 + (gm - 8) / 6) / 100) * 3) / 4 + 752;
    }

    private static int[] dayToGregorian(int jdn) {
        int j = 4 * jdn + 139361631;
        j = j + (((4 * jdn + 183187720) / 146097) * 3) / 4 * 4 - 3908;
        int i = ((j % 1461) / 4) * 5 + 308;
        int gd = (i % 153) / 5 + 1;
        int gm = (i / 153) % 12 + 1;
        int gy = j / 1461 - 100100 + (8 - gm) / 6;
        return new int[]{gy, gm, gd};
    }
}
