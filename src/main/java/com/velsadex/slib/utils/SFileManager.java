package com.velsadex.slib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers: names of picked files and the app's private image folder.
 */
public final class SFileManager {
    private static final String TAG = "SFileManager";
    private static final boolean DEBUG = false;

    private static final String PRIVATE_IMAGE_DIR = "images";

    private SFileManager() {
    }

    /**
     * The last path segment without its extension: "/a/b/IMG_1.jpg" gives "IMG_1". Null gives "".
     */
    public static String getFileName(String uriString) {
        if (uriString == null) {
            return "";
        }
        String name = uriString.substring(uriString.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name;
    }

    /**
     * Path of fileName in the app's private image folder, which is created when missing.
     */
    public static String getPrivateImagePath(Context context, String fileName) {
        File dir = new File(context.getFilesDir(), PRIVATE_IMAGE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            log("mkdirs failed " + dir);
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    /**
     * Writes bitmap to filePath, as PNG when png is true, otherwise as JPEG of the given quality.
     * Returns false when there is no bitmap or the file cannot be written.
     */
    public static boolean saveImageFile(String filePath, Bitmap bitmap, int quality, boolean png) {
        if (bitmap == null || filePath == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            log("save failed " + e);
            return false;
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
