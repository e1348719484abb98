// Stand-in for the maker's billing library (com.android.billing.compat over Google Play Billing).
// There is no store here: every purchase is answered as not paid. Only a test's own call of
// setPurchased records a purchase.
package com.android.billing.compat;

import android.app.Activity;

import com.android.billing.compat.notice.mode.DiscountProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BillingCompat {

    /** Answer of a purchase: paid is true only when the store took the payment. */
    public interface PurchaseListener {
        void onPurchaseResult(String sku, boolean paid);
    }

    private static String publicKey;
    private static final List<String> skus = new ArrayList<>();
    private static final Map<String, List<DiscountProduct>> discountProducts = new HashMap<>();
    private static final Set<String> purchases = new HashSet<>();

    private BillingCompat() {
    }

    public static void setPublicKey(String key) {
        publicKey = key;
    }

    public static void setSkus(List<String> list) {
        skus.clear();
        skus.addAll(list);
    }

    public static void setDiscountProducts(Map<String, List<DiscountProduct>> products) {
        discountProducts.clear();
        discountProducts.putAll(products);
    }

    /** Buys one of the skus set up; an unknown sku or one nobody paid for answers not paid. */
    public static void purchase(Activity activity, String sku, PurchaseListener listener) {
        boolean paid = skus.contains(sku) && purchases.contains(sku);
        listener.onPurchaseResult(sku, paid);
    }

    /** For tests only: records (or drops) a paid purchase of the sku. */
    public static void setPurchased(String sku, boolean paid) {
        if (paid) {
            purchases.add(sku);
        } else {
            purchases.remove(sku);
        }
    }
}
