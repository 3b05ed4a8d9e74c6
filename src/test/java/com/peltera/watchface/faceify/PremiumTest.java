/*
 * Robolectric tests of how the store's paid answer at start sets the premium state of MainActivity
 * and of its settings fragment. PaidStore is set statically with payPremium before start and
 * cleared after each test, so one test's purchase never reaches the next. When paid, the five
 * premium switches are enabled, take their checked state from Faceify_Prefs and show their labels
 * in the PlainText colour, and the unlock button is gone. When unpaid, the switches stay disabled,
 * their labels use the DisabledText colour, and a purchase through the unlock button that the
 * store does not confirm leaves everything locked.
 */
package com.peltera.watchface.faceify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

/** Issue 6: the store's answer at start, the premium controls and the unlock button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PremiumTest {

    /**
     * The same private preferences file the activity reads, so values committed here are seen at
     * start.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Faceify_Prefs", Context.MODE_PRIVATE);

    @After
    public void tearDown() {
        // PaidStore keeps its state in static members, so without this a paid state would leak
        // into later tests.
        PaidStore.clear();
    }

    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the main-thread work posted during setup, so the premium state is settled before
        // the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Resolves a style's textColor so the test compares against the theme colour rather than a
     * fixed number; 0 is returned if the style sets none.
     */
    private static int textColor(Context context, int style) {
        TypedArray a = context.obtainStyledAttributes(style, new int[]{android.R.attr.textColor});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /** The premium rows' switches with their labels. */
    private static final int[][] PREMIUM_ROWS = {
            {R.id.glow_switch, R.id.glow_textView},
            {R.id.alwaysAmbient_switch, R.id.alwaysAmbient_textView},
            {R.id.drawComps_switch, R.id.drawComps_textView},
            {R.id.interactiveOptions_switch, R.id.interactiveOptions_textView},
            {R.id.weather_switch, R.id.weather_textView}};

    @Test
    public void paidUnlocksThePremiumControlsCheckedFromThePreferences() {
        // Paying before start makes the store's answer at start a paid one.
        PaidStore.payPremium(app);
        // The values alternate between true and false, so a switch that showed its default rather
        // than the stored value would fail.
        prefs.edit().putBoolean("isGlowSwitch", false).putBoolean("isAlwaysAmbient", true)
                .putBoolean("isDrawCompsSwitch", false).putBoolean("isInteractiveOptionsSwitch", true)
                .putBoolean("isWeatherSwitch", false).commit();
        start();
        View root = MainActivity.getSettingsFragment().getView();

        assertTrue(MainActivity.isPremiumVersion());
        assertTrue(MainActivity.getSettingsFragment().isPremium());
        // Same order as PREMIUM_ROWS: glow, always-ambient, complications, interactive options,
        // weather.
        boolean[] checked = {false, true, false, true, false};
        for (int i = 0; i < PREMIUM_ROWS.length; i++) {
            CompoundButton row = root.findViewById(PREMIUM_ROWS[i][0]);
            assertTrue(row.isEnabled());
            assertEquals(checked[i], row.isChecked());
            assertEquals(textColor(app, R.style.PlainText),
                    ((TextView) root.findViewById(PREMIUM_ROWS[i][1])).getCurrentTextColor());
        }
        assertEquals(View.GONE, root.findViewById(R.id.unlock_button).getVisibility());
    }

    @Test
    public void unpaidStaysLockedAndTheUnlockButtonsPurchaseEndsUnpaid() {
        // 15000 stands for a premium awake time that an unpaid start must not overwrite.
        prefs.edit().putInt("awakeTime", 15000).commit();
        ActivityController<MainActivity> controller = start();
        // A start that the store doesn't answer as paid keeps the premium awake time for a later one.
        assertEquals(15000, prefs.getInt("awakeTime", 0));
        View root = MainActivity.getSettingsFragment().getView();
        View unlock = root.findViewById(R.id.unlock_button);
        assertLocked(root);
        assertEquals(View.VISIBLE, unlock.getVisibility());

        // The click starts an intent with action "purchasePremium"; handing it back through
        // newIntent runs the activity's purchase handling while PaidStore is still unpaid.
        unlock.performClick();
        Intent purchase = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("purchasePremium", purchase.getAction());
        controller.newIntent(purchase);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.premium_not_purchased), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.isPremiumVersion());
        assertLocked(root);
        assertEquals(View.VISIBLE, unlock.getVisibility());
    }

    /**
     * Checks every premium row: the switch is disabled, its label has the DisabledText colour, and
     * the fragment reports no premium.
     */
    private void assertLocked(View root) {
        for (int[] row : PREMIUM_ROWS) {
            assertFalse(root.findViewById(row[0]).isEnabled());
            assertEquals(textColor(app, R.style.DisabledText),
                    ((TextView) root.findViewById(row[1])).getCurrentTextColor());
        }
        assertFalse(MainActivity.getSettingsFragment().isPremium());
    }
}
