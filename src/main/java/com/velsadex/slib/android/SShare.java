package com.velsadex.slib.android;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares text, or a picture of a view, through the system chooser.
 */
public class SShare {
    private static final String TAG = "SShare";
    private static final boolean DEBUG = false;

    /**
     * Must match the provider's authorities in the manifest (package name + this suffix).
     */
    private static final String AUTHORITY_SUFFIX = ".slib.fileprovider";
    /**
     * Sub-folder of the cache dir named in res/xml/slib_file_paths.xml.
     */
    private static final String SHARE_DIR = "slib_share";
    private static final String SHARE_FILE = "share.png";

    private final Context mContext;

    public SShare(Context context) {
        mContext = context;
    }

    /**
     * Opens the chooser to share plain text; title is the subject and the chooser's title.
     */
    public void share(String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        Intent chooser = Intent.createChooser(intent, title);
        if (!(mContext instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(chooser);
    }

    /**
     * Draws the view as it is now into a PNG in the cache dir and opens the chooser to share it.
     * The view is drawn before this returns.
     */
    public static void shareViewAsImage(Activity activity, String title, View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        File dir = new File(activity.getCacheDir(), SHARE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            log("mkdirs failed " + dir);
            return;
        }
        File file = new File(dir, SHARE_FILE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            log("write failed " + e.getMessage());
            return;
        } finally {
            bitmap.recycle();
        }

        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + AUTHORITY_SUFFIX, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setClipData(ClipData.newRawUri(title, uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
