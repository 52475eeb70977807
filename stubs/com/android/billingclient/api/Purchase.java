// Stand-in for Google Play Billing's Purchase: in-memory, for tests and runs; not the real library.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    /**
     * Always PURCHASED here; the real Purchase can report PENDING.
     */
    private final int purchaseState = PurchaseState.PURCHASED;
    private final String purchaseToken;
    private final String orderId;
    private final List<String> products;
    private final AccountIdentifiers accountIdentifiers;
    final String productType;

    Purchase(String productType, String productId, String purchaseToken, String orderId,
             String obfuscatedAccountId, String obfuscatedProfileId) {
        this.productType = productType;
        this.products = Collections.singletonList(productId);
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        // Always set here; the real library gives null when neither id was set.
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedAccountId, obfuscatedProfileId);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getProducts() {
        return products;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public static class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
