/*
 * These tests check the watch-face drawing, the date strings, the large clock widget and the
 * preview dialog, mostly by comparing rendered bitmaps pixel by pixel with sameAs. Snapshots are
 * copied out of views or out of DrawWatchFace, so a later draw cannot change an image already
 * taken. Time only moves forward, through drawAt and idleFor. As a result, drawings within one
 * test must be requested in rising time order.
 */
package com.peltera.watchface.faceify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.peltera.watchface.faceify.activities.Intro;
import com.peltera.watchface.faceify.activities.MainActivity;
import com.peltera.watchface.faceify.activities.PreviewDialog;
import com.peltera.watchface.faceify.services.UpdateWidgetsService;
import com.peltera.watchface.faceify.utils.DateFormatter;
import com.peltera.watchface.faceify.watchface.DrawWatchFace;
import com.peltera.watchface.faceify.widgets.ClockWidgetLarge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.TimeZone;

/**
 * Issue 5: the watch face drawing, the preview dialog and the clock widgets. The drawing's package
 * is instrumented so that its System.currentTimeMillis() follows Robolectric's clock, which starts
 * at 1970-01-01 00:00 UTC and moves only as a test moves it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.peltera.watchface.faceify.watchface")
public class WatchFaceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Faceify_Prefs", Context.MODE_PRIVATE);

    private Activity startApp() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Expects the view to hold a BitmapDrawable, and the cast fails otherwise. The copy keeps a
     * later redraw into the same bitmap from changing the snapshot.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    private static void idleFor(long millis) {
        // Runs main-looper tasks that fall due within the given time and moves the clock by that
        // amount. This lets the periodic redraws tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void previewRedrawsWhenADrawnSettingChanges() {
        Activity activity = startApp();
        ImageView preview = activity.findViewById(R.id.watch_canvas_imageView);
        Bitmap before = shown(preview);

        // The test reads the preference with a default of true and expects false, so the click
        // must have stored the switch change. The preview must also have redrawn.
        activity.findViewById(R.id.analog_switch).performClick();

        assertFalse(prefs.getBoolean("isAnalogSwitch", true));
        assertFalse(before.sameAs(shown(preview)));
    }

    @Test
    public void digitalTimeIn24hAndInAnotherTimeZone() {
        // Setting UTC as the default zone makes "default" mean UTC. Clock hours then map straight
        // onto the times drawn.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The drawing is built directly, with no activity, and createWatchWidget must be called
        // before drawing.
        DrawWatchFace face = new DrawWatchFace(app, null, true, 300);
        face.createWatchWidget();

        prefs.edit().putBoolean("isArmyTimeSwitch", true).commit();
        // The three 24-hour drawings are taken in rising time order, because drawAt can only move
        // the clock forward.
        Bitmap army1005 = drawAt(face, 10, 5);
        Bitmap army1705 = drawAt(face, 17, 5);
        Bitmap army2205 = drawAt(face, 22, 5);
        // Both time-zone preferences are set to New York, and the next drawing is at the same
        // 22:05 UTC.
        prefs.edit().putString("digitalTimeZoneSelectedId", "America/New_York")
                .putString("analogTimeZoneSelectedId", "America/New_York").commit();
        Bitmap newYork = drawAt(face, 22, 5);
        prefs.edit().putBoolean("isArmyTimeSwitch", false)
                .putString("digitalTimeZoneSelectedId", "default")
                .putString("analogTimeZoneSelectedId", "default").commit();
        Bitmap twelve2205 = drawAt(face, 22, 5);

        // 22:05 in 12 h reads 10:05, as 10:05 does in 24 h; in 24 h it reads 22:05.
        assertTrue(twelve2205.sameAs(army1005));
        assertFalse(twelve2205.sameAs(army2205));
        // 22:05 UTC is 17:05 in New York.
        assertTrue(newYork.sameAs(army1705));
    }

    /**
     * Moves the clock to the given time of day counted from the clock's start. For example, 10:05
     * is 36,300,000 ms. The clock is never moved back. A repeated time such as 22:05 just draws
     * again without advancing.
     */
    private static Bitmap drawAt(DrawWatchFace face, int hours, int minutes) {
        long at = Duration.ofHours(hours).plusMinutes(minutes).toMillis();
        long now = SystemClock.uptimeMillis();
        if (at > now) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(at - now));
        }
        face.onDraw();
        return face.getWidgetBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    @Test
    public void dateFormatsInTheSpinnersOrder() {
        // Month 3, day 7 gives four formats in spinner order. With the third argument true, only
        // index 1 changes, from "March 7" to "Mar 7".
        assertArrayEquals(new String[]{"3/7", "March 7", "7 March", "7.3"},
                new DateFormatter(3, 7, false).getDateFormats());
        assertEquals("Mar 7", new DateFormatter(3, 7, true).getDateFormats()[1]);
    }

    @Test
    public void widgetUpdateReachesAppWidgetManager() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creates one large-clock widget instance. onEnabled then starts services, which
        // Robolectric only records.
        int widgetId = widgets.createWidget(ClockWidgetLarge.class, R.layout.clock_widget_layout_large);
        new ClockWidgetLarge().onEnabled(app);

        Intent started;
        // Skips other started services until UpdateWidgetsService. If none was started, the loop
        // ends on a null intent and the test fails.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(UpdateWidgetsService.class.getName()));
        // The recorded intent is run by hand, because starting a service under Robolectric does
        // not run it.
        Robolectric.buildService(UpdateWidgetsService.class, started).create().startCommand(0, 1);

        ImageView widget = widgets.getViewFor(widgetId).findViewById(R.id.widget_canvas_imageView_large);
        // Polls up to 200 times at 50 ms each, about ten seconds, until the widget shows a bitmap
        // 1300 pixels wide. The view is fetched again each round so a later update is seen.
        for (int i = 0; i < 200 && !(widget.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) widget.getDrawable()).getBitmap().getWidth() == 1300); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            widget = widgets.getViewFor(widgetId).findViewById(R.id.widget_canvas_imageView_large);
        }
        assertEquals(1300, ((BitmapDrawable) widget.getDrawable()).getBitmap().getWidth());

        // Tapping the widget must start Intro.
        widget.performClick();
        assertEquals(Intro.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void previewDialogStopsAndRestartsTheSettingsPreview() {
        ImageView preview = startApp().findViewById(R.id.watch_canvas_imageView);
        // Tapping the settings preview opens a PreviewDialog and sets previewActive.
        preview.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PreviewDialog && dialog.isShowing());
        assertTrue(prefs.getBoolean("previewActive", false));

        ImageView large = dialog.findViewById(R.id.preview_canvas_imageView);
        Bitmap settingsFace = shown(preview);
        Bitmap dialogFace = shown(large);
        // For two seconds, the settings face must stay the same while the dialog's larger face
        // keeps changing.
        idleFor(2000);
        assertTrue(settingsFace.sameAs(shown(preview)));
        assertFalse(dialogFace.sameAs(shown(large)));

        // Tapping the large image closes the dialog and clears previewActive. After that, the
        // settings preview starts changing again.
        large.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(prefs.getBoolean("previewActive", true));
        idleFor(2000);
        assertFalse(settingsFace.sameAs(shown(preview)));
    }
}
