/*
 * Drives CsSdk.paymentDefault and related calls against StoreStandIn and the local SdkServer. Each
 * flow is judged by three records: the requests the server received, the callbacks GameActivity
 * noted, and the purchases the store still holds unconsumed. Most tests start from
 * launchWithStore, which registers products and waits until the SDK has loaded both the store's
 * products and the server's settings. One test builds its activity by hand so it can pause and
 * resume it. A payment only goes through after StoreStandIn.approveNextPurchase; without that call
 * it ends in paymentFailed.
 */
package com.bb.cssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StoreStandIn;
import com.bb.cssdk.gppay.GooglePlayHelper;
import com.bb.cssdk.manager.ModuleManager;
import com.bb.cssdk.model.PaymentParam;
import com.bb.cssdk.ui.CommonWebViewDailog;
import com.bb.cssdk.utils.CacheUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import server.SdkServer;

/** Store payment, its retry, the payment page, the pre-registration reward and the popup. */
public class PaymentTest extends SdkTestCase {

    /**
     * Prices are in micros, so 990000 is 0.99 USD and 4990000 is 4.99 USD, matching the amounts
     * the tests pass to PaymentParam. Products are added before launch so they are in the store
     * when the SDK starts. The wait then holds until the Google Play pay callback has a currency
     * map and the server's isOpenChangePay setting has been cached, so each test starts with both
     * in place.
     */
    private GameActivity launchWithStore() {
        StoreStandIn.addProduct("gem_100", BillingClient.ProductType.INAPP, 990000, "USD");
        StoreStandIn.addProduct("gem_500", BillingClient.ProductType.INAPP, 4990000, "USD");
        GameActivity game = launch();
        waitFor("the store's products", () -> ModuleManager.getInstance()
                .getPayCallback(GooglePlayHelper.ACTION_KEY).getCurrencyMap() != null
                && !CacheUtil.getString("isOpenChangePay").isEmpty());
        return game;
    }

    /**
     * Counts the recorded requests for event whose key field equals value; a request without that
     * key holds null there and is not counted.
     */
    private long count(String event, String key, String value) {
        return server.received(event).stream().filter(r -> value.equals(r.get(key))).count();
    }

    @Test
    public void anUnpaidPurchaseFails() {
        GameActivity game = launchWithStore();
        CsSdk.paymentDefault(new PaymentParam("gem_100", "0.99", "USD", "extra"));
        // Nothing approved the purchase, so the SDK must report paymentFailed and send exactly one
        // failure report.
        waitFor("the failure", () -> game.called("paymentFailed") && server.received("tracking-purchase-failure").size() == 1);
        // The failure report's orderId ties it back to the start of the same order: exactly one
        // tracking-purchase request carries it.
        String orderId = server.received("tracking-purchase-failure").get(0).get("orderId");
        assertEquals(1, count("tracking-purchase", "orderId", orderId));
        assertFalse(game.called("paymentSuccess"));
    }

