/*
 * Implements the base ad controller on top of the SInterstitialAd singleton, initialising the ad
 * SDK once with an app id read from manifest meta-data. Every public ad call first checks server
 * flags through adForbidden() and does nothing when ads are blocked. loadAd installs a handler
 * that finishes the controller when the ad closes or fails, then starts a fetch.
 */
package com.velsadex.slib.ad.activity.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.qq.e.comm.managers.GDTAdSdk;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SAdControllerBase;
import com.velsadex.slib.ad.android.SApplication;
import com.velsadex.slib.info.SConfigsBase;
import com.tencent.tauth.Tencent;

public class SAdController extends SAdControllerBase {
    private static final String AD_APP_ID = "com.velsadex.ad.tc.appid";
    private static final String TAG = "SAdController";
    private static final boolean DEBUG = true;

    private SApplication mApp = null;

    @Override
    public void init() {
        // mApp doubles as the initialised marker, so repeated init() calls do not re-initialise
        // the SDK.
        if (mApp == null) {
            mApp = SApplication.getInstance();
            GDTAdSdk.init(mApp, getUnitId(mApp, AD_APP_ID));
        }
        Tencent.setIsPermissionGranted(true);
    }

    @Override
    public void release() {
        super.release();
        SInterstitialAd.getInstance().release();
    }

    @Override
    public boolean isAdAvailable() {
        if (adForbidden()) return false;
        return SInterstitialAd.getInstance().isAdAvailable();
    }

    @Override
    public void loadAd(SActivityBase activity) {
        if (adForbidden()) return;
        log("loadAd");
        // Replaces any earlier handler on the shared singleton, so only the latest loadAd caller
        // is notified.
        SInterstitialAd.getInstance().setAdEventHandler(new SInterstitialAd.AdEventHandler() {
            @Override
            public void done() {
                log("done");
                finish();
            }

            @Override
            public void fail(String error) {
                log("ERR: " + error);
                finish();
            }
        });
        SInterstitialAd.getInstance().fetchAd(activity);
    }

    @Override
    public void showAd(SActivityBase activity) {
        if (adForbidden()) return;
        log("showAd");
        SInterstitialAd.getInstance().showAd(activity);
    }

    /**
     * Reads the string meta-data entry name from the app manifest and drops its first character. A
     * missing entry, an unknown package, or a value of one character or less yields an empty
     * string. Example: a five-character value returns its last four characters.
     */
    public static String getUnitId(Context context, String name) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String posId = appInfo.metaData == null ? null : appInfo.metaData.getString(name);
            if (posId != null && posId.length() > 1) {
                posId = posId.substring(1);
                log("unitId: ***");
                return posId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            log(e.getMessage());
        }
        return "";
    }

    private boolean adForbidden() {
        String flags = SConfigsBase.getServerFlags();
        if (flags != null) {
            log("flags: " + flags);
            // 'N' blocks all ads, and 'H' blocks them unless the channel is exactly "Huawei".
            if (!flags.isEmpty() && flags.contains("N")) {
                return true;
            }
            if (flags.indexOf('H') >= 0 && !sChannel.equals("Huawei")) {
                log("SAdActivity SYS Not allow any ads (Huawei channel)");
                return true;
            }
        }
        return false;
    }

    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }
}
