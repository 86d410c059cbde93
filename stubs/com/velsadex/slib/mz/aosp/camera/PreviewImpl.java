/*
 * A stand-in for the AOSP camera sample's PreviewImpl (outside code, not served by any registry):
 * here it is a TextureView placed in the camera view. No camera device draws into it, so its frame
 * is a plain grey picture of its size, like the stand-in Camera2's pictures.
 */
package com.velsadex.slib.mz.aosp.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The surface the preview is shown on.
 */
class PreviewImpl {
    private final TextureView mTextureView;

    PreviewImpl(Context context, ViewGroup parent) {
        mTextureView = new TextureView(context) {
            @Override
            public Bitmap getBitmap() {
                if (getWidth() <= 0 || getHeight() <= 0) return null;
                return Camera2.plainPicture(getWidth(), getHeight());
            }
        };
        parent.addView(mTextureView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    View getView() {
        return mTextureView;
    }
}
