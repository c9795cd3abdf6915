/*
 * Returns a probe size of 0 for every URL; neither argument is read.
 */
package com.brivetor.media.util;

import android.content.Context;

public class AvInfoUtil {

    /**
     * 播放前的探测大小；没有记录时为 0，调用方取其下限
     */
    public static long getProbeSize(Context context, String url) {
        return 0;
    }
}
