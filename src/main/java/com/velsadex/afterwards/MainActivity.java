/*
 * Hosts the two-tab main screen, with its today and archived pages, and keeps data and
 * notifications current while it is started. onFrameworkCreate sets base-class flags and returns
 * the tab descriptors, and createPage builds each page's fragment. onStart marks both lists for
 * reload, refreshes widgets, schedules the notification job, registers a clock receiver, starts
 * the alarm, checks all record images and launches MainService 300 ms later. The receiver compares
 * mCurDepoch to redraw pages when the day rolls over. onDestroy undoes the receiver, the alarm and
 * the image task.
 */
package com.velsadex.afterwards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.velsadex.slib.activity.tab.SPageFragmentBase;
import com.velsadex.slib.activity.tab.STabPageInfo;
import com.velsadex.slib.activity.tab.STabsActivityBase;
import com.velsadex.slib.ad.activity.ad.SAdController;
import com.velsadex.slib.android.SAlarmService;
import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.android.SJobServiceBase;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.utils.SDateTime;

import java.lang.ref.WeakReference;

public class MainActivity extends STabsActivityBase {
    private static final String TAG = "MainActivity";
    private static final boolean DEBUG = false;

    private SAlarmService mAlarmService;
    private BasicReceiver mBasicReceiver;
    /**
     * Day value from SDateTime.getDepoch(0), taken in onStart and otherwise updated only by a time
     * tick that sees a different day.
     */
    private int mCurDepoch = 0;

    private View mRdView1;
    private View mRdView2;

    private final Runnable mRunnableStart = this::onRunnableStart;

    @Override
    protected STabPageInfo[] onFrameworkCreate(Bundle savedInstanceState) {
        sAdControllerClass = SAdController.class;
        autoQueryStatInterval = 120;
        isMainActivity = true;
        showTabIcons = false;
        showHeader = false;
        needNotificationPermission = true;

        Configs.sDefNotificationWindowOn = false;

        // The image task singleton is initialised here and released in onDestroy.
        LocalImagesTask.getInstance(this).init();

        // Two entries, one for each page that createPage builds; both titles use the primary
        // color.
        STabPageInfo[] tabPageInfos = new STabPageInfo[2];
        tabPageInfos[0] = new STabPageInfo();
        tabPageInfos[0].titleColorResId = R.color.colorPrimary;
        tabPageInfos[1] = new STabPageInfo();
        tabPageInfos[1].titleColorResId = R.color.colorPrimary;
        return tabPageInfos;
    }

