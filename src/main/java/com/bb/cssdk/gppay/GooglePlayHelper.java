/*
 * Runs one-time in-app purchases through the Play Billing client: it connects, caches product
 * details and prices, launches the purchase screen with the SDK order id carried as the profile
 * id, then validates each purchase on the SDK server and consumes it. Orders are kept as one JSON
 * list in local cache, written before the purchase screen opens and again before validation, and
 * removed when consumption succeeds, so leftover purchases found later can be matched to them. A
 * per-product in-progress map guards payment() and is cleared on the failure and completion paths.
 * setupIabHelper() must run before any query, payment or consume call, because they all use the
 * client it builds.
 */
package com.bb.cssdk.gppay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.bb.cssdk.CoreManager;
import com.bb.cssdk.R;
import com.bb.cssdk.inter.PaymentListener;
import com.bb.cssdk.manager.ContextManager;
import com.bb.cssdk.manager.DataManager;
import com.bb.cssdk.manager.PaymentManager;
import com.bb.cssdk.model.PaymentParam;
import com.bb.cssdk.network.HttpCallback;
import com.bb.cssdk.network.HttpRequest;
import com.bb.cssdk.network.SdkHttpRequest;
import com.bb.cssdk.utils.CUtil;
import com.bb.cssdk.utils.CacheUtil;
import com.bb.cssdk.utils.GsonUtil;
import com.bb.cssdk.utils.LogUtil;
import com.bb.cssdk.utils.ThreadUtil;
import com.bb.cssdk.utils.UtilActivity;
import com.google.common.collect.ImmutableList;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GooglePlayHelper {

    /**
     * Vendor tag sent with every tracking request from this class.
     */
    public static final String VENDOR_GOOGLE_PAY = "google-play";
    /**
     * Cache key under which the whole list of PaymentParam orders is stored as one JSON string;
     * each save or removal rewrites the full list.
     */
    private final static String GOOGLE_ORDER_CACHE_KEY = "gOrders";
    public static final String ACTION_KEY = UtilActivity.ACTION.GoogleIab.name();
    /**
     * Order id of the placeholder order that consumePre_registrationReward saves on its first run;
     * finding it in the cache later marks a repeat run.
     */
    private static final String PRE_REGISTRATION_ORDER = "pre-registration_order";
    /**
     * Built by setupIabHelper and null until then; queries, launches and consumes dereference it
     * without a null check, so they require setup first.
     */
    private BillingClient helper;
    private PaymentListener mPaymentListener;
    /**
     * Param of the most recent payment() call; failure paths and the consume listener attribute
     * results to it even when the purchase being handled belongs to another order.
     */
    private PaymentParam paymentParam;
    /**
     * Product id to in-progress flag. payment() and checkFailedOrder() both refuse to start while
     * any entry is true, whatever product it belongs to.
     */
    private HashMap<String, Boolean> paymentState = new HashMap<>();
    /**
     * Product id to a map with "currencyCode" and "amount" keys, filled by querySkuDetails for
     * products that have a one-time offer.
     */
    private final Map<String, Map<String, String>> mCurrencyMap = new HashMap<>();
    /**
     * Product details by product id, filled by querySkuDetails and by single-product lookups;
     * startIabFlow reads it to skip a query.
     */
    private final Map<String, ProductDetails> skuDetailsMap = new HashMap<>();
    /**
     * Response code of the last setup failure that was reported; a later setup failure with the
     * same code is not reported or tracked again.
     */
    private int pendingErrorCode = -100;
    /**
     * Pre-registration reward purchase held by consumeAllPurchase until
     * consumePre_registrationReward can attach it to a cached order.
     */
    private Purchase mPre_registrationReward;

    /**
     * The single instance is created once, when SingletonHolder is first loaded by this call.
     */
    public static GooglePlayHelper getHelper() {
        return SingletonHolder.instance;
    }

    /**
     * Answers from the details cache synchronously, otherwise through a store query whose callback
     * fires later. Any exception in either branch, including one thrown by the callback itself,
     * ends in OnSku(null).
     */
    public void getPayDetail(String productId, SkuCallback callback) {
        ProductDetails skuDetail = skuDetailsMap.get(productId);
        try {
            if (skuDetail != null) {
                callback.OnSku(skuDetail);
            } else {
                fetchSkuDetailForSingleSku(productId, callback);
            }
        } catch (Exception e) {
            callback.OnSku(null);
        }
    }

    private GooglePlayHelper() {
    }

    public boolean isIabSetupOK() {
        return helper != null && helper.isReady();
    }

    /**
     * Builds the client on the current activity with pending one-time purchases enabled, so
     * purchases can arrive in the PENDING state. Connecting is asynchronous and its outcome goes
     * to mBillingClientStateListener.
     */
    public void setupIabHelper() {
        helper = BillingClient.newBuilder(ContextManager.CURRENT_ACTIVITY)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder()
                                .enableOneTimeProducts()
                                .build())
                .setListener(mPurchasesUpdatedListener)
                .build();
        helper.startConnection(mBillingClientStateListener);
    }

    private static class SingletonHolder {
        public static final GooglePlayHelper instance = new GooglePlayHelper();
    }

    /**
     * Handles connection results: on success it recovers leftover purchases and loads prices; on
     * failure it decides whether to report; on disconnect it schedules a reconnect.
     */
    private final BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener() {

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                LogUtil.i("Setup Google IAB success");

                // Leftover purchases are checked before product details load, so recovered
                // purchases can be handled before skuDetailsMap is filled.
                checkFailedOrder();
                querySkuDetails();
            } else {
                LogUtil.i("Setup Google IAB failure " + billingResult.getDebugMessage());
                // Billing unavailable or unsupported on this device is neither reported to the
                // listener nor tracked.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                        || billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                    return;
                }
                // A failure arriving while the client is already connecting again is ignored,
                // since another result will follow.
                if (helper.getConnectionState() == BillingClient.ConnectionState.CONNECTING) {
                    return;
                }
                if (pendingErrorCode == billingResult.getResponseCode()) return;
                if (mPaymentListener != null) {
                    mPaymentListener.setupHelperFailed(billingResult.getDebugMessage());
                }
                SdkHttpRequest.trackPurchaseEvent(PaymentManager.EVENT_EXTRA, "billing_client_init_failure: " + billingResult.getResponseCode() + "," + billingResult.getDebugMessage(), VENDOR_GOOGLE_PAY).start();
                pendingErrorCode = billingResult.getResponseCode();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            LogUtil.i("Google IAB connection cut down, tried to reconnect");
            // Reconnects after a delay of 10 passed to ThreadUtil, and only when the client is
            // disconnected or closed, so a connection already under way is not restarted.
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (helper.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED
                            || helper.getConnectionState() == BillingClient.ConnectionState.CLOSED) {
                        helper.startConnection(mBillingClientStateListener);
                    }
                }
            }, 10);
        }
    };

    public void setPaymentListener(PaymentListener paymentListener) {
        this.mPaymentListener = paymentListener;
    }

    /**
     * Builds an INAPP query for every product id known to PaymentManager and caches the returned
     * details and prices.
     */
    private void querySkuDetails() {
        // Product list not loaded yet, retry later
        if (PaymentManager.getInstance().getProducts().isEmpty()) {
            // Reschedules itself every 10 delay units with no retry limit until PaymentManager has
            // products.
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    querySkuDetails();
                }
            }, 10);
            return;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        LogUtil.i("querySkuDetails2");
        for (String p : PaymentManager.getInstance().getProducts()) {
            // A product id the builder rejects is skipped so the rest of the list is still
            // queried.
            try {
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(p)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
            } catch (Exception e) {}
        }


        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        helper.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    LogUtil.i("Querying product detail info failure:" + billingResult.getDebugMessage());
                    return;
                }

                if (productDetailsResult != null) {
                    List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();

                    if (productDetailsList.isEmpty()) {
                        LogUtil.i("Querying product detail info list is empty");
                        return;
                    }
                    for (ProductDetails productDetail : productDetailsList
                    ) {
                        // Details are cached even when the product has no one-time offer; only
                        // products with an offer get a price entry.
                        skuDetailsMap.put(productDetail.getProductId(), productDetail);
                        Map<String, String> map = new HashMap<>();
                        if (productDetail.getOneTimePurchaseOfferDetails()==null){
                            continue;

                        }
                        map.put("currencyCode", productDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                        LogUtil.i(productDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                        // Price is micros divided by a million, as text: 1990000 micros gives
                        // "1.99".
                        map.put("amount", String.valueOf((productDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000.0) / 1000.0));
                        mCurrencyMap.put(productDetail.getProductId(), map);
                    }
                }
            }
        });

    }

    /**
     * Returns null, not an empty map, until some price is loaded; otherwise it returns the live
     * map itself.
     */
    public Map<String, Map<String, String>> getCurrencyMap() {
        if (mCurrencyMap.isEmpty()) return null;
        return mCurrencyMap;
    }

    /**
     * Receives results of purchase screens opened by startIabFlow, plus any purchase updates the
     * client delivers.
     */
    private final PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            System.out.println("onPurchasesUpdated1");

            // A non-OK result with no current payment is dropped before any tracking; with one,
            // its product flag is cleared and the listener told, then the branches below still
            // run.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                if (paymentParam == null) {
                    return;
                }
                paymentState.put(paymentParam.getProductId(), false);
                if (mPaymentListener != null && paymentParam != null) {
                    mPaymentListener.paymentFailed(billingResult.getDebugMessage());
                }

            }

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    System.out.println("onPurchasesUpdated2");
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && paymentParam != null) {
                SdkHttpRequest.trackPurchaseFailure(paymentParam.getOrderId(), billingResult.getDebugMessage(), VENDOR_GOOGLE_PAY).start();
                checkFailedOrder();
            } else {
                if (paymentParam != null)
                    SdkHttpRequest.trackPurchaseFailure(paymentParam.getOrderId(), billingResult.getDebugMessage(), VENDOR_GOOGLE_PAY).start();

                LogUtil.i(String.format("Purchase update error code : %d, msg: %s",
                        billingResult.getResponseCode(), billingResult.getDebugMessage()));
            }
        }
    };

    /**
     * Finishes an order after the store consumes it: the cached order is found by purchase token,
     * removed, and revenue tracked.
     */
    private final ConsumeResponseListener mConsumeFinishedListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

            // Lookup is by token because consumeAsync reports only the token; orders consumed
            // without a saved token give null here and skip the cleanup.
            PaymentParam param = getGoogleOrderByToken(purchaseToken);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (param != null) {
                    LogUtil.i("Successfully consumed " + param.getOrderId());
                    removeOrder(param.getOrderId());
                    // An empty order id marks a pre-registration gift
                    // (consumePre_registrationReward sets it), which is tracked as a gift event;
                    // the early return also skips clearing paymentState.
                    if (TextUtils.isEmpty(param.getOrderId())) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("gift", "pre-register");
                        CoreManager.getCoreManager().trackEvent(
                                "gift",
                                map
                        );
                        return;
                    } else try {
                        CoreManager.getCoreManager().trackPurchaseEvent(Double.parseDouble(param.getOriginalAmount()), param.getOriginalCurrencyCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                        CoreManager.getCoreManager().trackPurchaseEvent(Double.parseDouble(param.getAmount()), param.getCurrencyCode());
                    }


                    SdkHttpRequest.trackPurchaseConsumption(param.getOrderId(), param.toJSON().toString(), VENDOR_GOOGLE_PAY).start();
                }

            } else {
                // On a consume failure the cached order stays, so a later checkFailedOrder run can
                // find the purchase again.
                if (mPaymentListener != null) {
                    mPaymentListener.paymentFailed(billingResult.getDebugMessage());
                }

                if (param != null)
                    SdkHttpRequest.trackPurchaseFailure(param.getOrderId(), "Consuming failed, " + billingResult.getDebugMessage(), VENDOR_GOOGLE_PAY).start();
            }
            // Clears the flag of the latest payment's product, which may differ from the product
            // just consumed.
            if (paymentParam != null) {
                paymentState.put(paymentParam.getProductId(), false);
            }
        }
    };

    /**
     * Matches a new purchase to its cached order through the profile id set at launch, completes
     * the order fields and starts server validation.
     */
    private void handlePurchase(final Purchase purchase) {
        String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        PaymentParam param = getGoogleOrder(orderId);
        // With no cached order, the current payment is used only if this purchase contains its
        // product; otherwise the purchase is reported failed and left unconsumed.
        if (param == null) {
            LogUtil.i("Cached order " + orderId + " is not found");
            SdkHttpRequest.trackPurchaseFailure(purchase.getAccountIdentifiers().getObfuscatedProfileId(), "Cached order is not found", VENDOR_GOOGLE_PAY).start();
            if (paymentParam != null && purchase.getProducts().contains(paymentParam.getProductId())) {
                param = paymentParam;
            } else {
                if (mPaymentListener != null) {
                    mPaymentListener.paymentFailed("Cached order " + orderId + " is not found");
                }
                return;
            }
        }
        // Records the store's own price and currency on the order, e.g. 4990000 micros in EUR
        // gives "4.99" and "EUR".
        ProductDetails skuDetail = skuDetailsMap.get(param.getProductId());
        if (skuDetail != null && skuDetail.getOneTimePurchaseOfferDetails() != null) {
            param.setOriginalCurrencyCode(skuDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            param.setOriginalAmount(String.valueOf((skuDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000.0) / 1000.0));
        }
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            param.setIsPending("true");
        }
        // Token, payload and store order id are stored before saving so the consume listener can
        // later find this order by token.
        param.setToken(purchase.getPurchaseToken());
        param.setPayload(purchase.getAccountIdentifiers().getObfuscatedProfileId());
        param.setTransactionId(purchase.getOrderId());
        // Save local cache before validating
        saveGoogleOrder(param);
        System.out.println("paymentValidate1=");
        paymentValidate(purchase, param, "true");
        // Success is tracked as soon as validation is sent, before the server answers.
        SdkHttpRequest.trackPurchaseSuccess(orderId, param.toJSON().toString(), VENDOR_GOOGLE_PAY).start();
    }

    /**
     * Reads the cached list, asks it to remove any entry found with the same order id, appends the
     * given param and writes the list back. An empty order id matches nothing, so such a param is
     * always appended.
     */
    private void saveGoogleOrder(PaymentParam param) {
        List<PaymentParam> orderList = getGoogleOrders();
        if (orderList == null) {
            orderList = new ArrayList<>();
        }
        PaymentParam origin = getGoogleOrder(param.getOrderId());
        if (!orderList.isEmpty() && origin != null) {
            orderList.remove(origin);
        }
        orderList.add(param);
        CacheUtil.put(GOOGLE_ORDER_CACHE_KEY, GsonUtil.toJson(orderList));
    }

    /**
     * Returns the first cached order with this order id, or null when the id is empty or nothing
     * is cached.
     */
    private PaymentParam getGoogleOrder(String orderId) {
        List<PaymentParam> orderList = getGoogleOrders();
        if (orderList == null || TextUtils.isEmpty(orderId)) return null;
        for (PaymentParam order : orderList) {
            if (orderId.equals(order.getOrderId())) {
                return order;
            }
        }
        return null;
    }

    /**
     * Returns the first cached order with this purchase token, or null when the token is empty or
     * nothing is cached.
     */
    private PaymentParam getGoogleOrderByToken(String token) {
        List<PaymentParam> orderList = getGoogleOrders();
        if (orderList == null || TextUtils.isEmpty(token)) return null;
        for (PaymentParam order : orderList) {
            if (token.equals(order.getToken())) {
                return order;
            }
        }
        return null;
    }

    /**
     * May return null when nothing is cached yet; every caller checks for it.
     */
    private List<PaymentParam> getGoogleOrders() {
        return GsonUtil.getListObject(CacheUtil.getString(GOOGLE_ORDER_CACHE_KEY, null), new TypeToken<List<PaymentParam>>() {
        }.getType());
    }

    /**
     * Removes only the first entry with a matching order id and writes the cache back only when
     * one was removed.
     */
    private void removeOrder(String orderId) {
        List<PaymentParam> orderList = getGoogleOrders();
        if (orderList == null) return;
        boolean exists = false;
        for (int i = 0; i < orderList.size(); i++) {
            if (orderId.equals(orderList.get(i).getOrderId())) {
                orderList.remove(i);
                exists = true;
                break;
            }
        }
        // save to local
        if (exists) {
            CacheUtil.put(GOOGLE_ORDER_CACHE_KEY, GsonUtil.toJson(orderList));
        }
    }

    /**
     * Sends a purchased order to the SDK server and consumes it when the server accepts. isTotal
     * is "true" for new purchases and pre-registration rewards and "false" for purchases recovered
     * by checkFailedOrder.
     */
    private void paymentValidate(final Purchase purchase, final PaymentParam param, String isTotal) {
        System.out.println("paymentValidate=");
        // A pending purchase is not validated: when a payment is current, the listener gets
        // paymentSuccess and a pending toast is shown, the flag is cleared, and the purchase can
        // be validated later when checkFailedOrder lists it again.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            // Purchase not completed yet: report it to the caller and notify the user it is pending
            if (paymentParam != null && mPaymentListener != null)
                mPaymentListener.paymentSuccess(param.getProductId());
            if (paymentParam != null && mPaymentListener != null) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CUtil.getInstance().showToast("cs_payment_pending");
                    }
                }, 1);
            }


            paymentState.put(param.getProductId(), false);
            LogUtil.i(String.format("Can not validate purchase which is not in right state: %d", purchase.getPurchaseState()));
            return;
        }

        HttpRequest request = SdkHttpRequest.googlePlayVerify(param, isTotal);
        request.setExtra(param.getOrderId());
        request.setHttpCallback(new HttpCallback() {
            @Override
            public void requestDidStart(HttpRequest request) {
                LogUtil.i("start validating purchase " + param.getOrderId());
            }

            @Override
            public void requestDidSuccess(HttpRequest request, JSONObject object) {
                // Result codes 200 and 40006 both count as accepted and lead to consumption; the
                // product flag is then cleared by the consume listener.
                int status = object.optInt("resultCode");
                if (status == 200 || status == 40006) {
                    LogUtil.i("Order " + param.getOrderId() + ", payment validate successs");
                    consumePurchase(purchase);
                    if (mPaymentListener != null) {
                        mPaymentListener.paymentSuccess(param.getProductId());
                    }

                    PaymentManager.getInstance().trackTotalPay(object);
                } else {
                    LogUtil.i("Order " + param.getOrderId() + ", payment validate failure");
                    if (mPaymentListener != null) {
                        mPaymentListener.paymentFailed("Validation error code " + status);
                    }
                    failedValidation("Validation error code " + status);
                }
            }

            @Override
            public void requestDidFailed(HttpRequest request, Exception exception) {
                LogUtil.i("Order " + param.getOrderId() + ", payment validate failure");
                if (mPaymentListener != null) {
                    mPaymentListener.paymentFailed(exception.getLocalizedMessage());
                }
                failedValidation(exception.getLocalizedMessage());
            }

            // Clears the flag and tracks the failure; the cached order is kept so a later recovery
            // can validate it again.
            private void failedValidation(String msg) {
                paymentState.put(param.getProductId(), false);
                SdkHttpRequest.trackPurchaseFailure(param.getOrderId(), param.toJSON().toString() + ", validation failed, " + msg, VENDOR_GOOGLE_PAY).start();
            }
        });
        request.start();
    }

    /**
     * Consumes a purchased purchase on the UI thread; the outcome arrives in
     * mConsumeFinishedListener. A purchase in any other state is reported failed instead.
     */
    private void consumePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            if (paymentParam != null) {
                paymentState.put(paymentParam.getProductId(), false);
            }
            if (mPaymentListener != null && paymentParam != null) {
                mPaymentListener.paymentFailed("Can not consumed purchase which is not in right state");
            }

            LogUtil.i(String.format("Can not consumed purchase which is not in right state: %d", purchase.getPurchaseState()));
            return;
        }

        ThreadUtil.runOnUiThread(() -> {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            helper.consumeAsync(consumeParams, mConsumeFinishedListener);
        });

    }

    /**
     * Recovers leftover purchases found by checkFailedOrder, splitting pre-registration rewards
     * from normal orders.
     */
    private void consumeAllPurchase(List<Purchase> purchaseList) {
        for (final Purchase purchase : purchaseList) {
            String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();

            // A purchase lacking a profile id or a store order id is treated as a pre-registration
            // reward.
            if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(purchase.getOrderId())) {
                LogUtil.i("Got Pre-registration reward");
                // A cached order holding this token means consumePre_registrationReward already
                // attached the reward, so it can be validated now; otherwise the reward is held
                // and tracked until that method runs.
                PaymentParam param = getGoogleOrderByToken(purchase.getPurchaseToken());
                if (param != null) {
                    //当成未消耗的单号
                    LogUtil.i("Start validate Pre-registration reward");
                    System.out.println("paymentValidate=2");
                    paymentValidate(purchase, param, "false");
                } else {
                    LogUtil.i("do not validate Pre-registration reward, wait util role created");
                    mPre_registrationReward = purchase;
                    try {
                        SdkHttpRequest.trackPreRegistrationRequest(purchase.getProducts().get(0), mPre_registrationReward.getPurchaseToken()).start();
                    } catch (Exception ignored) {
                    }
                }
                continue;
            }
            PaymentParam param = getGoogleOrder(orderId);
            // A purchase with no cached order is consumed without server validation.
            if (param == null) {
                LogUtil.i("Cached order " + orderId + " is not found");
                consumePurchase(purchase);
                continue;
            }
            // Refreshes token, payload and store order id on the cached order and saves it before
            // validating, so the consume listener can find it by token.
            param.setToken(purchase.getPurchaseToken());
            param.setPayload(purchase.getAccountIdentifiers().getObfuscatedProfileId());
            param.setTransactionId(purchase.getOrderId());
            // Save local cache before validating
            saveGoogleOrder(param);
            System.out.println("paymentValidate3=");
            paymentValidate(purchase, param, "false");
        }
    }

    /**
     * True when any product is marked in progress; productId does not narrow the check, so one
     * running purchase blocks all others.
     */
    private Boolean paymentState(String productId) {
        if (paymentState != null) {
            return paymentState.values().contains(true);
        }
        return false;
    }

    /**
     * Starts a purchase unless any purchase is in progress. The order is saved before the purchase
     * screen opens so handlePurchase can find it by order id; the start event is tracked even if
     * launching then fails.
     */
    public void payment(PaymentParam param) {
        if (paymentState(param.getProductId())) return;
        paymentState.put(param.getProductId(), true);
        paymentParam = param;
        Activity activity = ContextManager.CURRENT_ACTIVITY;
        saveGoogleOrder(paymentParam);
        startIabFlow(activity);
        System.out.println("xxxxkkk1232");
        SdkHttpRequest.trackPurchaseEvent(param.getOrderId(), "czStart", VENDOR_GOOGLE_PAY).start();
    }

    /**
     * Uses cached product details when present; otherwise it fetches them and launches from the
     * callback, tracking the missing details right away while the fetch is still pending.
     */
    public void startIabFlow(final Activity activity) {
        final String productId = paymentParam.getProductId();
        ProductDetails skuDetail = skuDetailsMap.get(productId);
        if (skuDetail == null) {
            fetchSkuDetailForSingleSku(productId, new SkuCallback() {
                @Override
                public void OnSku(ProductDetails sku) {
                    System.out.println("xxxxkkk1232aa");
                    startIabFlow(activity, paymentParam.getProductId(), sku);
                }
            });

            LogUtil.i("Not found target SKU detail before starting billing flow");
            if (paymentParam != null) {
                SdkHttpRequest.trackPurchaseEvent(paymentParam.getOrderId(), "Not found target SKU detail before starting billing flow", VENDOR_GOOGLE_PAY).start();
            }

            return;
        }
        startIabFlow(activity, paymentParam.getProductId(), skuDetail);
    }

    /**
     * Opens the purchase screen for one product. The SDK order id goes in as the profile id, which
     * handlePurchase and consumeAllPurchase read back to find the cached order; an OK result only
     * means the screen opened, and the purchase result arrives in mPurchasesUpdatedListener.
     */
    private void startIabFlow(final Activity activity, final String productId, final ProductDetails skuDetail) {

        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(skuDetail)
                                .build()
                );

        System.out.println("xxxld:" + paymentParam.getOrderId());
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(DataManager.getInstance().getAccountId())
                        .setObfuscatedProfileId(paymentParam.getOrderId())
                        .build();
        System.out.println("xxxld88:" + paymentParam.getOrderId());
        BillingResult billingResult = helper.launchBillingFlow(activity, billingFlowParams);
        System.out.println("kkkk");
        // A failed launch clears the flag for the product passed in, tells the listener and tracks
        // the error.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            System.out.println("xxxld2");
            LogUtil.i("Error occurred when starting billing flow, " + billingResult.getDebugMessage());
            if (mPaymentListener != null) {
                mPaymentListener.paymentFailed("Error occurred when starting billing flow, " + billingResult.getDebugMessage());
            }

            System.out.println("xxxxkkk1232abbba");

            paymentState.put(productId, false);
            SdkHttpRequest.trackPurchaseEvent(paymentParam.getOrderId(), "Error occurred when starting billing flow, " + billingResult.getDebugMessage(), VENDOR_GOOGLE_PAY).start();

        } else {
            System.out.println("aaaa:" + billingResult.getResponseCode());
        }
    }


    /**
     * Queries details for one INAPP product and hands the match to the callback. On an error
     * response the callback is not invoked; the payment is reported failed and its flag cleared
     * instead.
     */
    private void fetchSkuDetailForSingleSku(final String pid, final SkuCallback callback) {

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(pid)
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build()))
                        .build();

        helper.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
                LogUtil.i("hdd-pay5");
                System.out.println("xxxxkk2a");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                    Log.e("PaySdk", "IAB Feature not supported ");
                    System.out.println("xxxxkk2a0");
                    if (paymentParam != null) {
                        SdkHttpRequest.trackPurchaseEvent(paymentParam.getOrderId(), "IAB Feature not supported ", VENDOR_GOOGLE_PAY).start();
                    }
                    if (mPaymentListener != null) {
                        mPaymentListener.paymentFailed("IAB Feature not supported ");
                    }
                    paymentState.put(pid, false);
                    return;
                }

                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    LogUtil.i("Querying product detail info failure before launching billing flow again: " + billingResult.getResponseCode());

                    if (paymentParam != null) {
                        SdkHttpRequest.trackPurchaseEvent(paymentParam.getOrderId(), "Querying product detail info failure again before launching billing flow_" + billingResult.getDebugMessage(), VENDOR_GOOGLE_PAY).start();
                    }
                    if (mPaymentListener != null) {
                        mPaymentListener.paymentFailed("Querying product detail info failure before launching billing flow again");
                    }
                    paymentState.put(pid, false);

                    return;
                }

                if (productDetailsResult != null) {
                    List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();

                    ProductDetails productDetails = null;

                    // Picks the returned entry whose id equals pid, or null when none matches.
                    for (ProductDetails candidate : productDetailsList) {
                        if (pid.equals(candidate.getProductId())) {
                            productDetails = candidate;
                            break;
                        }
                    }
                    // The callback runs before the null check below, so it can receive null; a
                    // found match is cached afterwards.
                    callback.OnSku(productDetails);

                    if (productDetails == null) {
                        LogUtil.i("Not found target SKU detail before starting billing flow");
                        if (paymentParam != null) {
                            SdkHttpRequest.trackPurchaseEvent(paymentParam.getOrderId(), "Not found target SKU detail before starting billing flow", VENDOR_GOOGLE_PAY).start();
                        }
                        if (mPaymentListener != null) {
                            mPaymentListener.paymentFailed("Not found target SKU detail before starting billing flow");
                        }
                        paymentState.put(pid, false);
                        return;
                    }


                    skuDetailsMap.put(pid, productDetails);
                } else {
                    LogUtil.i("查询产品详情结果为null");
                }
            }
        });


    }

    /**
     * Lists owned INAPP purchases and hands them to consumeAllPurchase. It runs only on a ready
     * client, when no check is under way and no payment is in progress; isChecking is reset only
     * when the query answers.
     */
    public void checkFailedOrder() {
        if (helper == null || !helper.isReady()) return;
        if (isChecking) return;
        if (paymentState("")) return;
        isChecking = true;
        LogUtil.i("Checking unconsumed purchases");
        helper.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                         List<Purchase> purchases) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases.size() > 0) {
                            consumeAllPurchase(purchases);
                        }
                        isChecking = false;
                    }

                });
    }


    /**
     * Receives product details from a lookup; the value may be null when the lookup failed or
     * found no match.
     */
    interface SkuCallback {

        void OnSku(ProductDetails productDetails);
    }


    /**
     * Set while a purchase query from checkFailedOrder is waiting for its answer, so calls in that
     * time return at once.
     */
    private boolean isChecking = false;

    /**
     * Attaches a held pre-registration reward to a cached order and validates it. Nothing is done
     * when the reward's token is already on a cached order.
     */
    void consumePre_registrationReward() {
        if (mPre_registrationReward == null || getGoogleOrderByToken(mPre_registrationReward.getPurchaseToken()) == null) {
            // The placeholder order under PRE_REGISTRATION_ORDER tells a first run from a later
            // one.
            PaymentParam param = getGoogleOrder(PRE_REGISTRATION_ORDER);
            if (param == null) {
                // First run: builds and saves the placeholder, then rewrites that same param for
                // the reward; the empty order id makes the later save append a second entry, so
                // the placeholder stays cached for later runs.
                param = new PaymentParam("", "0", "USD", "");
                param = PaymentManager.makePayParam(param);
                param.setOrderId(PRE_REGISTRATION_ORDER);
                saveGoogleOrder(param);
                LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.first_time_create_role));

                if (mPre_registrationReward != null) {
                    param.setProductId(mPre_registrationReward.getProducts().get(0));
                    param.setExtra(mPre_registrationReward.getProducts().get(0));
                    param.setOrderId("");
                    param.setToken(mPre_registrationReward.getPurchaseToken());
                    param.setPayload("");
                    // Transaction id is "gift" plus the md5 of the purchase token, so the same
                    // reward always gets the same id.
                    param.setTransactionId("gift" + CUtil.md5(mPre_registrationReward.getPurchaseToken()));

                    System.out.println("paymentValidate4=");
                    paymentValidate(mPre_registrationReward, param, "true");
                    // Saving after validation starts stores the token, and the consume listener
                    // looks the order up by that token.
                    saveGoogleOrder(param);

                    LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.first_time_create_role_verify_consumption_reward));
                } else {
                    LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.first_time_create_role_no_order_consumption_reward));
                }

            } else {
                // Later run: the placeholder is reused as the base, and the reward is validated
                // only if one is held.
                LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.nth_time_create_role_verify_order));
                if (mPre_registrationReward != null) {
                    param.setProductId(mPre_registrationReward.getProducts().get(0));
                    param.setExtra(mPre_registrationReward.getProducts().get(0));
                    param.setOrderId("");
                    param.setToken(mPre_registrationReward.getPurchaseToken());
                    param.setPayload("");
                    param.setTransactionId("gift" + CUtil.md5(mPre_registrationReward.getPurchaseToken()));

                    System.out.println("paymentValidate5=");
                    paymentValidate(mPre_registrationReward, param, "true");
                    saveGoogleOrder(param);

                    LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.nth_time_create_role_received_reward_order));
                }
                LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.nth_time_create_role_verify_consumption_finish));
            }
        } else {
            LogUtil.i(ContextManager.CURRENT_ACTIVITY.getString(R.string.cached_make_up_order_exists));
        }
    }

}
