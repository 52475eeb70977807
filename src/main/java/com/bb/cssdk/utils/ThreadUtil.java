package com.bb.cssdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the UI thread. The work is always posted, so a caller on the UI thread gets it
 * after the current step, for example once the starting activity is resumed.
 */
public class ThreadUtil {

    public static void runOnUiThread(Runnable runnable) {
        runOnUiThread(runnable, 0);
    }

    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