    @Override
    protected SPageFragmentBase createPage(int position) {
        switch (position) {
            // default shares the case 0 branch, so any position other than 1 yields PageToday.
            default:
            case 0:
                return new PageToday();
            case 1:
                return new PageArchived();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        mCurDepoch = SDateTime.getDepoch(0);
        DataController dc = DataController.getInstance(this);
        dc.setListUpdatedFlag(DataController.PAGE_TODAY);
        dc.setListUpdatedFlag(DataController.PAGE_ARCHIVE);
        DataController.updateWidgets(this);

        // Storage permission is requested only when some record uses a user-chosen bitmap
        // background.
        if (dc.hasUserBitmapBgRecord()) {
            needCheckStoragePermission = true;
        } else {
            needCheckStoragePermission = false;
        }

        initServices();
        registerBasicReceiver();
        mAlarmService.start(this);

        // The null handler means no onDone callback follows this check.
        LocalImagesTask.getInstance(this).checkAll(this, null);

        // Delayed so that MainService starts 300 ms after the activity's own start work.
        new SHandler().postDelayed(mRunnableStart, 300);
    }

    private void onRunnableStart() {
        MainService.start(this);
    }

    @Override
    protected void onDestroy() {
        unregisterBasicReceiver();
        if (mAlarmService != null) mAlarmService.stop();
        LocalImagesTask.getInstance(this).release();
        super.onDestroy();
    }

    @Override
    protected void onAccParamsUpdated(String accParams) {
        log("onAccParamsUpdated " + (accParams == null ? "NULL" : accParams));
        Params.accParamsUpdated(this, accParams);
    }

    void rdmRegister(View rdView1, View rdView2) {
        // Null arguments keep the views stored earlier, so a later call can pass just one of them.
        if (rdView1 != null) mRdView1 = rdView1;
        if (rdView2 != null) mRdView2 = rdView2;
        // The callback shows both stored views while the menu reports pressed, and otherwise hides
        // them while keeping their layout space.
        rdm.registerMenu(1, 196608, rcPressed -> {
            if (rcPressed) {
                if (mRdView1 != null) mRdView1.setVisibility(View.VISIBLE);
                if (mRdView2 != null) mRdView2.setVisibility(View.VISIBLE);
            } else {
                if (mRdView1 != null) mRdView1.setVisibility(View.INVISIBLE);
                if (mRdView2 != null) mRdView2.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void registerBasicReceiver() {
        // A second onStart drops the first one's registration, so the receiver is registered once.
        unregisterBasicReceiver();
        if (mBasicReceiver == null) {
            mBasicReceiver = new BasicReceiver(this);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(SAlarmService.ACTION_MINUTE_TICK);
        registerReceiver(mBasicReceiver, intentFilter);
    }

    private void unregisterBasicReceiver() {
        if (mBasicReceiver != null) {
            unregisterReceiver(mBasicReceiver);
            mBasicReceiver = null;
        }
    }

    private static class BasicReceiver extends BroadcastReceiver {
        /**
         * Weak, so the registered receiver does not keep a finished activity in memory; broadcasts
         * that arrive after it is collected are dropped.
         */
        private final WeakReference<MainActivity> mRef;

        BasicReceiver(MainActivity context) {
            mRef = new WeakReference<>(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;

            MainActivity mainActivity = mRef.get();
            if (mainActivity == null) return;

            switch (intent.getAction()) {
                case Intent.ACTION_TIME_TICK: {
                    int depoch = SDateTime.getDepoch(0);
                    // Only a change of day triggers the reload, e.g. the value stepping from N to
                    // N+1 at midnight; other minute ticks only restart the alarm.
                    if (depoch != mainActivity.mCurDepoch) {
                        mainActivity.mCurDepoch = depoch;
                        DataController dc = DataController.getInstance(mainActivity);
                        dc.setListUpdatedFlag(DataController.PAGE_TODAY);
                        dc.setListUpdatedFlag(DataController.PAGE_ARCHIVE);
                        mainActivity.updateCurrentPage();
                    }
                    mainActivity.mAlarmService.start(mainActivity);
                    break;
                }
                case SAlarmService.ACTION_MINUTE_TICK:
                    mainActivity.mAlarmService.start(mainActivity);
                    DataController.checkForNotification(mainActivity);
                    break;
                case Intent.ACTION_TIME_CHANGED:
                // These redraw without updating mCurDepoch, so the next minute tick compares
                // against the older day and may reload once more.
                case Intent.ACTION_DATE_CHANGED: {
                    DataController dc = DataController.getInstance(mainActivity);
                    dc.setListUpdatedFlag(DataController.PAGE_TODAY);
                    dc.setListUpdatedFlag(DataController.PAGE_ARCHIVE);
                    mainActivity.updateCurrentPage();
                    break;
                }
            }
        }
    }

    private void initServices() {
        // The job that runs checkForNotification is scheduled only on Lollipop and later; a failed
        // or unsupported schedule is only logged.
        if (SBuild.isLollipop()) {
            boolean ret = NotifyJobService.schedule(this, new SJobServiceBase.EventHandler() {
                @Override
                public void onStart(Context context) {
                    DataController.checkForNotification(context);
                }

                @Override
                public void onStop() {

                }
            });
            if (!ret) {
                log("系统未能初始化JobScheduler！");
            }
        } else {
            Log.e(TAG, "系统不支持JobScheduler！");
        }

        // A new SAlarmService is created on each onStart, before registerBasicReceiver and the
        // start call that follows use it.
        mAlarmService = new SAlarmService();
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
