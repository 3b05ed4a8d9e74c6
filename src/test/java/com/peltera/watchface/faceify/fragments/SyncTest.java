/*
 * Checks what MainActivity's Fab sends to the watch under Robolectric, reading the DataApi's
 * record of put requests and the "Faceify_Prefs" preferences the app takes its settings from. Each
 * test writes preferences and calls start() so the launch's own sends are out of the way. It then
 * taps or long-presses the Fab, and tapSync returns the DataMap of the newest request. The main
 * looper's clock only moves through idleFor, so the two-second disconnect is timed in virtual
 * milliseconds. PaidStore.clear after each test keeps a purchase from leaking into the next one.
 */
package com.peltera.watchface.faceify.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataRequest;
import com.peltera.watchface.faceify.activities.MainActivity;
import com.peltera.watchface.faceify.billing.PaidStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Issue 3: the Fab sends the settings to the watch; a long press marks the watch face active. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Faceify_Prefs", Context.MODE_PRIVATE);
    private final List<PutDataRequest> watch = DataApi.getReceivedItems();

    @Before
    public void setUp() {
        // Emptied first so that counts and last-item lookups see only this test's sends.
        watch.clear();
    }

    @After
    public void tearDown() {
        PaidStore.clear();
    }

    /** Starts the app and lets the start's own sends finish and the connection close. */
    private int start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(3000);
        // The ids of sends rise by one each, so a test's first tap must carry lastId + 1. This
        // needs the start to have sent at least one item, and clearing afterwards makes
        // watch.size() count the test's taps only.
        int lastId = watch.get(watch.size() - 1).getDataMap().<Integer>get("id");
        watch.clear();
        return lastId;
    }

    /**
     * Advances the main looper's clock by millis and runs every task due by then, which is how the
     * delayed disconnect is reached without real waiting.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static DataMap tapSync() {
        MainActivity.getFab().performClick();
        // idle runs what is queued now without moving the clock, so the tap's send happens at the
        // same virtual time as the click.
        shadowOf(Looper.getMainLooper()).idle();
        PutDataRequest item = DataApi.getReceivedItems().get(DataApi.getReceivedItems().size() - 1);
        assertEquals("/watch_face_config", item.getPath());
        return item.getDataMap();
    }

    /**
     * Reads the settings fragment's googleApiClient field by reflection and reports whether that
     * client is connected.
     */
    private static boolean watchConnected() throws Exception {
        java.lang.reflect.Field client = SettingsFragment.class.getDeclaredField("googleApiClient");
        client.setAccessible(true);
        return ((GoogleApiClient) client.get(MainActivity.getSettingsFragment())).isConnected();
    }

    @Test
    public void tapSendsTheSettingsAndDisconnectsTwoSecondsAfter() throws Exception {
        // Free user: the phone switch is on with a battery text and the weather switch is off.
        // Glow is set, but it is only sent when paid.
        prefs.edit().putBoolean("isPhoneSwitch", true).putString("phoneBattery", "57%")
                .putBoolean("isWeatherSwitch", false).putInt("weatherCondition", 3)
                .putBoolean("isArmyTimeSwitch", true).putInt("dateFormat", 1)
                .putBoolean("isGlowSwitch", false).commit();
        int lastId = start();

        DataMap sent = tapSync();
        assertEquals(1, watch.size());
        assertEquals(lastId + 1, (int) sent.<Integer>get("id"));
        // id, type and dateFormat stay ints. connectedToPhone is a real Boolean that follows
        // isPhoneSwitch, while the switches below arrive as "true"/"false" strings.
        assertEquals(0, (int) sent.<Integer>get("type"));
        assertEquals(true, sent.get("connectedToPhone"));
        assertEquals("57%", sent.get("phoneBattery"));
        // With the weather switch off, neither the condition nor the temperature is sent, although
        // weatherCondition is stored.
        assertFalse(sent.containsKey("weatherCondition"));
        assertFalse(sent.containsKey("currentTemp"));
        assertEquals("true", sent.get("isArmyTimeSwitch"));
        // isHourlyVibrateSwitch and isDigitalSwitch were never written, so these are the values
        // the app supplies for missing preferences.
        assertEquals("false", sent.get("isHourlyVibrateSwitch"));
        assertEquals(1, (int) sent.<Integer>get("dateFormat"));
        assertEquals("true", sent.get("isDigitalSwitch"));
        // An unpaid send leaves out the premium flag and premium-only keys such as isGlowSwitch.
        assertFalse(sent.containsKey("isPremiumVersion"));
        assertFalse(sent.containsKey("isGlowSwitch"));

        // A second tap while the connection is still open reaches the watch too.
        idleFor(1000);
        assertEquals(lastId + 2, (int) tapSync().<Integer>get("id"));
        assertEquals(2, watch.size());
        // Timeline: the first tap is at t and the second at t+1000, so the clock now reads t+2999.
        // The connection is still open because the two seconds count from the second tap and end
        // at t+3000.
        idleFor(1999);
        assertTrue(watchConnected());
        // One more millisecond reaches t+3000, 2000 after the last tap, and the client is
        // disconnected.
        idleFor(1);
        assertFalse(watchConnected());
    }

    @Test
    public void paidTapAlsoSendsPremiumSwitchesColoursAndWeather() {
        PaidStore.payPremium(app);
        prefs.edit().putBoolean("isPhoneSwitch", false).putBoolean("isWeatherSwitch", true)
                .putInt("weatherCondition", 3).putInt("currentTemp", 21).putBoolean("isGlowSwitch", false)
                .putBoolean("isAnimated", true).putInt("awakeTime", 10000).commit();
        // Each colour key gets a distinct value, 0xFF000000 | i. For example, hoursColorPicker (i
        // = 6) gets 0xFF000006, so a swapped key fails the check below.
        String[] colours = {"backgroundColorPicker", "background2ColorPicker", "highlight1ColorPicker",
                "highlight2ColorPicker", "secondsColorPicker", "minutesColorPicker", "hoursColorPicker",
                "textColorPicker", "ambientColorPicker"};
        for (int i = 0; i < colours.length; i++) {
            prefs.edit().putInt(colours[i], 0xFF000000 | i).commit();
        }
        start();

        DataMap sent = tapSync();
        assertEquals("true", sent.get("isPremiumVersion"));
        // With the phone switch off, phoneBattery is dropped; with the weather switch on, the
        // condition and temperature are added. Being paid adds isGlowSwitch, isAnimated,
        // isWeatherSwitch, awakeTime and the colours.
        assertFalse(sent.containsKey("phoneBattery"));
        assertEquals(3, (int) sent.<Integer>get("weatherCondition"));
        assertEquals(21, (int) sent.<Integer>get("currentTemp"));
        assertEquals("false", sent.get("isGlowSwitch"));
        assertEquals("true", sent.get("isAnimated"));
        assertEquals("true", sent.get("isWeatherSwitch"));
        assertEquals(10000, (int) sent.<Integer>get("awakeTime"));
        for (int i = 0; i < colours.length; i++) {
            assertEquals(0xFF000000 | i, (int) sent.<Integer>get(colours[i]));
        }
    }

    @Test
    public void longPressTogglesWatchfaceActive() {
        start();
        // performLongClick returns true only when a long-click listener handled the press.
        assertTrue(MainActivity.getFab().performLongClick());
        // The default false means the check passes only if true was actually written.
        assertTrue(prefs.getBoolean("isWatchfaceActive", false));
        assertEquals("Watchface is now Active", ShadowToast.getTextOfLatestToast());

        assertTrue(MainActivity.getFab().performLongClick());
        // The default true means the key must hold false, not just be missing.
        assertFalse(prefs.getBoolean("isWatchfaceActive", true));
        assertEquals("Watchface is no longer Active", ShadowToast.getTextOfLatestToast());
        // Neither long press sends anything to the watch.
        assertTrue(watch.isEmpty());
    }
}
