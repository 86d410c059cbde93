/*
 * Opens external apps through ACTION_VIEW intents: the app-store page for this app's own package,
 * or a URL in a browser picked from a chooser.
 */
package com.velsadex.slib.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import androidx.annotation.NonNull;
import android.widget.Toast;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;

public class SNet {
    private final static String TAG = "SNet";
    private final static boolean DEBUG = false;

    public static void visitMarketDetail(SActivityBase activity) {
        String packageName = activity.getApplication().getPackageName();
        try {
            // A market: URI opens whichever store app handles it. When none is installed,
            // startActivity throws and a toast is shown.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.slib_count_not_open_app_store), Toast.LENGTH_SHORT).show();
        }
    }

    public static void openWithBrowser(SActivityBase activity, @NonNull String url) {
        // The url is marked non-null, so only emptiness is checked.
        if (activity == null || url.isEmpty()) return;

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        Uri uri;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            return;
        }

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        // The chooser lets the user pick the browser each time, with a title from a string
        // resource.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.slib_choose_browser)));
    }
}
