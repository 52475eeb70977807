/*
 * Factory for HttpRequest objects, one for each server event. request builds every parameter map
 * the same way: first the six common values from CommonData and DataManager, then the caller's
 * key/value pairs. orderRequest adds every field of a PaymentParam on top. Values are read when
 * the request is built, not when it starts. The returned request is not started, so the caller
 * sets a callback and calls start.
 */
package com.bb.cssdk.network;

import com.bb.cssdk.manager.DataManager;
import com.bb.cssdk.model.PaymentParam;
import com.bb.cssdk.utils.CUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's requests to its server. Each carries the game's app id, the logged-in account and the
 * current role and server.
 */
public class SdkHttpRequest {

    /**
     * A LinkedHashMap keeps the common fields first in the body. A pair whose key is already
     * present replaces the value but keeps its place. So when an order's JSON has keys such as
     * appId or accountId, the order's values override the common ones.
     */
    private static HttpRequest request(String event, String... keysAndValues) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appId", CommonData.appId);
        params.put("accountId", DataManager.getInstance().getAccountId());
        params.put("roleId", CommonData.roleId);
        params.put("roleName", CommonData.roleName);
        params.put("serverId", CommonData.serverId);
        params.put("serverName", CommonData.serverName);
        // Pairs are read two at a time, and an odd trailing key is dropped: for "a", "1", "b" only
        // a=1 is added.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new HttpRequest(event, params);
    }

    /**
     * The explicit pairs come first and the order's fields after them, so an order field with the
     * same key wins.
     */
    private static HttpRequest orderRequest(String event, PaymentParam param, String... keysAndValues) {
        List<String> all = new ArrayList<>(Arrays.asList(keysAndValues));
        JSONObject order = param.toJSON();
        for (Iterator<String> keys = order.keys(); keys.hasNext(); ) {
            String key = keys.next();
            all.add(key);
            // optString turns every value into text, so nested or numeric fields are sent as
            // strings.
            all.add(order.optString(key));
        }
        return request(event, all.toArray(new String[0]));
    }

    public static HttpRequest ipc() {
        return request("ipc");
    }

    public static HttpRequest urlConfig() {
        return request("url-config");
    }

    public static HttpRequest products() {
        return request("products");
    }

    public static HttpRequest loginAccount(String email, String password) {
        return request("signin", "email", email, "password", password);
    }

    public static HttpRequest loginToken(String accountId, String token) {
        return request("token", "accountId", accountId, "token", token);
    }

    /**
     * deviceId carries the install id from CUtil.
     */
    public static HttpRequest loginYouke() {
        return request("guest", "deviceId", CUtil.getInstance().getInstallId());
    }

    public static HttpRequest regFast(String email, String password) {
        return request("signup", "email", email, "password", password);
    }

    public static HttpRequest forgetPwd(String email) {
        return request("password-reset-request", "email", email);
    }

    /**
     * The seven values are passed in the given order; HttpRequest sends null ones as empty
     * strings.
     */
    public static HttpRequest thirdLoginRequest(String type, String thirdCode, String nickname, String token,
                                                String email, String avatar, String extra) {
        return request("third", "type", type, "thirdCode", thirdCode, "nickname", nickname, "token", token,
                "email", email, "avatar", avatar, "extra", extra);
    }

    public static HttpRequest enterGame(String roleLevel) {
        return request("tracking-enter-game", "roleLevel", roleLevel);
    }

    public static HttpRequest trackingRole() {
        return request("tracking-role");
    }

    public static HttpRequest trackingServer() {
        return request("tracking-server");
    }

    /**
     * The whole values map travels as one JSON text field: for {level=3} the form gets
     * values={"level":3}, URL-encoded.
     */
    public static HttpRequest trackingCustomEvent(String eventName, Map<String, Object> values) {
        return request("tracking-event", "eventName", eventName, "values", new JSONObject(values).toString());
    }

    public static HttpRequest trackingInstall() {
        return request("tracking-install");
    }

    public static HttpRequest trackingOpen() {
        return request("tracking-open");
    }

    /**
     * isTotal travels as text next to the order's fields.
     */
    public static HttpRequest googlePlayVerify(PaymentParam param, String isTotal) {
        return orderRequest("google-play-verify", param, "isTotal", isTotal);
    }

    /**
     * The four purchase tracking requests send the same orderId, message and vendor and differ
     * only in their event path.
     */
    public static HttpRequest trackPurchaseEvent(String orderId, String message, String vendor) {
        return request("tracking-purchase", "orderId", orderId, "message", message, "vendor", vendor);
    }

    public static HttpRequest trackPurchaseFailure(String orderId, String message, String vendor) {
        return request("tracking-purchase-failure", "orderId", orderId, "message", message, "vendor", vendor);
    }

    public static HttpRequest trackPurchaseSuccess(String orderId, String message, String vendor) {
        return request("tracking-purchase-success", "orderId", orderId, "message", message, "vendor", vendor);
    }

    public static HttpRequest trackPurchaseConsumption(String orderId, String message, String vendor) {
        return request("tracking-purchase-consumption", "orderId", orderId, "message", message, "vendor", vendor);
    }

    public static HttpRequest trackPreRegistrationRequest(String productId, String token) {
        return request("tracking-pre-registration", "productId", productId, "token", token);
    }

    /**
     * Sends only the common fields and the order's own fields.
     */
    public static HttpRequest tppChange(PaymentParam param) {
        return orderRequest("tpp-change", param);
    }

    /**
     * The json argument is sent as a plain form value, without being parsed.
     */
    public static HttpRequest popup(String json, String flag) {
        return request("popup", "json", json, "flag", flag);
    }
}
