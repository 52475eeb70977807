/*
 * A test host activity that sets up the SDK, registers account and payment listeners, and then
 * calls showLoginView, all from onCreate. Each callback appends a line such as "loginSuccess
 * <accountId> <token>" to calls. Tests split these lines on spaces to read fields, and use called
 * to check for a prefix. Permission results are passed on to the SDK.
 */
package com.bb.cssdk;

import android.app.Activity;
import android.os.Bundle;

import com.bb.cssdk.inter.AccountCallBack;
import com.bb.cssdk.inter.PaymentListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A game's launch activity, using the SDK as the README shows. It writes down what the SDK tells it.
 */
public class GameActivity extends Activity {
    /**
     * Callbacks may append while the test thread is going through the list in called.
     * CopyOnWriteArrayList lets that iteration run without a ConcurrentModificationException.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lambda is the init-failure callback, and it is recorded as "onFail".
        CsSdk.getInstance().initSDK(getApplication(), "game1", () -> calls.add("onFail"));
        CsSdk.getInstance().setAccountCallback(new AccountCallBack() {
            @Override
            public void loginSuccess(String accountId, String token) {
                calls.add("loginSuccess " + accountId + " " + token);
            }

            @Override
            public void didLogout() {
                calls.add("didLogout");
            }
        });
        CsSdk.getInstance().setPayListener(new PaymentListener() {
            @Override
            public void paymentSuccess(String productId) {
                calls.add("paymentSuccess " + productId);
            }

            @Override
            public void paymentFailed(String msg) {
                calls.add("paymentFailed " + msg);
            }

            @Override
            public void setupHelperFailed(String msg) {
                calls.add("setupHelperFailed " + msg);
            }
        });
        // This runs after both listeners are set, so a login finished from the dialog reaches
        // them.
        CsSdk.getInstance().showLoginView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CsSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A prefix match, so called("loginSuccess") is true for any account. Tests add the id and a
     * trailing space when one account must match.
     */
    boolean called(String prefix) {
        for (String call : calls) {
            if (call.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
