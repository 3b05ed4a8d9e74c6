/*
 * Checks what VerifyService does as soon as it is created, with and without a purchase in
 * PaidStore's record. When paid, it writes a properties file holding the package name, order id
 * and purchase time to external storage. It then starts the rewards activity with the
 * "PremiumStatusResult" action and stops itself. Unpaid, it writes nothing and starts nothing, but
 * still stops. Creation alone triggers all of this, so start() needs no startCommand.
 */
package com.peltera.watchface.faceify.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.peltera.watchface.faceify.billing.PaidStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerifyServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** Where the rewards app reads the purchase. */
    private final File record = new File(Environment.getExternalStorageDirectory(), "PelteRa/data");

    @After
    public void tearDown() {
        // Empties the purchase record so an unpaid test never sees the previous test's purchase.
        PaidStore.clear();
    }

    private VerifyService start() {
        VerifyService service = Robolectric.buildService(VerifyService.class).create().get();
        // Idling runs any work the service posted to the main looper before the checks read its
        // results.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void paidStoresThePremiumFaceAndOpensTheRewardsApp() throws Exception {
        PaidStore.payPremium(app);
        ComponentName rewards = new ComponentName("com.peltera.watchface.rewards",
                "com.peltera.watchface.rewards.activities.MainActivity");
        // The rewards activity is registered with a filter for the action, so the service's intent
        // resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(rewards);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(rewards, new IntentFilter("PremiumStatusResult"));

        VerifyService service = start();

        Properties data = new Properties();
        try (FileInputStream in = new FileInputStream(record)) {
            // Properties.load parses the file's key=value lines, which is the form the checks
            // below read.
            data.load(in);
        }
        assertEquals(app.getPackageName(), data.getProperty("packageName"));
        assertEquals(PaidStore.ORDER_ID, data.getProperty("orderId"));
        // The time is stored as the decimal text of the long, here "1450000000000".
        assertEquals(String.valueOf(PaidStore.PURCHASE_TIME), data.getProperty("purchaseTime"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(rewards, opened.getComponent());
        assertEquals("PremiumStatusResult", opened.getAction());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void unpaidStoresNothingAndStopsWithoutTheRewardsApp() {
        VerifyService service = start();

        // Unpaid, the record file is never created.
        assertFalse(record.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
