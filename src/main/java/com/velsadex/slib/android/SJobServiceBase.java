package com.velsadex.slib.android;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Periodic job whose runs are handed to the EventHandler given to schedule(). The handler is kept
 * in memory only, so a run in a process that never called schedule() does nothing.
 */
public abstract class SJobServiceBase extends JobService {
    private static final String TAG = "SJobServiceBase";
    private static final boolean DEBUG = false;

    private static final long PERIOD_MS = 15 * 60 * 1000L;

    private static final HashMap<Integer, EventHandler> sHandlers = new HashMap<>();

    public interface EventHandler {
        void onStart(Context context);

        void onStop();
    }

    /**
     * Schedules the job, replacing an earlier one with the same id. Returns whether JobScheduler
     * accepted it.
     */
    public static boolean schedule(Context context, int jobId, Class<? extends SJobServiceBase> cls,
                                   EventHandler handler) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) return false;

        synchronized (sHandlers) {
            sHandlers.put(jobId, handler);
        }

        JobInfo jobInfo = new JobInfo.Builder(jobId, new ComponentName(context, cls))
                .setPeriodic(PERIOD_MS)
                .build();
        int result = scheduler.schedule(jobInfo);
        log("schedule " + jobId + " result " + result);
        return result == JobScheduler.RESULT_SUCCESS;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        log("onStartJob " + params.getJobId());
        EventHandler handler = getHandler(params.getJobId());
        if (handler != null) handler.onStart(this);
        // The handler's work is done by now.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        log("onStopJob " + params.getJobId());
        EventHandler handler = getHandler(params.getJobId());
        if (handler != null) handler.onStop();
        return false;
    }

    private static EventHandler getHandler(int jobId) {
        synchronized (sHandlers) {
            return sHandlers.get(jobId);
        }
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
