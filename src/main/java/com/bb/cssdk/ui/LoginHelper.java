package com.bb.cssdk.ui;

/**
 * What the login views ask of the SDK.
 */
public interface LoginHelper {
    void show();

    void autoLogin();

    void onLoginAccount(String username, String password);

    void onRegister(String username, String password);

    void onYoukeLogin();

    void onForgetPwd(String email);
}
