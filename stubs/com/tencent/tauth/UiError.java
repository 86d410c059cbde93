/*
 * A stand-in for the Tencent QQ open SDK (com.tencent.*), which can't be had here. It holds only
 * the members SQqSdk and SAdController call.
 */
package com.tencent.tauth;

/**
 * An error given to IUiListener.onError.
 */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
