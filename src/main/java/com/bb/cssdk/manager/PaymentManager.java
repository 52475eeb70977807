package com.bb.cssdk.manager;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bb.cssdk.CoreManager;
import com.bb.cssdk.inter.ModPayCallback;
import com.bb.cssdk.inter.PaymentListener;
import com.bb.cssdk.model.PaymentParam;
import com.bb.cssdk.network.CommonData;
import com.bb.cssdk.network.HttpCallback;
import com.bb.cssdk.network.HttpRequest;
import com.bb.cssdk.network.SdkHttpRequest;
import com.bb.cssdk.ui.CommonWebViewDailog;
import com.bb.cssdk.utils.CacheUtil;
import com.bb.cssdk.utils.LogUtil;
import com.bb.cssdk.utils.TrackUtil;
import com.bb.cssdk.utils.UtilActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Payments: the game's listener, the server's product list, orders, the payment page and the
 * popup.
 */
public class PaymentManager {
    // stands for the order id in a purchase event that belongs to no order
    public static final String EVENT_EXTRA = "event_extra";
    private static final PaymentManager INSTANCE = new PaymentManager();
    private PaymentListener listener;
    private final List<String> products = new ArrayList<>();
    private boolean productsRequested;

    public static PaymentManager getInstance() {
        return INSTANCE;
    }

    public void setListener(PaymentListener paymentListener) {
        listener = paymentListener;
        for (ModPayCallback payCallback : ModuleManager.getInstance().getPayCallbacks()) {
            payCallback.setPaymentListener(paymentListener);
        }
    }

    public PaymentListener getListener() {
        return listener;
    }

    /**
     * The product ids that the server lists. They are asked for once, and the list is empty until
     * the server answers.
     */
    public List<String> getProducts() {
        if (!productsRequested) {
            productsRequested = true;
            HttpRequest request = SdkHttpRequest.products();
            request.setHttpCallback(new Reply() {
                @Override
                void onData(JSONObject data) {
                    JSONArray list = data.optJSONArray("products");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        products.add(list.optString(i));
                    }
                }
            });
            request.start();
        }
        return products;
    }

    /**
     * Fills in a new order id, the account, the game and its role and server.
     */
    public static PaymentParam makePayParam(PaymentParam param) {
        param.setOrderId(UUID.randomUUID().toString().replace("-", ""));
        param.setAccountId(DataManager.getInstance().getAccountId());
        param.setAppId(CommonData.appId);
        param.setRoleId(CommonData.roleId);
        param.setRoleName(CommonData.roleName);
        param.setServerId(CommonData.serverId);
        param.setServerName(CommonData.serverName);
        return param;
    }

    public void pay(PaymentParam param) {
        makePayParam(param);
        ModuleManager.getInstance().getPayCallback(UtilActivity.ACTION.GoogleIab.name()).pay(param);
    }

    /**
     * Asks the server for a payment page for this order and opens it in the browser. Without a
     * page the store pays.
     */
    public void tppChange(final PaymentParam param) {
        makePayParam(param);
        HttpRequest request = SdkHttpRequest.tppChange(param);
        request.setHttpCallback(new Reply() {
            @Override
            void onData(JSONObject data) {
                String url = data.optString("url");
                LogUtil.i("tppChange url: " + url);
                if (TextUtils.isEmpty(url)) {
                    pay(param);
                } else {
                    ContextManager.CURRENT_ACTIVITY.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        request.start();
    }

    /**
     * Tracks the total that the server's verify reply gives.
     */
    public void trackTotalPay(JSONObject reply) {
        JSONObject data = reply.optJSONObject("data");
        if (data != null && data.has("total")) {
            CoreManager.getCoreManager().trackEvent("event_totalPay", TrackUtil.makeValues(data.optString("total")));
        }
    }

    /**
     * Shows the server's popup for json and flag, when the ipc settings open SDK popups.
     */
    public void csPopSingle(String json, String flag) {
        if (!"1".equals(CacheUtil.getString("isOpenSDKPopup"))) {
            return;
        }
        HttpRequest request = SdkHttpRequest.popup(json, flag);
        request.setHttpCallback(new Reply() {
            @Override
            void onData(JSONObject data) {
                String url = data.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    new CommonWebViewDailog(ContextManager.CURRENT_ACTIVITY, url).show();
                }
            }
        });
        request.start();
    }

    /**
     * A reply whose data matters only when the server answers 200.
     */
    private abstract static class Reply implements HttpCallback {
        abstract void onData(JSONObject data);

        @Override
        public void requestDidStart(HttpRequest httpRequest) {
        }

        @Override
        public void requestDidSuccess(HttpRequest httpRequest, JSONObject jsonObject) {
            JSONObject data = jsonObject.optJSONObject("data");
            if ("200".equals(jsonObject.optString("resultCode")) && data != null) {
                onData(data);
            } else {
                LogUtil.i(httpRequest.getEvent() + " refused: " + jsonObject);
            }
        }

        @Override
        public void requestDidFailed(HttpRequest httpRequest, Exception e) {
            LogUtil.i(httpRequest.getEvent() + " failed: " + e);
        }
    }
}
