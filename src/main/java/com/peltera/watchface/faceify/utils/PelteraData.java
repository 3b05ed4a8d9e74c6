package com.peltera.watchface.faceify.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.peltera.watchface.faceify.data.PremiumWatchFace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Stores the premium purchase for the rewards app to read: a plain properties file, named by name,
 * in the maker's "PelteRa" folder on external storage, where both apps can reach it. The values
 * are stored as they are: the salt is taken but nothing is encoded with it.
 */
public class PelteraData {

    private final String TAG = "PelteraData";
    private final File dataFile;

    public PelteraData(Context context, String name, String salt) {
        dataFile = new File(Environment.getExternalStorageDirectory(), "PelteRa/" + name);
    }

    public void putPremiumFace(PremiumWatchFace premiumWatchFace) {
        Log.d(TAG, "putPremiumFace: " + premiumWatchFace.getOrderId());
        Properties data = new Properties();
        data.setProperty("packageName", premiumWatchFace.getPackageName());
        data.setProperty("orderId", premiumWatchFace.getOrderId());
        data.setProperty("purchaseTime", String.valueOf(premiumWatchFace.getPurchaseTime()));
        dataFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(dataFile)) {
            data.store(out, null);
        } catch (IOException e) {
            // Without the storage permission the record can't be written; the rewards app then
            // finds none.
            Log.e(TAG, "putPremiumFace: " + e);
        }
    }
}
