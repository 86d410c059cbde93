package com.velsadex.slib.activity;

import android.util.Log;

/**
 * Base of the main activity's ad controller. SActivityBase makes one from sAdControllerClass
 * for the main activity, calls init() and loadAd() once, and release() when it is destroyed.
 * A subclass calls finish() when a load has ended (with or without an ad); the ad is then
 * shown on the host if it is in front and isAdAvailable() says so.
 */
public class SAdControllerBase {
    private static final String TAG = "SAdControllerBase";
    private static final boolean DEBUG = false;

    /**
     * The app's distribution channel; some ad rules depend on it.
     */
    public static String sChannel = "";

    private SActivityBase mHost;

    public void init() {
    }

    public void release() {
        mHost = null;
    }

    public boolean isAdAvailable() {
        return false;
    }

    public void loadAd(SActivityBase activity) {
        finish();
    }

    public void showAd(SActivityBase activity) {
    }

    /**
     * Called by the subclass when a load has ended.
     */
    public void finish() {
        log("finish");
        SActivityBase host = mHost;
        if (host != null && host.isAdShowAllowed() && isAdAvailable()) {
            showAd(host);
        }
    }

    void setHost(SActivityBase host) {
        mHost = host;
    }

    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }
}
