/*
 * start calls requestDidStart on the caller's thread, then runs post on a new thread. post sends
 * the parameters and reads the whole reply as text. Any exception on the way goes to
 * requestDidFailed: a network error, a timeout, an error status or a reply that does not parse.
 * Both answers pass through answer.
 */
package com.bb.cssdk.network;

import com.bb.cssdk.utils.LogUtil;
import com.bb.cssdk.utils.ThreadUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One POST of form-encoded parameters to {@code <base URL>/<event>}. The request runs off the UI
 * thread and its callback, when one is set, is answered on the UI thread. A reply that is not
 * JSON, or no reply, is a failure.
 */
public class HttpRequest {
    private final String event;
    private final Map<String, String> params;
    private HttpCallback httpCallback;
    private String extra;

    public HttpRequest(String event, Map<String, String> params) {
        this.event = event;
        this.params = params;
    }

    public void setHttpCallback(HttpCallback httpCallback) {
        this.httpCallback = httpCallback;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getEvent() {
        return event;
    }

    /**
     * Each call spawns its own thread, so calling start twice sends the request twice.
     */
    public void start() {
        if (httpCallback != null) {
            httpCallback.requestDidStart(this);
        }
        new Thread(() -> {
            try {
                // Parsing inside the try turns a body that is not a JSON object into a failure
                // rather than a success.
                final JSONObject reply = new JSONObject(post());
                answer(() -> httpCallback.requestDidSuccess(this, reply));
            } catch (final Exception e) {
                LogUtil.i("request " + event + " failed: " + e);
                answer(() -> httpCallback.requestDidFailed(this, e));
            }
        }).start();
    }

    /**
     * This null check is what lets start build its lambdas around httpCallback without checking it
     * first.
     */
    private void answer(Runnable runnable) {
        if (httpCallback != null) {
            ThreadUtil.runOnUiThread(runnable);
        }
    }

    /**
     * Builds the body in the map's iteration order. For appId "a b" and an empty accountId it
     * gives appId=a+b&accountId=, and a null value is sent as empty. When baseUrl is null the
     * address becomes null/<event>, which has no protocol, so new URL throws and the request
     * fails.
     */
    private String post() throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            String value = param.getValue() == null ? "" : param.getValue();
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(CommonData.baseUrl + "/" + event).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws for HTTP error statuses, so these also end in
            // requestDidFailed.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
                // Decoding all the collected bytes at once keeps a multi-byte UTF-8 character
                // intact when it spans two buffer reads.
                return reply.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
