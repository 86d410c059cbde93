/*
 * Runs a splash ad from the qq.e SDK: loadAd fetches it without showing it, and showAd displays it
 * in the container unless server flags forbid ads. The activity closes once the ad is dismissed,
 * fails or is refused. mCanJump coordinates dismissal with the lifecycle so that close happens
 * only while the activity is in the foreground. A failed load still keeps the screen up for a
 * minimum time.
 */
package com.velsadex.slib.ad.activity.ad;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.velsadex.slib.activity.SAdActivityBase;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SDateTime;

import java.util.Locale;

public class SAdActivity extends SAdActivityBase implements SplashADListener {
    private static final String TAG = "SAdActivity";
    private static final boolean DEBUG = false;

    private SplashAD mSplashAD;
    /**
     * Set true on resume and false on pause. next() closes only when this is true, and otherwise
     * sets it so the following onResume calls next() and closes. Example: the ad is clicked, the
     * activity pauses, the ad is dismissed meanwhile, and returning to the app then closes the
     * activity.
     */
    private boolean mCanJump = false;
    private final SHandler mHandlerDelay = new SHandler();
    private long mFetchSplashADTime = 0;

    /**
     * In milliseconds, compared against System.currentTimeMillis differences in onNoAD.
     */
    private static final int MIN_SPLASH_TIME_WHEN_NO_AD = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCanJump) {
            next();
        }
        mCanJump = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCanJump = false;
    }

    @Override
    protected void onDestroy() {
        // Drops any pending delayed close so it cannot run after destruction.
        mHandlerDelay.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected String getMetaAdUnitId() {
        return "com.velsadex.ad.tc.unitid";
    }

    @Override
    protected void loadAd(String adUnitId) {
        // An empty unit id means nothing can be fetched, so the activity closes at once.
        if (adUnitId.isEmpty()) {
            close();
            return;
        }

        fetchSplashAD(this, adUnitId, this);
    }

    @Override
    protected void showAd() {
        super.showAd();
        String flags = SConfigsBase.getServerFlags();
        log("flags: " + flags);
        // A flag string containing 'N' blocks all ads. 'H' blocks them unless the channel is
        // exactly "Huawei". Either way the activity closes after one second through
        // mRunnableNotAllow.
        if (flags != null && !flags.isEmpty() && flags.indexOf('N') >= 0) {
            log("SAdActivity SYS Not allow any ads");
            new SHandler().postDelayed(mRunnableNotAllow, 1000);
            return;
        }
        String sChannel = SAppInfo.getChannel(this);
        if (flags != null && !flags.isEmpty() && flags.indexOf('H') >= 0 && !sChannel.equals("Huawei")) {
            log("SAdActivity SYS Not allow any ads (Huawei channel)");
            new SHandler().postDelayed(mRunnableNotAllow, 1000);
            return;
        }
        log("SAdActivity showAd...");
        layContainer.setVisibility(View.VISIBLE);
        // mSplashAD is assigned only in fetchSplashAD, so this relies on loadAd having run with a
        // non-empty unit id.
        mSplashAD.showAd(layContainer);
    }

    private final Runnable mRunnableNotAllow = () -> {
        // Records the refusal as the last ad show time, the same call onADPresent makes when an ad
        // really appears.
        SConfigsBase.setLastShowAdTime(SDateTime.getEpochTime());
        close();
    };

    private void fetchSplashAD(Activity activity, String posId, SplashADListener listener) {
        log("fetchSplashAD");
        mFetchSplashADTime = System.currentTimeMillis();
        mSplashAD = new SplashAD(activity, posId, listener, 0);
        // Only fetches here; showAd displays the ad later.
        mSplashAD.fetchAdOnly();
    }

    @Override
    public void onADPresent() {
        log("SplashADPresent");
        SConfigsBase.setLastShowAdTime(SDateTime.getEpochTime());
    }

    @Override
    public void onADClicked() {
        log("SplashADClicked");
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        log("SplashADTick " + millisUntilFinished + "ms");
    }

    @Override
    public void onADExposure() {
        log("SplashADExposure");
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        log("SplashADFetch"
            + " expireTimestamp: " + expireTimestamp
            + ", eCPMLevel = " + mSplashAD.getECPMLevel());
    }

    @Override
    public void onADDismissed() {
        log("SplashADDismissed");
        next();
    }

    @Override
    public void onNoAD(AdError adError) {
        log(String.format(Locale.getDefault(), "LoadSplashADFail, eCode=%d, errorMsg=%s",
                adError.getErrorCode(), adError.getErrorMsg()));
        long elapsed = System.currentTimeMillis() - mFetchSplashADTime;
        // Pads a failure so the splash stays up at least MIN_SPLASH_TIME_WHEN_NO_AD in total. A
        // failure 400 ms after the fetch waits 1100 ms more, while one after 2000 ms closes at
        // once.
        long requiredDelay = elapsed > MIN_SPLASH_TIME_WHEN_NO_AD ? 0
                : MIN_SPLASH_TIME_WHEN_NO_AD - elapsed;
        mHandlerDelay.postDelayed(this::close, requiredDelay);
    }

    private void next() {
        if (mCanJump) {
            close();
        } else {
            mCanJump = true;
        }
    }

    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }
}
