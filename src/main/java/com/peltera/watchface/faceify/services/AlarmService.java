package com.peltera.watchface.faceify.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

/**
 * "SetWeatherAlarm" schedules an hourly "Refresh" of WeatherService, the first one at once;
 * "CancelWeatherAlarm" cancels it. The service stops after each request.
 */
public class AlarmService extends Service {

    private final String TAG = "AlarmService";

    public AlarmService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if ("SetWeatherAlarm".equals(action)) {
            Log.d(TAG, "SetWeatherAlarm");
            // An inexact alarm lets the system batch the update with other wake-ups.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_HOUR, getWeatherIntent());
        } else if ("CancelWeatherAlarm".equals(action)) {
            Log.d(TAG, "CancelWeatherAlarm");
            alarmManager.cancel(getWeatherIntent());
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * The same PendingIntent for setting and cancelling, so cancel finds the scheduled alarm.
     */
    private PendingIntent getWeatherIntent() {
        Intent weatherIntent = new Intent(this, WeatherService.class);
        weatherIntent.setAction("Refresh");
        return PendingIntent.getService(this, 0, weatherIntent, 0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
