/*
 * Lays out SListViewItem rows vertically on a RecyclerView with a LinearLayoutManager. init or
 * setItemList hands in the rows. The inner Adapter inflates each row's layout from the ViewType
 * map and lets the item fill the view on bind. Every touch first passes through a GestureDetector
 * that reports taps on empty space. A scroll listener turns RecyclerView's scroll states into
 * start, scrolled and end calls on an optional ScrollHandler, and setEnterAnim picks an optional
 * staggered entry animation.
 */
package com.velsadex.slib.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of SListViewItem rows, built on RecyclerView.
 */
public class SListView extends RecyclerView {
    private static final String TAG = "SListView";
    private static final boolean DEBUG = false;

    /**
     * Scroll events of the list.
     */
    public interface ScrollHandler {
        void onStartScroll(SListView v);
        void onScrolled(SListView v, int dx, int dy);
        void onEndScroll(SListView v);
    }

    private final Adapter mAdapter = new Adapter();
    /**
     * This holds the caller's list itself, not a copy. Changes to that list show only after a
     * notify call.
     */
    private List<SListViewItem> mItemList = new ArrayList<>();
    /**
     * Maps ViewType to a layout resource. Every ViewType used by an item needs an entry.
     */
    private SparseIntArray mLayoutResMap = new SparseIntArray();
    private View.OnClickListener mOnBlankClickListener;
    private ScrollHandler mScrollHandler;
    private GestureDetector mBlankTapDetector;

    public SListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutManager(new LinearLayoutManager(context));
        mBlankTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only taps that hit no row count as blank clicks.
                if (mOnBlankClickListener != null && findChildViewUnder(e.getX(), e.getY()) == null) {
                    mOnBlankClickListener.onClick(SListView.this);
                }
                // Returning false leaves the tap unconsumed; onTouchEvent does not use the
                // detector's result anyway.
                return false;
            }
        });
        addOnScrollListener(new OnScrollListener() {
            // Keeps the previous state so that start fires once on leaving idle and end fires once
            // on coming back. For example, IDLE, DRAGGING, SETTLING, IDLE gives one start and one
            // end, and nothing for DRAGGING to SETTLING.
            private int mLastState = SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (mScrollHandler != null) {
                    if (mLastState == SCROLL_STATE_IDLE && newState != SCROLL_STATE_IDLE) {
                        mScrollHandler.onStartScroll(SListView.this);
                    } else if (mLastState != SCROLL_STATE_IDLE && newState == SCROLL_STATE_IDLE) {
                        mScrollHandler.onEndScroll(SListView.this);
                    }
                }
                // Updated even with no handler set, so the tracked state stays right if a handler
                // is set later.
                mLastState = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (mScrollHandler != null) mScrollHandler.onScrolled(SListView.this, dx, dy);
            }
        });
    }

    /**
     * Shows items; viewTypeToLayoutRes maps each item's ViewType to its row layout.
     */
    public void init(List<SListViewItem> items, SparseIntArray viewTypeToLayoutRes) {
        mItemList = items != null ? items : new ArrayList<>();
        mLayoutResMap = viewTypeToLayoutRes;
        // The adapter is attached here rather than in the constructor, so no item or layout lookup
        // happens before a map is given.
        setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the items, keeping the layout map.
     */
    public void setItemList(List<SListViewItem> items) {
        mItemList = items != null ? items : new ArrayList<>();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rebinds the row at position.
     */
    public void notifyDataChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    /**
     * Sets how rows enter when the list is laid out: 1 slides them up and fades them in one after
     * another; any other value shows them at once.
     */
    public void setEnterAnim(int anim) {
        if (anim == 1) {
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(new AlphaAnimation(0.0f, 1.0f));
            // Each row starts half its own height lower and slides up into place while it fades
            // in.
            set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f));
            set.setDuration(250);
            // Each row starts 0.15 of the 250 ms duration, that is 37.5 ms, after the row before
            // it.
            setLayoutAnimation(new LayoutAnimationController(set, 0.15f));
            // The animation plays at the next layout.
            scheduleLayoutAnimation();
        } else {
            setLayoutAnimation(null);
        }
    }

    /**
     * Called with this list when a tap lands on no row.
     */
    public void setOnBlankClickListener(View.OnClickListener listener) {
        mOnBlankClickListener = listener;
    }

    public void setScrollHandler(ScrollHandler handler) {
        mScrollHandler = handler;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The detector sees every event. Its result is ignored, so RecyclerView still scrolls and
        // dispatches as usual.
        mBlankTapDetector.onTouchEvent(e);
        return super.onTouchEvent(e);
    }

    private static class Holder extends ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends RecyclerView.Adapter<Holder> {
        @Override
        public int getItemViewType(int position) {
            // The item's ViewType is also RecyclerView's view type, so recycled views are reused
            // only for rows with the same layout.
            return mItemList.get(position).ViewType;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            log("onCreateViewHolder " + viewType);
            View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResMap.get(viewType), parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            SListViewItem item = mItemList.get(position);
            // position is set before setupView, so the item can use it while filling a possibly
            // recycled view.
            item.position = position;
            item.setupView(holder.itemView);
        }

        @Override
        public int getItemCount() {
            return mItemList.size();
        }
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
