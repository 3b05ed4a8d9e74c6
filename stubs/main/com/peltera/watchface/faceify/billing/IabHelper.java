// Stand-in for the Play store's in-app billing (the helper an app uses to reach the store's billing
// service). The store here answers as it does for a user who has not paid: setup succeeds, an
// inventory query finds only what the store's own record (sPurchases) holds for the asking app,
// and a purchase flow ends without a payment. Nothing in the app writes that record: no key,
// setting or start passes the check; only test code (in this package, among the tests) can.
package com.peltera.watchface.faceify.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store: startSetup, then queryInventoryAsync for what is owned, or
 * launchPurchaseFlow to buy, whose end the activity passes on through handleActivityResult.
 * Listeners are called on the main thread, as the real helper's answers arrive there.
 */
public class IabHelper {
    private final String TAG = "IabHelper";

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /** The store's own record of what has been bought, by app package and SKU. */
    static final List<Purchase> sPurchases = new ArrayList<Purchase>();

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    private boolean mAsyncInProgress = false;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** The key would verify the store's signatures; this store signs nothing, so it is not used. */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        Log.d(TAG, "Starting in-app billing setup.");
        mHandler.post(new Runnable() {
            public void run() {
                if (mDisposed) return;
                mSetupDone = true;
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        });
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    public boolean isAsyncInProgress() {
        return mAsyncInProgress;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        mAsyncInProgress = true;
        final Inventory inv = new Inventory();
        String packageName = mContext.getPackageName();
        for (Purchase purchase : sPurchases) {
            if (purchase.mPackageName.equals(packageName)) {
                inv.mPurchaseMap.put(purchase.mSku, purchase);
            }
        }
        mHandler.post(new Runnable() {
            public void run() {
                mAsyncInProgress = false;
                if (!mDisposed && listener != null) {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
                }
            }
        });
    }

    /**
     * Opens the store's purchase screen for the SKU. That screen is not part of this stand-in: it
     * closes at once without a payment, and its result comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        Log.d(TAG, "Launching purchase flow for " + sku);
        mAsyncInProgress = true;
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        mHandler.post(new Runnable() {
            public void run() {
                handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
        });
    }

    /**
     * Ends a purchase flow started with this request code. Returns false if the result is not
     * one this helper is waiting for. No result of this store carries a purchase, so the flow
     * always ends unpaid.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        mAsyncInProgress = false;
        IabResult result;
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Item not purchased.");
        }
        Log.d(TAG, "Purchase finished: " + result);
        if (!mDisposed) listener.onIabPurchaseFinished(result, null);
        return true;
    }

    public void dispose() {
        Log.d(TAG, "Disposing.");
        mSetupDone = false;
        mDisposed = true;
        mPurchaseListener = null;
    }
}
