/*
 * Background service that keeps notifications, the service notification and widgets in step with
 * the clock. onCreate loads Configs and enters the foreground with the service notification when
 * the notification window setting is on. It then registers a receiver for clock broadcasts and a
 * stop request, and starts a background HandlerThread. Each onStartCommand restarts the alarm and
 * posts a message whose handling runs checkForNotification on that thread. start stops any running
 * instance first, so each call passes through onCreate again with the current settings.
 */
package com.velsadex.afterwards;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.android.SAlarmService;
import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.android.SNotification;

public class MainService extends Service {
    private static final String TAG = "MainService";
    private static final boolean DEBUG = false;

    public static final String ACTION_STOP_FOREGROUND_SERVCIE = "ACTION_STOP_FOREGROUND_SERVCIE";
    public static final String EXTRA_FOREGROUND_PKG_NAME = "EXTRA_FOREGROUND_PKG_NAME";


    private ServiceHandler mServiceHandler;
    private SAlarmService mAlarmService;
    private BasicReceiver mBasicReceiver;

    /**
     * Runs on the HandlerThread looper from onCreate; any message, whatever it holds, triggers one
     * notification check.
     */
    private final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            DataController.checkForNotification(getBaseContext());
        }
    }

    @Override
    public void onCreate() {
        log("MainService onCreate.");
        super.onCreate();

        Configs.load(getBaseContext());

        // Both branches record the outcome with setForegroundNotifyEnabled.
        if (Configs.isNotificationWindowOn()) {
            Notification notification = DataController.getInstance(getBaseContext()).getServiceNotification(getBaseContext());
            startForeground(SNotification.SERVICE_NOTIFICATION_ID, notification);

            Configs.setForegroundNotifyEnabled(true);
        } else {
            Configs.setForegroundNotifyEnabled(false);
        }

        registerBasicReceiver();

        mAlarmService = new SAlarmService();
        HandlerThread thread = new HandlerThread("MainService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        android.os.Looper serviceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(serviceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("MainService onStartCommand");
        if (mAlarmService != null) mAlarmService.start(getBaseContext());
        Message msg = mServiceHandler.obtainMessage();
        // arg1 carries the start id, though handleMessage reads no field of the message.
        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);
        // START_STICKY asks the system to recreate the service after it is killed, which reruns
        // onCreate and this method.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        log("MainService onDestroy.");
        unregisterBasicReceiver();
        mAlarmService.stop();

        // Only Oreo and later remove the foreground notification here.
        if (SBuild.isOreo()) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        }
        // Ends the background thread that onCreate started; the next onCreate starts a new one.
        mServiceHandler.getLooper().quitSafely();

        super.onDestroy();
    }

    private void registerBasicReceiver() {
        if (mBasicReceiver == null) {
            mBasicReceiver = new BasicReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(SAlarmService.ACTION_MINUTE_TICK);
        // Lets a broadcast ask this service to leave the foreground; see the matching case in the
        // receiver.
        intentFilter.addAction(ACTION_STOP_FOREGROUND_SERVCIE);
        registerReceiver(mBasicReceiver, intentFilter);
    }

    private void unregisterBasicReceiver() {
        if (mBasicReceiver != null) {
            unregisterReceiver(mBasicReceiver);
            mBasicReceiver = null;
        }
    }

    private class BasicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;

            switch (intent.getAction()) {
                case Intent.ACTION_TIME_TICK:
                    log("ACTION_TIME_TICK");
                    // Plain ticks only rearm the alarm; notification checks come from the alarm's
                    // own minute tick.
                    mAlarmService.start(context);
                    break;
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_DATE_CHANGED:
                    log("ACTION_TIME_CHANGED|ACTION_DATE_CHANGED");
                    // After a clock or date change, notifications are checked, the service
                    // notification and widgets are redrawn, and then the alarm is rearmed.
                    DataController.checkForNotification(getBaseContext());
                    DataController.updateServiceNotification(getBaseContext());
                    DataController.updateWidgets(getBaseContext());
                    mAlarmService.start(context);
                    break;
                case SAlarmService.ACTION_MINUTE_TICK:
                    log("SAlarmService.ACTION_MINUTE_TICK");
                    DataController.checkForNotification(getBaseContext());
                    mAlarmService.start(context);
                    break;
                case ACTION_STOP_FOREGROUND_SERVCIE:
                    log("ACTION_STOP_FOREGROUND_SERVCIE");
                    String pkgName = intent.getStringExtra(MainService.EXTRA_FOREGROUND_PKG_NAME);
                    log("BasicReceiver getPackageName " + context.getPackageName() + " pkg " + pkgName);
                    // A request with another package name, or with none, only rearms the alarm. A
                    // matching one turns the window setting off, notifies settings through
                    // ACTION_UPDATE_SETTINGS, and leaves the foreground, removing the
                    // notification.
                    if (pkgName != null && pkgName.equals(context.getPackageName())) {
                        Configs.setNotificationWindowOn(false);
                        context.sendBroadcast(new Intent(SettingsActivity.ACTION_UPDATE_SETTINGS));

                        stopForeground(true);
                        Configs.setForegroundNotifyEnabled(false);
                    }

                    mAlarmService.start(context);
                    break;
            }
        }
    }

    public static void start(Context context) {
        try {
            // Stopping first makes the new start run onCreate with the current notification
            // setting.
            context.stopService(new Intent(context, MainService.class));

            // On Oreo and later, a service that shows a foreground notification must be started
            // with startForegroundService; otherwise a plain start is used. Any exception, such as
            // one from starting a service while the app is in the background, is only logged.
            if (SBuild.isOreo() && Configs.isNotificationWindowOn()) {
                ContextCompat.startForegroundService(context, new Intent(context, MainService.class));
            } else {
                context.startService(new Intent(context, MainService.class));
            }
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
