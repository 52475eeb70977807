/*
 * When the JVM initializes this class, its static block registers three callbacks with the
 * ModuleManager singleton: a pay callback under GooglePlayHelper.ACTION_KEY, a pre-registration
 * reward callback and an activity lifecycle listener. Each callback forwards to the
 * GooglePlayHelper singleton, so they all share its billing setup, currency map and payment
 * listener. Nothing is registered until the class is loaded and initialized.
 */
package com.bb.cssdk.gppay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.ProductDetails;
import com.bb.cssdk.inter.ModActivityLifecycleListener;
import com.bb.cssdk.inter.ModPayCallback;
import com.bb.cssdk.inter.ModPayDetailCallback;
import com.bb.cssdk.inter.ModPregistrationCallback;
import com.bb.cssdk.inter.PaymentListener;
import com.bb.cssdk.manager.ModuleManager;
import com.bb.cssdk.model.PaymentParam;

import java.util.Map;

public class GpHandler{

    static {
        ModuleManager.getInstance().registerPayCallback(GooglePlayHelper.ACTION_KEY, new ModPayCallback() {
            @Override
            public String getVendor() {
                return GooglePlayHelper.VENDOR_GOOGLE_PAY;
            }

            @Override
            public void init() {
                // init runs the helper's setup, and isIabSetupOk reads that same helper's setup
                // state.
                GooglePlayHelper.getHelper().setupIabHelper();
            }

            @Override
            public void handleResult(int requestCode,int resultCode,Intent data) {
            }

            @Override
            public void startIabFlow(Activity activity) {
                GooglePlayHelper.getHelper().startIabFlow(activity);
            }

            @Override
            public boolean isIabSetupOk() {
                return GooglePlayHelper.getHelper().isIabSetupOK();
            }

            @Override
            public void pay(PaymentParam param) {
                System.out.println("xxxxkkk2");
                GooglePlayHelper.getHelper().payment(param);
            }

            @Override
            public void onPayDetail(String sku, final ModPayDetailCallback callback) {
                GooglePlayHelper.getHelper().getPayDetail(sku, new GooglePlayHelper.SkuCallback() {
                    @Override
                    public void OnSku(ProductDetails skuDetails) {
                        // When no product details come back, the caller still gets one answer:
                        // empty currency and price strings.
                        if (skuDetails==null){
                            callback.onDetail("","");
                        }else {
                            try {
                                String priceCurrencyCode = skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                // Play Billing prices are in micros, so dividing twice by 1000
                                // gives major units: 1990000 micros becomes 1.99, sent as "1.99".
                                String value = String.valueOf(skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()/1000d/1000d);
                                callback.onDetail(priceCurrencyCode, value);
                            }catch (Exception e){
                                callback.onDetail("","");
                            }
                        }
                    }
                });
            }

            @Override
            public Map<String, Map<String, String>> getCurrencyMap() {
                return GooglePlayHelper.getHelper().getCurrencyMap();
            }

            @Override
            public void setPaymentListener(PaymentListener paymentListener) {
                GooglePlayHelper.getHelper().setPaymentListener(paymentListener);
            }
        });
        // 注册预注册奖励回调
        ModuleManager.getInstance().registerPre_registrationCallback(new ModPregistrationCallback() {
            @Override
            public boolean checkRewardAvailable() {
                // Reports no reward available in every case; consumeReward still forwards to the
                // helper.
                return false;
            }

            @Override
            public void consumeReward() {
                GooglePlayHelper.getHelper().consumePre_registrationReward();
            }
        });
        // 注册生命周期回调
        ModuleManager.getInstance().registerActivityLifecycleListener(new ModActivityLifecycleListener() {
            @Override
            public void onCreate(Context context) {

            }

            @Override
            public void onResume(Context context) {
                // Each activity resume asks the helper to check failed orders again.
                GooglePlayHelper.getHelper().checkFailedOrder();
            }

            @Override
            public void onStop(Context context) {
            }

            @Override
            public void onDestroy(Context context) {

            }
        });
    }
}
