/*
 * Starts BatteryService, AlarmService and StepService in Robolectric with the actions the settings
 * screen and widgets use, then checks what they leave behind. That means the phoneBattery and
 * stepsTotal values in "Faceify_Prefs", the alarm held by the shadow AlarmManager, and the
 * services they start in turn. Battery changes are driven with a sticky ACTION_BATTERY_CHANGED
 * broadcast, so a receiver registered after the broadcast still gets the latest level.
 */
package com.peltera.watchface.faceify.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;

import com.google.android.gms.fitness.HistoryApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/** Phone battery, the weather alarm and the step total, as the settings screen and widgets start them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicesTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("Faceify_Prefs", Context.MODE_PRIVATE);
    }

    private void setBatteryLevel(int level) {
        // EXTRA_SCALE 100 makes the level a percentage directly, so level 57 should read as "57%".
        // Idling delivers the broadcast to receivers already registered.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryLevelCommittedAndKeptCurrentUntilStopped() {
        // This is sent before the service exists. Because the broadcast is sticky, the service's
        // registration gets 57 back at once, so the first check needs no further broadcast.
        setBatteryLevel(57);
        ServiceController<BatteryService> battery = Robolectric.buildService(BatteryService.class,
                new Intent(app, BatteryService.class).setAction("Sync")).create().startCommand(0, 1);
        assertEquals("57%", prefs.getString("phoneBattery", null));

        // While the service runs, each new level is written over the old one.
        setBatteryLevel(58);
        assertEquals("58%", prefs.getString("phoneBattery", null));

        // The phone switch turned off sends the empty action.
        battery.withIntent(new Intent(app, BatteryService.class).setAction("")).startCommand(0, 2);
        // An empty action makes the service stop itself instead of continuing to watch the
        // battery.
        assertTrue(shadowOf(battery.get()).isStoppedBySelf());
        battery.destroy();
        // After destroy, level 59 no longer reaches the preference, which stays at "58%".
        setBatteryLevel(59);
        assertEquals("58%", prefs.getString("phoneBattery", null));
    }

    @Test
    public void batteryChangesReadTheStepsWhileStepsAreOn() {
        prefs.edit().putBoolean("isStepSwitch", true).commit();
        // As the widgets start it.
        Robolectric.buildService(BatteryService.class,
                new Intent(app, BatteryService.class).setAction("Start")).create().startCommand(0, 1);
        // Drops the services the start itself launched, so the next check sees only what the level
        // change started.
        shadowOf(app).clearStartedServices();
        setBatteryLevel(40);
        Intent steps = shadowOf(app).getNextStartedService();
        assertEquals(StepService.class.getName(), steps.getComponent().getClassName());
        assertEquals("getSteps", steps.getAction());

        // The switch is read at each battery change, not only at start: with it off, the change to
        // 41 starts nothing.
        prefs.edit().putBoolean("isStepSwitch", false).commit();
        setBatteryLevel(41);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void weatherAlarmSetAndCancelled() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Robolectric.buildService(AlarmService.class,
                new Intent(app, AlarmService.class).setAction("SetWeatherAlarm")).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The refresh alarm repeats hourly, and its PendingIntent starts WeatherService with the
        // "Refresh" action.
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        Intent refresh = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(WeatherService.class.getName(), refresh.getComponent().getClassName());
        assertEquals("Refresh", refresh.getAction());

        // The cancel runs in a new service instance, yet the list still ends empty. So it reaches
        // the alarm without any state from the instance that set it.
        Robolectric.buildService(AlarmService.class,
                new Intent(app, AlarmService.class).setAction("CancelWeatherAlarm")).create().startCommand(0, 1);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    private int readStepsTotal() {
        ServiceController<StepService> steps = Robolectric.buildService(StepService.class).create();
        // Calls onHandleIntent directly so the read runs on the test thread, then idles the main
        // looper to run what it posted. The method returns -1 if stepsTotal was never written.
        steps.get().onHandleIntent(new Intent(app, StepService.class).setAction("getSteps"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(steps.get()).isStoppedBySelf());
        return prefs.getInt("stepsTotal", -1);
    }

    @Test
    public void stepsCommittedAndWidgetsRefreshed() {
        // isSmallWidgetActive makes a stored total also start UpdateWidgetsService, checked below.
        prefs.edit().putBoolean("isSmallWidgetActive", true).commit();
        // The Fit store may hold steps of other tests of this run: compare two readings.
        HistoryApi.recordSteps(System.currentTimeMillis(), 1200);
        int before = readStepsTotal();
        assertTrue(before >= 1200);
        HistoryApi.recordSteps(System.currentTimeMillis(), 34);
        // Example: if the store already held 500 steps, before is 1700 and the next reading must
        // be 1734.
        assertEquals(before + 34, readStepsTotal());

        Intent widgets = shadowOf(app).getNextStartedService();
        assertEquals(UpdateWidgetsService.class.getName(), widgets.getComponent().getClassName());
        assertEquals(UpdateWidgetsService.UPDATE_TIME, widgets.getAction());
    }
}
