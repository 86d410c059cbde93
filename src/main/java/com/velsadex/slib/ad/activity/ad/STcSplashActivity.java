/*
 * Full-screen splash activity that fetches a splash ad through the ad SDK and shows it, using a
 * unit id read from the app's manifest meta-data. tryShowAd is the entry point and starts this
 * activity for result. onCreate sets result 1, or sets result 2 and finishes when there is no unit
 * id, and keeps the skip view disabled for 2500 ms. The SDK listener callbacks update the
 * countdown text and decide when to leave. The activity closes through next() after dismissal, and
 * only while it is in the foreground, or after onNoAD once at least 1500 ms have passed since the
 * fetch.
 */
package com.velsadex.slib.ad.activity.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SIgnoreActivityBase;
import com.velsadex.slib.ad.R;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SProbability;

import java.util.Locale;

public class STcSplashActivity extends SIgnoreActivityBase implements SplashADListener {
    private static final String TAG = STcSplashActivity.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Manifest meta-data key whose string value, minus its first character, is the ad unit id.
     */
    private static final String AD_UNIT_ID = "com.velsadex.ad.tc.unitid";
    /**
     * Minimum time on screen when no ad arrives, counted from the moment the fetch starts.
     */
    private static final int MIN_SPLASH_TIME_WHEN_NO_AD = 1500;
    private static final String SKIP_TEXT = "点击跳过 %d";

    private TextView mSkipView;
    private SplashAD mSplashAD;

    /**
     * True only while the activity is resumed. If dismissal arrives while paused, next() sets it,
     * and the following onResume then finishes the activity.
     */
    public boolean mCanJump = false;
    private Handler mHandler;
    /**
     * Main-looper handler for the delayed finish after onNoAD; onDestroy clears all of its
     * callbacks.
     */
    private Handler mHandlerDelay = new Handler(Looper.getMainLooper());

    private long mFetchSplashADTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fullscreen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_tc_splash);

        String unitId = getUnitId(this);
        if (unitId.isEmpty()) {
            // Result 2 tells the caller that no unit id is configured.
            setResult(2);
            finish();
            return;
        }

        ViewGroup container = findViewById(R.id.slib_tspa_lay_container);
        // SProbability.hit(55) chooses one of the two skip views in the layout.
        if (SProbability.hit(55)) {
            mSkipView = findViewById(R.id.slib_tspa_stb_skip1);
        }
        else {
            mSkipView = findViewById(R.id.slib_tspa_stb_skip2);
        }

        mSkipView.setVisibility(View.VISIBLE);
        // Stays disabled until mRunnable runs 2500 ms later.
        mSkipView.setEnabled(false);

        fetchSplashAD(this, container, mSkipView, unitId, this);

        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 2500);

        // Result 1 is the normal outcome reported once an ad attempt has started.
        setResult(1);
    }

    private void fetchSplashAD(Activity activity, ViewGroup container, View skipContainer, String unitId,
                               SplashADListener listener) {
        // Stored so onNoAD can work out how long the splash has already been shown.
        mFetchSplashADTime = System.currentTimeMillis();

        mSplashAD = new SplashAD(activity, skipContainer, unitId, listener, 0);
        mSplashAD.fetchAndShowIn(container);
    }

    @Override
    public void onADPresent() {
        if (DEBUG) log("SplashADPresent");

        // Records when an ad was shown, using SDateTime epoch time, in SConfigsBase.
        SConfigsBase.setLastShowAdTime(SDateTime.getEpochTime());
    }

    @Override
    public void onADClicked() {
        if (DEBUG) log("SplashADClicked clickUrl: " + (mSplashAD.getExt() != null ? mSplashAD.getExt().get("clickUrl") : ""));
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        if (DEBUG) log("SplashADTick " + millisUntilFinished + "ms");

        String text = getString(R.string.slib_skip) + " ";
        // Rounds the remaining milliseconds to whole seconds: 2400 ms shows 2 and 2600 ms shows 3.
        text += String.format(Locale.getDefault(), "%d", Math.round(millisUntilFinished / 1000f));
        mSkipView.setText(text);
    }

    @Override
    public void onADExposure() {
        if (DEBUG) log("SplashADExposure");
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        if (DEBUG) log("SplashADFetch expireTimestamp: " + expireTimestamp + ", eCPMLevel = " + mSplashAD.getECPMLevel());
    }

    @Override
    public void onADDismissed() {
        if (DEBUG) log("SplashADDismissed");

        next();
    }

    @Override
    public void onNoAD(AdError adError) {
        if (DEBUG)
            log(String.format(Locale.getDefault(), "LoadSplashADFail, eCode=%d, errorMsg=%s",
                    adError.getErrorCode(), adError.getErrorMsg()));

        // Pads the display up to the minimum: a failure after 400 ms waits 1100 ms more, while one
        // after 2000 ms finishes at once.
        long diff = System.currentTimeMillis() - mFetchSplashADTime;
        long delay = 0;
        if (diff > MIN_SPLASH_TIME_WHEN_NO_AD) delay = 0;
        else delay = MIN_SPLASH_TIME_WHEN_NO_AD - diff;

        mHandlerDelay.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, delay);
    }

    /**
     * Finishes when resumed; otherwise it marks the jump as pending for onResume.
     */
    private void next() {
        if (mCanJump) {
            finish();
        } else {
            mCanJump = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Catches a dismissal that arrived while paused and finishes now.
        if (mCanJump) {
            next();
        }

        mCanJump = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Blocks next() from finishing while the activity is in the background.
        mCanJump = false;
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Removes the pending skip enable so it cannot touch the view after destruction.
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }

        mHandlerDelay.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed here, so these keys do not close the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mSkipView.setEnabled(true);
            // Cleared so onDestroy has no callback left to remove.
            mHandler = null;
        }
    };

    /**
     * Reads the meta-data string and drops its first character, so "x123" gives "123". Returns ""
     * when there is no meta-data, the value has one character or fewer, or the package lookup
     * fails.
     */
    private static String getUnitId(SActivityBase activity) {
        try {
            ApplicationInfo appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String unitId = appInfo.metaData == null ? null : appInfo.metaData.getString(AD_UNIT_ID);
            if (unitId != null && unitId.length() > 1) {
                unitId = unitId.substring(1);
                if (DEBUG) log("unitId: ***");
                return unitId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (DEBUG) log(e.getMessage());
        }
        return "";
    }

    public static boolean tryShowAd(SActivityBase activity, String adType) {
        if (activity == null) return false;

        // Ads start only when adType contains 'T' or 'H', as in "T" or "HX"; null or empty values
        // are refused.
        if (adType != null && !adType.isEmpty() &&
                (adType.indexOf('T') >= 0 || adType.indexOf('H') >= 0)) {
            if (getUnitId(activity).isEmpty()) return false;

            if (DEBUG) log( "SAdActivity start TC ads");
            // Request code 10002 lets the caller recognise this splash in onActivityResult.
            activity.startActivityForResult(new Intent(activity, STcSplashActivity.class), 10002);
            activity.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
            return true;
        }

        if (DEBUG) log("SAdActivity SYS Not allow TC ads");
        return false;
    }

    private static void log(String content) {
        if (DEBUG) Log.i(TAG, content);
    }
}
