/*
 * Feeds RecyclerView scroll events to Glide's ListPreloader, which is built around AbsListView
 * callbacks, so that images for items ahead of the visible range get requested. Scroll states are
 * mapped to their AbsListView counterparts. On each scroll the listener reports the first visible
 * position, the visible count and the item count, but only when one of these has changed since the
 * last report. The adapter acts as both the preload model provider and the size provider.
 */
package com.velsadex.slib.mz.widget.medialib;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.velsadex.slib.mz.info.SMediaInfo;

final class SMediaLibPreloader extends RecyclerView.OnScrollListener {
    private static final String TAG = "SMediaLibPreloader";
    private static final boolean DEBUG = false;

    /**
     * Sent for any RecyclerView state that has no AbsListView counterpart.
     */
    private static final int UNKNOWN_SCROLL_STATE = Integer.MIN_VALUE;

    /**
     * These start at -1. Because visibleCount is always at least 1, the first onScrolled call
     * always reports.
     */
    private int lastFirstVisible = -1;
    private int lastVisibleCount = -1;
    private int lastItemCount = -1;

    private ListPreloader<SMediaInfo> mListPreloader;

    SMediaLibPreloader(Context ctx, SMediaLibViewAdapter adapter, int maxPreload) {
        // maxPreload is how many items ListPreloader may request beyond the visible range.
        mListPreloader = new ListPreloader<SMediaInfo>(Glide.with(ctx), adapter, adapter, maxPreload);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        final int state;
        switch (newState) {
        case RecyclerView.SCROLL_STATE_DRAGGING:
            state = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            break;
        case RecyclerView.SCROLL_STATE_IDLE:
            state = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
            break;
        case RecyclerView.SCROLL_STATE_SETTLING:
            state = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
            break;
        default:
            state = UNKNOWN_SCROLL_STATE;
        }
        // The AbsListView argument is null, and only the mapped state is passed on.
        mListPreloader.onScrollStateChanged(null, state);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The layout manager must be a LinearLayoutManager or a subclass such as
        // GridLayoutManager; any other type throws ClassCastException.
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisiblePos = llm.findFirstVisibleItemPosition();
        // First 10 and last 15 give 6.
        int visibleCount = Math.abs(firstVisiblePos - llm.findLastVisibleItemPosition()) + 1;
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (firstVisiblePos != lastFirstVisible || visibleCount != lastVisibleCount
                || itemCount != lastItemCount) {
            mListPreloader.onScroll(null, firstVisiblePos, visibleCount, itemCount);
            lastFirstVisible = firstVisiblePos;
            lastVisibleCount = visibleCount;
            lastItemCount = itemCount;
        }
    }
}
