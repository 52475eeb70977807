/*
 * Answer to ModPayCallback.onPayDetail: a currency code and a value, both as strings.
 */
package com.bb.cssdk.inter;

public interface ModPayDetailCallback {
    void onDetail(String currencyCode, String value);
}
