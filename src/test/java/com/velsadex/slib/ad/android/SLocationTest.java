/*
 * Checks that calling SLocation.start again restarts its timeout instead of keeping the first one.
 * Location permission is granted and the network provider enabled first. Two starts 3 s apart,
 * each with 5000 ms, leave it locating at 6 s and idle with no update at 8 s.
 */
package com.velsadex.slib.ad.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import com.velsadex.slib.activity.SRegionPickActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SLocationTest {
    @Test
    public void aSecondStartGetsItsOwnFullTimeout() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // SLocation takes a set-up SRegionPickActivity as its activity.
        SLocation location = new SLocation(Robolectric.buildActivity(SRegionPickActivity.class).setup().get());

        // Timeline: starts at 0 and at 3000 ms. At 6000 the first 5000 ms window has ended but the
        // second runs until 8000, and the final 2000 ms idle reaches it.
        location.start(null, 5000);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        location.start(null, 5000);
        // The first start's 5 s have passed, the second's have not.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(SLocation.STATE_LOCATING, location.getState());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(SLocation.STATE_IDLE_NO_UPD, location.getState());
    }
}
