/*
 * Wraps one shared Gson to write objects as JSON and to read JSON into a given reflective type.
 */
package com.bb.cssdk.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T getListObject(String json, Type type) {
        // Both null and "" give null without calling Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GSON.fromJson(json, type);
    }
}
