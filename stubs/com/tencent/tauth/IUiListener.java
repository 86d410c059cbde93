/*
 * A stand-in for the Tencent QQ open SDK (com.tencent.*), which can't be had here. It holds only
 * the members SQqSdk and SAdController call.
 */
package com.tencent.tauth;

/**
 * Receives the answer of a QQ call: a JSONObject on completion, or an error.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();

    void onWarning(int code);
}
