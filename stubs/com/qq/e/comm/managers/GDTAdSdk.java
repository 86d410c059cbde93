/*
 * A stand-in for the Tencent GDT ads SDK (com.qq.e.*), which can't be had here. It holds only the
 * members the slib ad classes call. No ad is ever served: every load ends in the "no ad" callback.
 */
package com.qq.e.comm.managers;

import android.content.Context;

/**
 * SDK entry point. Initialising does nothing here.
 */
public class GDTAdSdk {
    public static void init(Context context, String appId) {
    }
}
