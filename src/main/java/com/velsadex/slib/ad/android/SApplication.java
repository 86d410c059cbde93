package com.velsadex.slib.ad.android;

import android.app.Application;

/**
 * The app's Application (declared as android:name of the manifest's application), reachable from
 * code that has no context at hand, such as the ad SDK set-up.
 */
public class SApplication extends Application {
    private static SApplication sInstance;

    /**
     * The running Application; null before its onCreate.
     */
    public static SApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
