/*
 * Shows a media library as a scrolling grid of thumbnails that can be clicked, long-clicked and
 * selected. The library comes from a loader started by initLoader or restartLoader through the
 * owner activity's LoaderManager. onLoadFinished stores the library and rebuilds the grid for the
 * current folder path. Each rebuild creates a new adapter and a new preloader, sizes cells from
 * the grid count or a fixed cell size, and carries over the stored listeners. When scrolling is
 * disabled, touches bypass the children and report blank clicks instead.
 */
package com.velsadex.slib.mz.widget.medialib;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.mz.R;
import com.velsadex.slib.mz.info.SMediaInfo;
import com.velsadex.slib.mz.media.SMediaLibrary;
import com.velsadex.slib.mz.media.SMediaLibraryLoader;
import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;
import java.util.List;

public class SMediaLibView extends RecyclerView implements LoaderManager.LoaderCallbacks<SMediaLibrary> {
    private static final String TAG = "SMediaLibView";
    private static final boolean DEBUG = false;

    public static final float DEFAULT_GRID_MARGIN = 2.0f;
    /**
     * The preload count scales with the grid count, for example 3 grids preload 18 items.
     */
    private static final int PRELOAD_MAX_PER_GRID = 6;

    private SMediaLibViewAdapter mAdapter;
    private boolean mVertical = false;
    private int mSelMax = 0;
    /**
     * Bounds used to clamp the selectionMax attribute, so XML values fall in 0 to 16.
     */
    private static final int SELECTION_MAX_VAL_MIN = 0;
    private static final int SELECTION_MAX_VAL_MAX = 16;
    /**
     * Clamped to 1 to 6 when read from XML, but setup assigns it without clamping.
     */
    private int mGridNum = 0;
    private float mGridWidth = 0;
    private float mGridHeight = 0;
    private float mGridMargin = 0;
    /**
     * True until tryInitLayout first sees a non-zero width. After that, the layout-change listener
     * stops retrying.
     */
    private boolean mLayoutPending = true;
    private boolean mScrollEnabled = true;
    private SMediaLibPreloader mPreloader;
    private View.OnClickListener mOnBlankClickListener;
    private OnClickListener mOnClickListener;
    private OnLongClickListener mOnLongClickListener;
    private OnTouchListener mOnTouchListener;
    private OnLoadFinished mOnLoadFinished;
    private String mCurFolderPath;
    private SMediaLibrary mMediaLibrary;
    private SActivityBase mOwner;

    public SMediaLibView(Context context) {
        this(context, null);
    }

