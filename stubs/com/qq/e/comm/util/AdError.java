/*
 * A stand-in for the Tencent GDT ads SDK (com.qq.e.*), which can't be had here. It holds only the
 * members the slib ad classes call.
 */
package com.qq.e.comm.util;

/**
 * An error reported to an ad listener.
 */
public class AdError {
    private final int mErrorCode;
    private final String mErrorMsg;

    public AdError(int errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
