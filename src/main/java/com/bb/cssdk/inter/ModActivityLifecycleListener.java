/*
 * Module hook that ContextManager calls with the activity on its create, resume, stop and destroy
 * callbacks.
 */
package com.bb.cssdk.inter;

import android.content.Context;

public interface ModActivityLifecycleListener {
    void onCreate(Context context);

    void onResume(Context context);

    void onStop(Context context);

    void onDestroy(Context context);
}
