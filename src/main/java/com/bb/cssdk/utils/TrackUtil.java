/*
 * Builds event parameters and passes events and purchases to Facebook's AppEventsLogger, making a
 * new logger from the SDK context on each call. makeValues builds the positional map that logEvent
 * then turns into a Bundle of strings.
 */
package com.bb.cssdk.utils;

import android.os.Bundle;

import com.bb.cssdk.manager.ContextManager;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends events and purchases to Facebook's app events.
 */
public class TrackUtil {

    /**
     * The values under their positions as keys: "0", "1", ...
     */
    public static Map<String, Object> makeValues(Object... values) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            // Example: makeValues("a", 3) gives {"0": "a", "1": 3}.
            map.put(String.valueOf(i), values[i]);
        }
        return map;
    }

    public static void logEvent(String eventName, Map<String, Object> values) {
        Bundle params = new Bundle();
        for (Map.Entry<String, Object> value : values.entrySet()) {
            // Every value becomes a string, so numbers arrive as text and a null value arrives as
            // "null".
            params.putString(value.getKey(), String.valueOf(value.getValue()));
        }
        AppEventsLogger.newLogger(ContextManager.getContext()).logEvent(eventName, params);
    }

    public static void logPurchase(double amount, String currency) {
        AppEventsLogger.newLogger(ContextManager.getContext())
                .logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency));
    }
}
