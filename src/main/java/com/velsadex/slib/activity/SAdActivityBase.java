package com.velsadex.slib.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.velsadex.slib.R;

/**
 * Base of a full-screen splash ad screen. onCreate reads the ad unit id from the manifest
 * meta-data the subclass names, hands it to loadAd, and then calls showAd unless the screen is
 * already closing. The subclass shows the ad in layContainer and calls close when it is done.
 */
public abstract class SAdActivityBase extends SIgnoreActivityBase {
    private static final String TAG = "SAdActivityBase";
    private static final boolean DEBUG = false;

    /**
     * The view the ad is shown in; hidden until the subclass shows it.
     */
    protected ViewGroup layContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fullscreen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_ad);
        layContainer = findViewById(R.id.slib_aa_lay_container);

        loadAd(getAdUnitId());
        if (!isFinishing()) {
            showAd();
        }
    }

    /**
     * The name of the manifest meta-data that holds the ad unit id.
     */
    protected abstract String getMetaAdUnitId();

    /**
     * Starts loading the ad of the given unit id; an empty id means none is configured.
     */
    protected abstract void loadAd(String adUnitId);

    /**
     * Called after loadAd while the screen stays open.
     */
    protected void showAd() {
        log("showAd");
    }

    /**
     * Closes the screen with a fade.
     */
    protected void close() {
        finish();
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
    }

    /**
     * Reads the meta-data value and drops its first character; a missing value, or one of length
     * one or less, gives "".
     */
    private String getAdUnitId() {
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String unitId = appInfo.metaData == null ? null : appInfo.metaData.getString(getMetaAdUnitId());
            if (unitId != null && unitId.length() > 1) {
                return unitId.substring(1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            log(e.getMessage());
        }
        return "";
    }

    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }
}
