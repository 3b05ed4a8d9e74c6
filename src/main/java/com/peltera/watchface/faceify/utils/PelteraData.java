package com.peltera.watchface.faceify.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.peltera.watchface.faceify.data.PremiumWatchFace;

/**
 * Stores the premium purchase in the plain preferences file named by name, for the rewards app
 * to read. The values are stored as they are: the salt is taken but nothing is encoded with it.
 */
public class PelteraData {

    private final String TAG = "PelteraData";
    private SharedPreferences sharedPreferences;

    public PelteraData(Context context, String name, String salt) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putPremiumFace(PremiumWatchFace premiumWatchFace) {
        Log.d(TAG, "putPremiumFace: " + premiumWatchFace.getOrderId());
        sharedPreferences.edit()
                .putString("packageName", premiumWatchFace.getPackageName())
                .putString("orderId", premiumWatchFace.getOrderId())
                .putLong("purchaseTime", premiumWatchFace.getPurchaseTime())
                .commit();
    }
}
