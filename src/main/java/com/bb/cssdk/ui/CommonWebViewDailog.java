/*
 * Loads the given URL into a WebView inside a styled dialog, and its close button dismisses the
 * dialog.
 */
package com.bb.cssdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bb.cssdk.R;

/**
 * Shows a web page, such as the service terms, the privacy policy or a popup.
 */
public class CommonWebViewDailog extends Dialog {
    private final String url;

    public CommonWebViewDailog(Context context, String url) {
        super(context, R.style.CustomDialogStyle);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dailog_webview);
        WebView webView = findViewById(R.id.webview);
        // A plain WebViewClient keeps links that are tapped inside this WebView rather than
        // handing them to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
    }
}
