/*
 * A stand-in for the AOSP camera sample's CameraView (outside code, not served by any registry):
 * only the members the slib camera files call. It drives the stand-in camera device in Camera2.
 */
package com.velsadex.slib.mz.aosp.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera preview with the calls to open, close and take a picture.
 */
public class CameraView extends FrameLayout {

    /**
     * Receives the camera's events; override the ones needed.
     */
    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    protected final CameraViewImpl mImpl;
    private final List<Callback> mCallbacks = new ArrayList<>();

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        PreviewImpl preview = new PreviewImpl(context, this);
        mImpl = new Camera2Api23(new CameraViewImpl.Callback() {
            @Override
            public void onCameraOpened() {
                for (Callback callback : mCallbacks) {
                    callback.onCameraOpened(CameraView.this);
                }
            }

            @Override
            public void onCameraClosed() {
                for (Callback callback : mCallbacks) {
                    callback.onCameraClosed(CameraView.this);
                }
            }

            @Override
            public void onPictureTaken(byte[] data) {
                for (Callback callback : mCallbacks) {
                    callback.onPictureTaken(CameraView.this, data);
                }
            }
        }, preview, context);
    }

    public void start() {
        mImpl.start();
    }

    public void stop() {
        mImpl.stop();
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void setFacing(int facing) {
        mImpl.setFacing(facing);
    }

    public int getFacing() {
        return mImpl.getFacing();
    }

    public void setFlash(int flash) {
        mImpl.setFlash(flash);
    }

    public void takePicture() {
        mImpl.takePicture();
    }
}
