// Plain stand-in for the native WlMedia player, which no registry serves.
package com.ywl5320.wlmedia.util;

import java.util.Locale;

public final class WlTimeUtil {

    private WlTimeUtil() {
    }

    /** Formats seconds as "mm:ss", or "hh:mm:ss" from one hour on. */
    public static String secondToTimeFormat(double seconds) {
        long total = (Double.isNaN(seconds) || Double.isInfinite(seconds) || seconds < 0) ? 0 : (long) seconds;
        long hours = total / 3600;
        long minutes = (total % 3600) / 60;
        long secs = total % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
