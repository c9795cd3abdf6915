/*
 * Formats a millisecond timestamp with a SimpleDateFormat pattern in the default time zone,
 * creating a new formatter on each call.
 */
package com.brivetor.media.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 毫秒时间戳按格式输出
     */
    public static String timestampToString(long time, String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(time));
    }
}
