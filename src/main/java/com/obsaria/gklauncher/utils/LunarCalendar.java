/*
 * Gregorian to Chinese lunar date, for the lunar month and day under the big clock ("正月初一",
 * "闰四月十五", "腊月廿三"). It counts the days from 1900-01-31 (lunar new year of 1900) through
 * a table of the lunar years 1900-2100 and returns "" for dates outside that range.
 */
package com.obsaria.gklauncher.utils;

public class LunarCalendar {

    /**
     * 农历 1900-2100 年的数据，每年一项：低 4 位是闰月月份（0 表示无闰月），
     * 第 15 位到第 4 位依次是正月到腊月是否为大月（30 天），第 16 位是闰月是否为大月。
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520
    };

    private static final String[] MONTH_NAMES = {
            "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {
            "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** 1900-01-31 是农历 1900 年正月初一。 */
    private static final long BASE_DAY = daysFromCivil(1900, 1, 31);

    /**
     * 公历年、月（1-12）、日对应的农历月日，如 "正月初一"、"闰四月十五"；超出 1900-2100 返回 ""。
     */
    public static String monthDayText(int year, int month, int day) {
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            return "";
        }
        long offset = daysFromCivil(year, month, day) - BASE_DAY;
        if (offset < 0) {
            return "";
        }
        int index = 0;
        while (index < LUNAR_INFO.length) {
            int days = yearDays(index);
            if (offset < days) {
                break;
            }
            offset -= days;
            index++;
        }
        if (index >= LUNAR_INFO.length) {
            return "";
        }
        int leapMonth = LUNAR_INFO[index] & 0xf;
        for (int lunarMonth = 1; lunarMonth <= 12; lunarMonth++) {
            int days = monthDays(index, lunarMonth);
            if (offset < days) {
                return MONTH_NAMES[lunarMonth - 1] + "月" + dayText((int) offset + 1);
            }
            offset -= days;
            if (lunarMonth == leapMonth) {
                days = leapDays(index);
                if (offset < days) {
                    return "闰" + MONTH_NAMES[lunarMonth - 1] + "月" + dayText((int) offset + 1);
                }
                offset -= days;
            }
        }
        return "";
    }

    private static int yearDays(int index) {
        int days = 0;
        for (int month = 1; month <= 12; month++) {
            days += monthDays(index, month);
        }
        return days + leapDays(index);
    }

    private static int monthDays(int index, int month) {
        return (LUNAR_INFO[index] & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    private static int leapDays(int index) {
        if ((LUNAR_INFO[index] & 0xf) == 0) {
            return 0;
        }
        return (LUNAR_INFO[index] & 0x10000) != 0 ? 30 : 29;
    }

    /** 初一…初十、十一…十九、二十、廿一…廿九、三十。 */
    private static String dayText(int day) {
        if (day <= 10) {
            return "初" + DIGITS[day - 1];
        } else if (day < 20) {
            return "十" + DIGITS[day - 11];
        } else if (day == 20) {
            return "二十";
        } else if (day < 30) {
            return "廿" + DIGITS[day - 21];
        }
        return "三十";
    }

    /** 公历日期到 1970-01-01 的天数（不受时区影响）。 */
    private static long daysFromCivil(int year, int month, int day) {
        long y = month <= 2 ? year - 1 : year;
        long era = (y >= 0 ? y : y - 399) / 400;
        long yoe = y - era * 400;
        long doy = (153L * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
        long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        return era * 146097 + doe - 719468;
    }
}
