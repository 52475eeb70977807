// Stand-in for the Facebook SDK's AppEventsLogger (not the real library): logs what it is given with
// android.util.Log under the tag "AppEventsLogger".
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeMap;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    @SuppressWarnings("deprecation")
    public void logEvent(String eventName, Bundle params) {
        TreeMap<String, String> map = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                map.put(key, String.valueOf(params.get(key)));
            }
        }
        // Nothing leaves the device here; the real logger batches events and sends them to
        // Facebook.
        Log.i(TAG, "logEvent " + eventName + " " + map);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i(TAG, "logPurchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
