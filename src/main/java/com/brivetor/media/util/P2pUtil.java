/*
 * Returns each stream URL unchanged, with no parsing.
 */
package com.brivetor.media.util;

public class P2pUtil {

    /**
     * 播放地址；普通地址原样使用
     */
    public static String parseStreamUrl(String url) {
        return url;
    }
}
