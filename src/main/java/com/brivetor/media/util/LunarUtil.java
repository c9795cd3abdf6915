/*
 * Wraps the lunar date for a Calendar's instant. It gives the year as a sexagenary cycle name and
 * the month and day in Chinese.
 */
package com.brivetor.media.util;

import com.nlf.calendar.Lunar;

import java.util.Calendar;

/**
 * 农历
 */
public class LunarUtil {

    private final Lunar lunar;

    public LunarUtil(Calendar calendar) {
        // Computed once here, so later changes to the Calendar have no effect.
        lunar = Lunar.fromDate(calendar.getTime());
    }

    /**
     * 干支纪年，如 丙午
     */
    public String cyclical() {
        return lunar.getYearInGanZhi();
    }

    /**
     * 农历月日，如 十月廿九
     */
    @Override
    public String toString() {
        return lunar.getMonthInChinese() + "月" + lunar.getDayInChinese();
    }
}
