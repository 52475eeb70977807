/*
 * The action key is kept in a field because onActivityResult uses it to find the module's login
 * callback in ModuleManager. Each result goes first to CoreManager's callback manager, then to
 * that module callback if one is registered, and the activity finishes after every result.
 */
package com.bb.cssdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bb.cssdk.CoreManager;
import com.bb.cssdk.inter.ModLoginCallback;
import com.bb.cssdk.manager.ModuleManager;
import com.facebook.login.LoginManager;

import java.util.Arrays;

/**
 * The SDK's own activity, started with the extra "action_key". For FBLogin it starts the Facebook
 * login from itself and hands the result on, then finishes.
 */
public class UtilActivity extends Activity {

    public enum ACTION {
        GoogleIab, FBLogin
    }

    private String actionKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionKey = getIntent().getStringExtra("action_key");
        if (ACTION.FBLogin.name().equals(actionKey)) {
            // Facebook's login screen is started for a result from this activity, so its answer
            // comes back to onActivityResult here.
            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("gaming_profile", "gaming_user_picture", "user_friends"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback manager gets the result first, so the login callbacks registered with it
        // can handle the Facebook reply.
        CoreManager.getCoreManager().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        ModLoginCallback loginCallback = ModuleManager.getInstance().getLoginCallback(actionKey);
        if (loginCallback != null) {
            loginCallback.onActivityResult(requestCode, resultCode, data);
        }
        // A cancelled login also finishes here, which returns the user to the game's activity.
        finish();
    }
}
