// Stand-in for the Play store's in-app billing (what a query found owned); see
// stubs/main/com/peltera/watchface/faceify/billing/IabHelper.java.
package com.peltera.watchface.faceify.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases a user owns, by SKU, as one inventory query found them.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    /** Returns the purchase of the given SKU, or null if it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
