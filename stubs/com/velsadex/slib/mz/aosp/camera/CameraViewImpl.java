/*
 * A stand-in for the AOSP camera sample's CameraViewImpl (outside code, not served by any
 * registry): only the members the slib camera files and the other stand-ins call.
 */
package com.velsadex.slib.mz.aosp.camera;

import android.view.View;

/**
 * One way of driving the camera device, reporting to a Callback.
 */
abstract class CameraViewImpl {

    interface Callback {
        void onCameraOpened();

        void onCameraClosed();

        void onPictureTaken(byte[] data);
    }

    protected final Callback mCallback;
    protected final PreviewImpl mPreview;

    CameraViewImpl(Callback callback, PreviewImpl preview) {
        mCallback = callback;
        mPreview = preview;
    }

    View getView() {
        return mPreview.getView();
    }

    abstract boolean start();

    abstract void stop();

    abstract void setFacing(int facing);

    abstract int getFacing();

    abstract void setFlash(int flash);

    abstract void takePicture();
}
