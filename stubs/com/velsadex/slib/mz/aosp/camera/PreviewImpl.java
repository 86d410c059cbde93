/*
 * A stand-in for the AOSP camera sample's PreviewImpl (outside code, not served by any registry):
 * here it is a plain TextureView placed in the camera view, since no camera device draws into it.
 */
package com.velsadex.slib.mz.aosp.camera;

import android.content.Context;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The surface the preview is shown on.
 */
class PreviewImpl {
    private final TextureView mTextureView;

    PreviewImpl(Context context, ViewGroup parent) {
        mTextureView = new TextureView(context);
        parent.addView(mTextureView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    View getView() {
        return mTextureView;
    }
}
