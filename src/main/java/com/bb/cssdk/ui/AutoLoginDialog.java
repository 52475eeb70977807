/*
 * Builds a non-cancellable notice dialog from three fields that must be set through the setters
 * before show(), because onCreate reads them only once when it builds the view. Pressing change
 * account cancels CoreManager's auto-login timer, closes this dialog and asks LoginManager's
 * stored callback to open the login dialog.
 */
package com.bb.cssdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bb.cssdk.CoreManager;
import com.bb.cssdk.R;
import com.bb.cssdk.manager.LoginManager;

/**
 * Tells of a login in progress or done. Its change-account button stops a pending auto login and
 * opens the login dialog.
 */
public class AutoLoginDialog extends Dialog {
    private String text;
    private boolean hideLoading;
    private boolean hideChangeBtn;

    public AutoLoginDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
        // Back presses and outside taps cannot close it, so it is closed only by dismiss() or the
        // change-account button.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dailog_auto_login);
        ((TextView) findViewById(R.id.text_notice)).setText(text);
        findViewById(R.id.progressBar).setVisibility(hideLoading ? View.GONE : View.VISIBLE);
        View changeBtn = findViewById(R.id.btn_change_account);
        changeBtn.setVisibility(hideChangeBtn ? View.GONE : View.VISIBLE);
        // The timer is cancelled before the login dialog opens, so the pending auto login does not
        // go on once the user picks another account.
        changeBtn.setOnClickListener(v -> {
            CoreManager.getCoreManager().cancelAutoLoginTimer();
            dismiss();
            LoginManager.getInstance().getmLoginCallBack().show();
        });
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setHideLoading(boolean hideLoading) {
        this.hideLoading = hideLoading;
    }

    public void setHideChangeBtn(boolean hideChangeBtn) {
        this.hideChangeBtn = hideChangeBtn;
    }
}
