/*
 * Runs WeatherService with the "Refresh" action against a local WeatherServer holding two
 * observations, which the service reaches through the weatherUrl preference. Each test gives the
 * device a last known network location, waits in refresh() until the service stops itself, then
 * checks weatherCondition and currentTemp in "Faceify_Prefs". isYahooWeather chooses which of an
 * observation's two codes is stored. When on, the first code is stored as it is; when off, the
 * second is stored converted.
 */
package com.peltera.watchface.faceify.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.peltera.watchface.faceify.host.WeatherServer;
import com.peltera.watchface.faceify.host.WeatherServer.Observation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** WeatherService against the weather stand-in, as the refresh button and the alarm start it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherServiceTest {

    private Application app;
    private SharedPreferences prefs;
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("Faceify_Prefs", Context.MODE_PRIVATE);
        // Location access is granted so the service can read the last known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server = new WeatherServer(Arrays.asList(
                // Yahoo 30 = partly cloudy; OpenWeather 802 = scattered clouds.
                new Observation("Berlin", 52.52, 13.40, 21.4, 30, 802, "Partly Cloudy"),
                // OpenWeather 613 = shower sleet, which ConvertCondition does not map.
                new Observation("Oslo", 59.91, 10.75, -1.0, 18, 613, "Sleet")));
        // Points the service at this test's server; every test makes its own server and closes it
        // in tearDown.
        prefs.edit().putString("weatherUrl", server.url()).commit();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Sets the network provider's last known location, which is the one the service reads here.
     */
    private void setLocation(double lat, double lon) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    private void refresh() throws InterruptedException {
        WeatherService service = Robolectric.buildService(WeatherService.class,
                new Intent(app, WeatherService.class).setAction("Refresh")).create().startCommand(0, 1).get();
        // The request runs off the main thread, so the loop sleeps 10 ms and idles the main looper
        // until the service stops itself. It gives up after 500 rounds, about five seconds.
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A refresh that never stops fails here instead of hanging the test.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void yahooWeatherStoredInCelsiusWhileFahrenheitIsShownAndWidgetsRefreshed() throws Exception {
        prefs.edit().putBoolean("isYahooWeather", true).putBoolean("isCelciusRadio", false)
                .putBoolean("isFarenheitRadio", true).putBoolean("isLargeWidgetActive", true).commit();
        // 52.4, 13.1 lies near Berlin (52.52, 13.40), and Berlin's observation is what comes back.
        setLocation(52.4, 13.1);
        refresh();
        assertEquals(30, prefs.getInt("weatherCondition", -1));
        // 21.4 is stored as 21, so the value stays in Celsius even though Fahrenheit is shown; in
        // Fahrenheit it would be about 70.
        assertEquals(21, prefs.getInt("currentTemp", 0));
        Intent widgets = shadowOf(app).getNextStartedService();
        assertEquals(UpdateWidgetsService.class.getName(), widgets.getComponent().getClassName());
        assertEquals(UpdateWidgetsService.UPDATE_TIME, widgets.getAction());
    }

    @Test
    public void openWeatherConditionConverted() throws Exception {
        prefs.edit().putBoolean("isYahooWeather", false).commit();
        setLocation(52.4, 13.1);
        refresh();
        // With isYahooWeather off, Berlin's second code, 802, is stored converted as 44.
        assertEquals(44, prefs.getInt("weatherCondition", -1));
        assertEquals(21, prefs.getInt("currentTemp", 0));

        // 60.0, 11.0 gets Oslo, whose code 613 has no mapping and is stored as 3200; its -1.0
        // degrees become -1.
        setLocation(60.0, 11.0);
        refresh();
        assertEquals(3200, prefs.getInt("weatherCondition", -1));
        assertEquals(-1, prefs.getInt("currentTemp", 0));
    }

    @Test
    public void storedWeatherKeptWithoutLocationOrAnswer() throws Exception {
        prefs.edit().putBoolean("isYahooWeather", false)
                .putInt("weatherCondition", 32).putInt("currentTemp", 5).commit();
        // No location was set in this test, so the refresh stores nothing and the 32 written above
        // stays.
        refresh();
        assertEquals(32, prefs.getInt("weatherCondition", -1));

        setLocation(52.4, 13.1);
        // With the server closed the request fails, yet both stored values stay and the service
        // still stops itself.
        server.close();
        refresh();
        assertEquals(32, prefs.getInt("weatherCondition", -1));
        assertEquals(5, prefs.getInt("currentTemp", 0));
    }
}
