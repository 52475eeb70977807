/*
 * Mutable order record that is filled in three stages. The constructor takes the game's product,
 * amount, currency and extra. The order id, account, app, role and server are set next. The
 * store's token, payload, transaction id, original amount and currency, and pending flag come
 * last. toJSON turns the whole object into an org.json object through Gson, and SdkHttpRequest
 * flattens that object into form fields. Equality and hashing look only at orderId.
 */
package com.bb.cssdk.model;

import com.bb.cssdk.utils.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * One order: what the game asked for, who asked, and what the store answered. Orders are cached
 * as a Gson list and told apart by their order id.
 */
public class PaymentParam {
    private String productId;
    private String amount;
    private String currencyCode;
    private String extra;
    private String orderId;
    private String appId;
    private String accountId;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * The constructor sets none of the fields from here down, so they stay null until their
     * setters run.
     */
    private String token;
    private String payload;
    private String transactionId;
    private String originalAmount;
    private String originalCurrencyCode;
    private String isPending;

    /**
     * Leaves orderId null. Until an id is set, any two such orders are equal to each other, since
     * Objects.equals(null, null) is true.
     */
    public PaymentParam(String productId, String amount, String currencyCode, String extra) {
        this.productId = productId;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.extra = extra;
    }

    /**
     * org.json parses the text that Gson produces. If that parse fails, an empty object is
     * returned, and an order request then carries only the common fields.
     */
    public JSONObject toJSON() {
        try {
            return new JSONObject(GsonUtil.toJson(this));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two orders with the same id are equal even when their products or amounts differ.
        return o instanceof PaymentParam && Objects.equals(orderId, ((PaymentParam) o).orderId);
    }

    @Override
    public int hashCode() {
        // Kept in line with equals; a null id hashes to 0.
        return Objects.hashCode(orderId);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getOriginalAmount() {
        return originalAmount;
    }

    public void setOriginalAmount(String originalAmount) {
        this.originalAmount = originalAmount;
    }

    public String getOriginalCurrencyCode() {
        return originalCurrencyCode;
    }

    public void setOriginalCurrencyCode(String originalCurrencyCode) {
        this.originalCurrencyCode = originalCurrencyCode;
    }

    public void setIsPending(String isPending) {
        this.isPending = isPending;
    }
}
