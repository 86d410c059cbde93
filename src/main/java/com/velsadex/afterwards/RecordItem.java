/*
 * Binds one Record to a list row. setupView fills the title, date, day count and small background
 * from the record, and wires the row and its option menu to an EventHandler set by the owner. The
 * view type picks a normal or big layout through getLayoutResMap. Row clicks and option clicks go
 * to the handler with this item, and after an option click the menu is closed and the handler told
 * so. setAtTop writes to the record and to views found in setupView, so setupView must have run
 * with a record first.
 */
package com.velsadex.afterwards;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.widget.SMaskedOptionMenu;
import com.velsadex.slib.widget.listview.SListViewItem;

class RecordItem extends SListViewItem {
    private static final String TAG = "RecordItem";
    private static final boolean DEBUG = false;

    /**
     * Option slot indices reported by the menu. Slot 1 shows the delete icon for archived records
     * and the edit icon otherwise, so OPT_INDEX_EDIT and OPT_INDEX_DEL share the value 1.
     */
    static final int OPT_INDEX_TOP = 0;
    static final int OPT_INDEX_EDIT = 1;
    static final int OPT_INDEX_FULLSCREEN = 2;
    static final int OPT_INDEX_DEL = 1;

    static final int ITEM_TYPE_NORMAL = 1;
    static final int ITEM_TYPE_BIG = 2;

    interface EventHandler {
        void onClick(RecordItem item);
        void onOptionMenuClosed();
        void onOptionClick(RecordItem recordItem, int index, View view);
    }

    Record record;
    private EventHandler mEventHandler;
    private ImageView mIvAtTop;
    private SMaskedOptionMenu mOptMenu;

    /**
     * Any type other than ITEM_TYPE_BIG gets the normal layout.
     */
    RecordItem (int itemType) {
        if (itemType == ITEM_TYPE_BIG) {
            ViewType = ITEM_TYPE_BIG;
        } else {
            ViewType = ITEM_TYPE_NORMAL;
        }
    }

    /**
     * Maps each view type to its row layout; the keys are the values that the constructor gives
     * ViewType.
     */
    static SparseIntArray getLayoutResMap() {
        SparseIntArray layoutMap = new SparseIntArray();
        layoutMap.put(ITEM_TYPE_NORMAL, R.layout.item_list_unit);
        layoutMap.put(ITEM_TYPE_BIG, R.layout.item_list_unit_big);
        return layoutMap;
    }

    @Override
    protected void setupView(final View parent) {
        // Without a view nothing is wired.
        if (parent == null) return;
        parent.findViewById(R.id.item_lay_item).setOnClickListener(v -> {
            if (mEventHandler != null) {
                mEventHandler.onClick(RecordItem.this);
            }
        });
        mOptMenu = parent.findViewById(R.id.item_mom_menu);
        mOptMenu.setEventHandler(new SMaskedOptionMenu.EventHandler() {
            @Override
            public void onClick(int index) {
                // Forwards the chosen slot with the row view, then closes the menu and reports the
                // close, in that order.
                if (mEventHandler != null) mEventHandler.onOptionClick(RecordItem.this, index, parent);
                closeOptionMenu();
                if (mEventHandler != null) mEventHandler.onOptionMenuClosed();
            }

            @Override
            public void onClosed() {
                if (mEventHandler != null) mEventHandler.onOptionMenuClosed();
            }
        });
        // With no record, only the handlers are wired and the menu is closed.
        if (record != null) {
            ImageView ivImage = parent.findViewById(R.id.item_iv_image);
            record.showBgSmallImage(ivImage);

            mIvAtTop = parent.findViewById(R.id.item_iv_at_top);
            setAtTop(record.atTop);

            if (record.archived) mOptMenu.setSrcOpt2(R.drawable.img_opt_del);
            else mOptMenu.setSrcOpt2(R.drawable.img_opt_edit);

            TextView tvTitle = parent.findViewById(R.id.item_tv_title);
            String title = record.title;
            // An empty title shows a placeholder string.
            if (title.isEmpty()) title = parent.getContext().getString(R.string.no_title);
            tvTitle.setText(title);
            TextView tvDate = parent.findViewById(R.id.item_tv_date);
            tvDate.setText(record.getDateString());
            TextView tvDays = parent.findViewById(R.id.item_tv_days);
            TextView tvUnit = parent.findViewById(R.id.item_tv_unit);
            String daysString;
            String unitString = "";
            int fontColor = ContextCompat.getColor(parent.getContext(), R.color.colorDaysTextNormal);
            // A countdown row splits number and unit: -4 days shows 4 with the days-ago unit, in
            // the passed color unless the record is archived. Other methods show the full text
            // from getDaysString and hide the unit.
            if (record.method == Record.METHOD_COUNTDOWN) {
                int days = record.getDaysLeft();
                unitString = parent.getContext().getString(R.string.days_later);
                if (days < 0) {
                    days = 0 - days;
                    unitString = parent.getContext().getString(R.string.days_ago);
                    if (!record.archived) {
                        fontColor = ContextCompat.getColor(parent.getContext(), R.color.colorDaysTextPassed);
                    }
                }
                daysString = days + "";
            } else {
                daysString = record.getDaysString(parent.getContext());
            }
            tvDays.setTypeface(Configs.getFont(parent.getContext(), Configs.FONT_MAJOR_NUMBER));
            tvDays.setTextColor(fontColor);
            tvDays.setText(daysString);
            if (record.method == Record.METHOD_COUNTDOWN) {
                tvUnit.setVisibility(View.VISIBLE);
                tvUnit.setText(unitString);
                tvUnit.setTextColor(fontColor);
            } else {
                tvUnit.setVisibility(View.GONE);
            }
        }

        // Every bind ends with the menu closed.
        closeOptionMenu();
    }

    void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    /**
     * Uses record, mOptMenu and mIvAtTop without checks, so setupView must have run with a record.
     * While pinned, slot 0 shows the cancel-top icon, and otherwise the top icon. The pin mark
     * becomes invisible rather than gone, so it keeps its space in the layout.
     */
    void setAtTop(boolean atTop) {
        record.atTop = atTop;
        if (record.atTop) {
            mOptMenu.setSrcOpt1(R.drawable.img_opt_cancel_top);
            mIvAtTop.setVisibility(View.VISIBLE);
        } else {
            mOptMenu.setSrcOpt1(R.drawable.img_opt_top);
            mIvAtTop.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both menu calls do nothing until setupView has found the menu.
     */
    void openOptionMenu() {
        if (mOptMenu != null) mOptMenu.open();
    }

    void closeOptionMenu() {
        if (mOptMenu != null) mOptMenu.close();
    }

    private static void log(String text) {
    }
}
