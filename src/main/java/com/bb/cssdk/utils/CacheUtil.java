package com.bb.cssdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bb.cssdk.manager.ContextManager;

import org.json.JSONObject;

/**
 * The SDK's key-value store, kept in SharedPreferences.
 */
public class CacheUtil {
    private static final String NAME = "cs_sdk_cache";
    // the URL config that init fetches from the server, as JSON text
    public static final String URL_JSON_CONFIG = "urlJsonConfig";

    private static SharedPreferences preferences() {
        return ContextManager.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    /**
     * The value under key in the cached URL config, "" when it is absent.
     */
    public static String getUrlJsonConfig(String key) {
        try {
            return new JSONObject(getString(URL_JSON_CONFIG, "{}")).optString(key);
        } catch (Exception e) {
            return "";
        }
    }
}
