/*
 * A stand-in for the AOSP camera sample's SizeMap (outside code, not served by any registry): only
 * the members the slib camera files call.
 */
package com.velsadex.slib.mz.aosp.camera;

import java.util.ArrayList;
import java.util.List;

/**
 * The sizes a camera offers.
 */
class SizeMap {
    private final List<Size> mSizes = new ArrayList<>();

    /**
     * Returns true when the size was added.
     */
    boolean add(Size size) {
        return mSizes.add(size);
    }

    boolean isEmpty() {
        return mSizes.isEmpty();
    }
}
