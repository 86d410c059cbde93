package com.velsadex.slib.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.velsadex.slib.R;

/**
 * Builds and posts this app's notifications: the foreground-service notification (get, and send
 * with RemoteViews to update it) and reminders (send without RemoteViews, each under its own id).
 * The notification channels are created on Oreo and later.
 */
public class SNotification {
    private static final String TAG = "SNotification";
    private static final boolean DEBUG = false;

    /**
     * Id of the foreground-service notification.
     */
    public static final int SERVICE_NOTIFICATION_ID = 10001;

    private static final String CHANNEL_SERVICE = "slib_channel_service";
    private static final String CHANNEL_REMINDER = "slib_channel_reminder";

    /**
     * Reminder ids count up from here, so reminders posted by one process never replace each other.
     */
    private static int sNextReminderId = 20000 + (int) (System.currentTimeMillis() / 1000 % 100000);

    private final Context mContext;
    private final int mSmallIcon;
    private final int mLargeIcon;
    private final boolean mAutoCancel;
    private final boolean mAlert;

    public SNotification(Context context, int smallIcon, int largeIcon) {
        this(context, smallIcon, largeIcon, false, false);
    }

    /**
     * autoCancel: a reminder goes away when tapped. alert: a reminder is posted on the channel
     * that makes sound; otherwise on the quiet one.
     */
    public SNotification(Context context, int smallIcon, int largeIcon, boolean autoCancel, boolean alert) {
        mContext = context.getApplicationContext();
        mSmallIcon = smallIcon;
        mLargeIcon = largeIcon;
        mAutoCancel = autoCancel;
        mAlert = alert;

        createChannels();
    }

    /**
     * The ongoing foreground-service notification; tapping it opens activityToOpen. The custom
     * view, when given, is its content.
     */
    public Notification get(String title, String text, Class<?> activityToOpen, RemoteViews views) {
        NotificationCompat.Builder builder = newBuilder(CHANNEL_SERVICE, title, text, activityToOpen);
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        if (views != null) builder.setCustomContentView(views);
        return builder.build();
    }

    /**
     * Posts the foreground-service notification again with new content, replacing the shown one.
     */
    public void send(String title, String text, RemoteViews views, Class<?> activityToOpen) {
        notify(SERVICE_NOTIFICATION_ID, get(title, text, activityToOpen, views));
    }

    /**
     * Posts a reminder under a new id.
     */
    public void send(String title, String text, Class<?> activityToOpen) {
        NotificationCompat.Builder builder = newBuilder(mAlert ? CHANNEL_REMINDER : CHANNEL_SERVICE,
                title, text, activityToOpen);
        builder.setAutoCancel(mAutoCancel);
        if (mAlert) {
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_LOW);
        }

        int id;
        synchronized (SNotification.class) {
            id = sNextReminderId++;
        }
        notify(id, builder.build());
    }

    private NotificationCompat.Builder newBuilder(String channelId, String title, String text,
                                                  Class<?> activityToOpen) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId);
        builder.setSmallIcon(mSmallIcon);
        if (mLargeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), mLargeIcon));
        }
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setWhen(System.currentTimeMillis());

        if (activityToOpen != null) {
            Intent intent = new Intent(mContext, activityToOpen);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
            builder.setContentIntent(PendingIntent.getActivity(mContext, 0, intent, flags));
        }
        return builder;
    }

    private void notify(int id, Notification notification) {
        log("notify " + id);
        NotificationManagerCompat.from(mContext).notify(id, notification);
    }

    private void createChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        nm.createNotificationChannel(new NotificationChannel(CHANNEL_SERVICE,
                mContext.getString(R.string.slib_notification_channel_service),
                NotificationManager.IMPORTANCE_LOW));
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_REMINDER,
                mContext.getString(R.string.slib_notification_channel_reminder),
                NotificationManager.IMPORTANCE_DEFAULT));
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
