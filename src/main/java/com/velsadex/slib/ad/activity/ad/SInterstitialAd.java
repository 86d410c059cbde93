/*
 * Holds one full-screen interstitial ad from the qq.e SDK for the whole process, and fetches,
 * reports and shows it on request. fetchAd records a start time that isFetching() uses to skip
 * duplicate loads for MAX_FETCHING_TIME, and the load callbacks clear it on success or failure.
 * showAd shows a valid loaded ad, or otherwise starts a new fetch and reports NOT_READY_YET. A
 * single AdEventHandler receives done when the ad closes and fail on load or render errors.
 */
package com.velsadex.slib.ad.activity.ad;

import android.util.Log;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SDateTime;

import java.util.HashMap;
import java.util.Map;

public class SInterstitialAd implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {
    private static final String TAG = "SInterstitialAd";
    private static final boolean DEBUG = false;

    /**
     * Error strings passed to AdEventHandler.fail: LOAD_FAIL comes from load or render callbacks,
     * and NOT_READY_YET from showAd when nothing valid is loaded.
     */
    public static final String ERR_LOAD_FAIL = "LOAD_FAIL";
    public static final String ERR_NOT_READY_YET = "NOT_READY_YET";

    private static final int PRELOAD_AD_AVAILABLE_TIME = 3600;
    private static final int MAX_FETCHING_TIME = 30;
    // meta-data key of the ad unit id
    private static final String AD_UNIT_ID = "com.velsadex.ad.tc.unitid";

    /**
     * Lazily created single instance; the private constructor keeps getInstance the only way in.
     */
    private static SInterstitialAd sInterstitialAdInstance;
    private UnifiedInterstitialAD mInterstitialAd;
    private AdEventHandler mAdEventHandler;

    /**
     * SDateTime epoch time at which the current fetch began, or 0 when no fetch is in progress.
     */
    private int mFetchEpoch;

    public static SInterstitialAd getInstance() {
        if (sInterstitialAdInstance == null) {
            sInterstitialAdInstance = new SInterstitialAd();
        }
        return sInterstitialAdInstance;
    }

    private SInterstitialAd() {
    }

    public void fetchAd(SActivityBase activity) {
        // A fetch still inside its window, or an ad that is still valid, makes this a no-op, so
        // repeated calls do not stack loads.
        if (isFetching()) {
            log("Fetching...");
            return;
        }

        if (isAdAvailable()) {
            return;
        }

        log("to fetch ad");
        mFetchEpoch = SDateTime.getEpochTime();

        // The previous SDK ad is closed and destroyed before it is replaced, so only one is held
        // at a time.
        if (mInterstitialAd != null) {
            mInterstitialAd.close();
            mInterstitialAd.destroy();
        }

        String unitId = SAdController.getUnitId(activity, AD_UNIT_ID);
        mInterstitialAd = new UnifiedInterstitialAD(activity, unitId, this);
        mInterstitialAd.setMediaListener(this);

        Map<String, String> extraInfo = new HashMap<>();
        extraInfo.put("custom_key", "interstitial");
        LoadAdParams loadAdParams = new LoadAdParams();
        loadAdParams.setDevExtra(extraInfo);

        mInterstitialAd.setLoadAdParams(loadAdParams);

        VideoOption.Builder builder = new VideoOption.Builder();
        VideoOption videoOption = builder.build();
        // Video creatives autoplay muted and stay muted on the detail page.
        videoOption = builder.setAutoPlayMuted(true)
                .setDetailPageMuted(true)
                .build();
        mInterstitialAd.setVideoOption(videoOption);

        mInterstitialAd.loadFullScreenAD();
    }

    public boolean isFetching() {
        int now = SDateTime.getEpochTime();
        // A fetch counts as running for MAX_FETCHING_TIME after it starts even if no callback
        // arrives. Started at 1000, it is fetching at 1029 but not at 1030, so a stalled load
        // cannot block fetches for good.
        if (mFetchEpoch > 0 && now < mFetchEpoch + MAX_FETCHING_TIME) {
            return true;
        }
        return false;
    }

