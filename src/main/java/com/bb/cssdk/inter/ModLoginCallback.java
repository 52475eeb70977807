/*
 * A login module implements this and registers it in ModuleManager under a key. It receives events
 * with extras, starts a login that reports to a LoginHelper, and is given activity results.
 */
package com.bb.cssdk.inter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bb.cssdk.ui.LoginHelper;

public interface ModLoginCallback {
    void event(String event, Bundle extras);

    void login(Activity activity, LoginHelper callback);

    void loginReal(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
