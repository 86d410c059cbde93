package com.velsadex.slib.widget.listview;

import android.view.View;

/**
 * One row of an SListView. ViewType picks the row's layout from the list's layout map.
 */
public abstract class SListViewItem {
    /**
     * Key of this row's layout in the map given to SListView.init.
     */
    public int ViewType;

    /**
     * The row's adapter position, set by the list on each bind.
     */
    public int position;

    /**
     * Fills the row's view. Called on every bind, with a possibly recycled view.
     */
    protected abstract void setupView(View convertView);
}
