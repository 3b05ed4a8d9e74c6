/*
 * Keeps the home-screen clock widgets showing a freshly drawn watch-face bitmap. onCreate opens
 * shared preferences and registers a preference listener. It also registers a receiver for time
 * ticks, time and zone changes, and screen-on, then builds the first bitmap on a background task.
 * Each later trigger redraws through the shared DrawWatchFace and pushes the bitmap to every large
 * and small widget instance. The triggers are a broadcast or an UPDATE_TIME start command while
 * the screen is on, or a preference change while "appOpen" is false. When no widget of either size
 * exists, the service stops itself; onDestroy undoes the registrations and recycles the drawer's
 * bitmaps.
 */
package com.peltera.watchface.faceify.services;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.peltera.watchface.faceify.R;
import com.peltera.watchface.faceify.activities.Intro;
import com.peltera.watchface.faceify.watchface.DrawWatchFace;
import com.peltera.watchface.faceify.widgets.ClockWidgetLarge;
import com.peltera.watchface.faceify.widgets.ClockWidgetSmall;

public final class UpdateWidgetsService extends Service {

    private final String TAG = "UpdateWidgetsService";
    /**
     * This is assigned on the background task and read by every redraw; redraws check it for null
     * and readiness.
     */
    private DrawWatchFace drawWatchFace;
    /**
     * Ensures the receiver is registered once in onCreate and unregistered in onDestroy only if it
     * was registered.
     */
    private boolean isReceiverRegistered = false;
    private static final IntentFilter mIntentFilter;

    private static final String SHARED_PREF_NAME = "Faceify_Prefs";
    private static SharedPreferences.Editor prefEditor;
    private static SharedPreferences sharedPrefs;
    /**
     * Start-command action that requests a redraw; StepService sends it after a step read.
     */
    public static final String UPDATE_TIME = "com.peltera.watchface.faceify.WIDGET_UPDATE";

