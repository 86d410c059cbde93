/*
 * Holds one loaded result: the flat list of all items and the same items grouped by folder. Both
 * lists are filled in by the loader.
 */
package com.velsadex.slib.mz.media;

import com.velsadex.slib.mz.info.SMediaFolderInfo;
import com.velsadex.slib.mz.info.SMediaInfo;

import java.io.File;
import java.util.List;

public class SMediaLibrary {

    private static final boolean DEBUG = false;
    private static final String TAG = "SMediaLibrary";

    public List<SMediaInfo> mediaInfoList;
    public List<SMediaFolderInfo> mediaFolderList;

    /**
     * Null or empty returns the full list. Otherwise "/a/b" is turned into "/a/b/" to match the
     * folder paths that fromMediaInfo builds, and is compared exactly. Returns null when no folder
     * matches.
     */
    public List<SMediaInfo> getMediaInfoList(String folder) {
        if (folder == null || folder.isEmpty()) {
            return mediaInfoList;
        }

        if (!folder.endsWith(File.separator)) {
            folder += File.separator;
        }

        for (SMediaFolderInfo item: mediaFolderList) {
            if (item.path.equals(folder)) {
                return item.mediaList;
            }
        }
        return null;
    }
}
