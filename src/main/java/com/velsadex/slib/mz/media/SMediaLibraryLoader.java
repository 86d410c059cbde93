/*
 * Loads images, videos or both from MediaStore on a background thread into an SMediaLibrary. The
 * items are sorted newest first by date taken and grouped into folders. The last result is cached
 * and delivered again on each start. A content observer on both collections, registered on start
 * and removed on reset or abandon, triggers a reload when the store changes. Start, stop and reset
 * follow the AsyncTaskLoader lifecycle.
 */
package com.velsadex.slib.mz.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.velsadex.slib.mz.info.SMediaFolderInfo;
import com.velsadex.slib.mz.info.SMediaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SMediaLibraryLoader extends AsyncTaskLoader<SMediaLibrary> {

    private static final boolean DEBUG = false;
    private static final String TAG = "SMediaLibraryLoader";

    /**
     * Public bit flags passed to the constructor; LOAD_IMAGES_AND_VIDEOS is 1|2 = 3.
     */
    public static final int LOAD_IMAGES_ONLY = 1;
    public static final int LOAD_VIDEOS_ONLY = 2;
    public static final int LOAD_IMAGES_AND_VIDEOS = LOAD_IMAGES_ONLY|LOAD_VIDEOS_ONLY;

    /**
     * Private bits with the same values, used by loadInBackground to test mLoadType; LOAD_MASK is
     * 3.
     */
    private static final int LOAD_IMAGES = 1;
    private static final int LOAD_VIDEOS = 2;
    private static final int LOAD_MASK = LOAD_IMAGES|LOAD_VIDEOS;

    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.ORIENTATION
    };

    // Videos have no orientation column, so a constant 0 is selected under that name
    private static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.MIME_TYPE,
            "0 AS orientation"
    };

    private int mLoadType = LOAD_MASK;
    private SMediaLibrary mMediaLibrary;
    /**
     * onStartLoading runs on every start, so this flag keeps the observer from being registered
     * twice.
     */
    private boolean mObserverRegistered = false;

    /**
     * A single observer is used for both URIs, so one unregister call removes both registrations.
     */
    private final Loader<SMediaLibrary>.ForceLoadContentObserver mForceLoadContentObserver =
            new ForceLoadContentObserver();

    public SMediaLibraryLoader(Context context, int loadType) {
        super(context);

        mLoadType = loadType;
    }

    @Override
    public void deliverResult(SMediaLibrary mediaLibrary) {
        // Results that arrive after a reset are dropped. While stopped, they are kept for the next
        // start.
        if (isReset()) {
            return;
        }

        mMediaLibrary = mediaLibrary;
        if (isStarted()) {
            super.deliverResult(mediaLibrary);
        }
    }

    @Override
    protected void onStartLoading() {
        // The cached result is handed over at once, so a restarted loader shows data without
        // waiting for a query.
        if (mMediaLibrary != null) {
            deliverResult(mMediaLibrary);
        }

        // Reload when the observer flagged a change while the loader was stopped, or when nothing
        // has been loaded yet.
        if (takeContentChanged() || mMediaLibrary == null) {
            forceLoad();
        }

        registerContentObserver();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        // The cache is cleared so that a later start runs a fresh query.
        onStopLoading();
        mMediaLibrary = null;
        unregisterContentObserver();
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();

        unregisterContentObserver();
    }

    @Override
    public SMediaLibrary loadInBackground() {
        // A type with no known bit falls back to both: for example 4 & 3 = 0, so 3 is used.
        if ((mLoadType&LOAD_MASK) == 0) {
            mLoadType = LOAD_MASK;
        }

        List<SMediaInfo> mediaInfoList = new ArrayList<>();

        if ((mLoadType&LOAD_IMAGES) == LOAD_IMAGES) {
            mediaInfoList.addAll(queryImages());
        }
        if ((mLoadType&LOAD_VIDEOS) == LOAD_VIDEOS) {
            mediaInfoList.addAll(queryVideos());
        }

        // Newest first
        Collections.sort(mediaInfoList, new Comparator<SMediaInfo>() {
            @Override
            public int compare(SMediaInfo lhs, SMediaInfo rhs) {
                // Comparing rhs to lhs gives descending order. Long comparison avoids the overflow
                // that subtracting the two values could cause. Collections.sort is stable, so
                // items with equal dates keep query order, images before videos.
                return Long.valueOf(rhs.dateTaken).compareTo(lhs.dateTaken);
            }
        });

        SMediaLibrary mediaLibrary = new SMediaLibrary();
        mediaLibrary.mediaInfoList = mediaInfoList;
        // Folders are built after sorting, so each folder's list is newest first. A folder's dates
        // come from its newest item, and folders appear in order of their newest item.
        mediaLibrary.mediaFolderList = makeFolderList(mediaInfoList);

        return mediaLibrary;
    }

    private List<SMediaInfo> queryImages() {
        return query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.ORIENTATION,
                SMediaInfo.Type.IMAGE);
    }

    private List<SMediaInfo> queryVideos() {
        return query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.MIME_TYPE,
                "orientation",
                SMediaInfo.Type.VIDEO);
    }

    private List<SMediaInfo> query(Uri uri, String[] projection,
                                            String sortOrderColumn,
                                            String idColumnName,
                                            String pathColumnName,
                                            String dateTakenColumnName,
                                            String dateModifiedColumnName,
                                            String mimeTypeColumnName,
                                            String orientationColumnName,
                                            SMediaInfo.Type type) {
        List<SMediaInfo> mediaInfoList = new ArrayList<>();

        ContentResolver resolver = getContext().getContentResolver();
        // The provider returns rows newest first. The final order still comes from the sort in
        // loadInBackground, because images and videos are merged there.
        String sortOrder = sortOrderColumn + " DESC";
        Cursor cursor = resolver.query(uri, projection, null, null, sortOrder);
        // A null cursor yields an empty list rather than an error.
        if (cursor == null) {
            return mediaInfoList;
        }
        try {
            // A missing required column throws IllegalArgumentException. The mime type uses
            // getColumnIndex, which returns -1 instead of throwing.
            int idColumn = cursor.getColumnIndexOrThrow(idColumnName);
            int pathColumn = cursor.getColumnIndexOrThrow(pathColumnName);
            int dateTakenColumn = cursor.getColumnIndexOrThrow(dateTakenColumnName);
            int dateModifiedColumn = cursor.getColumnIndexOrThrow(dateModifiedColumnName);
            int mimeTypeColumn = cursor.getColumnIndex(mimeTypeColumnName);
            int orientationColumn = cursor.getColumnIndexOrThrow(orientationColumnName);

            while (cursor.moveToNext()) {
                long rawId = cursor.getLong(idColumn);
                SMediaInfo item = new SMediaInfo(rawId);
                item.path = cursor.getString(pathColumn);
                item.type = type;
                // The item URI is the collection URI plus the id, for example ".../media/42".
                item.uri = Uri.withAppendedPath(uri, Long.toString(rawId));
                item.mimeType = cursor.getString(mimeTypeColumn);
                item.dateModified = cursor.getLong(dateModifiedColumn);
                item.dateTaken = cursor.getLong(dateTakenColumn);
                item.orientation = cursor.getInt(orientationColumn);

                mediaInfoList.add(item);
            }
        } finally {
            // The cursor is closed in finally, even when a column lookup throws.
            cursor.close();
        }

        return mediaInfoList;
    }

    /**
     * Each item goes to the first existing folder that `in` accepts, or else starts a new folder.
     * This is a linear scan, so the cost grows with items times folders. A null list yields an
     * empty folder list.
     */
    private List<SMediaFolderInfo> makeFolderList(List<SMediaInfo> mediaInfoList) {
        List<SMediaFolderInfo> folderInfoList = new ArrayList<>();

        if (mediaInfoList != null) {
            for (SMediaInfo item: mediaInfoList) {
                SMediaFolderInfo found = null;
                for (SMediaFolderInfo i: folderInfoList) {
                    if (SMediaFolderInfo.in(item.path, i.path)) {
                        found = i;
                        break;
                    }
                }
                if (found == null) {
                    folderInfoList.add(SMediaFolderInfo.fromMediaInfo(item));
                } else {
                    found.mediaList.add(item);
                }
            }
        }

        return folderInfoList;
    }

    private void registerContentObserver() {
        if (!mObserverRegistered) {
            ContentResolver cr = getContext().getContentResolver();
            // true: notifications on descendant URIs, such as a single item's URI, are delivered
            // too.
            cr.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mForceLoadContentObserver);
            cr.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mForceLoadContentObserver);
            mObserverRegistered = true;
        }
    }

    private void unregisterContentObserver() {
        if (mObserverRegistered) {
            // The flag is cleared before unregistering, so a later start registers the observer
            // again.
            mObserverRegistered = false;

            ContentResolver cr = getContext().getContentResolver();
            cr.unregisterContentObserver(mForceLoadContentObserver);
        }
    }
}
