/*
 * A stand-in for the Tencent QQ open SDK (com.tencent.*), which can't be had here. It holds only
 * the members SQqSdk calls. The profile is made up from the openid of the signed-in user.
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
 * The profile of the signed-in QQ user.
 */
public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    /**
     * Answers with {"nickname", "figureurl_qq"}, or with an error when no user is signed in.
     */
    public void getUserInfo(IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!mToken.isSessionValid()) {
                listener.onError(new UiError(100030, "not signed in", "no valid QQ session"));
                return;
            }
            try {
                JSONObject values = new JSONObject();
                values.put("nickname", "QQ " + mToken.getOpenId());
                values.put("figureurl_qq", "");
                listener.onComplete(values);
            } catch (JSONException e) {
                listener.onError(new UiError(-1, "user info failed", e.getMessage()));
            }
        });
    }
}
