/*
 * Process-wide holder of one LoginHelper, reachable through the public field or through the getter
 * and setter. Each set replaces the previous helper.
 */
package com.bb.cssdk.manager;

import com.bb.cssdk.ui.LoginHelper;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    public LoginHelper mLoginCallBack;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public LoginHelper getmLoginCallBack() {
        return mLoginCallBack;
    }

    public void setmLoginCallBack(LoginHelper loginCallBack) {
        mLoginCallBack = loginCallBack;
    }
}
