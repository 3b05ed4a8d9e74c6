/*
 * These tests start the app the way a launcher does: Intro runs first, and MainActivity is built
 * from the intent Intro starts. After that, settings are driven with action intents delivered to
 * the same running instance through newIntent. The controller, the activity, the preferences and
 * Intro are kept in fields set before each test. Tests then check stored preferences, shown
 * dialogs, colour filters, and started activities or services. Permission answers are given by
 * calling onRequestPermissionsResult directly.
 */
package com.peltera.watchface.faceify.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peltera.watchface.faceify.R;
import com.peltera.watchface.faceify.services.StepService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Kept so tests can deliver new intents and move the activity through pause and stop.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SharedPreferences prefs;
    private Activity intro;

    /**
     * Asserts that Intro hands over to MainActivity, then builds MainActivity with that exact
     * intent. The final idle runs work posted during start-up.
     */
    @Before
    public void startFromLauncher() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Faceify_Prefs", Context.MODE_PRIVATE);
        intro = Robolectric.buildActivity(Intro.class).setup().get();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The action arrives through newIntent on the existing instance, not through a fresh start.
     * The idle lets the dialogs it posts appear before the test looks them up.
     */
    private void send(String action) {
        controller.newIntent(new Intent(activity, MainActivity.class).setAction(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsWithBothTabsAndTheSettingsBoundAndDrawn() {
        // After start-up: two tabs exist, Intro has finished, the settings fragment has a drawing,
        // the preview shows a bitmap, and appOpen is true.
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertTrue(intro.isFinishing());
        assertNotNull(MainActivity.getSettingsFragment().getDrawWatchFace());
        ImageView preview = activity.findViewById(R.id.watch_canvas_imageView);
        assertTrue(preview.getDrawable() instanceof BitmapDrawable);
        assertTrue(prefs.getBoolean("appOpen", false));

        // Selecting the second tab shows the other-watch-faces container and hides the settings.
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.otherWatchFaces_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.settings_container).getVisibility());

        // Pausing and stopping clears appOpen again.
        controller.pause().stop();
        assertFalse(prefs.getBoolean("appOpen", true));
    }

    @Test
    public void colourPickerOpensAtTheShownColourCommitsThePickedOneAndCancelChangesNothing() {
        // Nothing picked yet: OK without moving a bar keeps the colour that the button shows.
        int red = activity.getResources().getColor(R.color.seconds);
        send("showSecondsColorPicker");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(red, prefs.getInt("secondsColorPicker", 0));
        // PorterDuffColorFilter compares equal on colour and mode, so this checks the button was
        // tinted with exactly the stored colour using SRC_ATOP.
        assertEquals(new PorterDuffColorFilter(red, PorterDuff.Mode.SRC_ATOP),
                MainActivity.getSettingsFragment().getSecondsColorImageButton().getColorFilter());

        send("showMinutesColorPicker");
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<SeekBar> bars = new ArrayList<>();
        // The dialog must contain three bars. Setting them to 10, 200 and 30 yields Color.rgb(10,
        // 200, 30), which shows their order is red, green, blue.
        findSeekBars(picker.getWindow().getDecorView(), bars);
        assertEquals(3, bars.size());
        bars.get(0).setProgress(10);
        bars.get(1).setProgress(200);
        bars.get(2).setProgress(30);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        int picked = Color.rgb(10, 200, 30);
        assertEquals(picked, prefs.getInt("minutesColorPicker", 0));
        assertEquals(new PorterDuffColorFilter(picked, PorterDuff.Mode.SRC_ATOP),
                MainActivity.getSettingsFragment().getMinutesColorImageButton().getColorFilter());
        // Committing a colour also sets isUpdateWidget.
        assertTrue(prefs.getBoolean("isUpdateWidget", false));

        send("showHandsColorPicker");
        AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
        cancelled.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancel must not write the key at all, not even a default value.
        assertFalse(prefs.contains("clockHandsColorPicker"));
    }

    /**
     * A depth-first walk that adds bars in layout order. The colour order the test relies on comes
     * from this.
     */
    private static void findSeekBars(View view, List<SeekBar> out) {
        if (view instanceof SeekBar) {
            out.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findSeekBars(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void feedbackDialogOpens() {
        // Doorbell posts to its service from an AsyncTask: nothing leaves the machine.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        send("showFeedbackDialog");
        Dialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(feedback.isShowing());
        assertEquals(activity.getString(io.doorbell.android.R.string.doorbell_title),
                shadowOf((android.app.AlertDialog) feedback).getTitle().toString());
    }

    @Test
    public void gotoSettingsOpensTheAppDetails() {
        send("gotoSettings");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The app-details screen is opened for this package, through a "package:" data URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void chosenFitAccountStartsStepsAndCancelLeavesItOff() {
        send("SelectFitAccount");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // A cancelled account chooser leaves isFitAccount false. getNextStartedService then
        // returns null, so no service was started.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertFalse(prefs.getBoolean("isFitAccount", false));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        send("SelectFitAccount");
        chooser = shadowOf(activity).getNextStartedActivity();
        // An OK result that carries an account name sets isFitAccount and starts StepService with
        // the "getSteps" action.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com"));
        assertTrue(prefs.getBoolean("isFitAccount", false));
        Intent steps = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(StepService.class.getName(), steps.getComponent().getClassName());
        assertEquals("getSteps", steps.getAction());
    }

    @Test
    public void permissionResultsReachTheSettingsAndTheWatchFaceList() {
        String[] location = {android.Manifest.permission.ACCESS_FINE_LOCATION};
        // Request code 1 with fine location granted turns the weather switch on.
        activity.onRequestPermissionsResult(1, location, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.getBoolean("isWeatherSwitch", false));

        // A denial under the same code shows a dialog titled perm_gps_denied. Pressing OK on it
        // turns the weather switch off.
        activity.onRequestPermissionsResult(1, location, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(denied.isShowing());
        TextView title = denied.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(activity.getString(R.string.perm_gps_denied), title.getText().toString());
        denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("isWeatherSwitch", true));
        // The storage request that the watch-face list made at start, answered with a denial.
        activity.onRequestPermissionsResult(2, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog writeDenied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(writeDenied.isShowing());
        title = writeDenied.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(activity.getString(R.string.perm_write_denied), title.getText().toString());
    }
}
