package com.peltera.watchface.faceify.billing;

import android.content.Context;

import com.peltera.watchface.faceify.activities.MainActivity;

import org.robolectric.util.ReflectionHelpers;

/**
 * Test-only access to the billing stand-in's record: marks the premium version bought for the
 * app, or empties the record again.
 */
public class PaidStore {
    public static final String ORDER_ID = "GPA.1234-5678-9012-34567";
    public static final long PURCHASE_TIME = 1450000000000L;

    public static void payPremium(Context context) {
        IabHelper.sPurchases.add(new Purchase(context.getPackageName(), "premium_version", ORDER_ID, PURCHASE_TIME));
    }

    /**
     * Empties the record, and forgets the answer MainActivity keeps in a static field: tests share
     * one process, where the app would start a new one.
     */
    public static void clear() {
        IabHelper.sPurchases.clear();
        ReflectionHelpers.setStaticField(MainActivity.class, "premiumVersion", false);
    }
}
