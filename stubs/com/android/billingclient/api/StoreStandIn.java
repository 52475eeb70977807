// Control class of the Google Play Billing stand-in: an in-memory store for tests and runs, not the real library.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public final class StoreStandIn {
    private static final List<ProductDetails> products = new ArrayList<>();
    private static final List<Purchase> unconsumed = new ArrayList<>();
    private static boolean approved;
    private static long orderCounter;

    private StoreStandIn() {
    }

    public static synchronized void addProduct(String productId, String productType,
                                               long priceAmountMicros, String currencyCode) {
        products.removeIf(p -> p.getProductId().equals(productId) && p.getProductType().equals(productType));
        products.add(new ProductDetails(productId, productType, priceAmountMicros, currencyCode));
    }

    public static synchronized void approveNextPurchase() {
        approved = true;
    }

    public static synchronized void addPreRegistrationReward(String productId) {
        unconsumed.add(new Purchase(BillingClient.ProductType.INAPP, productId, newToken(), null, null, null));
    }

    public static synchronized List<Purchase> unconsumedPurchases() {
        return new ArrayList<>(unconsumed);
    }

    public static synchronized void reset() {
        products.clear();
        unconsumed.clear();
        approved = false;
    }

    static synchronized List<ProductDetails> findProducts(List<QueryProductDetailsParams.Product> wanted) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product w : wanted) {
            for (ProductDetails p : products) {
                if (p.getProductId().equals(w.productId) && p.getProductType().equals(w.productType)) {
                    found.add(p);
                }
            }
        }
        return found;
    }

    /** Uses up the approval and records a paid purchase; null when the flow is unpaid. */
    static synchronized Purchase payIfApproved(ProductDetails product, String accountId, String profileId) {
        if (!approved) {
            return null;
        }
        approved = false;
        Purchase purchase = new Purchase(product.getProductType(), product.getProductId(), newToken(),
                "GPA." + (++orderCounter), accountId, profileId);
        unconsumed.add(purchase);
        return purchase;
    }

    static synchronized boolean consume(String token) {
        return unconsumed.removeIf(p -> p.getPurchaseToken().equals(token));
    }

    static synchronized List<Purchase> unconsumedOfType(String productType) {
        return unconsumed.stream().filter(p -> p.productType.equals(productType)).collect(Collectors.toList());
    }

    private static String newToken() {
        return "token-" + UUID.randomUUID();
    }
}
