/*
 * Signs a user in through the Tencent QQ SDK and stores the result as an SUserAcc account. signIn
 * starts a login when the session is not valid, then requests user info, whose nickname and avatar
 * are saved before the union id is requested. The union id step stores account type, id and access
 * token, then reports onLoggedIn. Each request uses a BaseUiListener, which forwards only
 * non-empty JSON results to doComplete and reports SDK errors to the shared event handler.
 * onActivityResult hands login results back to the SDK, and that callback only updates the token
 * and open id.
 */
package com.velsadex.slib.ad.opensdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.opensdk.SQqSdkBase;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class SQqSdk extends SQqSdkBase {
    private static final String TAG = "SQqSdk";
    private static final boolean DEBUG = false;
    /**
     * Single shared instance, created on the first getInstance call that finds a QQ app id.
     */
    private static SQqSdk sQqSdk = null;
    private Tencent mTencent;
    private EventHandler mEventHandler;

    /**
     * Returns null when no app id is configured and creates nothing, so a later call tries again.
     */
    public static SQqSdk getInstance(Context ctx) {
        if (sQqSdk == null) {
            String appid = SAppInfo.getQQAppId(ctx);
            if (appid == null || appid.isEmpty()) return null;
            sQqSdk = new SQqSdk(ctx, appid);
        }

        return sQqSdk;
    }

    private SQqSdk(Context ctx, String appid) {
        log("QQ appId: " + appid);

        if (appid.isEmpty()) return;

        mTencent = Tencent.createInstance(appid, ctx.getApplicationContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // login and app bar request codes
        if (requestCode == 11101 || requestCode == 10102) {
            // This callback only stores the token and open id; it neither fetches user info nor
            // notifies the event handler.
            Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    log("--doComplete onActivityResult");
                    initOpenidAndToken(values);
                }
            });
        }
    }

    @Override
    public void signIn(final SActivityBase host) {
        log("signIn");

        // A valid session skips the login screen and goes straight to fetching user info with the
        // existing token.
        if (!mTencent.isSessionValid()) {
            log("signIn go signing in");
            mTencent.login(host, "get_user_info", new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    log("signIn completed");
                    // The token and open id are set before getUserInfo, since that request is
                    // built on mTencent.getQQToken().
                    initOpenidAndToken(values);
                    getUserInfo(host);
                }
            });
        } else {
            log("signIn go getting user info");
            getUserInfo(host);
        }
    }

    @Override
    public void logout(Context ctx) {
        mTencent.logout(ctx);
    }

    /**
     * Saves nickname and avatar into a new account object before the union id is requested. A
     * missing key throws JSONException, which ends the chain with onError instead of onLoggedIn.
     */
    private void getUserInfo(final SActivityBase host) {
        UserInfo info = new UserInfo(host, mTencent.getQQToken());
        info.getUserInfo(new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                try {
                    SUserAcc user = new SUserAcc();
                    user.siname = values.getString("nickname");
                    user.siavatar = values.getString("figureurl_qq");
                    user.save();

                    getUnionInfo(host);
                } catch (JSONException e) {
                    log("JSONException: " + e.getMessage());
                    if (mEventHandler != null) mEventHandler.onError("error", e.getMessage());
                }
            }
        });
    }

    private void getUnionInfo(final SActivityBase host) {
        UnionInfo info = new UnionInfo(host, mTencent.getQQToken());
        info.getUnionId(new BaseUiListener() {
            @Override
            protected void doComplete(final JSONObject response) {
                try {
                    log("getUnionInfo " + response);
                    // A response without unionid throws here, before anything is saved, and the
                    // chain ends with onError.
                    String id = response.getString("unionid");
                    String token = mTencent.getAccessToken();
                    log("getUnionInfo id " + id);

                    SUserAcc user = new SUserAcc();
                    // The stored account is loaded first, and only type, id and token are
                    // overwritten before it is saved again.
                    user.load();
                    user.type = "qq";
                    user.siid = id;
                    user.sitoken = token;
                    user.save();

                    if (mEventHandler != null) {
                        mEventHandler.onLoggedIn();
                    }

                } catch (JSONException e) {
                    log("JSONException: " + e.getMessage());
                    if (mEventHandler != null) mEventHandler.onError("error", e.getMessage());
                }
            }
        });
    }

    @Override
    public void setEventHandler(EventHandler eh) {
        mEventHandler = eh;
    }

    /**
     * All three keys must exist and be non-empty; a missing key throws, is caught and logged, and
     * leaves the SDK's token and open id as they were.
     */
    private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!token.isEmpty() && !expires.isEmpty()
                    && !openId.isEmpty()) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            log("onComplete");
            // A null or empty JSON result returns without calling doComplete, so the sign-in chain
            // stops with no event.
            if (null == response) {
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                return;
            }
            log("onComplete doComplete");
            doComplete((JSONObject)response);
        }

        /**
         * Does nothing by default; each request overrides it with its next step.
         */
        protected void doComplete(JSONObject values) {
        }

        public void onError(UiError e) {
            log("onError " + e.errorDetail);
            if (mEventHandler != null) {
                mEventHandler.onError("error", e.errorDetail);
            }
        }

        /**
         * A cancel is only logged, so the event handler hears neither onLoggedIn nor onError.
         */
        public void onCancel() {
            log("onCancel");
        }

        public void onWarning(int code) {
            log("onWarning " + code);
        }
    }

    private static void log(String msg) {
        if (DEBUG) Log.w(TAG, msg);
    }
}
