/*
 * Reads today's step total from the fitness history service and passes it on to the app's
 * displays. A "getSteps" intent builds and connects a Google API client. onConnected then issues
 * one daily-total read. onResult stores the count under "stepsTotal", redraws the in-app watch
 * face when it is set up and ready, and starts UpdateWidgetsService when either widget size is
 * flagged active. Once a result arrives, successful or not, the client is disconnected and the
 * service stops itself.
 */
package com.peltera.watchface.faceify.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.peltera.watchface.faceify.activities.MainActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

public class StepService extends IntentService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<DailyTotalResult>{

    private final String TAG = "StepService";
    private static final String SHARED_PREF_NAME = "Faceify_Prefs";
    /**
     * These static handles are shared by all instances and reassigned on each handled intent;
     * onResult writes through them, so they must be set before a read completes.
     */
    private static SharedPreferences.Editor prefEditor;
    private static SharedPreferences sharedPrefs;
    private GoogleApiClient googleApiClient;
    /**
     * Keeps a second daily-total read from being issued while one is pending; it is cleared in
     * onConnected and when a result arrives.
     */
    private boolean stepsRequested;
    private int stepsTotal = 0;

    public StepService() {
        super(StepService.class.getName());
        Log.d(TAG, "StepService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getSharedPreferences needs the service's attached base context, which the constructor
        // does not have yet.
        sharedPrefs = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        // A null intent, or one without an action, does not match "getSteps", so nothing connects
        // and no read happens.
        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }
        if ("getSteps".equals(action)) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Wearable.API)
                    .addApi(LocationServices.API)
                    .addApi(Fitness.HISTORY_API)
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                    .useDefaultAccount()
                    .build();
            // connect() returns at once; the read starts only in onConnected, and a failed
            // connection is logged by onConnectionFailed.
            googleApiClient.connect();
        }
    }

    private void getTotalSteps() {
        Log.d(TAG, "getTotalSteps()");
        // The read is issued only on a connected client with no read pending; otherwise the call
        // does nothing.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            if (!stepsRequested) {
                stepsRequested = true;
                PendingResult<DailyTotalResult> stepsResult = Fitness.HistoryApi.readDailyTotal(googleApiClient,
                        DataType.TYPE_STEP_COUNT_DELTA);
                stepsResult.setResultCallback(this);
            }
        }
    }

    @Override
    public void onResult(DailyTotalResult dailyTotalResult) {
        Log.d(TAG, "Steps onResult()");
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "mGoogleApiAndFitCallbacks.onResult(): " + dailyTotalResult);
        }
        stepsRequested = false;
        if(dailyTotalResult.getStatus().isSuccess()) {
            List<DataPoint> points = dailyTotalResult.getTotal().getDataPoints();
            // An empty point list keeps the previously stored total. Only the first data point's
            // step field is read, so a daily total of 4321 steps is stored as stepsTotal = 4321.
            if (!points.isEmpty()) {
                stepsTotal = points.get(0).getValue(Field.FIELD_STEPS).asInt();
                Log.d(TAG, "steps updated: " + stepsTotal);
                prefEditor.putInt("stepsTotal", stepsTotal).commit();
            }
            // The watch face is touched only when "drawWatchfaceSetup" is true and the settings
            // fragment, its drawer and a ready face all exist; any exception is caught so the
            // widget step below still runs.
            if (sharedPrefs.getBoolean("drawWatchfaceSetup", false)) {
                try {
                    if (MainActivity.getSettingsFragment() != null &&
                            MainActivity.getSettingsFragment().getDrawWatchFace() != null &&
                            MainActivity.getSettingsFragment().getDrawWatchFace().isWatchfaceReady()) {

                        // Ends watch refresh
                        MainActivity.getSettingsFragment().getDrawWatchFace().endWatchRefresh();
                        // Updates weather
                        MainActivity.getSettingsFragment().getDrawWatchFace().setWeather();
                        // Restarts drawing the watch face
                        MainActivity.getSettingsFragment().getDrawWatchFace().start();
                        Log.d(TAG, "Watch steps updated from StepService");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Widgets are refreshed by an UPDATE_TIME start command, which UpdateWidgetsService
            // answers with a redraw while the screen is on.
            if (sharedPrefs.getBoolean("isSmallWidgetActive", false) ||
                    sharedPrefs.getBoolean("isLargeWidgetActive", false)) {
                Intent serviceIntent = new Intent(this, UpdateWidgetsService.class);
                serviceIntent.setAction(UpdateWidgetsService.UPDATE_TIME);
                startService(serviceIntent);
                Log.d(TAG, "Widget steps updated from StepService");
            }
        } else {
            Log.e(TAG, "onResult() failed! " + dailyTotalResult.getStatus().getStatusMessage());
        }
        // Both branches reach this call, so every delivered result ends the client and the
        // service.
        shutdown();
    }

    private void releaseGoogleApiClient() {
        // Because only a connected client is disconnected, this call does nothing harmful when the
        // connection never succeeded.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    private void shutdown() {
        Log.d(TAG, "shutdown()");
        releaseGoogleApiClient();
        this.stopSelf();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "onConnected()");
        stepsRequested = false;
        getTotalSteps();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended()");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "Connection Failed. Cause: " + connectionResult.toString());
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
    }
}
