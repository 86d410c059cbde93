/*
 * Describes a record type with a raw name, a display name and an index into a table of 13 type
 * backgrounds, which showBgImage loads with Glide. getRecordTypeFullList turns a stored list into
 * one entry for each background index from 1 to 12.
 */
package com.velsadex.afterwards;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class RecordType {
    private static final String TAG = "RecordType";
    private static final boolean DEBUG = false;

    private static final int[] INNER_TYPES_DRAWABLE_RES = {
            R.drawable.type_bg0, R.drawable.type_bg1,
            R.drawable.type_bg2, R.drawable.type_bg3,
            R.drawable.type_bg4, R.drawable.type_bg5,
            R.drawable.type_bg6, R.drawable.type_bg7,
            R.drawable.type_bg8, R.drawable.type_bg9,
            R.drawable.type_bg10, R.drawable.type_bg11,
            R.drawable.type_bg12,
    };

    public String rawName;
    public String name;
    public int imageId;

    public RecordType() {
        rawName = "";
        name = "";
        imageId = 0;
    }

    public RecordType(String rawName, String name, int imageId) {
        this.rawName = rawName;
        this.name = name;
        this.imageId = imageId;
    }

    /**
     * Indices outside 0 to 12 show nothing, and loading errors are logged.
     */
    public void showBgImage(Context context, ImageView imageView) {
        try {
            if (imageId >= 0 && imageId < INNER_TYPES_DRAWABLE_RES.length) {
               Glide.with(context).load(INNER_TYPES_DRAWABLE_RES[imageId]).into(imageView);
            }
        } catch (Exception e) {
            log("Exception: "+e.getMessage());
        }
    }

    public static List<RecordType> getRecordTypeFullList(List<RecordType> recordTypeList) {
        List<RecordType> fullList = new ArrayList<>();

        // Index 0 is skipped. For each index the first stored type with that imageId is used, else
        // a blank type with only the index set. Later duplicates and stored types with other
        // indices are dropped, so the result always has 12 entries in index order, and an empty
        // input gives 12 blank types.
        for (int i = 1; i < INNER_TYPES_DRAWABLE_RES.length; i++) {
            boolean canFind = false;
            for (RecordType recordType : recordTypeList) {
                if (recordType.imageId == i) {
                    fullList.add(recordType);
                    canFind = true;
                    break;
                }
            }
            if (!canFind) {
                RecordType recordType = new RecordType();
                recordType.imageId = i;
                fullList.add(recordType);
            }
        }

        return fullList;
    }

    private static void log(String text) {
    }
}
