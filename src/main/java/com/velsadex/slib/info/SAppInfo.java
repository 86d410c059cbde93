package com.velsadex.slib.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Locale;

/**
 * App facts: version, and the settings kept as <application> meta-data in the manifest.
 */
public final class SAppInfo {

    private static final String TAG = "SAppInfo";
    @SuppressWarnings({"PointlessBooleanExpression", "FieldCanBeLocal"})
    private static final boolean DEBUG = false;

    private static final String META_GROUP_ID = "com.velsadex.slib.GROUP_ID";
    private static final String META_API_URL_PREFIX = "com.velsadex.slib.API_URL_PREFIX";
    private static final String META_QQ_APP_ID = "com.velsadex.slib.QQ_APP_ID";
    private static final String META_CHANNEL = "com.velsadex.slib.CHANNEL";

    private SAppInfo() {
    }

    /** The versionName, "" when unknown. */
    public static String getVer(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            log("NameNotFoundException: " + e.getMessage());
            return "";
        }
    }

    /** The author group id (meta-data com.velsadex.slib.GROUP_ID). */
    public static String getGroupId(Context context) {
        return getMetaString(context, META_GROUP_ID);
    }

    /** The server's API base URL (meta-data com.velsadex.slib.API_URL_PREFIX). */
    public static String getApiUrlPrefix(Context context) {
        return getMetaString(context, META_API_URL_PREFIX);
    }

    /** The QQ open platform app id (meta-data com.velsadex.slib.QQ_APP_ID), "" when absent. */
    public static String getQQAppId(Context context) {
        final String appId = getMetaString(context, META_QQ_APP_ID);
        return appId == null ? "" : appId;
    }

    /** The distribution channel (meta-data com.velsadex.slib.CHANNEL), "" when absent. */
    public static String getChannel(Context context) {
        final String channel = getMetaString(context, META_CHANNEL);
        return channel == null ? "" : channel;
    }

    /** The default locale as a lower-case tag such as "zh-cn" or "en". */
    public static String getLang() {
        final Locale locale = Locale.getDefault();
        final String country = locale.getCountry();
        return (country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country)
                .toLowerCase(Locale.US);
    }

    private static String getMetaString(Context context, String name) {
        try {
            final ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            final Bundle metaData = info.metaData;
            if (metaData == null) return null;
            final Object value = metaData.get(name);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            log("NameNotFoundException: " + e.getMessage());
            return null;
        }
    }

    private static void log(String msg) {
        Log.d(TAG, msg);
    }

}
