/*
 * Reads and writes string values in private SharedPreferences. The key argument names the
 * preferences file and name the entry inside it. The three constants are string keys that callers
 * pass in.
 */
package com.brivetor.media.util;

import android.content.Context;

public class SharedpreferencesUtil {

    public static final String KEY_IPTV_INFO = "iptv_info";
    public static final String VALUE_NOW_URL = "now_url";
    public static final String VALUE_CUSAPPS = "cusapps";

    public static String readString(Context context, String key, String name) {
        // A missing entry returns null.
        return readString(context, key, name, null);
    }

    public static String readString(Context context, String key, String name, String defValue) {
        return context.getSharedPreferences(key, Context.MODE_PRIVATE).getString(name, defValue);
    }

    public static void write(Context context, String key, String name, String value) {
        // apply writes asynchronously, so reads in this process see the value at once, but it may
        // reach storage later.
        context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(name, value).apply();
    }
}
