package com.velsadex.slib.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

/**
 * One-shot minute alarm: start() arms an alarm about a minute ahead that broadcasts
 * ACTION_MINUTE_TICK to this package. The receivers call start() again on each tick.
 */
public class SAlarmService {
    private static final String TAG = "SAlarmService";
    private static final boolean DEBUG = false;

    public static final String ACTION_MINUTE_TICK = "com.velsadex.slib.ACTION_MINUTE_TICK";

    private static final long INTERVAL_MS = 60 * 1000L;
    private static final int REQUEST_CODE = 0;

    private Context mContext;

    public SAlarmService() {
    }

    /**
     * Arms the alarm, replacing one armed earlier by any instance.
     */
    public void start(Context context) {
        if (context == null) return;
        mContext = context.getApplicationContext();

        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;

        PendingIntent pi = getPendingIntent(mContext);
        long triggerAt = SystemClock.elapsedRealtime() + INTERVAL_MS;
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi);
        log("start " + triggerAt);
    }

    /**
     * Cancels the alarm armed by start().
     */
    public void stop() {
        if (mContext == null) return;

        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;

        am.cancel(getPendingIntent(mContext));
        log("stop");
    }

    private static PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(ACTION_MINUTE_TICK);
        intent.setPackage(context.getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, flags);
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
