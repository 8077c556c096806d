package com.branedex.ding.Library.ir.smartlab.persiandatepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.branedex.ding.Library.ir.smartlab.persiandatepicker.util.PersianCalendar;

import java.util.Date;

/**
 * Picks a Persian date with three wheels: year, month (by name) and day. The choice can be kept
 * inside a window that starts at (minYear, minMonth) and ends at (maxYear, maxMonth).
 */
public class PersianDatePicker extends LinearLayout {

    private static final String[] MONTH_NAMES = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    };

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    /**
     * The picker keeps its own copy of the date: the setter copies the caller's time and the
     * getter returns a new calendar, so outside changes never reach the wheels.
     */
    private PersianCalendar displayDate = new PersianCalendar();
    private int minYear;
    private int maxYear;
    private int minMonth = 1;
    private int maxMonth = 12;

    public PersianDatePicker(Context context) {
        this(context, null);
    }

    public PersianDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Year, month, day from left to right reads as day, month, year in Persian.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);

        yearPicker = addPicker(context);
        monthPicker = addPicker(context);
        dayPicker = addPicker(context);

        // By default the window runs ten years either side of the current Persian year, with all
        // twelve months open.
        minYear = displayDate.getPersianYear() - 10;
        maxYear = displayDate.getPersianYear() + 10;

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Every wheel change reads all three wheels back, so the date always matches what
                // is shown.
                select(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
            }
        };
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
        dayPicker.setOnValueChangedListener(listener);

        refresh();
    }

    /**
     * Wrapping is off so a wheel stops at its bounds instead of jumping from the last value to the
     * first. Blocking descendant focus keeps the wheel's text field from taking focus.
     */
    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Zero width with weight 1 gives each wheel an equal third of the row.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        addView(picker, params);
        return picker;
    }

    /** Limits the year wheel; the month range set later applies to its first and last year. */
    public void setYearRange(int minYear, int maxYear) {
        this.minYear = minYear;
        // The maximum is raised to the minimum, so the year range is never empty.
        this.maxYear = Math.max(minYear, maxYear);
        refresh();
    }

    /** The first month allowed in the first year and the last month allowed in the last year. */
    public void setMonthRange(int minMonth, int maxMonth) {
        this.minMonth = minMonth;
        this.maxMonth = maxMonth;
        refresh();
    }

    /** Keeps the picker within the whole of one Persian year. */
    public void setOneYear(int year) {
        minYear = year;
        maxYear = year;
        minMonth = 1;
        maxMonth = 12;
        refresh();
    }

    public void setDisplayPersianDate(PersianCalendar date) {
        displayDate = new PersianCalendar(date.getTimeInMillis());
        refresh();
    }

    public PersianCalendar getDisplayPersianDate() {
        return new PersianCalendar(displayDate.getTimeInMillis());
    }

    public Date getDisplayDate() {
        return displayDate.getTime();
    }

    private void select(int year, int month, int day) {
        // The day is cut to the new month's length. For example, day 31 with the month moved to 7
        // becomes day 30.
        displayDate.setPersianDate(year, month, Math.min(day, PersianCalendar.getMonthLength(year, month)));
        refresh();
    }

    // Clamps the shown date into the window and sets every wheel's bounds to match it.
    private void refresh() {
        // The date is clamped into the window. With a window of 1400/3 to 1402/5 and a date of
        // 1403/8/10, the year becomes 1402 and the month becomes 5, the last open month, while day
        // 10 is kept.
        int year = Math.max(minYear, Math.min(maxYear, displayDate.getPersianYear()));
        int firstMonth = year == minYear ? minMonth : 1;
        // The last month is never below the first. With one year and maxMonth below minMonth, the
        // month wheel still holds one entry.
        int lastMonth = year == maxYear ? Math.max(firstMonth, maxMonth) : 12;
        int month = displayDate.getPersianMonth();
        if (year < displayDate.getPersianYear()) {
            month = lastMonth;
        } else if (year > displayDate.getPersianYear()) {
            month = firstMonth;
        }
        month = Math.max(firstMonth, Math.min(lastMonth, month));
        int length = PersianCalendar.getMonthLength(year, month);
        int day = Math.min(displayDate.getPersianDay(), length);
        if (year != displayDate.getPersianYear() || month != displayDate.getPersianMonth()
                || day != displayDate.getPersianDay()) {
            displayDate.setPersianDate(year, month, day);
        }

        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        yearPicker.setValue(year);

        String[] names = new String[lastMonth - firstMonth + 1];
        // Months are 1-based, so firstMonth 3 and lastMonth 5 copy three names starting at index
        // 2.
        System.arraycopy(MONTH_NAMES, firstMonth - 1, names, 0, names.length);
        // The shown names must be cleared before the bounds change, or the old array may be
        // too short for the new bounds.
        monthPicker.setDisplayedValues(null);
        monthPicker.setMinValue(firstMonth);
        monthPicker.setMaxValue(lastMonth);
        monthPicker.setDisplayedValues(names);
        monthPicker.setValue(month);

        dayPicker.setMinValue(1);
        // The day wheel follows the shown month. It has 29 days for Esfand in a non-leap year.
        dayPicker.setMaxValue(length);
        dayPicker.setValue(day);
    }
}
