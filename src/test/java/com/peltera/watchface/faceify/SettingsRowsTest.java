/*
 * Robolectric tests that use every row of the settings fragment through taps, spinner selections
 * and a seek bar, and then check the preferences written, the services and activities started, the
 * watch preview and the state after a restart. start builds MainActivity, drains the main looper
 * and takes root from the fragment that MainActivity.getSettingsFragment returns; restart destroys
 * the activity and runs start again, so root always belongs to the live fragment. tap and select
 * first assert that the control is enabled, so a greyed row fails the test instead of being
 * changed. started drains the recorded intents, so each call returns only what was started since
 * the previous one. Paid tests set PaidStore before start, and tearDown clears it.
 */
package com.peltera.watchface.faceify;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.wearable.DataApi;
import com.peltera.watchface.faceify.activities.MainActivity;
import com.peltera.watchface.faceify.billing.PaidStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Issue 7: every row of the settings screen, used as a user would, and after a restart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsRowsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Faceify_Prefs", Context.MODE_PRIVATE);
    /**
     * Replaced on each start, so that controller and root refer to the newest activity after a
     * restart.
     */
    private ActivityController<MainActivity> controller;
    private View root;

    @After
    public void tearDown() {
        PaidStore.clear();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        root = MainActivity.getSettingsFragment().getView();
    }

    private void restart() {
        // The old activity is fully torn down before a new one reads the same preferences, which
        // is what makes restart a check of persistence.
        controller.pause().stop().destroy();
        start();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The idle after the click runs any work the click posted to the main thread before the test
     * checks the result.
     */
    private void tap(int id) {
        View view = root.findViewById(id);
        assertTrue(view.isEnabled());
        view.performClick();
        idle();
    }

    /**
     * Idling lets the selection callback, which can arrive after setSelection returns, run before
     * preferences are read.
     */
    private void select(int id, int position) {
        AdapterView<?> spinner = root.findViewById(id);
        assertTrue(spinner.isEnabled());
        spinner.setSelection(position);
        idle();
    }

    private boolean checked(int id) {
        return ((CompoundButton) root.findViewById(id)).isChecked();
    }

    private int position(int id) {
        return ((AdapterView<?>) root.findViewById(id)).getSelectedItemPosition();
    }

    /** Asserts each view is disabled and, for labels, shown in the DisabledText colour. */
    private void assertGreyed(int... ids) {
        TypedArray a = app.obtainStyledAttributes(R.style.DisabledText, new int[]{android.R.attr.textColor});
        int grey = a.getColor(0, 0);
        a.recycle();
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view instanceof TextView && !(view instanceof Button)) {
                assertEquals(grey, ((TextView) view).getCurrentTextColor());
            } else {
                assertFalse(view.isEnabled());
            }
        }
    }

    /**
     * The copy is a separate snapshot, so a later redraw into the drawable's bitmap cannot change
     * a preview taken earlier.
     */
    private Bitmap preview() {
        ImageView canvas = root.findViewById(R.id.watch_canvas_imageView);
        return ((BitmapDrawable) canvas.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    /** What was started since the last call, as "Class:action" or the action alone. */
    private List<String> started() {
        List<String> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The greedy ".*\\." removes everything up to the last dot, so
            // ".service.BatteryService" with action Sync becomes "BatteryService:Sync".
            started.add(intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + ":" + intent.getAction());
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(intent.getAction() + (intent.getData() != null ? " " + intent.getData() : ""));
        }
        return started;
    }

    /**
     * The three switches start off and are tapped on; analog, digital and date start on and are
     * tapped off, which must grey their dependent rows.
     */
    @Test
    public void freeRowsCommitGreyTheirDependantsRedrawAndComeBack() {
        start();
        tap(R.id.armyTime_switch);
        tap(R.id.hourlyVibrate_switch);
        tap(R.id.smooth_switch);
        select(R.id.analog_timezone_spinner, 2);
        select(R.id.digital_timezone_spinner, 3);
        select(R.id.digital_action_spinner, 1);
        select(R.id.dateFormat_spinner, 2);
        // The preview is taken just before the analog switch is tapped, so a difference afterwards
        // shows that the tap redrew the watch.
        Bitmap before = preview();
        tap(R.id.analog_switch);
        assertFalse(before.sameAs(preview()));
        tap(R.id.digital_switch);
        tap(R.id.date_switch);

        assertTrue(prefs.getBoolean("isArmyTimeSwitch", false));
        assertTrue(prefs.getBoolean("isHourlyVibrateSwitch", false));
        assertTrue(prefs.getBoolean("isSmoothSwitch", false));
        assertFalse(prefs.getBoolean("isAnalogSwitch", true));
        assertFalse(prefs.getBoolean("isDigitalSwitch", true));
        assertFalse(prefs.getBoolean("isDateSwitch", true));
        assertEquals(2, prefs.getInt("analogTimeZoneSelected", 0));
        assertEquals(3, prefs.getInt("digitalTimeZoneSelected", 0));
        // Choosing a digital zone also stores an id string in place of the "default" fallback.
        assertFalse("default".equals(prefs.getString("digitalTimeZoneSelectedId", "default")));
        assertEquals(1, prefs.getInt("touchDigitalAction", 0));
        // Stored values need not equal positions: date format position 2 is stored as 3.
        assertEquals(3, prefs.getInt("dateFormat", 0));

        restart();
        assertTrue(checked(R.id.armyTime_switch) && checked(R.id.hourlyVibrate_switch) && checked(R.id.smooth_switch));
        assertFalse(checked(R.id.analog_switch) || checked(R.id.digital_switch) || checked(R.id.date_switch));
        assertEquals(2, position(R.id.analog_timezone_spinner));
        assertEquals(3, position(R.id.digital_timezone_spinner));
        assertEquals(1, position(R.id.digital_action_spinner));
        assertEquals(2, position(R.id.dateFormat_spinner));
        // Each parent that was turned off greys its dependants after a restart: analog greys its
        // zone row and hourly vibrate, digital greys its zone and action rows, and date greys its
        // format row.
        assertGreyed(R.id.analog_timezone_spinner, R.id.analog_timezone_textView, R.id.hourlyVibrate_switch,
                R.id.digital_timezone_spinner, R.id.digital_timezone_textView, R.id.digital_action_spinner,
                R.id.digital_action_textView, R.id.dateFormat_spinner, R.id.dateFormat_textView);
    }

    @Test
    public void premiumRowsCommitAndComeBackWhenPaid() {
        // Paying and holding location before start lets the weather switch turn on at once,
        // without the rationale or permission dialogs.
        PaidStore.payPremium(app);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        start();
        // Discards the intents started during start, so the later check sees only those caused by
        // the rows.
        started();
        tap(R.id.animate_switch);
        // Position 3 is stored as animationSpeed 10, and on the awake-time spinner position 3 is
        // stored as 15000.
        select(R.id.animationSpeed_spinner, 3);
        tap(R.id.interactiveOptions_switch);
        tap(R.id.unreadNotifications_switch);
        tap(R.id.background2_switch);
        tap(R.id.glow_switch);
        tap(R.id.roman_radioButton);
        ((SeekBar) root.findViewById(R.id.rotate_seekBar)).setProgress(90);
        tap(R.id.peekCard_large_radioButton);
        tap(R.id.screenMode_grayscale_radioButton);
        tap(R.id.alwaysAmbient_switch);
        tap(R.id.drawComps_switch);
        select(R.id.awakeTime_spinner, 3);
        tap(R.id.watch_switch);
        tap(R.id.phone_switch);
        tap(R.id.step_switch);
        tap(R.id.weather_switch);
        tap(R.id.fahrenheit_radioButton);
        select(R.id.weather_spinner, 1);
        tap(R.id.refresh_button);

        List<String> started = started();
        // The message shows the full list when an expected start is missing; other intents may
        // appear as well.
        assertTrue(started.toString(), started.containsAll(List.of("BatteryService:Sync", "StepService:getSteps",
                "SelectFitAccount", "AlarmService:SetWeatherAlarm", "WeatherService:Refresh")));
        assertEquals(10, prefs.getInt("animationSpeed", 0));
        assertEquals(90, prefs.getInt("rotateDegree", 0));
        assertEquals(15000, prefs.getInt("awakeTime", 0));
        // Grayscale is stored as screenMode 2, the large peek card as isLargePeek, and the
        // always-ambient switch as inAmbientMode.
        assertEquals(2, prefs.getInt("screenMode", 0));
        assertTrue(prefs.getBoolean("isLargePeek", false) && prefs.getBoolean("inAmbientMode", false));
        // Fahrenheit clears isCelciusRadio, and weather source position 1 clears isYahooWeather.
        assertFalse(prefs.getBoolean("isCelciusRadio", true) || prefs.getBoolean("isYahooWeather", true));

        restart();
        // The rows turned on and the radio buttons chosen must come back checked; the resource
        // name labels any failure.
        for (int id : new int[]{R.id.animate_switch, R.id.background2_switch, R.id.roman_radioButton,
                R.id.peekCard_large_radioButton, R.id.screenMode_grayscale_radioButton, R.id.alwaysAmbient_switch,
                R.id.watch_switch, R.id.phone_switch, R.id.step_switch, R.id.weather_switch, R.id.fahrenheit_radioButton}) {
            assertTrue(app.getResources().getResourceEntryName(id), checked(id));
        }
        // Rows tapped twice and the radio siblings that were not chosen must come back unchecked.
        for (int id : new int[]{R.id.interactiveOptions_switch, R.id.unreadNotifications_switch,
                R.id.glow_switch, R.id.numbers_radioButton, R.id.peekCard_small_radioButton,
                R.id.screenMode_outline_radioButton, R.id.drawComps_switch, R.id.celsius_radioButton}) {
            assertFalse(app.getResources().getResourceEntryName(id), checked(id));
        }
        assertEquals(3, position(R.id.animationSpeed_spinner));
        assertEquals(3, position(R.id.awakeTime_spinner));
        assertEquals(1, position(R.id.weather_spinner));
        assertEquals(90, ((SeekBar) root.findViewById(R.id.rotate_seekBar)).getProgress());
        // The refresh button is enabled after the restart because weather is still on.
        assertTrue(root.findViewById(R.id.refresh_button).isEnabled());
    }

    @Test
    public void peekCardRowsHideWithAndroidWear2() {
        // With hasAndroidWear2 set before start, both peek-card rows are hidden.
        prefs.edit().putBoolean("hasAndroidWear2", true).commit();
        start();
        assertEquals(View.GONE, root.findViewById(R.id.peekCardText_linearLayout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.peekCardRadio_linearLayout).getVisibility());
    }

    @Test
    public void unreadNotificationsKeepTheirOwnValueAndSyncIt() {
        PaidStore.payPremium(app);
        prefs.edit().putBoolean("isInteractiveOptionsSwitch", true)
                .putBoolean("isUnreadNotificationsSwitch", false).commit();
        start();
        assertFalse(checked(R.id.unreadNotifications_switch));
        assertFalse(prefs.getBoolean("isUnreadNotificationsSwitch", true));

        // DataApi.getReceivedItems is a list shared with the app, so clearing it makes the last
        // entry come from this FAB click.
        DataApi.getReceivedItems().clear();
        MainActivity.getFab().performClick();
        idle();
        List<?> items = DataApi.getReceivedItems();
        // The data map holds the value as the string "false".
        assertEquals("false", DataApi.getReceivedItems().get(items.size() - 1).getDataMap().get("isUnreadNotificationsSwitch"));
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void weatherWithoutLocationExplainsThenTurnsOffOrOpensSettings() {
        PaidStore.payPremium(app);
        // With the rationale flag set, tapping weather shows an explanation dialog before any
        // permission request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        start();
        tap(R.id.weather_switch);
        // The negative button and then the positive button of the latest dialog must leave the
        // switch off.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(checked(R.id.weather_switch));
        started();

        tap(R.id.weather_switch);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The request uses code 1; Robolectric does not call onRequestPermissionsResult itself, so
        // the test delivers the denial directly.
        assertEquals(1, shadowOf(controller.get()).getLastRequestedPermission().requestCode);
        controller.get().onRequestPermissionsResult(1, new String[]{ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // After the denial, the neutral button of the latest dialog opens the app's settings, and
        // weather must end off, with WeatherService told to stop and its dependent rows greyed.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(checked(R.id.weather_switch));
        assertFalse(prefs.getBoolean("isWeatherSwitch", true));
        assertTrue(started().containsAll(List.of("WeatherService:Stop", "gotoSettings")));
        assertGreyed(R.id.celsius_radioButton, R.id.fahrenheit_radioButton, R.id.refresh_button, R.id.weather_spinner);
    }

    @Test
    public void weatherRequestsLocationDirectlyAndTurnsOnWhenGranted() {
        PaidStore.payPremium(app);
        start();
        tap(R.id.weather_switch);
        assertEquals(1, shadowOf(controller.get()).getLastRequestedPermission().requestCode);
        // The grant comes before the result so that a permission check the app makes while
        // handling the result agrees with PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        controller.get().onRequestPermissionsResult(1, new String[]{ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.getBoolean("isWeatherSwitch", false));
        assertTrue(started().contains("AlarmService:SetWeatherAlarm"));
        assertTrue(root.findViewById(R.id.fahrenheit_radioButton).isEnabled());
    }

    @Test
    public void temperatureShowsInTheChosenUnitAtOnceAndWeatherOffCancelsItsRefresh() {
        PaidStore.payPremium(app);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // WeatherService keeps the temperature in Celsius.
        prefs.edit().putInt("currentTemp", 25).commit();
        start();
        tap(R.id.weather_switch);
        // The drawing object is read by reflection through its tempString field, which must change
        // at the moment the unit radio is tapped.
        Object face = MainActivity.getSettingsFragment().getDrawWatchFace();
        tap(R.id.fahrenheit_radioButton);
        // 25 °C × 9/5 + 32 = 77 °F.
        assertEquals("77°F", ReflectionHelpers.getField(face, "tempString"));
        tap(R.id.celsius_radioButton);
        assertEquals("25°C", ReflectionHelpers.getField(face, "tempString"));

        started();
        // Turning weather off must stop WeatherService and cancel the weather alarm.
        tap(R.id.weather_switch);
        assertTrue(started().containsAll(List.of("WeatherService:Stop", "AlarmService:CancelWeatherAlarm")));
    }

    @Test
    public void ratingAsksForFeedbackOrOpensTheStoreAndHidesTheRow() {
        start();
        started();
        RatingBar ratingBar = root.findViewById(R.id.ratingBar);
        // Two stars start the feedback dialog action and leave ratingLeft false; five stars open
        // the store page for the app's own package.
        ratingBar.setRating(2f);
        assertEquals(List.of("showFeedbackDialog"), started());
        assertFalse(prefs.getBoolean("ratingLeft", false));

        ratingBar.setRating(5f);
        assertEquals(List.of(Intent.ACTION_VIEW + " market://details?id=" + app.getPackageName()), started());
        // The rating row stays visible during the current run and is hidden only after the
        // restart.
        assertEquals(View.VISIBLE, root.findViewById(R.id.rating_layout).getVisibility());
        restart();
        assertEquals(View.GONE, root.findViewById(R.id.rating_layout).getVisibility());
    }

    @Test
    public void saleBannerShowsOnlyForUnpaidUsers() {
        start();
        // The list-loaded callback is called directly with true, which stands in for a list that
        // loaded with a sale, so only the paid state decides whether the banner shows.
        controller.get().onFinishedLoadingList(true);
        assertEquals(View.VISIBLE, root.findViewById(R.id.sale_relativeLayout).getVisibility());

        PaidStore.payPremium(app);
        restart();
        controller.get().onFinishedLoadingList(true);
        assertEquals(View.GONE, root.findViewById(R.id.sale_relativeLayout).getVisibility());
    }
}
