/*
 * A stand-in for the AOSP camera sample's AspectRatio (outside code, not served by any registry):
 * only the members the slib camera files call.
 */
package com.velsadex.slib.mz.aosp.camera;

/**
 * A ratio of width to height, such as 4:3.
 */
public class AspectRatio {
    private final int mX;
    private final int mY;

    private AspectRatio(int x, int y) {
        mX = x;
        mY = y;
    }

    public static AspectRatio of(int x, int y) {
        return new AspectRatio(x, y);
    }
}
