/*
 * Writes info-level logs under one fixed tag; a null message is logged as the text "null".
 */
package com.bb.cssdk.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "CsSdk";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
