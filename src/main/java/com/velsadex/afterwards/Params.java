/*
 * Holds a snapshot of user settings from Configs that is exchanged with an account server as JSON
 * via Gson. upload fills it from Configs, stamps it with the current epoch time, stores that time
 * as the last sync timestamp and posts it with the account id and token. accParamsUpdated takes
 * the server's string. If the string is empty, or parses to a snapshot with no timestamp, it
 * records the app version and uploads the local settings. Otherwise save writes the snapshot to
 * Configs, but only when it is newer than the last sync.
 */
package com.velsadex.afterwards;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SHttpApi;

import java.util.HashMap;

class Params {
    private static final String TAG = "Params";

    private static final boolean DEBUG = false;

    /**
     * Epoch time of the snapshot; zero or less marks it as empty.
     */
    int timestamp;
    String version;
    int sortMethod;
    int cardStyle;
    boolean isGuideOn;
    int lastNotifyDepoch;
    boolean isNotificationWindowOn;

    Params() {
    }

    /**
     * If parsing fails, every field keeps its default, with timestamp 0, so isEmpty returns true.
     */
    Params(String str) {
        try {
            Params params = new Gson().fromJson(str, Params.class);
            copy(params);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    void copy(Params params) {
        timestamp = params.timestamp;
        version = params.version;
        sortMethod = params.sortMethod;
        cardStyle = params.cardStyle;
        isGuideOn = params.isGuideOn;
        lastNotifyDepoch = params.lastNotifyDepoch;
        isNotificationWindowOn = params.isNotificationWindowOn;
    }

    boolean isEmpty() {
        return timestamp <= 0;
    }

    static void setVersion(SActivityBase parent) {
        Configs.setParamsLastSyncVersion(SAppInfo.getVer(parent));
    }

    static void upload(Context context) {
        if (context == null) return;
        SUserAcc userAcc = new SUserAcc();
        userAcc.load();
        // Without a positive account id and a non-empty token nothing is sent.
        if (userAcc.id <= 0L || userAcc.token == null || userAcc.token.isEmpty()) return;

        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + userAcc.id);
        params.put("token", userAcc.token);
        params.put("gid", SAppInfo.getGroupId(context));
        params.put("pkg", context.getApplicationInfo().packageName);
        Params remoteParams = new Params();
        // load does not fill version, so it stays null, and default Gson output leaves it out.
        remoteParams.load();
        // The same time is stored locally and sent. If the server later returns this snapshot, for
        // example stamped 1000 with last sync 1000, save ignores it.
        Configs.setParamsLastSyncTimestamp((remoteParams.timestamp = SDateTime.getEpochTime()));
        params.put("params", gson.toJson(remoteParams));

        final String apiPrefix = SAppInfo.getApiUrlPrefix(context);
        log("apiPrefix: " + apiPrefix);
        new SHttpApi(apiPrefix).post("groups/setparams", params, new SHttpApi.Callback() {
            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("onDone resp ");
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err " + err + " " + msg);
                if (err == 100007) { // erase token
                    SUserAcc userAcc = new SUserAcc();
                    userAcc.save();
                }
            }

            @Override
            public Class<?> getParseClass() {
                return null;
            }
        });
    }

    void load() {
        sortMethod = Configs.getSortMethod();
        cardStyle = Configs.getCardStyle();
        isGuideOn = Configs.isGuideOn();
        lastNotifyDepoch = Configs.getLastNotifyDepoch();
        isNotificationWindowOn = Configs.isNotificationWindowOn();
    }

    void save() {
        final int lastTs = Configs.getParamsLastSyncTimestamp();
        // Only a strictly newer snapshot is applied: with last sync at 1000, an incoming 900 or
        // 1000 changes nothing.
        if (timestamp <= lastTs) return;

        Configs.setSortMethod(sortMethod);
        Configs.setCardStyle(cardStyle);
        Configs.setGuideOn(isGuideOn);
        Configs.setLastNotifyDepoch(lastNotifyDepoch);
        Configs.setNotificationWindowOn(isNotificationWindowOn);
        Configs.setParamsLastSyncVersion(version);
        Configs.setParamsLastSyncTimestamp(timestamp);
    }

    static void accParamsUpdated(SActivityBase parent, String unparsed) {
        if (unparsed == null || unparsed.isEmpty()) {
            setVersion(parent);
            upload(parent);
            return;
        }

        Params params = new Params(unparsed);
        // A parse failure or a zero timestamp counts as no server settings, so the local ones are
        // uploaded instead.
        if (params.isEmpty()) {
            setVersion(parent);
            upload(parent);
        } else {
            params.save();
        }
    }

    private static void log(String message) {
        // DEBUG is false, so logging is off.
        if (DEBUG) Log.d(TAG, message);
    }
}
