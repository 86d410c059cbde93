/*
 * Builds the RemoteViews for the home-screen widget and pushes them to every placed instance of
 * this provider. Both onUpdate and onReceive go through the private onUpdate, which calls
 * getRemoteViews. getRemoteViews shows one of three states: a protected placeholder when password
 * protection is on, the title and day count of the most recent ongoing record, or a prompt to
 * create a new record when there is none. In every state a tap on the widget body opens
 * MainActivity. Exceptions thrown during an update are caught and only logged.
 */
package com.velsadex.afterwards;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.velsadex.slib.android.SBuild;

public class StandardWidgetProvider extends AppWidgetProvider {
    private static final boolean DEBUG = true;

    private static final String TAG = "StandardWidgetProvider";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        log("onUpdate");
        onUpdate(context, appWidgetManager, appWidgetIds, null);
    }

    private void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds,
                          Bundle extras) {
        try {
            log("extras: " + (extras == null ? "" : extras.toString()));
            // Every id in appWidgetIds receives the same views, so all instances of the widget
            // always show identical content.
            appWidgetManager.updateAppWidget(appWidgetIds, getRemoteViews(context));
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    private RemoteViews getRemoteViews(Context context) {
        // Configs has to be loaded before needPasswordProtection is called, so the check reads the
        // current settings.
        Configs.load(context);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_standard);

        DataController dataController = DataController.getInstance(context);
        // Exactly one of the three layouts (protected, item, new) is left visible in each branch;
        // any new state has to set all three visibilities.
        if (Configs.needPasswordProtection()) {
            remoteViews.setViewVisibility(R.id.wdg_std_lay_protected, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.wdg_std_lay_item, View.GONE);
            remoteViews.setViewVisibility(R.id.wdg_std_lay_new, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.wdg_std_lay_protected, View.GONE);
            Record record = dataController.getRecentOngoingRecord();
            if (record != null) {
                remoteViews.setViewVisibility(R.id.wdg_std_lay_item, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.wdg_std_lay_new, View.GONE);
                String title = record.title;
                // An empty record title is replaced by the no_title string, so the title view is
                // never blank.
                remoteViews.setTextViewText(R.id.wdg_std_tv_title,
                        title.isEmpty() ? context.getString(R.string.no_title) : title);
                remoteViews.setTextViewText(R.id.wdg_std_tv_days, record.getDaysString(context));
            } else {
                remoteViews.setViewVisibility(R.id.wdg_std_lay_item, View.GONE);
                remoteViews.setViewVisibility(R.id.wdg_std_lay_new, View.VISIBLE);
            }
        }

        Intent intentMainActivity = new Intent(context, MainActivity.class);
        // When SBuild.isMarshmallow() is true the PendingIntent is created immutable; otherwise
        // FLAG_UPDATE_CURRENT is used.
        PendingIntent piMainActivity = PendingIntent.getActivity(context, 10401, intentMainActivity,
                (SBuild.isMarshmallow() ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.wdg_std_lay_body, piMainActivity);

        return remoteViews;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast this receiver gets, whatever its action, first triggers a refresh of all
        // instances. super.onReceive then dispatches as usual, so an update broadcast also reaches
        // the public onUpdate and the widget is drawn again.
        log("onReceive");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The ids are looked up through this class's ComponentName, so every placed instance is
        // refreshed, not only those named in the intent.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context.getPackageName(), getClass().getName()));
        onUpdate(context, appWidgetManager, appWidgetIds, intent.getExtras());
        super.onReceive(context, intent);
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }
}
