// Stand-in for the Facebook SDK's FacebookSdk (not the real library): remembers that it was initialized and logs it.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
        Log.i("FacebookSdk", "sdkInitialize (stand-in), initialized=" + initialized);
    }
}
