/*
 * Checks that SAdActivity, given a unit id in the package metadata, shows its container and then
 * finishes on its own when no ad is delivered.
 */
package com.velsadex.slib.ad.activity.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.velsadex.slib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SAdActivityTest {
    @Test
    public void showsTheContainerThenClosesWhenThereIsNoAd() {
        Application app = RuntimeEnvironment.getApplication();
        // The unit id goes into the application's metadata under com.velsadex.ad.tc.unitid before
        // the activity is built, so it is present when setup runs.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.velsadex.ad.tc.unitid", "a1234");
        SAdActivity activity = Robolectric.buildActivity(SAdActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.slib_aa_lay_container).getVisibility());

        // The screen stays at least 1.5 s from the fetch (wall-clock time) when there is no ad.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }
}
