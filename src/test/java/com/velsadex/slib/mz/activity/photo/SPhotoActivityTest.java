/*
 * Drives SPhotoActivity through its two phases with camera permission granted. In phase 1 the
 * camera view is visible and the still image hidden. Taking a picture swaps them and shows
 * confirm, and confirm finishes with RESULT_CODE_CONFIRM. takeAndConfirm runs this for each
 * implementation mode set through EXTRA_IMPL_TYPE. The other test pauses and resumes in phase 2
 * and checks the still keeps the bitmap from getLastTakenPhoto.
 */
package com.velsadex.slib.mz.activity.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.velsadex.slib.mz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SPhotoActivityTest {
    @Test
    public void takesAPictureWithTheStandInCameraAndConfirmsIt() {
        // The default mode grabs the preview's frame; the real-camera mode takes a picture.
        takeAndConfirm(SPhotoActivity.IMPL_TYPE_CAPTURE_BITMAP);
        // Each mode gets its own newly built activity.
        takeAndConfirm(SPhotoActivity.IMPL_TYPE_REAL_CAMERA);
    }

    @Test
    public void keepsTheTakenPictureOnScreenAcrossAPause() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // No intent extra is passed, so the activity runs in its default implementation mode.
        ActivityController<SPhotoActivity> controller = Robolectric.buildActivity(SPhotoActivity.class).setup();
        SPhotoActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.slib_aph_sib_take_pic).performClick();

        // Back from the background in phase 2: the taken picture, not the preview, beside confirm.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        ImageView still = activity.findViewById(R.id.slib_aph_iv_camera_preview);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.slib_aph_cv_photo).getVisibility());
        assertEquals(View.VISIBLE, still.getVisibility());
        // assertSame checks identity: the image view must hold the very bitmap getLastTakenPhoto
        // returns.
        assertSame(SPhotoActivity.getLastTakenPhoto(), ((BitmapDrawable) still.getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slib_aph_sib_confirm).getVisibility());
    }

    /**
     * Grants CAMERA before the activity is built, then walks both phases for one implType. The
     * first phase-2 assertion carries the mode in its message so a failure shows which run broke.
     */
    private static void takeAndConfirm(int implType) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(app, SPhotoActivity.class);
        intent.putExtra(SPhotoActivity.EXTRA_IMPL_TYPE, implType);
        SPhotoActivity activity = Robolectric.buildActivity(SPhotoActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // Phase 1: the preview and its controls.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slib_aph_cv_photo).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.slib_aph_iv_camera_preview).getVisibility());

        // Phase 2: the taken picture with confirm and cancel.
        activity.findViewById(R.id.slib_aph_sib_take_pic).performClick();
        assertEquals("mode " + implType, View.INVISIBLE, activity.findViewById(R.id.slib_aph_cv_photo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slib_aph_iv_camera_preview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slib_aph_sib_confirm).getVisibility());
        assertNotNull(SPhotoActivity.getLastTakenPhoto());

        activity.findViewById(R.id.slib_aph_sib_confirm).performClick();
        // Confirm sets RESULT_CODE_CONFIRM and finishes the activity.
        assertEquals(SPhotoActivity.RESULT_CODE_CONFIRM, shadowOf(activity).getResultCode());
        assertEquals(true, activity.isFinishing());
    }
}