    public UpdateWidgetsService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPrefs = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        // SharedPreferences holds registered listeners weakly, so keeping the listener in a field
        // keeps it alive while the service runs.
        sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceListener);
        if (!isReceiverRegistered) {
            isReceiverRegistered = true;
            registerReceiver(timeChangedReceiver, mIntentFilter);
        }
        // The first bitmap is built off the main thread. Until it is drawn, drawWatchFace is null
        // or not ready, and every redraw is skipped.
        new DrawWidgetTask().execute();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            String action = intent.getAction();
            if (UPDATE_TIME.equals(action)) {
                // Redraws are skipped while the screen is off; START_STICKY lets the system
                // recreate the service after killing it.
                if (isScreenOn()) {
                    updateWidgetBitmap();
                }
            }

        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void updateWidgetBitmap() {
        try {
            // An OutOfMemoryError during drawing shows a short toast instead of crashing; other
            // exceptions are printed, and the widgets keep their last bitmap.
            if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                drawWatchFace.onDraw();
                updateWidget(drawWatchFace.getWidgetBitmap());
            }
        } catch (OutOfMemoryError e) {
            Toast.makeText(getApplicationContext(), R.string.not_enough_memory, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        mIntentFilter = new IntentFilter();
        // ACTION_TIME_TICK arrives once a minute and can only be received by a receiver registered
        // in code, as onCreate does.
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Screen-on is included so widgets catch up as soon as the display turns on, because ticks
        // while it was off skipped their redraw.
        mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
    }

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

                    Log.d(TAG, "onSharedPreferenceChanged: " + key);
                    try {
                        // The switch has only a default branch, so a change to any key redraws
                        // unless "appOpen" is true. A missing "appOpen" counts as true, so nothing
                        // redraws until that flag is stored as false.
                        switch (key) {
                            default:
                                if (!sharedPrefs.getBoolean("appOpen", true))
                                    updateWidgetBitmap();
                                break;
                        }

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };


    private class DrawWidgetTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            Log.d(TAG, "DrawWidgetTask() doInBackground");
            try {
                // The drawer is assigned on the worker thread; the returned bitmap goes to
                // onPostExecute, which runs on the main thread.
                drawWatchFace = new DrawWatchFace(UpdateWidgetsService.this,
                        null, true, 1300);
                drawWatchFace.createWatchWidget();
                return drawWatchFace.getWidgetBitmap();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning null after any caught error makes onPostExecute show the not-enough-memory
            // toast, whatever the error was.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null)
                updateWidget(result);
            else
                Toast.makeText(getApplicationContext(), R.string.not_enough_memory, Toast.LENGTH_SHORT).show();
        }
    }

    private synchronized void drawLargeWatchWidget (Context context,
                                                    AppWidgetManager appWidgetManager,
                                                    int appWidgetId, Bitmap bitmap) {
        Log.d(TAG, "drawLargeWatchWidget()");
        Log.i("ExampleWidget", "Updating widget: " + appWidgetId);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.clock_widget_layout_large);
        remoteViews.setImageViewBitmap(R.id.widget_canvas_imageView_large, bitmap);

        try {
            Intent configIntent = new Intent(context, Intro.class);
            configIntent.setAction("");
            // Both widget sizes use request code 0 and an equal intent, so they share one
            // PendingIntent that opens Intro.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);

            remoteViews.setOnClickPendingIntent(R.id.widget_canvas_imageView_large, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

    }

    private synchronized void drawSmallWatchWidget (Context context,
                                                    AppWidgetManager appWidgetManager,
                                                    int appWidgetId, Bitmap bitmap) {
        Log.d(TAG, "drawSmallWatchWidget()");
        Log.i("ExampleWidget", "Updating widget: " + appWidgetId);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.clock_widget_layout_small);
        remoteViews.setImageViewBitmap(R.id.widget_canvas_imageView_small, bitmap);

        try {
            Intent configIntent = new Intent(context, Intro.class);
            configIntent.setAction("");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);

            remoteViews.setOnClickPendingIntent(R.id.widget_canvas_imageView_small, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

    }

    /**
     * Pushes one bitmap to every placed instance of both widget providers, large first, then
     * small.
     */
    private synchronized void updateWidget (Bitmap bitmap) {
        Log.d(TAG, "updateWidget()");
        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName mComponentName = new ComponentName(getApplicationContext(), ClockWidgetLarge.class);
        int[] mWidgetIds = mAppWidgetManager.getAppWidgetIds(mComponentName);
        int N = mWidgetIds.length;
        // N is reused for the small widgets, so the large count is saved for the stop check. For
        // example, 2 large and 0 small widgets give largeWidgetCount 2 and N 0, so the service
        // keeps running; 0 and 0 stop it.
        int largeWidgetCount = N;

        for (int i = 0; i < N; i++) {
            final int appWidgetId = mWidgetIds[i];
            drawLargeWatchWidget(getApplicationContext(), mAppWidgetManager, appWidgetId, bitmap);
        }
        mComponentName = new ComponentName(getApplicationContext(), ClockWidgetSmall.class);
        mWidgetIds = mAppWidgetManager.getAppWidgetIds(mComponentName);
        N = mWidgetIds.length;

        for (int i = 0; i < N; i++) {
            final int appWidgetId = mWidgetIds[i];
            drawSmallWatchWidget(getApplicationContext(), mAppWidgetManager, appWidgetId, bitmap);
        }

        if (N == 0 && largeWidgetCount == 0) {
            this.stopSelf();
        }

    }

    private boolean isScreenOn() {
        boolean isScreenOn = true;
        PowerManager powerManager = null;
        try {
            powerManager = ((PowerManager) getSystemService(POWER_SERVICE));

            // isInteractive exists from API 20 (KITKAT_WATCH) and is used there, with isScreenOn
            // below that; if the lookup throws, the default true lets the redraw go ahead.
            isScreenOn = (((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) && powerManager.isInteractive()) || ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) && powerManager.isScreenOn()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isScreenOn;
    }

    private final BroadcastReceiver timeChangedReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG, "timeChangedReceiver()");

                    if (isScreenOn()) {
                        updateWidgetBitmap();
                    }

                }
            };

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // The listener goes first, so no preference change redraws with the bitmaps that are
        // recycled here, before super.onDestroy.
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        if (drawWatchFace != null) {
            drawWatchFace.recycleAllBitmaps();
        }
        super.onDestroy();
        // The flag keeps a second unregister from happening; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if (isReceiverRegistered) {
            isReceiverRegistered = false;
            unregisterReceiver(timeChangedReceiver);
        }
    }
}
