package com.velsadex.slib.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Static preference store shared by the library and the app's Configs (which extends it and uses sSp
 * with its own keys). Keys here all start with "S_" so they never collide with the app's keys.
 */
public class SConfigsBase {

    private static final String TAG = "SConfigsBase";
    @SuppressWarnings({"PointlessBooleanExpression", "FieldCanBeLocal"})
    private static final boolean DEBUG = false;

    private static final String PREFS_NAME = "slib_configs";

    private static final String KEY_NOTIFICATION_WINDOW_ON = "S_NOTIFICATION_WINDOW_ON";
    private static final String KEY_FOREGROUND_NOTIFY_ENABLED = "S_FOREGROUND_NOTIFY_ENABLED";
    private static final String KEY_PASSWORD = "S_PASSWORD";
    private static final String KEY_COPY_PICS_ON = "S_COPY_PICS_ON";
    private static final String KEY_PARAMS_LAST_SYNC_TIMESTAMP = "S_PARAMS_LAST_SYNC_TIMESTAMP";
    private static final String KEY_PARAMS_LAST_SYNC_VERSION = "S_PARAMS_LAST_SYNC_VERSION";
    private static final String KEY_ALREADY_SCORED = "S_ALREADY_SCORED";
    private static final String KEY_SERVER_FLAGS = "S_SERVER_FLAGS";
    private static final String KEY_LAST_SHOW_AD_TIME = "S_LAST_SHOW_AD_TIME";
    private static final String KEY_GUIDE_STEP_ID = "S_GUIDE_STEP_ID";
    private static final String KEY_ACC_SECURITY_NEVER_ASKED = "S_ACC_SECURITY_NEVER_ASKED";
    private static final String KEY_CAMERA_FACING_FRONT = "S_CAMERA_FACING_FRONT";
    private static final String KEY_CAMERA_FLASHLIGHT = "S_CAMERA_FLASHLIGHT";

    /** The preferences every getter and setter uses; set by load(). */
    protected static SharedPreferences sSp;

    /** Default of isNotificationWindowOn() while nothing is stored. */
    public static boolean sDefNotificationWindowOn = false;

    /**
     * Opens the preferences through the application context. Safe to call again: the system
     * hands back the same preferences object for the same application.
     */
    public static void load(Context context) {
        sSp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (DEBUG) log("loaded");
    }

    public static boolean isNotificationWindowOn() {
        return sSp.getBoolean(KEY_NOTIFICATION_WINDOW_ON, sDefNotificationWindowOn);
    }

    public static void setNotificationWindowOn(boolean on) {
        sSp.edit().putBoolean(KEY_NOTIFICATION_WINDOW_ON, on).apply();
    }

    /** True while the app's service shows its foreground notification. */
    public static boolean isForegroundNotifyEnabled() {
        return sSp.getBoolean(KEY_FOREGROUND_NOTIFY_ENABLED, false);
    }

    public static void setForegroundNotifyEnabled(boolean enabled) {
        sSp.edit().putBoolean(KEY_FOREGROUND_NOTIFY_ENABLED, enabled).apply();
    }

    /** True when a protection password is set. */
    public static boolean needPasswordProtection() {
        return !getPassword().isEmpty();
    }

    /** The protection password, "" when none. */
    public static String getPassword() {
        return sSp.getString(KEY_PASSWORD, "");
    }

    /** Stores the protection password; null or "" turns protection off. */
    public static void setPassword(String password) {
        sSp.edit().putString(KEY_PASSWORD, password == null ? "" : password).apply();
    }

    /** Whether picked pictures are copied into the app's storage. */
    public static boolean isCopyPicsOn() {
        return sSp.getBoolean(KEY_COPY_PICS_ON, false);
    }

    public static void setCopyPicsOn(boolean on) {
        sSp.edit().putBoolean(KEY_COPY_PICS_ON, on).apply();
    }

    /** Epoch seconds of the last params sync, 0 when never. */
    public static int getParamsLastSyncTimestamp() {
        return sSp.getInt(KEY_PARAMS_LAST_SYNC_TIMESTAMP, 0);
    }

    public static void setParamsLastSyncTimestamp(int timestamp) {
        sSp.edit().putInt(KEY_PARAMS_LAST_SYNC_TIMESTAMP, timestamp).apply();
    }

    public static void setParamsLastSyncVersion(String version) {
        sSp.edit().putString(KEY_PARAMS_LAST_SYNC_VERSION, version).apply();
    }

    public static void setAlreadyScored(boolean scored) {
        sSp.edit().putBoolean(KEY_ALREADY_SCORED, scored).apply();
    }

    /** Flags sent by the server ('N': no ads, 'H': no ads except channel Huawei), "" when none. */
    public static String getServerFlags() {
        return sSp.getString(KEY_SERVER_FLAGS, "");
    }

    public static void setServerFlags(String flags) {
        sSp.edit().putString(KEY_SERVER_FLAGS, flags).apply();
    }

    public static void setLastShowAdTime(int epochTime) {
        sSp.edit().putInt(KEY_LAST_SHOW_AD_TIME, epochTime).apply();
    }

    public static void setGuideStepId(int guideStepId) {
        sSp.edit().putInt(KEY_GUIDE_STEP_ID, guideStepId).apply();
    }

    public static boolean isAccSecurityNeverAsked() {
        return sSp.getBoolean(KEY_ACC_SECURITY_NEVER_ASKED, false);
    }

    public static boolean getCameraFacingFront() {
        return sSp.getBoolean(KEY_CAMERA_FACING_FRONT, false);
    }

    public static void setCameraFacingFront(boolean front) {
        sSp.edit().putBoolean(KEY_CAMERA_FACING_FRONT, front).apply();
    }

    /** 0 = off, 1 = on, 3 = auto. */
    public static int getCameraFlashlight() {
        return sSp.getInt(KEY_CAMERA_FLASHLIGHT, 3);
    }

    public static void setCameraFlashlight(int flashlight) {
        sSp.edit().putInt(KEY_CAMERA_FLASHLIGHT, flashlight).apply();
    }

    private static void log(String msg) {
        Log.d(TAG, msg);
    }

}
