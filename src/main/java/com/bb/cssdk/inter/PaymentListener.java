/*
 * The game's payment callbacks, which PaymentManager passes on to every registered pay module.
 */
package com.bb.cssdk.inter;

public interface PaymentListener {
    void paymentSuccess(String productId);

    void paymentFailed(String msg);

    void setupHelperFailed(String msg);
}
