/*
 * Module hook that receives a purchase's amount as a double and its currency.
 */
package com.bb.cssdk.inter;

public interface ModFirebaseCallback {
    void purchaseEvent(double amount, String currency);
}
