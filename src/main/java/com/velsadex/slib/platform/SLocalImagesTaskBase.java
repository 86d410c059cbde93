package com.velsadex.slib.platform;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SConfigsBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps app-private copies of user-picked pictures, so records keep their pictures when the
 * originals go away. parse() gives an existing copy; start() makes the missing ones in the
 * background when the "copy pictures" setting is on, then reports onResult on the main thread.
 */
public abstract class SLocalImagesTaskBase {
    private static final String TAG = "SLocalImagesTaskBase";
    private static final boolean DEBUG = false;

    /**
     * Folder under the app's files dir that holds the copies.
     */
    private static final String DIR_NAME = "slib_local_images";

    private final Context mContext;
    protected final SDCBase mDc;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService mExecutor;

    /**
     * Only the application context of the given activity is kept.
     */
    protected SLocalImagesTaskBase(SActivityBase context, SDCBase dc) {
        mContext = context.getApplicationContext();
        mDc = dc;
    }

    /**
     * Starts the background worker.
     */
    public void init() {
        if (mExecutor == null) mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Stops the background worker; copies already queued still finish.
     */
    public void release() {
        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }
    }

    /**
     * The path of the app-private copy of imageUri, or "" when there is none. A path that is
     * itself a copy is returned as it is.
     */
    protected String parse(String imageUri) {
        if (imageUri == null || imageUri.isEmpty()) return "";

        File dir = getDir();
        if (imageUri.startsWith(dir.getAbsolutePath() + File.separator) && new File(imageUri).exists()) {
            return imageUri;
        }

        File copy = getCopyFile(imageUri);
        return copy.exists() ? copy.getAbsolutePath() : "";
    }

    /**
     * Copies each non-empty URI or path into app-private storage on the worker thread, when the
     * copy-pictures setting is on, then calls onResult on the main thread with the copies' paths.
     */
    protected void start(List<String> imageUris) {
        // A start after release() starts the worker again.
        init();
        final List<String> uris = new ArrayList<>(imageUris);
        final boolean copyOn = SConfigsBase.isCopyPicsOn();
        mExecutor.execute(() -> {
            final List<String> result = new ArrayList<>();
            if (copyOn) {
                for (String uri : uris) {
                    if (uri == null || uri.isEmpty()) continue;
                    String path = copy(uri);
                    if (!path.isEmpty()) result.add(path);
                }
            }
            mMainHandler.post(() -> onResult(result));
        });
    }

    /**
     * Called on the main thread when a start() has finished.
     */
    protected abstract void onResult(List<String> result);

    /**
     * Copies one image; returns the copy's path, or "" when it could not be read or written.
     */
    private String copy(String imageUri) {
        File copy = getCopyFile(imageUri);
        if (copy.exists()) return copy.getAbsolutePath();

        File dir = getDir();
        if (!dir.exists() && !dir.mkdirs()) return "";

        File tmp = new File(dir, copy.getName() + ".tmp");
        try (InputStream in = open(imageUri); OutputStream out = new FileOutputStream(tmp)) {
            if (in == null) return "";
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            log("copy failed " + imageUri + " " + e.getMessage());
            tmp.delete();
            return "";
        }

        if (!tmp.renameTo(copy)) {
            tmp.delete();
            return "";
        }
        log("copied " + imageUri + " to " + copy);
        return copy.getAbsolutePath();
    }

    private InputStream open(String imageUri) throws Exception {
        if (imageUri.startsWith("/")) return new FileInputStream(imageUri);
        return mContext.getContentResolver().openInputStream(Uri.parse(imageUri));
    }

    private File getDir() {
        return new File(mContext.getFilesDir(), DIR_NAME);
    }

    /**
     * The copy's file is named by the MD5 of the URI, so each URI has one copy.
     */
    private File getCopyFile(String imageUri) {
        return new File(getDir(), md5(imageUri));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(text.hashCode());
        }
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
