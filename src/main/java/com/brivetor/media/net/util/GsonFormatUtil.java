/*
 * Converts between JSON text and objects through one shared Gson instance. The explicit Type keeps
 * generic parameters, such as list element types.
 */
package com.brivetor.media.net.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonFormatUtil {

    private static final Gson gson = new Gson();

    public static <T> T formatJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object obj, Type type) {
        return gson.toJson(obj, type);
    }
}
