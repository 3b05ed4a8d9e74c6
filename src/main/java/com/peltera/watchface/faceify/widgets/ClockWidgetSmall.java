/*
 * Handles the lifecycle of the small clock home-screen widget. On the first placement, it marks
 * isSmallWidgetActive in Faceify_Prefs and starts UpdateWidgetsService, along with the battery and
 * weather services when their switches are on. On the last removal, it clears that flag and checks
 * the large-widget and watch-face flags in the same file before stopping anything. Update
 * broadcasts only forward an UPDATE_TIME request to the update service.
 */
package com.peltera.watchface.faceify.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.peltera.watchface.faceify.MyApplication;
import com.peltera.watchface.faceify.services.AlarmService;
import com.peltera.watchface.faceify.services.BatteryService;
import com.peltera.watchface.faceify.services.UpdateWidgetsService;
import com.peltera.watchface.faceify.services.WeatherService;

/**
 * Implementation of App Widget functionality.
 */
public class ClockWidgetSmall extends AppWidgetProvider {

    private final String TAG = "ClockWidgetSmall";
    private final String SHARED_PREF_NAME = "Faceify_Prefs";
    /**
     * This is the same action string the large widget uses, so both widgets send an identical
     * request to UpdateWidgetsService.
     */
    static final String UPDATE_TIME = "com.peltera.watchface.faceify.WIDGET_UPDATE";
    /**
     * This static handle is refetched in every callback instead of being kept from an earlier
     * call.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    /**
     * The system creates the provider through this public no-argument constructor, so it must
     * remain present and take no arguments.
     */
    public ClockWidgetSmall() {
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
        Log.d(TAG, "onEnabled()");
        super.onEnabled(context);

        sharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        // commit is synchronous, so the stored flag is visible to the large widget's onDisabled
        // check even if that runs right after.
        prefEditor.putBoolean("isSmallWidgetActive", true).commit();

        Intent updateIntent = new Intent(context, UpdateWidgetsService.class);
        updateIntent.setAction(UPDATE_TIME);
        context.startService(updateIntent);

        // starts battery service if enabled in settings
        if (sharedPrefs.getBoolean("isPhoneSwitch", false)
                || sharedPrefs.getBoolean("isStepSwitch", false)) {
            // The phone switch or the step switch alone starts this one service; both default to
            // false when unset.
            Intent batteryServiceIntent = new Intent(context, BatteryService.class);
            batteryServiceIntent.setAction("Start");
            context.startService(batteryServiceIntent);
        }

        // starts weather service if enabled in settings
        if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {
            // Unlike the large widget, this path does not log before starting the weather service;
            // otherwise the two are the same.
            Intent weatherServiceIntent = new Intent(context, WeatherService.class);
            weatherServiceIntent.setAction("Start");
            context.startService(weatherServiceIntent);
        }

        MyApplication.getInstance().trackEvent("Widget", "Small", "Enabled");
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
        Log.d(TAG, "onDisabled()");
        super.onDisabled(context);

        sharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        prefEditor.putBoolean("isSmallWidgetActive", false).commit();

        // Stop updating widgets if both widgets are disabled
        if (!sharedPrefs.getBoolean("isSmallWidgetActive", false)
                && !sharedPrefs.getBoolean("isLargeWidgetActive", false)) {
            Intent updateIntent = new Intent(context, UpdateWidgetsService.class);
            // With the small flag just cleared, this stop happens only if the large widget's flag
            // is also false or absent, so a remaining large widget keeps updates running.
            context.stopService(updateIntent);
        }

        // Cancels active services if watchface and widgets are disabled
        if (!sharedPrefs.getBoolean("isWatchfaceActive", false)
                && !sharedPrefs.getBoolean("isSmallWidgetActive", false)
                && !sharedPrefs.getBoolean("isLargeWidgetActive", false)) {
            // stops Battery service if enabled
            Intent batteryServiceIntent = new Intent(context, BatteryService.class);
            // The service gets a "Stop" command through startService rather than being halted with
            // stopService. This runs only when neither widget nor the watch face is marked active,
            // and the weather alarm is cancelled in the same case.
            batteryServiceIntent.setAction("Stop");
            context.startService(batteryServiceIntent);

            // stops weather service if enabled
            Intent weatherServiceIntent = new Intent(context, WeatherService.class);
            weatherServiceIntent.setAction("Stop");
            context.startService(weatherServiceIntent);

            // cancels scheduled weather update if enabled
            Intent alarmServiceIntent = new Intent(context, AlarmService.class);
            alarmServiceIntent.setAction("CancelWeatherAlarm");
            context.startService(alarmServiceIntent);
        }

        MyApplication.getInstance().trackEvent("Widget", "Small", "Disabled");
    }

    // TODO Maybe change to stub
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate()");
        // appWidgetIds is not read; each update forwards the same UPDATE_TIME intent that
        // onEnabled sends.
        Intent i = new Intent(context, UpdateWidgetsService.class);
        i.setAction(UPDATE_TIME);
        context.startService(i);
    }

}
