/*
 * Checks two toasts in SRegionPickActivity: the SAlphabetLocator toasts the letter under a touch,
 * and the SCodeInput toasts the code once it is complete.
 */
package com.velsadex.slib.activity;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.velsadex.slib.R;
import com.velsadex.slib.widget.SAlphabetLocator;
import com.velsadex.slib.widget.SCodeInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SRegionPickActivityTest {
    @Test
    public void showsThePointedLetterAndTheFinishedCode() {
        SRegionPickActivity activity = Robolectric.buildActivity(SRegionPickActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        SAlphabetLocator locator = activity.findViewById(R.id.slib_rga_sal_picker);
        long now = SystemClock.uptimeMillis();
        // A touch at y=1, near the top, maps to A, and a move to height minus 1, the last pixel
        // row, maps to Z. Both events reuse the same timestamps.
        locator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 1, 0));
        assertEquals("A", ShadowToast.getTextOfLatestToast());
        locator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, locator.getHeight() - 1, 0));
        assertEquals("Z", ShadowToast.getTextOfLatestToast());

        SCodeInput codeInput = activity.findViewById(R.id.slib_rga_sci_input);
        codeInput.setText("12345");
        // Five digits raise no new toast, so the latest is still Z. The sixth digit completes the
        // code, which is toasted as 123456.
        assertEquals("Z", ShadowToast.getTextOfLatestToast());
        codeInput.append("6");
        assertEquals("123456", ShadowToast.getTextOfLatestToast());
    }
}
