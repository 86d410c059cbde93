/*
 * Checks that SStartupActivityBase opens nextActivityClass only once even when the screen is
 * recreated before its delay ends. Startup fills nextActivityClass after super.onCreate and shows
 * the waiting window. The test recreates it at 500 ms, advances the clock by 2 s and counts the
 * intents the application has started.
 */
package com.velsadex.slib.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.velsadex.slib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SStartupActivityBaseTest {
    /** A startup screen that opens the region picker after the default second. */
    public static class Startup extends SStartupActivityBase {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            nextActivityClass = SRegionPickActivity.class;
            setContentView(R.layout.slib_waiting_window);
        }
    }

    @Test
    public void aStartupScreenTurnedBeforeItsDelayOpensTheNextScreenOnce() {
        ActivityController<Startup> controller = Robolectric.buildActivity(Startup.class).setup();
        // The recreate falls inside the first instance's delay, and the following 2 s pass both
        // instances' delays. A start still pending from the first instance would therefore appear
        // as a second intent.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        controller.recreate();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        int started = 0;
        // Drains every started intent from the application shadow. Each must target
        // SRegionPickActivity, and the count must come to exactly 1.
        for (Intent i = app.getNextStartedActivity(); i != null; i = app.getNextStartedActivity()) {
            assertEquals(SRegionPickActivity.class.getName(), i.getComponent().getClassName());
            started++;
        }
        assertEquals(1, started);
    }
}
