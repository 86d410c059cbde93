/*
 * A stand-in for the Tencent GDT ads SDK (com.qq.e.*), which can't be had here. It holds only the
 * members the slib splash screens call. It has no ad to give: every fetch answers "no ad" through
 * onNoAD, posted to the main thread.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * A splash ad that never loads.
 */
public class SplashAD {
    /**
     * The error code of "no ad".
     */
    public static final int ERR_NO_AD = 5004;

    private final SplashADListener mListener;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        mListener = listener;
    }

    public SplashAD(Activity activity, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        mListener = listener;
    }

    public void fetchAdOnly() {
        answerNoAd();
    }

    public void fetchAndShowIn(ViewGroup container) {
        answerNoAd();
    }

    public void showAd(ViewGroup container) {
    }

    public String getECPMLevel() {
        return "";
    }

    public Map<String, String> getExt() {
        return null;
    }

    private void answerNoAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) mListener.onNoAD(new AdError(ERR_NO_AD, "no ad"));
        });
    }
}
