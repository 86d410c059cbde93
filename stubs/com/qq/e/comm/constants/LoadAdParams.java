/*
 * A stand-in for the Tencent GDT ads SDK (com.qq.e.*), which can't be had here. It holds only the
 * members the slib ad classes call.
 */
package com.qq.e.comm.constants;

import java.util.Map;

/**
 * Extra parameters of an ad request. Kept, never sent.
 */
public class LoadAdParams {
    private Map<String, String> mDevExtra;

    public void setDevExtra(Map<String, String> devExtra) {
        mDevExtra = devExtra;
    }
}
