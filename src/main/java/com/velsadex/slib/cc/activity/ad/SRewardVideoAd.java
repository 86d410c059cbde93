/*
 * Manages one AdMob rewarded video for an activity. The constructor reads the app and unit ids
 * from manifest meta-data, initializes the SDK, takes the shared rewarded-ad instance, installs a
 * listener and preloads an ad. show() plays a loaded ad at once. Otherwise it marks a show as
 * pending, starts a load and opens a waiting window, and the load callback then plays the ad. Two
 * static flags shared by all instances track a pending show and a playing video. A failed load is
 * retried once before the result listener gets false, and closing an ad starts the next preload.
 */
package com.velsadex.slib.cc.activity.ad;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.velsadex.slib.widget.SWaitingWindow;

public class  SRewardVideoAd {
    private final static String TAG = "SRewardVideoAd";
    private final static boolean DEBUG = false;

    private static void log(String msg) {}

    /**
     * These are names of manifest meta-data entries, and the actual ids are read from them in the
     * constructor.
     */
    private static final String APP_ID = "com.velsadex.video.ad.admob.app.id";
    private static final String UNIT_ID = "com.velsadex.video.ad.admob.unit.id";
    /**
     * Example: the first failed load raises mRetryCnt to 1, which is not above 1, so it reloads. A
     * second failure raises it to 2, so the count resets and the attempt ends.
     */
    private static final int RETRY_MAX = 1;

    private Activity mOwner;
    private String mUnitId;
    private RewardedVideoAd mRewardedVideoAd;
    private int mRetryCnt;
    private SWaitingWindow mSWaitingWindow;
    private OnRewardResult mOnRewardResult;

    /**
     * Static, so a show requested by one instance and a video playing from another affect each
     * other's callbacks.
     */
    private static boolean sVideoPlaying = false;
    private static boolean sWaitForShow = false;

    public interface OnRewardResult {
        void rewardResult(boolean success);
    }

    public SRewardVideoAd(Activity owner) {
        mOwner = owner;
        ViewGroup parent = (ViewGroup) mOwner.getWindow().getDecorView();
        mSWaitingWindow = new SWaitingWindow(parent, 1);

        String appId;
        try {
            ApplicationInfo info = mOwner.getPackageManager().getApplicationInfo(mOwner.getPackageName(), PackageManager.GET_META_DATA);
            appId = info.metaData.getString(APP_ID);
            mUnitId = info.metaData.getString(UNIT_ID);
        } catch (PackageManager.NameNotFoundException e) {
            log(e.getMessage());
            mUnitId = "";
            return;
        }

        MobileAds.initialize(mOwner, appId);
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mOwner);
        // Each instance installs its own listener, replacing an earlier instance's, so the
        // callbacks act on the waiting window and reward result of the newest instance.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                log("onRewardedVideoAdLoaded");
                // A successful load ends the current run of failures.
                mRetryCnt = 0;
                // A pending show() is served as soon as the ad arrives, and the flag is cleared
                // first so the ad is shown only once.
                if (sWaitForShow) {
                    sWaitForShow = false;
                    mRewardedVideoAd.show();
                    sVideoPlaying = true;
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                log("onRewardedVideoAdOpened");
                // The waiting window opened by show() closes once the ad is on screen.
                mSWaitingWindow.close();
            }

            @Override
            public void onRewardedVideoStarted() {
                log("onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                log("onRewardedVideoAdClosed");
                sVideoPlaying = false;
                // Preloads the next ad right away, so a later show() can usually play without
                // waiting.
                mRewardedVideoAd.loadAd(mUnitId, new AdRequest.Builder().build());
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                log("onRewarded");
                // This is the only place success is reported. Failure is reported only after load
                // retries run out, so an ad closed without a reward produces no callback.
                if (mOnRewardResult != null) mOnRewardResult.rewardResult(true);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                log("onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int err) {
                log("onRewardedVideoAdFailedToLoad " + err);
                // Load failures that arrive while a video is playing are ignored and do not count
                // toward retries.
                if (sVideoPlaying) {
                    log("onRewardedVideoAdClosed sVideoPlaying");
                    return;
                }
                mRetryCnt++;
                if (mRetryCnt > RETRY_MAX) {
                    mRetryCnt = 0;
                    // Failure is reported only when a show was pending, so background preload
                    // failures stay silent.
                    if (sWaitForShow) {
                        mSWaitingWindow.close();
                        if (mOnRewardResult != null) mOnRewardResult.rewardResult(false);
                        sWaitForShow = false;
                    }
                } else {
                    mRewardedVideoAd.loadAd(mUnitId, new AdRequest.Builder().build());
                }
            }

            @Override
            public void onRewardedVideoCompleted() {}
        });

        mRetryCnt = 0;
        // The rewarded-ad instance is shared, so an ad may already be loaded from an earlier
        // instance, and then no new load is started.
        if (!mRewardedVideoAd.isLoaded()) {
            log("UnitId: " + mUnitId);
            mRewardedVideoAd.loadAd(mUnitId, new AdRequest.Builder().build());
        }
    }

    public void onResume() {
        if (mRewardedVideoAd != null) mRewardedVideoAd.resume(mOwner);
    }
    public void onPause() {
        if (mRewardedVideoAd != null) mRewardedVideoAd.pause(mOwner);
    }
    public void onDestroy() {
        if (mRewardedVideoAd != null) mRewardedVideoAd.destroy(mOwner);
        mSWaitingWindow.close();
    }

    public void show() {
        // When an ad is ready, the retry count and pending flag are cleared and playback starts
        // directly.
        if (mRewardedVideoAd.isLoaded()) {
            mRetryCnt = 0;
            sWaitForShow = false;
            mRewardedVideoAd.show();
            sVideoPlaying = true;
        } else {
            log("UnitId: " + mUnitId);
            // Marks the request as pending so that onRewardedVideoAdLoaded shows the ad, or
            // onRewardedVideoAdFailedToLoad reports false after the retry.
            sWaitForShow = true;
            mRewardedVideoAd.loadAd(mUnitId, new AdRequest.Builder().build());
            // The waiting window closes in onRewardedVideoAdOpened, after the final failed load,
            // or in onDestroy.
            mSWaitingWindow.open("");
        }

    }

    public void setOnRewardResult(OnRewardResult onRewardResult) {
        mOnRewardResult = onRewardResult;
    }
}
