package com.velsadex.slib.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.platform.SRedDotManager;
import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of every screen. It loads SConfigsBase, owns the red-dot manager, asks for the permissions
 * the subclass needs once the screen is in front, delivers activity results to callbacks, and
 * for the main activity drives the ad controller.
 */
public abstract class SActivityBase extends AppCompatActivity {
    private static final String TAG = "SActivityBase";
    private static final boolean DEBUG = false;

    private static final int PERMISSION_REQUEST_CODE = 0x2F01;
    private static final int RESULT_REQUEST_CODE_MIN = 0x3000;
    private static final int RESULT_REQUEST_CODE_MAX = 0xFFFF;

    private static final String PERMISSION_READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";
    private static final String PERMISSION_POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    /**
     * The ad controller the main activity makes, or null for none.
     */
    protected static Class<? extends SAdControllerBase> sAdControllerClass = null;

    /**
     * Set before super.onCreate: the window hides the status bar.
     */
    protected boolean fullscreen = false;
    /**
     * When true, the read-images permission is asked for on resume if not granted.
     */
    protected boolean needCheckStoragePermission = false;
    /**
     * When true, POST_NOTIFICATIONS is asked for on resume (API 33+) if not granted.
     */
    protected boolean needNotificationPermission = false;
    /**
     * True for the app's main screen; only it drives the ad controller.
     */
    protected boolean isMainActivity = false;
    /**
     * Seconds between automatic account queries; 0 means none.
     */
    protected int autoQueryStatInterval = 0;
    /**
     * When true, back presses are ignored.
     */
    protected boolean disableBackKey = false;
    /**
     * When false, no ad is shown over this screen.
     */
    protected boolean allowLaunchAdActivity = true;
    /**
     * Set by onResume when it has asked for permissions of permissionList: the subclass's
     * onResume should then skip its own work, which runs on the resume after the answer.
     */
    protected boolean isOnResumeFinished = false;
    /**
     * Id of the layout that covers the screen while the app password lock is shown; 0 for none.
     */
    protected int passwordProtectLayResId = 0;
    /**
     * Permissions the screen needs; asked for on resume when not granted.
     */
    protected final List<String> permissionList = new ArrayList<>();
    /**
     * The screen's red-dot manager, made in onCreate.
     */
    protected SRedDotManager rdm;

    private final SparseArray<SResultCallback> mResultCallbacks = new SparseArray<>();
    private int mNextRequestCode = RESULT_REQUEST_CODE_MIN;
    private final Set<String> mAskedPermissions = new HashSet<>();
    private boolean mResumed = false;
    private SAdControllerBase mAdController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        SConfigsBase.load(this);
        rdm = new SRedDotManager(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startAdController();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        isOnResumeFinished = false;
        rdm.onResume();
        requestPermissions();
    }

    @Override
    protected void onPause() {
        mResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAdController != null) {
            mAdController.release();
            mAdController = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (disableBackKey) return;
        super.onBackPressed();
    }

    /**
     * Called with the logged-in account's stored parameters (JSON; null or empty when there are
     * none) after an account query.
     */
    protected void onAccParamsUpdated(String accParams) {
    }

    /**
     * True if the app may read the user's images.
     */
    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, getStoragePermission())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The permission that lets the app read the user's images on this platform.
     */
    public static String getStoragePermission() {
        return Build.VERSION.SDK_INT >= 33 ? PERMISSION_READ_MEDIA_IMAGES
                : android.Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /**
     * Starts the activity and hands its (resultCode, data) to the callback; the callback may be
     * null.
     */
    public void startActivityForResult(Intent intent, SResultCallback callback) {
        startActivityForResult(intent, callback, null);
    }

    /**
     * As startActivityForResult(Intent, SResultCallback), with activity options (e.g. a shared
     * element transition); options may be null.
     */
    public void startActivityForResult(Intent intent, SResultCallback callback, ActivityOptionsCompat options) {
        int requestCode = mNextRequestCode;
        mNextRequestCode = mNextRequestCode >= RESULT_REQUEST_CODE_MAX ? RESULT_REQUEST_CODE_MIN : mNextRequestCode + 1;
        mResultCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode, options == null ? null : options.toBundle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int index = mResultCallbacks.indexOfKey(requestCode);
        if (index >= 0) {
            SResultCallback callback = mResultCallbacks.valueAt(index);
            mResultCallbacks.removeAt(index);
            log("onActivityResult " + requestCode + " " + resultCode);
            if (callback != null) callback.onResult(resultCode, data);
        }
    }

    /**
     * Sizes the views standing in for the status bar and the navigation bar (either id may be 0)
     * to the bars' heights when the window draws behind them, and to 0 otherwise.
     */
    public static void setupSystemBars(Activity activity, int statusBarLayResId, int navigationBarLayResId) {
        int flags = activity.getWindow().getAttributes().flags;
        int uiFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
        boolean behindStatusBar = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
                || (uiFlags & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
        boolean behindNavigationBar = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0
                || (uiFlags & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) != 0;
        setHeight(activity, statusBarLayResId, behindStatusBar ? SScreen.getStatusBarHeight(activity) : 0);
        setHeight(activity, navigationBarLayResId, behindNavigationBar ? SScreen.getNavigationBarHeight(activity) : 0);
    }

    private static void setHeight(Activity activity, int viewId, int height) {
        if (viewId == 0) return;
        View v = activity.findViewById(viewId);
        if (v == null) return;
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            v.setLayoutParams(lp);
        }
    }

    /**
     * Asks, once per screen, for the permissions needed and not granted.
     */
    private void requestPermissions() {
        List<String> toAsk = new ArrayList<>();
        for (String permission : permissionList) {
            if (needsAsking(permission)) toAsk.add(permission);
        }
        // Waiting for the answer to the screen's own permissions: the subclass skips this resume.
        if (!toAsk.isEmpty()) isOnResumeFinished = true;
        if (needCheckStoragePermission && needsAsking(getStoragePermission())) {
            toAsk.add(getStoragePermission());
        }
        if (needNotificationPermission && Build.VERSION.SDK_INT >= 33
                && needsAsking(PERMISSION_POST_NOTIFICATIONS)) {
            toAsk.add(PERMISSION_POST_NOTIFICATIONS);
        }
        if (toAsk.isEmpty()) return;
        mAskedPermissions.addAll(toAsk);
        log("requestPermissions " + toAsk);
        ActivityCompat.requestPermissions(this, toAsk.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    private boolean needsAsking(String permission) {
        return !mAskedPermissions.contains(permission)
                && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The main activity makes its ad controller once, then loads an ad; the controller shows it
     * through finish() when the load ends.
     */
    private void startAdController() {
        if (!isMainActivity || sAdControllerClass == null || mAdController != null) return;
        try {
            mAdController = sAdControllerClass.newInstance();
        } catch (Exception e) {
            log("ad controller: " + e);
            return;
        }
        SAdControllerBase.sChannel = SAppInfo.getChannel(this);
        mAdController.setHost(this);
        mAdController.init();
        mAdController.loadAd(this);
    }

    /**
     * True while an ad may be shown over this screen.
     */
    boolean isAdShowAllowed() {
        return allowLaunchAdActivity && mResumed && !isFinishing();
    }

    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }
}
