/*
 * Describes one pay-option row for the list view. getLayoutResMap gives the layout for each view
 * type. setupView binds the row by wiring its click to the EventHandler set by the activity. It
 * also fills the logo, title and slogan from the id-indexed arrays and picks the check image from
 * checked.
 */
package com.velsadex.slib.activity.pay;

import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.widget.listview.SListViewItem;

/**
 * One pay option row. ViewType and id both hold the option id, which also indexes the logo,
 * title and slogan arrays.
 */
class SPayItem extends SListViewItem {
    private static final String TAG = "SPayItem";
    private static final boolean DEBUG = false;

    public interface EventHandler {
        void onClick(SPayItem item);
    }

    static final int ITEM_TYPE_NORMAL = 1;

    /**
     * These ids are the indexes into the three arrays below and the keys in getLayoutResMap. A new
     * id such as 2 would need an entry in each of them, or setupView would index past the array
     * end.
     */
    static final int ITEM_ID_WECHAT_PAY = 0;
    static final int ITEM_ID_ALIPAY = 1;

    private static final int[] LOGO_ID_ARR = {
            R.drawable.img_wechat_pay,
            R.drawable.img_alipay
    };

    private static final int[] TITLE_ARR = {
            R.string.slib_avp_wechat_pay,
            R.string.slib_avp_alipay,
    };

    private static final int[] SLOGAN_ARR = {
            R.string.slib_avp_wechat_pay_slogan,
            R.string.slib_avp_alipay_slogan,
    };

    int id;
    boolean checked;

    private EventHandler mEventHandler;

    SPayItem(int id, boolean checked) {
        this.checked = checked;
        // ViewType is inherited from SListViewItem and is set to the id, so one value selects both
        // the layout and the array entries.
        this.ViewType = id;
        this.id = id;
    }

    static SparseIntArray getLayoutResMap() {
        SparseIntArray map = new SparseIntArray();

        // Keys 0 and 1 are the two option ids, and both map to the same row layout.
        map.put(0, R.layout.slib_item_pay_option);
        map.put(1, R.layout.slib_item_pay_option);

        return map;
    }

    @Override
    protected void setupView(View view) {
        // A null view is skipped entirely, leaving nothing bound.
        if (view != null) {
            view.findViewById(R.id.slib_item_pay_option).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a handler, a click on the row is ignored.
                    if (mEventHandler != null) {
                        mEventHandler.onClick(SPayItem.this);
                    }
                }
            });

            ImageView logoView = view.findViewById(R.id.slib_aca_iv_logo);
            logoView.setImageResource(LOGO_ID_ARR[this.ViewType]);

            TextView titleView = view.findViewById(R.id.slib_tv_title);
            titleView.setText(TITLE_ARR[this.ViewType]);

            TextView sloganView = view.findViewById(R.id.slib_tv_slogan);
            sloganView.setText(SLOGAN_ARR[this.ViewType]);

            ImageView checkView = view.findViewById(R.id.slib_iv_check);
            // The image reflects checked only at bind time, so a later change to checked shows
            // only after the row is set up again.
            if (checked) {
                checkView.setImageResource(R.drawable.img_pay_check);
            } else {
                checkView.setImageResource(R.drawable.img_pay_uncheck);
            }
        }
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    /**
     * Logs only when DEBUG is true and the message is non-null; with DEBUG false, nothing is
     * logged.
     */
    private static void log(String msg) {
        if (DEBUG) {
            if (msg != null) {
                Log.d(TAG, msg);
            }
        }
    }
}
