package com.velsadex.slib.login;

import android.content.Context;
import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.opensdk.SQqSdkBase;
import com.velsadex.slib.platform.SRedDotManager;
import com.velsadex.slib.utils.SHttpApi;

import java.util.HashMap;

/**
 * Joins the QQ sign-in, the app server's sign-in (which gives the SUserAcc id and token) and the
 * status query (server flags, red-dot bits and the account's stored params).
 */
public class SLogin {
    private static final String TAG = "SLogin";
    private static final boolean DEBUG = false;

    private static final String PATH_SIGN_IN = "users/signin";
    private static final String PATH_STATUS = "groups/status";

    private static ParamsListener sParamsListener;

    /**
     * Receives the signed-in account's stored params JSON; null or "" when none is stored.
     */
    public interface ParamsListener {
        void onAccParamsUpdated(String json);
    }

    /**
     * When sdk (may be null) signs a user in, signs in to the app server, saves the account and
     * queries the status; l gets the account's params from then on, and from onResume.
     */
    public static void init(final SActivityBase activity, SQqSdkBase sdk, ParamsListener l) {
        sParamsListener = l;
        if (sdk == null) return;
        sdk.setEventHandler(new SQqSdkBase.EventHandler() {
            @Override
            public void onLoggedIn() {
                log("QQ signed in");
                signIn(activity);
            }

            @Override
            public void onError(String tag, String detail) {
                log("QQ sign-in error " + tag + " " + detail);
            }
        });
    }

    /**
     * Queries the status for the listener given to init.
     */
    public static void onResume(SActivityBase activity) {
        queryStatus(activity, sParamsListener);
    }

    /**
     * Signs the QQ user saved in SUserAcc (type, siid, sitoken) in to the app server, saves the
     * account id and token it gives, then queries the status.
     */
    private static void signIn(final SActivityBase activity) {
        SUserAcc userAcc = new SUserAcc();
        userAcc.load();
        HashMap<String, String> form = new HashMap<>();
        form.put("type", userAcc.type);
        form.put("siid", userAcc.siid);
        form.put("sitoken", userAcc.sitoken);
        form.put("gid", SAppInfo.getGroupId(activity));
        form.put("pkg", activity.getApplicationInfo().packageName);
        new SHttpApi(SAppInfo.getApiUrlPrefix(activity)).post(PATH_SIGN_IN, form, new SHttpApi.Callback() {
            @Override
            public void onDone(SHttpApi.Resp resp) {
                SignInData data = (SignInData) resp.data;
                if (data == null) return;
                log("signed in as " + data.id);
                SUserAcc userAcc = new SUserAcc();
                userAcc.load();
                userAcc.id = data.id;
                userAcc.token = data.token;
                userAcc.save();
                queryStatus(activity, sParamsListener);
            }

            @Override
            public void onError(int err, String msg) {
                log("signIn error " + err + " " + msg);
            }

            @Override
            public Class<?> getParseClass() {
                return SignInData.class;
            }
        });
    }

    /**
     * Queries the status: stores the server flags (SConfigsBase.setServerFlags) and the red-dot
     * bits (SRedDotManager.setFlags) and, for a signed-in account, hands its stored params to
     * paramsListener (may be null). An invalid token erases the account.
     */
    public static void queryStatus(final Context context, final ParamsListener paramsListener) {
        SUserAcc userAcc = new SUserAcc();
        userAcc.load();
        final boolean signedIn = userAcc.id > 0 && userAcc.token != null && !userAcc.token.isEmpty();
        HashMap<String, String> form = new HashMap<>();
        form.put("gid", SAppInfo.getGroupId(context));
        form.put("pkg", context.getApplicationInfo().packageName);
        if (signedIn) {
            form.put("id", "" + userAcc.id);
            form.put("token", userAcc.token);
        }
        new SHttpApi(SAppInfo.getApiUrlPrefix(context)).post(PATH_STATUS, form, new SHttpApi.Callback() {
            @Override
            public void onDone(SHttpApi.Resp resp) {
                StatusData data = (StatusData) resp.data;
                if (data == null) return;
                log("status flags " + data.flags + " red dots " + data.reddots);
                SConfigsBase.setServerFlags(data.flags == null ? "" : data.flags);
                SRedDotManager.setFlags(context, data.reddots);
                if (signedIn && paramsListener != null) paramsListener.onAccParamsUpdated(data.params);
            }

            @Override
            public void onError(int err, String msg) {
                log("queryStatus error " + err + " " + msg);
                if (err == SHttpApi.ERR_INVALID_TOKEN) {
                    // erase the account
                    new SUserAcc().save();
                }
            }

            @Override
            public Class<?> getParseClass() {
                return StatusData.class;
            }
        });
    }

    /**
     * The data of the sign-in answer.
     */
    static class SignInData {
        long id;
        String token;
    }

    /**
     * The data of the status answer.
     */
    static class StatusData {
        String flags;
        int reddots;
        String params;
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
