/*
 * A stand-in for the Tencent QQ open SDK (com.tencent.*), which can't be had here. It holds only
 * the members SQqSdk calls. With one app there is nothing to unite: the union id is the openid.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The union id of the signed-in QQ user.
 */
public class UnionInfo {
    private final QQToken mToken;

    public UnionInfo(Context context, QQToken token) {
        mToken = token;
    }

    /**
     * Answers with {"unionid"}, or with an error when no user is signed in.
     */
    public void getUnionId(IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!mToken.isSessionValid()) {
                listener.onError(new UiError(100030, "not signed in", "no valid QQ session"));
                return;
            }
            try {
                JSONObject values = new JSONObject();
                values.put("unionid", mToken.getOpenId());
                listener.onComplete(values);
            } catch (JSONException e) {
                listener.onError(new UiError(-1, "union id failed", e.getMessage()));
            }
        });
    }
}
