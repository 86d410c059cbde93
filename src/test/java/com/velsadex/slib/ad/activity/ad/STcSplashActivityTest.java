/*
 * Checks STcSplashActivity's two exits. With a unit id in the metadata it shows a disabled skip
 * button, sets result 1 at once and finishes after 1.5 s with no ad. With the metadata removed it
 * sets result 2 and finishes during setup. SAdController.getUnitId is checked to read the missing
 * metadata the same way.
 */
package com.velsadex.slib.ad.activity.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.velsadex.slib.ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class STcSplashActivityTest {
    @Test
    public void closesWhenTheAdsStandInHasNoAd() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.velsadex.ad.tc.unitid", "a1234");
        STcSplashActivity activity = Robolectric.buildActivity(STcSplashActivity.class).setup().get();

        View skip1 = activity.findViewById(R.id.slib_tspa_stb_skip1);
        // The skip button may be either of two views. The visible one is taken, falling back to
        // skip2 when skip1 is not visible, and it must stay disabled while waiting.
        View skip = skip1.getVisibility() == View.VISIBLE ? skip1 : activity.findViewById(R.id.slib_tspa_stb_skip2);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertFalse(skip.isEnabled());
        // Result code 1 is already set right after setup, before any time passes.
        assertEquals(1, shadowOf(activity).getResultCode());

        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWithNothingShownWhenTheManifestHasNoMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = null;
        STcSplashActivity activity = Robolectric.buildActivity(STcSplashActivity.class).setup().get();

        // Result 2 and finishing are both in place straight after setup, without idling the
        // looper.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The ads controller reads its unit ids the same way.
        assertEquals("", SAdController.getUnitId(app, "com.velsadex.ad.tc.unitid"));
    }
}
