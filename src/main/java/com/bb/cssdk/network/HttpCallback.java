/*
 * Hooks for one HttpRequest: start runs on the caller's thread, then success or failure runs on
 * the UI thread.
 */
package com.bb.cssdk.network;

import org.json.JSONObject;

public interface HttpCallback {
    void requestDidStart(HttpRequest httpRequest);

    void requestDidSuccess(HttpRequest httpRequest, JSONObject jsonObject);

    void requestDidFailed(HttpRequest httpRequest, Exception e);
}
