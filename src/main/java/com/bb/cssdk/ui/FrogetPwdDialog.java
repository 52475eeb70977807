/*
 * Checks the typed email in two steps, first that it is not empty and then its format, and shows a
 * toast for the first check that fails. Only an email that passes both checks reaches
 * LoginHelper.onForgetPwd. The back button only dismisses the dialog.
 */
package com.bb.cssdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.bb.cssdk.R;
import com.bb.cssdk.utils.CUtil;

/**
 * Asks for the account's email and has the server send a password reset to it.
 */
public class FrogetPwdDialog extends Dialog {
    private final LoginHelper mLoginCallback;

    public FrogetPwdDialog(Context context, LoginHelper callback) {
        super(context, R.style.CustomDialogStyle);
        mLoginCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        final EditText emailEdit = findViewById(R.id.edt_email);
        // The field is read on each tap, so every press checks the current text. The dialog stays
        // open after a send, so the user can correct the email and send again.
        findViewById(R.id.btn_sure).setOnClickListener(v -> {
            String email = emailEdit.getText().toString();
            if (TextUtils.isEmpty(email)) {
                CUtil.getInstance().showToast(getContext().getString(R.string.email_empty_error));
            } else if (!CUtil.checkEmail(email)) {
                CUtil.getInstance().showToast(getContext().getString(R.string.email_format_error));
            } else {
                mLoginCallback.onForgetPwd(email);
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(v -> dismiss());
    }
}
