/*
 * A stand-in for the Tencent QQ open SDK (com.tencent.*), which can't be had here. It holds only
 * the members SQqSdk and SAdController call. There is no QQ app: login signs in the user whose
 * openid the system property "qq.stub.openid" names, with a made-up access token. Without that
 * property the login fails through IUiListener.onError. Answers are posted to the main thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The QQ client of one app id.
 */
public class Tencent {
    /**
     * The system property naming the openid of the QQ user that login signs in.
     */
    public static final String PROP_OPENID = "qq.stub.openid";
    /**
     * Seconds a stand-in access token lasts.
     */
    private static final String EXPIRES_IN = "7776000";

    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static void setIsPermissionGranted(boolean granted) {
    }

    /**
     * The stand-in's login never goes through an activity, so there is no result to take.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    /**
     * Answers with {"openid", "access_token", "expires_in"} for the user the system property
     * names, or with an error when it names none.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        final String openId = System.getProperty(PROP_OPENID);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (openId == null || openId.isEmpty()) {
                listener.onError(new UiError(-1, "no QQ user", "no QQ user is set (" + PROP_OPENID + ")"));
                return;
            }
            try {
                JSONObject values = new JSONObject();
                values.put("openid", openId);
                values.put("access_token", UUID.randomUUID().toString().replace("-", ""));
                values.put("expires_in", EXPIRES_IN);
                listener.onComplete(values);
            } catch (JSONException e) {
                listener.onError(new UiError(-1, "login failed", e.getMessage()));
            }
        });
        return 0;
    }

    public void logout(Context context) {
        mToken.setOpenId(null);
        mToken.setAccessToken(null, "0");
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public String getAccessToken() {
        return mToken.getAccessToken();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }
}
