/*
 * A list row for one card style: setupView binds the preview image, the title and a click listener
 * onto the inflated view, and setSelected toggles a highlight background. Clicks are forwarded to
 * the EventHandler that the owning dialog sets.
 */
package com.velsadex.afterwards;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.widget.listview.SListViewItem;

public class CardStyleItem extends SListViewItem {
    private static final boolean DEBUG = false;
    private static final String TAG = "CardStyleItem";

    private static final int ITEM_TYPE_NORMAL = 1;

    private EventHandler mEventHandler;

    CardStyle cardStyle = null;
    boolean selected = false;

    private View mItemLayout = null;

    public CardStyleItem() {
        ViewType = ITEM_TYPE_NORMAL;
    }

    /**
     * Maps the single view type to the row layout, so the list inflates item_card_style for each
     * item.
     */
    static SparseIntArray getLayoutResMap() {
        SparseIntArray map = new SparseIntArray();
        map.put(ITEM_TYPE_NORMAL, R.layout.item_card_style);
        return map;
    }

    @Override
    protected void setupView(View convertView) {
        if (convertView != null) {
            mItemLayout = convertView.findViewById(R.id.item_lay_item);

            mItemLayout.setOnClickListener(v -> {
                    if (mEventHandler != null) {
                        mEventHandler.onClick(this);
                    }
                });

            if (cardStyle != null) {
                cardStyle.showImage(convertView.getContext(), convertView.findViewById(R.id.item_iv_image));

                ((TextView) convertView.findViewById(R.id.item_tv_title)).setText(cardStyle.getTitle(convertView.getContext()));
            }

            // Reapplies the stored flag, so a row that is bound again shows the current highlight.
            setSelected(selected);
        }
    }

    void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    /**
     * This dereferences mItemLayout, so it must only be called after setupView has bound a
     * non-null view. Passing false clears the background by using resource 0.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            mItemLayout.setBackgroundResource(R.drawable.xml_style_card_sel_bg);
        } else {
            mItemLayout.setBackgroundResource(0);
        }
    }

    private static void log(String msg) {
    }

    public interface EventHandler {
        void onClick(CardStyleItem item);
    }
}