    public boolean isAdAvailable() {
        // A null ad before the first fetch counts as unavailable, as does one the SDK no longer
        // reports as valid.
        boolean isAvailable = mInterstitialAd != null && mInterstitialAd.isValid();
        log("isAdAvailable " + isAvailable);
        if (!isAvailable) {
            return false;
        }
        return true;
    }

    public void showAd(SActivityBase activity) {
        if (isAdAvailable()) {
            log("Will show ad.");
            // Stamps the show time before handing the ad to the SDK.
            SConfigsBase.setLastShowAdTime(SDateTime.getEpochTime());
            mInterstitialAd.showFullScreenAD(activity);
        } else {
            log("Can not show ad.");
            // Starts a fresh fetch for later, then tells the handler that this show failed.
            fetchAd(activity);
            if (mAdEventHandler != null) {
                mAdEventHandler.fail(ERR_NOT_READY_YET);
            }
        }
    }

    public void setAdEventHandler(AdEventHandler adEventHandler) {
        mAdEventHandler = adEventHandler;
    }

    public void close() {
        if (mInterstitialAd != null) {
            mInterstitialAd.close();
        }
    }

    public void release() {
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
    }

    @Override
    public void onADReceive() {
        log("onADReceive eCPMLevel = "+ mInterstitialAd.getECPMLevel()
                + ", ECPM: " + mInterstitialAd.getECPM()
                + ", videoduration=" + mInterstitialAd.getVideoDuration()
                + ", testExtraInfo:" + mInterstitialAd.getExtraInfo().get("mp"));
        log("OK. InterstitialAd loaded.");
        // Clearing the epoch ends the fetching window early, so isFetching() reports false right
        // away.
        mFetchEpoch = 0;
    }

    @Override
    public void onVideoCached() {
        log("onVideoCached");
    }

    @Override
    public void onNoAD(AdError adError) {
        log("Load InterstitialAd Error: (" + adError.getErrorCode() + ") " + adError.getErrorMsg());
        if (mAdEventHandler != null) {
            mAdEventHandler.fail(ERR_LOAD_FAIL);
        }
        // A failure also ends the window, so the next fetchAd can retry at once.
        mFetchEpoch = 0;
    }

    @Override
    public void onADOpened() {
        log("onADOpened");
    }

    @Override
    public void onADExposure() {
        log("onADExposure");
    }

    @Override
    public void onADClicked() {
        log("onADClicked");
    }

    @Override
    public void onADLeftApplication() {
        log("onADLeftApplication");
    }

    @Override
    public void onADClosed() {
        log("onADClosed");
        if (mAdEventHandler != null) {
            // Reports a finished show; the handler SAdController installs finishes the controller
            // on this.
            mAdEventHandler.done();
        }
    }

    @Override
    public void onRenderSuccess() {
        log("onRenderSuccess，建议在此回调后再调用展示方法");
    }

    @Override
    public void onRenderFail() {
        log("onRenderFail");
        // A render failure reports LOAD_FAIL but leaves mFetchEpoch unchanged.
        if (mAdEventHandler != null) {
            mAdEventHandler.fail(ERR_LOAD_FAIL);
        }
    }

    @Override
    public void onVideoInit() {
        log("onVideoInit");
    }

    @Override
    public void onVideoLoading() {
        log("onVideoLoading");
    }

    @Override
    public void onVideoReady(long videoDuration) {
        log("onVideoReady, duration = " + videoDuration);
    }

    @Override
    public void onVideoStart() {
        log("onVideoStart");
    }

    @Override
    public void onVideoPause() {
        log("onVideoPause");
    }

    @Override
    public void onVideoComplete() {
        log("onVideoComplete");
    }

    @Override
    public void onVideoError(AdError adError) {
        log("onVideoError, code = " + adError.getErrorCode() + ", msg = " + adError.getErrorMsg());
    }

    @Override
    public void onVideoPageOpen() {
        log("onVideoPageOpen");
    }

    @Override
    public void onVideoPageClose() {
        log("onVideoPageClose");
    }

    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    /**
     * Outcome callback: done after an ad closes, and fail with one of the ERR_ constants.
     */
    public interface AdEventHandler {
        void done();
        void fail(String error);
    }
}
