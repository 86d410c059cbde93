package com.velsadex.slib.android;

import android.os.Build;

/**
 * Checks of the running platform version.
 */
public final class SBuild {
    private SBuild() {
    }

    /** API 21 or later. */
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** API 23 or later. */
    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** API 26 or later. */
    public static boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
