/*
 * Maps a card style index to the resources that render it: view and favorite layouts, a title
 * string, a preview image and archive and unarchive button drawables. All of these sit in parallel
 * arrays of four entries that share one index. The static lookups take a raw style number and fall
 * back to entry 0 when it is out of range. A CardStyle instance carries one index and supplies the
 * title and image shown in the style picker.
 */
package com.velsadex.afterwards;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class CardStyle {
    private static final boolean DEBUG = false;
    private static final String TAG = "CardStyle";

    /**
     * The six arrays are read with the same index, so adding a style means adding an entry to each
     * of them at the same position.
     */
    private static final int[] CARD_STYLE_VIEW_LAYOUT_RES = {
            R.layout.activity_view_style1,
            R.layout.activity_view_style2,
            R.layout.activity_view_style3,
            R.layout.activity_view_style4
    };
    private static final int[] CARD_STYLE_FAVORITE_LAYOUT_RES = {
            R.layout.activity_favorite_style1,
            R.layout.activity_favorite_style2,
            R.layout.activity_favorite_style3,
            R.layout.activity_favorite_style4
    };
    private static final int[] CARD_STYLE_STRING_RES = {
            R.string.style_left_bottom1,
            R.string.style_left_bottom2,
            R.string.style_right_top1,
            R.string.style_right_top2
    };
    private static final int[] CARD_STYLE_DRAWABLE_RES = {
            R.drawable.img_card_style1,
            R.drawable.img_card_style2,
            R.drawable.img_card_style3,
            R.drawable.img_card_style4
    };
    /**
     * Styles 0 and 2 use the _w drawables, and styles 1 and 3 use the _p ones.
     */
    private static final int[] ARCHIVE_BTN_DRAWABLE_RES = {
            R.drawable.img_archive_w,
            R.drawable.img_archive_p,
            R.drawable.img_archive_w,
            R.drawable.img_archive_p
    };
    private static final int[] UNARCHIVE_BTN_DRAWABLE_RES = {
            R.drawable.img_unarchive_w,
            R.drawable.img_unarchive_p,
            R.drawable.img_unarchive_w,
            R.drawable.img_unarchive_p
    };

    public int index = 0;

    public CardStyle(int index) {
        this.index = index;
    }

    /**
     * The style count comes from the view layout array, and callers loop from 0 to size()-1 to
     * build one entry per style.
     */
    public static int size() {
        return CARD_STYLE_VIEW_LAYOUT_RES.length;
    }

    /**
     * Out-of-range input such as 7 or -1 selects index 0, so a valid layout id is always returned
     * rather than an exception thrown.
     */
    public static int getViewLayout(int style) {
        int v = 0;
        if (style >= 0 && style < CARD_STYLE_VIEW_LAYOUT_RES.length) {
            v = style;
        }
        return CARD_STYLE_VIEW_LAYOUT_RES[v];
    }

    public static int getFavoriteLayout(int style) {
        int v = 0;
        if (style >= 0 && style < CARD_STYLE_FAVORITE_LAYOUT_RES.length) {
            v = style;
        }
        return CARD_STYLE_FAVORITE_LAYOUT_RES[v];
    }

    public static int getArchiveBtnDrawable(int style) {
        int v = 0;
        if (style >= 0 && style < ARCHIVE_BTN_DRAWABLE_RES.length) {
            v = style;
        }
        return ARCHIVE_BTN_DRAWABLE_RES[v];
    }

    public static int getUnarchiveBtnDrawable(int style) {
        int v = 0;
        if (style >= 0 && style < UNARCHIVE_BTN_DRAWABLE_RES.length) {
            v = style;
        }
        return UNARCHIVE_BTN_DRAWABLE_RES[v];
    }

    /**
     * Unlike the static getters, an out-of-range index or a null context gives an empty string
     * instead of style 0's title.
     */
    public String getTitle(Context context) {
        String result = "";
        if (context != null && index >= 0 && index < CARD_STYLE_STRING_RES.length) {
            result = context.getString(CARD_STYLE_STRING_RES[index]);
        }
        return result;
    }

    /**
     * Nothing is loaded for an out-of-range index, and any exception from the Glide load is caught
     * and logged, so it does not propagate to the caller.
     */
    public void showImage(Context context, ImageView iv) {
        try {
            if (index >= 0 && index < CARD_STYLE_DRAWABLE_RES.length) {
                Glide.with(context).load(CARD_STYLE_DRAWABLE_RES[index]).into(iv);
            }
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    private static void log(String msg) {
    }
}
