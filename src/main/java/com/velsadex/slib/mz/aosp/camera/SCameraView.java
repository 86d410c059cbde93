/*
 * Extends CameraView with a way to grab the current preview frame as a bitmap, and sends
 * invalidate to the inner view of mImpl.
 */
package com.velsadex.slib.mz.aosp.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class SCameraView extends CameraView {
    private static final String TAG = "SCameraView";
    private static final boolean DEBUG = false;

    public SCameraView(Context context) {
        super(context);
    }

    public SCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null when the preview is not a TextureView; SPhotoActivity's takePicture ignores
     * null, so the tap has no effect.
     */
    public Bitmap captureBitmap(){
        View view = mImpl.getView();
        // only a TextureView-backed preview can be captured directly
        if(view instanceof TextureView) {
            // The bitmap has the TextureView's own size, so it matches the preview rather than a
            // camera picture size.
            return ((TextureView) view).getBitmap();
        }
        return null;
    }

    @Override
    public void invalidate() {
        // Invalidates only the inner preview view, not this view itself.
        mImpl.getView().invalidate();
    }
}
