package com.peltera.watchface.faceify;

import android.app.Application;
import android.util.Log;

/**
 * The application. Its events and screen views would go to an analytics service; that service is
 * not part of this app, so they are only written to the log.
 */
public class MyApplication extends Application {

    private final String TAG = "MyApplication";
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public void trackScreenView(String screenName) {
        Log.d(TAG, "Screen: " + screenName);
    }

    public void trackEvent(String category, String action, String label) {
        Log.d(TAG, "Event: " + category + " / " + action + " / " + label);
    }
}
