// Stand-in for the Play store's in-app billing (one purchase the store has on record); see
// stubs/main/com/peltera/watchface/faceify/billing/IabHelper.java.
package com.peltera.watchface.faceify.billing;

/**
 * A purchase as the store reports it: the buying app's package, the SKU, the order id and the time of
 * purchase (milliseconds since the epoch).
 */
public class Purchase {
    String mPackageName;
    String mSku;
    String mOrderId;
    long mPurchaseTime;

    Purchase(String packageName, String sku, String orderId, long purchaseTime) {
        mPackageName = packageName;
        mSku = sku;
        mOrderId = orderId;
        mPurchaseTime = purchaseTime;
    }

    public String getPackageName() { return mPackageName; }
    public String getOrderId() { return mOrderId; }
    public long getPurchaseTime() { return mPurchaseTime; }
}
