/*
 * Schedules the notification job through the base class with this class and a fixed job id,
 * passing the caller's handler along.
 */
package com.velsadex.afterwards;

import android.content.Context;
import android.util.Log;

import com.velsadex.slib.android.SJobServiceBase;

public class NotifyJobService extends SJobServiceBase {
    private static final String TAG = "NotifyJobService";
    private static final boolean DEBUG = false;

    /**
     * A fixed id, so that each schedule call targets the same job.
     */
    private static final int NOTIFY_JOB_ID = 10004;

    public static boolean schedule(Context context, EventHandler eventHandler) {
        return schedule(context, NOTIFY_JOB_ID, NotifyJobService.class, eventHandler);
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
