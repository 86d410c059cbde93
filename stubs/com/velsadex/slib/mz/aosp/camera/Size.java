/*
 * A stand-in for the AOSP camera sample's Size (outside code, not served by any registry): only the
 * members the slib camera files call.
 */
package com.velsadex.slib.mz.aosp.camera;

/**
 * A width and height in pixels.
 */
public class Size {
    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
