/*
 * Runs its whole check from onCreate and stops itself once the inventory query reports back, so it
 * works only as a started service, and binding throws. Setup and the inventory query are both
 * asynchronous and chained through IabHelper listeners. The premium record is written before the
 * result activity is launched.
 */
package com.peltera.watchface.faceify.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.peltera.watchface.faceify.billing.IabHelper;
import com.peltera.watchface.faceify.billing.IabResult;
import com.peltera.watchface.faceify.billing.Inventory;
import com.peltera.watchface.faceify.data.PremiumWatchFace;
import com.peltera.watchface.faceify.utils.PelteraData;

/**
 * Sets up in-app billing and checks the inventory for the "premium_version" purchase. If it is
 * owned, the purchase details are stored through PelteraData. It then opens the result activity of
 * a separate app when that app is installed, and stops.
 */
public class VerifyService extends Service {

    private final String TAG = "VerifyService";
    /**
     * The ownership check and every purchase field read use this same product id.
     */
    private final String premiumVersionSku = "premium_version";
    private IabHelper iabHelper;
    private PelteraData pelteraData;

    public VerifyService() {
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate:");
        super.onCreate();
        // pelteraData must exist before the inventory listener fires, because an owned purchase is
        // written through it.
        pelteraData = new PelteraData(getApplicationContext(), "data", "YOUR_SALT_KEY");
        checkPremiumStatus();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void checkPremiumStatus () {
        Log.d(TAG, "checkPremiumStatus: ");
        try {
            iabHelper = new IabHelper(this, "YOUR_BASE64_PUBLIC_KEY");
            iabHelper.startSetup(new
                    IabHelper.OnIabSetupFinishedListener() {
                        public void onIabSetupFinished(IabResult result)
                        {
                            Log.d(TAG, "IAB Setup Finished");
                            // A failed setup is only logged; the query below runs only if the
                            // helper reports setup done and no other async operation in progress.
                            if (!result.isSuccess()) {
                                Log.d(TAG, "Problem setting up In-app Billing: " + result);
                            }
                            Log.d(TAG, "Inventory query started");
                            if (iabHelper != null && iabHelper.isSetupDone() && !iabHelper.isAsyncInProgress()) {
                                iabHelper.queryInventoryAsync(gotInventoryListener);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query Finished");
            if (result.isFailure()) {
                Log.d(TAG, "Problem setting up In-app Billing: " + result);
            } else {
                // An owned purchase is stored as its package name, order id and purchase time;
                // without one, nothing is written.
                boolean isFullVersion = inventory.hasPurchase(premiumVersionSku);
                Log.d(TAG, "Full Version: " + isFullVersion);
                if (isFullVersion) {
                    PremiumWatchFace premiumWatchFace = new PremiumWatchFace(inventory.getPurchase(premiumVersionSku).getPackageName(), inventory.getPurchase(premiumVersionSku).getOrderId(), inventory.getPurchase(premiumVersionSku).getPurchaseTime());
                    pelteraData.putPremiumFace(premiumWatchFace);
                }
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.peltera.watchface.rewards", "com.peltera.watchface.rewards.activities.MainActivity"));
            intent.setAction("PremiumStatusResult");
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context
            // such as this service.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // resolveActivity returns null when no installed app provides that component, which
            // keeps startActivity from throwing ActivityNotFoundException.
            if(getPackageManager().resolveActivity(intent, 0) != null) {
                getApplicationContext().startActivity(intent);
            }
            // Failed and successful queries both reach this call, so the service ends once any
            // query result arrives.
            stopSelf();
        }
    };
}
