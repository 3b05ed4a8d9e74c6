package com.peltera.watchface.faceify.data;

/**
 * The premium purchase as the store reported it: the buying app's package, the order id and the
 * purchase time (milliseconds since the epoch).
 */
public class PremiumWatchFace {

    private String packageName;
    private String orderId;
    private long purchaseTime;

    public PremiumWatchFace(String packageName, String orderId, long purchaseTime) {
        this.packageName = packageName;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
