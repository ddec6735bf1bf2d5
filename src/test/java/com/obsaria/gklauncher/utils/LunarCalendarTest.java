package com.obsaria.gklauncher.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The lunar month and day under the big clock (WallpaperBigClock). */
public class LunarCalendarTest {
    @Test
    public void knownDates() {
        assertEquals("正月初一", LunarCalendar.monthDayText(2024, 2, 10)); // 2024 Spring Festival
        assertEquals("八月十五", LunarCalendar.monthDayText(2024, 9, 17)); // 2024 Mid-Autumn
        assertEquals("正月初一", LunarCalendar.monthDayText(2027, 2, 6)); // 2027 Spring Festival
        assertEquals("闰二月初一", LunarCalendar.monthDayText(2023, 3, 22)); // 2023 leap second month
        assertEquals("闰六月初一", LunarCalendar.monthDayText(1987, 7, 26)); // 1987 leap sixth month
        assertEquals("腊月廿三", LunarCalendar.monthDayText(2025, 1, 22));
        assertEquals("", LunarCalendar.monthDayText(1899, 12, 31)); // before the table
    }
}
