/*
 * Returns the last path segment of a URL without query or fragment, e.g. "a/b.mp4?x=1#t" gives
 * "b.mp4".
 */
package com.brivetor.media.util;

public class StringUtil {

    /**
     * 地址中的文件名（最后一段，不含参数）
     */
    public static String getUrlName(String url) {
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
