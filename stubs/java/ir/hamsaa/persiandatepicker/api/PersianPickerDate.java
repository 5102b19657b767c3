/*
 * Stand-in for the Persian date picker's date (ir.hamsaa.persiandatepicker), which no reachable
 * registry serves: a day of the Persian (Jalali) calendar. Days are counted from 1970-01-01 and
 * anchored on 1 Farvardin 1403 = 2024-03-20; a year is leap by the 33-year arithmetic rule.
 */
package ir.hamsaa.persiandatepicker.api;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PersianPickerDate {

    private static final long FARVARDIN_1_1403 = 19802;
    private static final String[] WEEK_DAYS = {"شنبه", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه"};

    private final int year, month, day;

    public PersianPickerDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static PersianPickerDate today() {
        long now = System.currentTimeMillis();
        return fromEpochDay(TimeUnit.MILLISECONDS.toDays(now + TimeZone.getDefault().getOffset(now)));
    }

    public static boolean isLeap(int year) {
        return (25 * year + 11) % 33 < 8;
    }

    public static int monthLength(int year, int month) {
        return month <= 6 ? 31 : month <= 11 ? 30 : isLeap(year) ? 30 : 29;
    }

    public static boolean isReal(int year, int month, int day) {
        return year > 0 && month >= 1 && month <= 12 && day >= 1 && day <= monthLength(year, month);
    }

    private static int yearLength(int year) {
        return isLeap(year) ? 366 : 365;
    }

    public static PersianPickerDate fromEpochDay(long epochDay) {
        int year = 1403;
        long rest = epochDay - FARVARDIN_1_1403;
        while (rest < 0) {
            year--;
            rest += yearLength(year);
        }
        while (rest >= yearLength(year)) {
            rest -= yearLength(year);
            year++;
        }
        if (rest < 186) {
            return new PersianPickerDate(year, (int) rest / 31 + 1, (int) rest % 31 + 1);
        }
        return new PersianPickerDate(year, (int) (rest - 186) / 30 + 7, (int) (rest - 186) % 30 + 1);
    }

    public long toEpochDay() {
        long days = FARVARDIN_1_1403;
        for (int y = 1403; y < year; y++) {
            days += yearLength(y);
        }
        for (int y = year; y < 1403; y++) {
            days -= yearLength(y);
        }
        return days + (month <= 7 ? (month - 1) * 31 : 186 + (month - 7) * 30) + day - 1;
    }

    public int getPersianYear() {
        return year;
    }

    public int getPersianMonth() {
        return month;
    }

    public int getPersianDay() {
        return day;
    }

    public String getPersianDayOfWeekName() {
        return WEEK_DAYS[(int) Math.floorMod(toEpochDay() + 5, 7L)];
    }
}
