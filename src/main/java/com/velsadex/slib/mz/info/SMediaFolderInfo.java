/*
 * Groups media items by the directory that directly holds them. fromMediaInfo starts a folder from
 * one item, and the loader then adds to that folder each later item that `in` places directly
 * inside its path. getName gives the folder's last path segment for display.
 */
package com.velsadex.slib.mz.info;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SMediaFolderInfo {

    private static final boolean DEBUG = false;
    private static final String TAG = "SMediaFolderInfo";

    public String path;
    public long dateModified;
    public long dateTaken;
    public List<SMediaInfo> mediaList;

    /**
     * A trailing separator is dropped first so the last segment is not empty: "/sdcard/DCIM/"
     * becomes "/sdcard/DCIM", and the text after the last separator, "DCIM", is returned. With no
     * separator, lastIndexOf gives -1, pos is 0 and the whole path is returned.
     */
    public String getName() {
        String path = this.path;
        if (path.endsWith(File.separator)) {
            path = path.substring(0, path.length()-File.separator.length());
        }

        int pos = path.lastIndexOf(File.separator)+1;
        return path.substring(pos);
    }

    public static SMediaFolderInfo fromMediaInfo(@NonNull SMediaInfo mediaInfo) {
        SMediaFolderInfo info = new SMediaFolderInfo();
        // The folder path keeps its trailing separator: "/a/b/c.jpg" gives "/a/b/". A path with no
        // separator gives "".
        int pos = mediaInfo.path.lastIndexOf(File.separator)+1;
        info.path = mediaInfo.path.substring(0, pos);
        info.dateModified = mediaInfo.dateModified;
        info.dateTaken = mediaInfo.dateTaken;
        info.mediaList = new ArrayList<>();
        info.mediaList.add(mediaInfo);

        return info;
    }

    /**
     * True only for direct children: with folder "/a/b", "/a/b/c.jpg" matches, but "/a/b/d/c.jpg"
     * does not, because the remainder "d/c.jpg" still contains a separator. An empty folder path
     * matches every path that does not end in a separator.
     */
    public static boolean in(@NonNull String mediaPath, @NonNull String folderPath) {
        if (mediaPath.endsWith(File.separator)) {
            return false;
        }

        if (folderPath.isEmpty()) {
            return true;
        }

        if (!folderPath.endsWith(File.separator)) {
            folderPath += File.separator;
        }

        if (mediaPath.startsWith(folderPath)) {
            return !mediaPath.substring(folderPath.length()).contains(File.separator);
        }
        return false;
    }
}
