package com.belrarix.standin.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's in-app billing service, used for the one-time purchase of ad
 * removal. There is no store and no key here: a purchase is always answered "not purchased" with
 * a code and a message, and no purchases are reported. Only a test's own call to markPurchased
 * makes a product count as bought (reset clears that again).
 */
public class AdRemovalBilling {

    /** The codes follow the store's billing response codes. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private static final Set<String> purchased = new HashSet<>();

    /**
     * The answer to a purchase request: a code and a message.
     */
    public static class Answer {
        public final int code;
        public final String message;

        public Answer(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Never buys anything: a product a test has marked bought is answered "already owned", every
     * other one "billing unavailable, not purchased".
     */
    public Answer purchase(String productId) {
        if (productId == null) {
            return new Answer(RESULT_ITEM_UNAVAILABLE, "No product to purchase.");
        }
        if (isPurchased(productId)) {
            return new Answer(RESULT_ITEM_ALREADY_OWNED, "Ad removal is already purchased.");
        }
        // Every product not marked by a test ends here, so no request can complete a purchase,
        // whereas the store's billing flow can answer RESULT_OK after the user pays.
        return new Answer(RESULT_BILLING_UNAVAILABLE,
                "In-app billing is not available: ad removal was not purchased.");
    }

    public boolean isPurchased(String productId) {
        synchronized (purchased) {
            return purchased.contains(productId);
        }
    }

    /** For tests only: makes the product count as bought. */
    public static void markPurchased(String productId) {
        synchronized (purchased) {
            purchased.add(productId);
        }
    }

    /** For tests only: forgets every product marked bought. */
    public static void reset() {
        synchronized (purchased) {
            purchased.clear();
        }
    }
}
