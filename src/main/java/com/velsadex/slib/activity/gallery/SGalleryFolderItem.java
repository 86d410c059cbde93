/*
 * Represents one folder row in the gallery's folder list, holding its cover image uri, display
 * name and item count, and binds them into the row layout when the list calls setupView. A tap on
 * the row goes to the EventHandler set through setEventHandler, and the selected flag tints the
 * row background.
 */
package com.velsadex.slib.activity.gallery;

import android.graphics.Color;
import android.net.Uri;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velsadex.slib.mz.R;
import com.velsadex.slib.widget.listview.SListViewItem;

class SGalleryFolderItem extends SListViewItem {
    private static final String TAG = "SGalleryFolderItem";
    private static final boolean DEBUG = false;

    /**
     * The only view type; getLayoutResMap maps it to the folder row layout, and the constructor
     * assigns it to ViewType.
     */
    private static final int ITEM_TYPE_NORMAL = 1;

    public interface EventHandler {
        void onClick(SGalleryFolderItem folderItem);
    }

    int index;
    String path;
    String name;
    int num;
    Uri uri;
    boolean selected;

    private EventHandler mEventHandler;

    SGalleryFolderItem(int index, String path, String name, int num, Uri uri) {
        super();
        this.index = index;
        this.path = path;
        this.name = name;
        this.num = num;
        this.uri = uri;
        selected = false;
        ViewType = ITEM_TYPE_NORMAL;
    }

    static SparseIntArray getLayoutResMap() {
        SparseIntArray layoutResMap = new SparseIntArray();
        layoutResMap.put(ITEM_TYPE_NORMAL, R.layout.slib_item_gal_folder);

        return layoutResMap;
    }

    @Override
    protected void setupView(View convertView) {
        if (convertView != null) {
            View panel = convertView.findViewById(R.id.item_lay_item);
            // Each bind sets a new listener that replaces the old one, so a reused row view
            // reports the item bound to it last.
            panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mEventHandler != null) {
                        mEventHandler.onClick(SGalleryFolderItem.this);
                    }
                }
            });
            ImageView folderImg = convertView.findViewById(R.id.slib_aga_iv_folder_img);
            Glide.with(convertView.getContext()).load(uri).into(folderImg);
            TextView folderName = convertView.findViewById(R.id.slib_aga_tv_folder_name);
            folderName.setText(name);
            String formatUnitS = "";
            // Counts above 1 use the plural unit string, and 0 or 1 use the singular one; for
            // example, num 3 shows 3 followed by the plural unit.
            if (num > 1) {
                formatUnitS = "%d" + convertView.getContext().getString(R.string.slib_aga_pic_unit_s);
            } else {
                formatUnitS = "%d" + convertView.getContext().getString(R.string.slib_aga_pic_unit);
            }
            TextView folderNum = convertView.findViewById(R.id.slib_aga_tv_folder_num);
            folderNum.setText(String.format(formatUnitS, num));
            if (selected) {
                int ac = ContextCompat.getColor(convertView.getContext(), R.color.colorPrimary);
                // Keeps the RGB of colorPrimary and sets alpha to 0x18 (24 of 255) for a faint
                // tint; for example, 0xFF3F51B5 becomes 0x183F51B5.
                ac = (ac & 0x00ffffff) | 0x18000000;
                convertView.setBackgroundColor(ac);
            } else {
                // Reset explicitly because a reused row may still carry the tint from a selected
                // item.
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Without a handler, taps on the row do nothing.
     */
    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    /**
     * log
     */
    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