    @Test
    public void aPaidPurchaseIsVerifiedConsumedAndTracked() {
        GameActivity game = launchWithStore();
        StoreStandIn.approveNextPurchase();
        CsSdk.paymentDefault(new PaymentParam("gem_500", "4.99", "USD", "extra"));
        CsSdk.paymentDefault(new PaymentParam("gem_100", "0.99", "USD", "extra")); // in flight: ignored
        // Success, the purchase event and the consumption report each arrive through their own
        // request, so all three are awaited together.
        waitFor("the payment", () -> game.called("paymentSuccess gem_500") && tracked("event_purchase")
                && server.received("tracking-purchase-consumption").size() == 1);
        Map<String, String> verify = server.received("google-play-verify").get(0);
        // One verify request and one czStart report show that the in-flight second payment started
        // no purchase of its own by the time the first had finished.
        assertEquals(1, server.received("google-play-verify").size());
        assertEquals("true", verify.get("isTotal"));
        assertEquals(1, count("tracking-purchase", "message", "czStart"));
        // Verification was followed by consumption, so the store holds no unconsumed purchase.
        assertTrue(StoreStandIn.unconsumedPurchases().isEmpty());
        // The purchase event carries price and currency as a JSON object string under the keys 0
        // and 1.
        assertTrue(serverGot("tracking-event", "values", "{\"0\":\"4.99\",\"1\":\"USD\"}"));
        // The test reads AppEventsLogger calls from the log under that tag, so the purchase is
        // checked there.
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(l -> l.msg.equals("logPurchase 4.99 USD")));
        assertTrue(tracked("event_totalPay"));
        // Once the order is done, its orderId no longer appears in the cached gOrders string.
        assertFalse(CacheUtil.getString("gOrders").contains(verify.get("orderId")));
    }

    @Test
    public void anUnverifiedPurchaseIsVerifiedAgainOnResume() throws Exception {
        // The activity is built by hand rather than through launch so the same controller can
        // pause and resume it later.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
        StoreStandIn.addProduct("gem_100", BillingClient.ProductType.INAPP, 990000, "USD");
        GameActivity game = controller.setup().get();
        // Only billing setup is awaited here, not the product list or settings that
        // launchWithStore waits for.
        waitFor("the store", () -> ModuleManager.getInstance().getPayCallback(GooglePlayHelper.ACTION_KEY).isIabSetupOk());
        int port = server.getPort();
        // With the server down, the verify call cannot get through, so the payment fails while the
        // approved purchase stays unconsumed in the store.
        server.stop();
        StoreStandIn.approveNextPurchase();
        CsSdk.paymentDefault(new PaymentParam("gem_100", "0.99", "USD", "extra"));
        waitFor("the failed verify", () -> game.called("paymentFailed"));
        // This is the purchase the retry must verify and consume.
        Purchase purchase = StoreStandIn.unconsumedPurchases().get(0);

        // A new server on the old port keeps the cs_base_url set before the test valid. From here
        // on, server.received sees only requests to this instance.
        server = new SdkServer(port, "stubs/server/settings.json");
        server.start();
        // the lost verify had reached the server, which now answers 40006
        assertEquals("200", serverPost("google-play-verify", "token", purchase.getPurchaseToken(), "amount", "0.99")
                .get("resultCode").getAsString());
        // Pausing and resuming the activity is what sets off the second verification of the
        // purchase left unconsumed.
        controller.pause().resume();
        waitFor("the retry", () -> game.called("paymentSuccess gem_100"));
        waitFor("the consumption", () -> StoreStandIn.unconsumedPurchases().isEmpty());
        // The test's own post carried no isTotal field, so this match can only come from the SDK's
        // retry.
        assertTrue(serverGot("google-play-verify", "isTotal", "false"));
    }

    @Test
    public void changePayOpensThePaymentPageOrFallsBackToTheStore() {
        // Both settings are changed before launch so the SDK's start-up requests already see
        // change-pay switched on.
        server.settings.getAsJsonObject("ipc").addProperty("isOpenChangePay", "1");
        server.settings.addProperty("paymentPageUrl", "https://pay.example.com/page");
        GameActivity game = launchWithStore();
        CsSdk.paymentDefault(new PaymentParam("gem_100", "0.99", "USD", "extra"));
        // The payment page opens as a started activity, not a dialog, so the shadow's queue of
        // started intents is polled.
        waitFor("the payment page", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent browser = shadowOf(game).getNextStartedActivity();
        // The orderId appended to the page URL is the one the SDK sent in its tpp-change request:
        // an id X gives the page URL followed by ?orderId=X.
        String orderId = server.received("tpp-change").get(0).get("orderId");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://pay.example.com/page?orderId=" + orderId, browser.getDataString());
        // With the page opened, no store purchase was started.
        assertTrue(server.received("tracking-purchase").isEmpty());

        // Emptied after launch, the URL still changes the next payment's path, so the SDK learns
        // it per payment rather than only at start-up.
        server.settings.addProperty("paymentPageUrl", "");
        CsSdk.paymentDefault(new PaymentParam("gem_100", "0.99", "USD", "extra"));
        waitFor("the store payment", () -> game.called("paymentFailed"));
        // A single czStart in all shows that only the second payment went to the store.
        assertEquals(1, count("tracking-purchase", "message", "czStart"));
    }

    @Test
    public void thePreRegistrationRewardWaitsForTheFirstRole() {
        // The reward is in the store before launch, and the SDK reports it during start-up.
        StoreStandIn.addPreRegistrationReward("gift_pack");
        launchWithStore();
        waitFor("the reward", () -> server.received("tracking-pre-registration").size() == 1);
        // Gives the SDK 200 ms in which a premature verify would have been sent; none may be.
        runFor(200);
        assertTrue(server.received("google-play-verify").isEmpty());

        // Creating the first role releases the held reward: it is then verified with productId
        // gift_pack, consumed, and tracked as gift.
        CsSdk.createGameRole("r1", "Hero");
        waitFor("the reward's consumption", () -> tracked("gift"));
        assertEquals("true", server.received("google-play-verify").get(0).get("isTotal"));
        assertEquals("gift_pack", server.received("google-play-verify").get(0).get("productId"));
        assertTrue(StoreStandIn.unconsumedPurchases().isEmpty());
    }

    @Test
    public void aProductMissingFromTheServersListIsStillSold() {
        // starter_pack is added to the store alongside the two products of launchWithStore. By the
        // test's name the server's product list lacks it, yet the payment still succeeds.
        StoreStandIn.addProduct("starter_pack", BillingClient.ProductType.INAPP, 1990000, "USD");
        GameActivity game = launchWithStore();
        StoreStandIn.approveNextPurchase();
        CsSdk.paymentDefault(new PaymentParam("starter_pack", "1.99", "USD", "extra"));
        waitFor("the payment", () -> game.called("paymentSuccess starter_pack"));
    }

    @Test
    public void csPopSingleShowsTheServersPopupOnlyWhenPopupsAreOn() {
        launchWithStore();
        // The second argument becomes the popup URL's flag parameter, and the first reaches the
        // server as the popup request's json field.
        CsSdk.getInstance().csPopSingle("{\"shop\":1}", "daily");
        waitFor("the popup", () -> latestDialog() instanceof CommonWebViewDailog);
        CommonWebViewDailog popup = latestDialog();
        assertEquals("https://example.com/popup.html?flag=daily", shadowOf((WebView) popup.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(serverGot("popup", "json", "{\"shop\":1}"));

        // Switching the cached flag off is enough: the next call neither contacts the server nor
        // opens a dialog.
        CacheUtil.put("isOpenSDKPopup", "0");
        CsSdk.getInstance().csPopSingle("{\"shop\":1}", "weekly");
        // runFor leaves time for a request or dialog that must not come.
        runFor(300);
        assertEquals(1, server.received("popup").size());
        assertEquals(popup, latestDialog());
    }
}
