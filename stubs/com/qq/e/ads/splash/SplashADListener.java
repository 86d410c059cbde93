/*
 * A stand-in for the Tencent GDT ads SDK (com.qq.e.*), which can't be had here. It holds only the
 * members the slib splash screens call.
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

/**
 * Events of a splash ad. The stand-in only ever calls onNoAD.
 */
public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError adError);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();

    void onADLoaded(long expireTimestamp);
}
