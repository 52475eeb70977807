/*
 * initLoginDialog installs on LoginManager a LoginHelper that turns each request from the views
 * into a CoreManager call. show and autoLogin are posted to the UI thread, while login, register,
 * guest and reset run on the caller's thread. show builds a new LoginDialog on each call and keeps
 * it in a static field, so that DismissLoginDialog can close it later from any thread.
 */
package com.bb.cssdk.ui;

import com.bb.cssdk.CoreManager;
import com.bb.cssdk.manager.ContextManager;
import com.bb.cssdk.manager.LoginManager;
import com.bb.cssdk.utils.ThreadUtil;

/**
 * Joins the login views to CoreManager. The dialogs open on the UI thread, once the game's
 * activity is current.
 */
public class LoginDialogHandler {
    /**
     * Holds only the dialog from the latest show. A second show overwrites it, so
     * DismissLoginDialog closes just that one.
     */
    private static LoginDialog loginDialog;

    public static void initLoginDialog() {
        LoginManager.getInstance().setmLoginCallBack(new LoginHelper() {
            @Override
            public void show() {
                ThreadUtil.runOnUiThread(() -> {
                    // CURRENT_ACTIVITY is read when the posted task runs, not when show is called.
                    // Passing this as the helper routes the dialog's buttons back into these
                    // methods.
                    loginDialog = new LoginDialog(ContextManager.CURRENT_ACTIVITY, this);
                    loginDialog.show();
                });
            }

            @Override
            public void autoLogin() {
                ThreadUtil.runOnUiThread(() -> CoreManager.getCoreManager().autoLogin());
            }

            @Override
            public void onLoginAccount(String username, String password) {
                CoreManager.getCoreManager().loginAccount(username, password);
            }

            @Override
            public void onRegister(String username, String password) {
                CoreManager.getCoreManager().regFast(username, password);
            }

            @Override
            public void onYoukeLogin() {
                CoreManager.getCoreManager().loginYouke();
            }

            @Override
            public void onForgetPwd(String email) {
                CoreManager.getCoreManager().forgetPwd(email);
            }
        });
    }

    /**
     * Dismisses the open login dialog; callable from any thread.
     */
    public static void DismissLoginDialog() {
        ThreadUtil.runOnUiThread(() -> {
            // The null check makes a second dismiss, or a dismiss before any show, do nothing.
            if (loginDialog != null) {
                loginDialog.dismiss();
                loginDialog = null;
            }
        });
    }
}
