// Stand-in for the Facebook SDK's CallbackManager (not the real library): turns the stand-in login screen's
// activity result into a call on the registered login callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** The stand-in's implementation; holds the one login callback LoginManager.registerCallback gives it. */
    final class Impl implements CallbackManager {
        private FacebookCallback<LoginResult> loginCallback;

        public void setLoginCallback(FacebookCallback<LoginResult> callback) {
            this.loginCallback = callback;
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            FacebookCallback<LoginResult> callback = loginCallback;
            if (requestCode != LoginManager.LOGIN_REQUEST_CODE || callback == null) {
                return false;
            }
            String token = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ACCESS_TOKEN);
            String userId = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_USER_ID);
            if (resultCode == Activity.RESULT_OK && token != null && userId != null) {
                callback.onSuccess(new LoginResult(new AccessToken(token, userId)));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Facebook login failed (resultCode " + resultCode + ")"));
            }
            return true;
        }
    }
}
