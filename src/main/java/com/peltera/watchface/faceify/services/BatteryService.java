package com.peltera.watchface.faceify.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps the phone's battery level under "phoneBattery" (as "NN%"). "Sync" and "Start" read the
 * sticky ACTION_BATTERY_CHANGED broadcast at once and keep a receiver registered so every later
 * change is saved too; with "isStepSwitch" on, each change also has StepService read the day's
 * steps. "Stop" and the empty action stop the service, which unregisters it.
 */
public class BatteryService extends Service {

    private final String TAG = "BatteryService";
    private static final String SHARED_PREF_NAME = "Faceify_Prefs";
    private static SharedPreferences.Editor prefEditor;
    private static SharedPreferences sharedPrefs;
    private static final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    /**
     * Keeps registration and unregistration paired. unregisterReceiver throws if the receiver is
     * not registered.
     */
    private boolean isReceiverRegistered = false;

    public BatteryService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPrefs = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        String action = intent.getAction();
        Log.d(TAG, "onStartCommand: " + action);
        if ("Sync".equals(action) || "Start".equals(action)) {
            if (!isReceiverRegistered) {
                isReceiverRegistered = true;
                registerReceiver(batteryReceiver, batteryFilter);
            }
            // A null receiver only returns the sticky broadcast, the current level.
            saveBatteryLevel(registerReceiver(null, batteryFilter));
        } else if ("Stop".equals(action) || "".equals(action)) {
            stopSelf();
        }
        // The last start is delivered again after a restart, so the receiver comes back with it.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void saveBatteryLevel(Intent batteryStatus) {
        if (batteryStatus == null) {
            Log.d(TAG, "No battery status");
            return;
        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        String phoneBattery = Math.round(level * 100f / scale) + "%";
        Log.d(TAG, "phoneBattery: " + phoneBattery);
        prefEditor.putString("phoneBattery", phoneBattery).commit();
    }

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            saveBatteryLevel(intent);
            if (sharedPrefs.getBoolean("isStepSwitch", false)) {
                Intent getStepsIntent = new Intent(context, StepService.class);
                getStepsIntent.setAction("getSteps");
                startService(getStepsIntent);
            }
        }
    };

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        if (isReceiverRegistered) {
            isReceiverRegistered = false;
            unregisterReceiver(batteryReceiver);
        }
    }
}