    public SMediaLibView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SMediaLibView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyleable(context, attrs, defStyle, 0);
        init();
    }

    /**
     * Reads gridMax and selectionMax with clamping, and a fixed cell width and height where 0
     * means derive from the view size. The margin defaults to SScreen.dp2Px(DEFAULT_GRID_MARGIN).
     * Orientation comes from a separate styleable and is horizontal unless vertical is set.
     */
    private void initStyleable(Context context, @Nullable AttributeSet attrs, int defStyle, int defTheme) {
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.SMediaLibView, defStyle, defTheme);
        // For example, a gridMax of 8 becomes 6, and 0 becomes 1.
        mGridNum = a.getInt(R.styleable.SMediaLibView_gridMax, 1);
        if (mGridNum < 1) {
            mGridNum = 1;
        }
        if (mGridNum > 6) {
            mGridNum = 6;
        }
        mGridWidth = a.getFloat(R.styleable.SMediaLibView_gridWidth, 0);
        mGridHeight = a.getFloat(R.styleable.SMediaLibView_gridHeight, 0);
        mGridMargin = a.getDimension(R.styleable.SMediaLibView_gridMargin, SScreen.dp2Px(DEFAULT_GRID_MARGIN));
        mSelMax = a.getInt(R.styleable.SMediaLibView_selectionMax, 0);
        if (mSelMax <= SELECTION_MAX_VAL_MIN) {
            mSelMax = SELECTION_MAX_VAL_MIN;
        }
        if (mSelMax >= SELECTION_MAX_VAL_MAX) {
            mSelMax = SELECTION_MAX_VAL_MAX;
        }
        a.recycle();

        TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.Orientation, defStyle, defTheme);
        mVertical = b.getBoolean(R.styleable.Orientation_vertical, false);
        b.recycle();
    }

    /**
     * The grid count becomes the span count, and orientation picks the scrolling axis.
     */
    private void init() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), mGridNum);
        layoutManager.setOrientation(mVertical ? GridLayoutManager.VERTICAL : GridLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        setHasFixedSize(true);

        mCurFolderPath = "";
        mLayoutPending = true;
        // At construction the view usually has no width yet, so the layout-change listener below
        // retries the build once both width and height are positive.
        tryInitLayout();
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mLayoutPending) {
                    int width = SMediaLibView.this.getWidth();
                    int height = SMediaLibView.this.getHeight();
                    if ((width > 0) && (height > 0)) {
                        tryInitLayout();
                    }
                }
            }
        });
    }

    /**
     * Values are used as given, without the clamping that initStyleable applies to XML attributes.
     */
    public void setup(int gridMax, int selectionMax, boolean vertical) {
        mGridNum = gridMax;
        mSelMax = selectionMax;
        mVertical = vertical;
        init();
    }

    private void tryInitLayout() {
        if (getWidth() > 0) {
            mLayoutPending = false;
            initRecycleView();
        }
    }

    /**
     * Returns at once until a library has arrived. Before onLoadFinished, tryInitLayout therefore
     * only clears mLayoutPending, and onLoadFinished performs the first real build.
     */
    private void initRecycleView() {
        if (mMediaLibrary == null) return;
        List<SMediaInfo> newList;
        List<SMediaInfo> folderList = mMediaLibrary.getMediaInfoList(mCurFolderPath);
        // When the current folder path yields no list, the library's full media list is shown
        // instead.
        if (folderList != null) {
            newList = folderList;
        } else {
            newList = mMediaLibrary.mediaInfoList;
        }

        boolean init = (mAdapter == null);
        mAdapter = new SMediaLibViewAdapter(getContext(), newList, (int) mGridMargin, mSelMax);
        mAdapter.setOnClickListener(mOnClickListener);
        mAdapter.setOnLongClickListener(mOnLongClickListener);
        mAdapter.setOnTouchListener(mOnTouchListener);

        // A fixed cell height (vertical) or width (horizontal) wins. Otherwise the view's width or
        // height is divided by mGridNum using integer division: a width of 1000 with 3 grids gives
        // 333.
        float size;
        if (mVertical) {
            if (mGridHeight <= 0) {
                size = getWidth() / mGridNum;
            }
            else {
                size = mGridHeight;
            }
        }
        else {
            if (mGridWidth <= 0) {
                size = getHeight() / mGridNum;
            } else {
                size = mGridWidth;
            }
        }

        mAdapter.setupViewSize(mVertical, size);

        // Detaches the preloader tied to the previous adapter before attaching the new one, so
        // only one preloader listens for scrolls.
        removeOnScrollListener(mPreloader);
        mPreloader = new SMediaLibPreloader(getContext(),
                mAdapter, mGridNum * PRELOAD_MAX_PER_GRID);
        addOnScrollListener(mPreloader);

        // The first build uses setAdapter. Later builds use swapAdapter with true, so old view
        // holders are removed and recycled instead of being reused by the new adapter.
        if (init) {
            setAdapter(mAdapter);
        }
        else {
            swapAdapter(mAdapter, true);
        }
    }

    /**
     * With a null owner nothing happens. LoaderManager.initLoader reuses an existing loader with
     * the same id, so a repeated call does not reload; restartLoader is for that.
     */
    public void initLoader(SActivityBase owner, @NonNull String folderPath, int loadType, OnLoadFinished onLoadFinished) {
        mOwner = owner;
        if (mOwner != null) {
            mOnLoadFinished = onLoadFinished;
            Bundle args = new Bundle();
            args.putString("folderPath", folderPath);
            args.putInt("loadType", loadType);
            mOwner.getSupportLoaderManager().initLoader(R.id.slib_media_lib_loader_id, args, this);
        }
    }

    /**
     * Does nothing unless initLoader has already stored an owner.
     */
    public void restartLoader(@NonNull String folderPath, int loadType) {
        if (mOwner != null) {
            // A library already delivered by onLoadFinished has its lists cleared before the
            // reload.
            if (mMediaLibrary != null) {
                mMediaLibrary.mediaFolderList.clear();
                mMediaLibrary.mediaInfoList.clear();
            }
            Bundle args = new Bundle();
            args.putString("folderPath", folderPath);
            args.putInt("loadType", loadType);
            mOwner.getSupportLoaderManager().restartLoader(R.id.slib_media_lib_loader_id, args, this);
        }
    }

    /**
     * Rebuilds the grid for newPath, or for the current path when newPath is null. Nothing happens
     * before the first build has created an adapter.
     */
    public void refreshTo(String newPath) {
        if (mAdapter != null) {
            removeAllViews();
            if (newPath != null) {
                mCurFolderPath = newPath;
            }
            initRecycleView();
        }
    }

    @Override
    public Loader<SMediaLibrary> onCreateLoader(int id, Bundle args) {
        if (id == R.id.slib_media_lib_loader_id) {
            // The requested folder becomes the current path before loading starts, so the build in
            // onLoadFinished shows that folder.
            mCurFolderPath = args.getString("folderPath", "");
            int loadType = args.getInt("loadType", 0);
            return new SMediaLibraryLoader(getContext(), loadType);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<SMediaLibrary> loader, SMediaLibrary data) {
        // The grid is rebuilt before the caller is notified, so the callback runs with the new
        // adapter already in place.
        mMediaLibrary = data;
        initRecycleView();
        if (mOnLoadFinished != null) {
            mOnLoadFinished.onLoadFinished(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<SMediaLibrary> loader) {
    }

    /**
     * This is View.OnClickListener written out in full, because inside this class the short name
     * OnClickListener means the nested interface below.
     */
    public void setOnBlankClickListener(View.OnClickListener onClickListener) {
        mOnBlankClickListener = onClickListener;
    }

    /**
     * Overloads rather than overrides View.setOnClickListener, because the parameter is the nested
     * interface. The listener is stored so that later rebuilds can pass it to each new adapter.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        if (mAdapter != null) {
            mAdapter.setOnClickListener(onClickListener);
        }
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        mOnLongClickListener = onLongClickListener;
        if (mAdapter != null) {
            mAdapter.setOnLongClickListener(onLongClickListener);
        }
    }

    /**
     * Does not call super, so the listener is never registered on this view itself. It is only
     * stored and handed to the adapter.
     */
    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        if (mAdapter != null) {
            mAdapter.setOnTouchListener(onTouchListener);
        }
        mOnTouchListener = onTouchListener;
    }

    public void setScrollEnabled(boolean enabled) {
        mScrollEnabled = enabled;
    }

    public boolean isScrollEnabled() {
        return mScrollEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.i(TAG, "dispatchTouchEvent " + ev.getAction());

        // A disabled view consumes every event without acting on it.
        if (!isEnabled()) {
            return true;
        }

        if (mScrollEnabled) {
            return super.dispatchTouchEvent(ev);
        }

        // With scrolling off, events skip child dispatch and go straight to onTouchEvent, so item
        // views never receive them.
        boolean r = onTouchEvent(ev);
        Log.i(TAG, "d result " + r);
        return r;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean r = false;
        if (mScrollEnabled) {
            // The gesture detector runs first. On a single tap-up it fires the blank click and
            // returns true, which skips RecyclerView's own handling of that event.
            r = mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
        }
        else if (mOnBlankClickListener != null) {
            mOnBlankClickListener.onClick(this);
        }
        return r;
    }

    public List<SMediaInfo> getSelectedItems() {
        if (mAdapter != null) {
            return mAdapter.getSelectedItems();
        }
        // Before any adapter exists, this returns a new empty list.
        return new ArrayList<>();
    }

    public void selectItem(int position) {
        if (mAdapter != null) {
            mAdapter.selectItem(position);
        }
    }

    GestureDetector mGestureDetector = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (mOnBlankClickListener != null) {
                        mOnBlankClickListener.onClick(SMediaLibView.this);
                    }
                    return true;
                }
            });

    public interface OnClickListener {
        void onClick(SMediaInfo info, int position);
    }

    public interface OnLongClickListener {
        boolean onLongClick(SMediaInfo info, boolean selected);
    }

    public interface OnLoadFinished {
        void onLoadFinished(SMediaLibrary library);
    }
}
