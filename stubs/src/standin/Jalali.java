// Stands in for the app's REST server (the real one cannot be reached here): Persian (Jalali) calendar
// arithmetic used by the stand-in ApiServer for Persian years, months and official holidays.
package standin;

import java.time.LocalDate;

/** Converts between Gregorian and Persian (Jalali) dates. */
final class Jalali {

    private Jalali() {
    }

    /** Returns {year, month, day} in the Persian calendar. */
    static int[] fromGregorian(LocalDate date) {
        int gy = date.getYear(), gm = date.getMonthValue(), gd = date.getDayOfMonth();
        int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gdm[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm, jd;
        if (days < 186) {
            jm = 1 + (int) (days / 31);
            jd = 1 + (int) (days % 31);
        } else {
            jm = 7 + (int) ((days - 186) / 30);
            jd = 1 + (int) ((days - 186) % 30);
        }
        return new int[]{(int) jy, jm, jd};
    }

    static LocalDate toGregorian(int jy, int jm, int jd) {
        long y = jy + 1595;
        long days = -355668 + 365 * y + (y / 33) * 8 + ((y % 33) + 3) / 4 + jd
                + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            gy += 100 * (days / 36524);
            days %= 36524;
            if (days >= 365) days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        return LocalDate.ofYearDay((int) gy, (int) days + 1);
    }

    static LocalDate monthStart(int jy, int jm) {
        return toGregorian(jy, jm, 1);
    }

    static LocalDate monthEnd(int jy, int jm) {
        return (jm == 12 ? toGregorian(jy + 1, 1, 1) : toGregorian(jy, jm + 1, 1)).minusDays(1);
    }

    static int year(LocalDate date) {
        return fromGregorian(date)[0];
    }
}
