/*
 * A pay module implements this and is kept in ModuleManager by key. ContextManager calls init once
 * an activity is current, and PaymentManager hands it the game's PaymentListener and calls pay
 * with filled-in orders. Price details come back through ModPayDetailCallback.
 */
package com.bb.cssdk.inter;

import android.app.Activity;
import android.content.Intent;

import com.bb.cssdk.model.PaymentParam;

import java.util.Map;

public interface ModPayCallback {
    String getVendor();

    void init();

    void handleResult(int requestCode, int resultCode, Intent data);

    void startIabFlow(Activity activity);

    boolean isIabSetupOk();

    void pay(PaymentParam param);

    void onPayDetail(String sku, ModPayDetailCallback callback);

    Map<String, Map<String, String>> getCurrencyMap();

    void setPaymentListener(PaymentListener paymentListener);
}
