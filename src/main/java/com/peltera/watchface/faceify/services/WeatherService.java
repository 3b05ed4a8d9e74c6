package com.peltera.watchface.faceify.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.peltera.watchface.faceify.activities.MainActivity;
import com.peltera.watchface.faceify.weather.OpenWeather.ConvertCondition;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Handles "Start" and "Refresh" by reading the phone's last known location and asking Yahoo or
 * OpenWeather (the "isYahooWeather" preference) for the current weather there, always in Celsius
 * (DrawWatchFace shows it in the chosen unit). The condition code (Yahoo's, or OpenWeather's id
 * converted to it) is saved under "weatherCondition" and the temperature under "currentTemp";
 * then the watch face preview and the widgets are refreshed and the service stops. "Stop" stops
 * it. With no location or on an error the stored weather is left as it was.
 */
public class WeatherService extends Service {

    private final String TAG = "WeatherService";
    private static final String SHARED_PREF_NAME = "Faceify_Prefs";
    private static SharedPreferences.Editor prefEditor;
    private static SharedPreferences sharedPrefs;
    /**
     * Each provider's own address. The "weatherUrl" preference, when set, replaces it.
     */
    private static final String YAHOO_URL = "https://query.yahooapis.com";
    private static final String OPEN_WEATHER_URL = "http://api.openweathermap.org";
    private static final String OPEN_WEATHER_APP_ID = "YOUR_OPENWEATHER_APP_ID";

    public WeatherService() {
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
        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }
        Log.d(TAG, "onStartCommand: " + action);
        if ("Start".equals(action) || "Refresh".equals(action)) {
            Location location = getLastLocation();
            if (location != null) {
                // The request runs off the main thread; the result is saved in onPostExecute.
                new WeatherTask(sharedPrefs.getBoolean("isYahooWeather", true))
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
            } else {
                Log.e(TAG, "No last known location, weather not updated");
                stopSelf();
            }
        } else if ("Stop".equals(action)) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Location getLastLocation() {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            // The location permission is asked for by the settings screen before weather is
            // turned on; it may have been revoked since.
            Log.e(TAG, "No location permission: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns { weatherCondition, currentTemp }, or null when the request or its answer failed.
     */
    private class WeatherTask extends AsyncTask<Location, Void, int[]> {

        private final boolean isYahooWeather;

        WeatherTask(boolean isYahooWeather) {
            this.isYahooWeather = isYahooWeather;
        }

        @Override
        protected int[] doInBackground(Location... params) {
            double latitude = params[0].getLatitude();
            double longitude = params[0].getLongitude();
            try {
                if (isYahooWeather) {
                    String query = "select item.condition from weather.forecast where woeid in "
                            + "(select woeid from geo.places(1) where text=\"(" + latitude + ","
                            + longitude + ")\") and u='c'";
                    JSONObject condition = getJson(sharedPrefs.getString("weatherUrl", YAHOO_URL)
                            + "/v1/public/yql?format=json&q=" + URLEncoder.encode(query, "UTF-8"))
                            .getJSONObject("query").getJSONObject("results")
                            .getJSONObject("channel").getJSONObject("item")
                            .getJSONObject("condition");
                    // Yahoo's condition codes are the app's own codes.
                    return new int[]{condition.getInt("code"), condition.getInt("temp")};
                } else {
                    JSONObject weather = getJson(sharedPrefs.getString("weatherUrl", OPEN_WEATHER_URL)
                            + "/data/2.5/weather?lat=" + latitude + "&lon=" + longitude
                            + "&units=metric"
                            + "&appid=" + OPEN_WEATHER_APP_ID);
                    int conditionId = weather.getJSONArray("weather").getJSONObject(0).getInt("id");
                    return new int[]{ConvertCondition.ConvertConditionResult(conditionId),
                            (int) Math.round(weather.getJSONObject("main").getDouble("temp"))};
                }
            } catch (Exception e) {
                Log.e(TAG, "Weather request failed: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(int[] result) {
            if (result != null) {
                Log.d(TAG, "weatherCondition: " + result[0] + " currentTemp: " + result[1]);
                // commit() writes synchronously, so the preview and widgets below read the new
                // values.
                prefEditor.putInt("weatherCondition", result[0]).commit();
                prefEditor.putInt("currentTemp", result[1]).commit();

                if (sharedPrefs.getBoolean("drawWatchfaceSetup", false)) {
                    try {
                        if (MainActivity.getSettingsFragment() != null &&
                                MainActivity.getSettingsFragment().getDrawWatchFace() != null &&
                                MainActivity.getSettingsFragment().getDrawWatchFace().isWatchfaceReady()) {

                            // Ends watch refresh
                            MainActivity.getSettingsFragment().getDrawWatchFace().endWatchRefresh();
                            // Updates weather and temperature
                            MainActivity.getSettingsFragment().getDrawWatchFace().setWeather();
                            MainActivity.getSettingsFragment().getDrawWatchFace().setTemp();
                            // Restarts drawing the watch face
                            MainActivity.getSettingsFragment().getDrawWatchFace().start();
                            Log.d(TAG, "Watch weather updated from WeatherService");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (sharedPrefs.getBoolean("isSmallWidgetActive", false) ||
                        sharedPrefs.getBoolean("isLargeWidgetActive", false)) {
                    Intent serviceIntent = new Intent(WeatherService.this, UpdateWidgetsService.class);
                    serviceIntent.setAction(UpdateWidgetsService.UPDATE_TIME);
                    startService(serviceIntent);
                    Log.d(TAG, "Widget weather updated from WeatherService");
                }
            }
            stopSelf();
        }
    }

    private static JSONObject getJson(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + address);
            }
            StringBuilder answer = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                answer.append(line);
            }
            reader.close();
            return new JSONObject(answer.toString());
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
    }
}
