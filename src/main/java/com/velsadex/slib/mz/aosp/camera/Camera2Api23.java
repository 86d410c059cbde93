package com.velsadex.slib.mz.aosp.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Size;

/**
 * Camera 2 API implementation for Android 6.0 (API 23).
 *
 * <p>This implementation supports high-resolution output Surface.
 */
@TargetApi(Build.VERSION_CODES.M)
class Camera2Api23 extends Camera2 {

    Camera2Api23(CameraViewImpl.Callback callback, PreviewImpl preview, Context context) {
        super(callback, preview, context);
    }

    @Override
    protected void collectPictureSizes(SizeMap sizes, StreamConfigurationMap map) {
        // Try to get hi-res output sizes
        if (map.getHighResolutionOutputSizes(ImageFormat.JPEG) != null) {
            for (Size size : map.getHighResolutionOutputSizes(ImageFormat.JPEG)) {
                sizes.add(new com.velsadex.slib.mz.aosp.camera.Size(size.getWidth(), size.getHeight()));
            }
        }
        // Fallback to the default mechanism
        if (sizes.isEmpty()) {
            super.collectPictureSizes(sizes, map);
        }
    }

}
