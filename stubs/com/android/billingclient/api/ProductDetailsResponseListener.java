// Stand-in for Google Play Billing's ProductDetailsResponseListener: in-memory, for tests and runs; not the real library.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult);
}
