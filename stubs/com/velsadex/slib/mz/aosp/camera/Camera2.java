/*
 * A stand-in for the AOSP camera sample's Camera2 (outside code, not served by any registry). The
 * camera device is outside code too: this one "opens" at once and takes a plain grey JPEG of the
 * preview's size, so the screens that use it can be run without a camera.
 */
package com.velsadex.slib.mz.aosp.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Drives the stand-in camera device.
 */
class Camera2 extends CameraViewImpl {
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;
    private static final int PICTURE_COLOR = 0xff808080;

    private boolean mOpened = false;
    private int mFacing = Constants.FACING_BACK;
    private int mFlash = Constants.FLASH_AUTO;

    Camera2(Callback callback, PreviewImpl preview, Context context) {
        super(callback, preview);
    }

    /**
     * The stand-in device lists no picture sizes.
     */
    protected void collectPictureSizes(SizeMap sizes, StreamConfigurationMap map) {
    }

    @Override
    boolean start() {
        mOpened = true;
        mCallback.onCameraOpened();
        return true;
    }

    @Override
    void stop() {
        if (mOpened) {
            mOpened = false;
            mCallback.onCameraClosed();
        }
    }

    @Override
    void setFacing(int facing) {
        mFacing = facing;
    }

    @Override
    int getFacing() {
        return mFacing;
    }

    @Override
    void setFlash(int flash) {
        mFlash = flash;
    }

    /**
     * Delivers a grey JPEG the size of the preview (640x480 before layout) while the camera is
     * open; does nothing while it is closed.
     */
    @Override
    void takePicture() {
        if (!mOpened) return;
        View view = getView();
        int width = view.getWidth() > 0 ? view.getWidth() : DEFAULT_WIDTH;
        int height = view.getHeight() > 0 ? view.getHeight() : DEFAULT_HEIGHT;
        Bitmap bitmap = plainPicture(width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        mCallback.onPictureTaken(out.toByteArray());
    }

    /** The stand-in's picture: plain grey, width x height. */
    static Bitmap plainPicture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PICTURE_COLOR);
        return bitmap;
    }
}
