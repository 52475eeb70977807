/*
 * Gives each test a fresh SDK and server. Before each test it clears logs and the store, drops the
 * SDK's static singletons, starts an SdkServer on port 0 and writes the port it reports into the
 * app's meta-data; after each test it stops the server. Tests then act through the SDK and poll
 * with waitFor, which takes turns pumping Robolectric's main looper and sleeping, so both posted
 * UI work and work on other threads make progress. The other helpers read the server's record of
 * requests, send requests of the test's own, and find or operate dialogs.
 */
package com.bb.cssdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bb.cssdk.manager.ContextManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.android.billingclient.api.StoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.SdkServer;

/**
 * Each test runs the SDK as a game does, against the server stand-in on 127.0.0.1, which the
 * cs_base_url meta-data names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected SdkServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Logs are cleared first so log assertions see only this test's lines.
        ShadowLog.clear();
        // StoreStandIn keeps its products and purchases in static state shared across tests, so it
        // is reset too.
        StoreStandIn.reset();
        // the SDK's singletons outlive a test; a new process would start without them
        CoreManager.coreManager = null;
        CsSdk.csSdk = null;
        CsSdk.mContext = null;
        ContextManager.CURRENT_ACTIVITY = null;
        app = RuntimeEnvironment.getApplication();
        // Port 0 is passed in and the real port is read back through getPort, which every URL
        // built here uses.
        server = new SdkServer(0, "stubs/server/settings.json");
        server.start();
        pointSdkAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Replaces the whole meta-data bundle, so any other meta-data the manifest declared is gone
     * for the SDK and only cs_base_url remains.
     */
    protected void pointSdkAt(SdkServer sdkServer) {
        Bundle metaData = new Bundle();
        metaData.putString("cs_base_url", "http://127.0.0.1:" + sdkServer.getPort());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    /** Launches the game's activity, which starts the SDK and asks for the login view. */
    protected GameActivity launch() {
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs whatever the SDK posted while starting.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /** Runs the UI thread until condition holds, for at most 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, while idleFor advances Robolectric's own clock. Each
        // step moves that clock by 10 ms and sleeps 10 ms of real time, so a post delayed by 100
        // ms runs after about ten steps.
        long end = System.currentTimeMillis() + 10000;
        // A condition already true returns at once, without idling the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The real sleep lets work on other threads move forward between looper steps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into an AssertionError so it fails the test instead of
                // being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the UI thread for millis of real time. */
    protected static void runFor(long millis) {
        // Built on waitFor, so millis must stay under its 10 s limit: runFor(12000) would fail
        // with a timeout on time to pass.
        long end = System.currentTimeMillis() + millis;
        waitFor("time to pass", () -> System.currentTimeMillis() > end);
    }

    protected boolean serverGot(String event, String key, String value) {
        for (Map<String, String> request : server.received(event)) {
            if (value.equals(request.get(key))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Events sent through tracking-event are told apart only by their eventName field.
     */
    protected boolean tracked(String eventName) {
        return serverGot("tracking-event", "eventName", eventName);
    }

    /** A request of the test's own to the server, as another client would send it. */
    protected JsonObject serverPost(String event, String... keysAndValues) throws Exception {
        // Arguments alternate key and value, and only values are URL-encoded, so ("token", "a b",
        // "amount", "0.99") gives token=a+b&amount=0.99. An odd count throws
        // ArrayIndexOutOfBoundsException when reading the missing last value.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/" + event)
                .openConnection();
        // Writing a request body makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // An error status makes getInputStream throw, failing the test; a successful response must
        // carry a JSON object.
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * The cast is unchecked: T is inferred from the caller, and a dialog of another type fails
     * with ClassCastException only where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Dialog> T latestDialog() {
        return (T) ShadowDialog.getLatestDialog();
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /**
     * Idles the main looper after the click so whatever the click posted has run before the test
     * checks the result.
     */
    protected static void click(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String string(int id) {
        return app.getString(id);
    }
}
