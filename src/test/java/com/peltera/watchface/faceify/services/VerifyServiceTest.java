package com.peltera.watchface.faceify.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import com.peltera.watchface.faceify.billing.PaidStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerifyServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        PaidStore.clear();
    }

    private VerifyService start() {
        VerifyService service = Robolectric.buildService(VerifyService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void paidStoresThePremiumFaceAndOpensTheRewardsApp() {
        PaidStore.payPremium(app);
        ComponentName rewards = new ComponentName("com.peltera.watchface.rewards",
                "com.peltera.watchface.rewards.activities.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(rewards);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(rewards, new IntentFilter("PremiumStatusResult"));

        VerifyService service = start();

        SharedPreferences data = app.getSharedPreferences("data", Context.MODE_PRIVATE);
        assertEquals(app.getPackageName(), data.getString("packageName", null));
        assertEquals(PaidStore.ORDER_ID, data.getString("orderId", null));
        assertEquals(PaidStore.PURCHASE_TIME, data.getLong("purchaseTime", 0));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(rewards, opened.getComponent());
        assertEquals("PremiumStatusResult", opened.getAction());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void unpaidStoresNothingAndStopsWithoutTheRewardsApp() {
        VerifyService service = start();

        assertTrue(app.getSharedPreferences("data", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
