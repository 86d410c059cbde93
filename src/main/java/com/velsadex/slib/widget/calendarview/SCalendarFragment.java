/*
 * Shows one month as a grid of six rows of seven cells, drawn through the owning calendar view.
 * The first day number of the month comes in through the arguments and is read in onCreateView.
 * onViewCreated, becoming visible and onResume each call update, which posts one redraw. The
 * redraw first fills each cell with the owner's item layout, then works out each cell's day number
 * and month, lets the owner draw it, and routes clicks to onSelected or onBlankClicked. setCalView
 * must be called before a redraw can do anything, and getCenterPoint maps a row and column to
 * pixel coordinates.
 */
package com.velsadex.slib.widget.calendarview;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SScreen;

public class SCalendarFragment extends Fragment {
    private static final boolean DEBUG = false;
    private static final String TAG = "SCalendarFragment";

    private static final String ARG_BEGIN = "arg_begin";

    /**
     * One row layout per grid row; the redraw reads each row's child count as its column count.
     */
    private static final int[] ROW_LAY_ID = {
            R.id.slib_cv_lay_row1,
            R.id.slib_cv_lay_row2,
            R.id.slib_cv_lay_row3,
            R.id.slib_cv_lay_row4,
            R.id.slib_cv_lay_row5,
            R.id.slib_cv_lay_row6,
    };
    private static final int COL_TOTAL = 7;
    private static final int ROW_TOTAL = 6;

    private SCalendarViewBase mCalView;

    /**
     * First day number of the shown month, as read from ARG_BEGIN; it stays 0 if no arguments were
     * set.
     */
    private int mDepochBegin;

    private boolean mInitialized = false;
    private boolean mInitUpdated = false;

    private boolean mLayoutPending;
    private boolean mIsRtl;

    /**
     * Set once item layouts have been inflated into the cells, and cleared when any cell detaches
     * from its window, so the next setupViews inflates again.
     */
    private boolean mLayItemsAttached = false;

    private Handler mUpdateHandler = new Handler();
    /**
     * Exits early, without retrying, until a view and an owner exist; a later update call has to
     * post it again.
     */
    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            View view = getView();
            if (mLayoutPending || view == null || mCalView == null) {
                log("===== update delayed " + mLayoutPending + " " + (view == null) + " " + (mCalView == null));
                return;
            }

            setupViews();

            // Any month has at most 31 days, so first day plus 31 always falls in the next month,
            // and its month start is that month's first day.
            int nMonBegin = getMonthBegin(mDepochBegin + 31);
            // The day before the first is the last day of the previous month.
            int pMonBegin = getMonthBegin(mDepochBegin - 1);

            log("update " + mDepochBegin + " p" + pMonBegin + " n" + nMonBegin);
            //redraw item views
            for (int r = 0; r < ROW_LAY_ID.length; r++) {
                ViewGroup rowLay = view.findViewById(ROW_LAY_ID[r]);
                int cols = rowLay.getChildCount();
                for (int c = 0; c < cols; c++) {
                    int monBegin = mDepochBegin;
                    ViewGroup itemView = (ViewGroup) rowLay.getChildAt(c);
                    int depochWeekDay = SDateTime.getDepochWeekday(mDepochBegin);
                    // Row 0 is shifted back by the first day's weekday index. With index 3, cell
                    // (0,0) is three days before the first and cell (0,3) is the first.
                    int depoch = mDepochBegin + r*cols + c - depochWeekDay;
                    // Leading cells belong to the previous month and trailing cells to the next,
                    // so itemUpdate gets the month that each day actually lies in.
                    if (depoch < mDepochBegin) {
                        monBegin = pMonBegin;
                    } else if (depoch >= nMonBegin) {
                        monBegin = nMonBegin;
                    }
                    log("(" + r  + "," + c + ") depoch " + depoch);
                    // Final copies let the click listeners capture this cell's row and column.
                    // Each redraw replaces the cell's listener.
                    final int row = r;
                    final int col = c;
                    // The owner's answer decides the click route: true sends clicks to onSelected,
                    // false to onBlankClicked.
                    boolean inCurMonth = mCalView.itemUpdate(itemView, mDepochBegin, depoch, row, col, monBegin);
                    log("==== inCurMon? "+inCurMonth);
                    if (inCurMonth) {
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                log("select (depoch, row, col) " + depoch + ", " + row + ", " + col);
                                if (mCalView != null) {
                                    mCalView.onSelected(depoch, row, col);
                                }
                            }
                        });
                    } else {
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCalView != null) {
                                    mCalView.onBlankClicked(depoch, row, col);
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * The first day number is stored in the arguments bundle, so it is still there when the
     * fragment is recreated.
     */
    public static SCalendarFragment newInstance(int depochBegin) {
        SCalendarFragment fragment = new SCalendarFragment();
        fragment.setArguments(newArguments(depochBegin));
        return fragment;
    }

    private static Bundle newArguments(int depochBegin) {
        log("newArguments");
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_BEGIN, depochBegin);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreateView");
        // The RTL state is read once here and used later by getCenterPoint.
        mIsRtl = SScreen.isRTL();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDepochBegin = bundle.getInt(ARG_BEGIN);
        }
        return inflater.inflate(R.layout.slib_fragment_calendar_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        log("onViewCreated");
        // Must be set before init so that init posts the first redraw.
        mInitialized = true;
        init(view);
        if (!mInitUpdated) {
            mInitUpdated = true;
            update();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            resumeHandling();
        } else {
            log("onPause @ isVisibleToUser");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeHandling();
    }

    private void resumeHandling() {
        if (mInitialized) {
            log("onResume @ isVisibleToUser");
            mInitUpdated = true;
            update();
        }
    }

    private void init(View view) {
        setupViews();

        if (mInitialized) {
            mInitUpdated = true;
            update();
        }
    }

    private void setupViews() {
        // Needs both the owner and the root view. Without the owner no item layout is known, so
        // nothing is inflated and the flag stays clear.
        if (!mLayItemsAttached && mCalView != null) {
            final View view = getView();
            if (view == null) {
                return;
            }
            log("setupViews");
            for (int fid: ROW_LAY_ID) {
                ViewGroup rowLay = view.findViewById(fid);
                for (int c = 0; c < rowLay.getChildCount(); c++) {
                    ViewGroup itemView = (ViewGroup) rowLay.getChildAt(c);
                    // Inflates the owner's item layout into the cell as a child.
                    View.inflate(getContext(), mCalView.getItemLayout(), itemView);
                    mLayItemsAttached = true;

                    itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                            log("onViewAttachedToWindow " + fid);
                            mLayItemsAttached = true;
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            log("onViewDetachedFromWindow " + fid);
                            mLayItemsAttached = false;
                        }
                    });
                }
            }
        }
    }

    void update() {
        // Removing the pending post first collapses several update calls before the handler runs
        // into one redraw.
        mUpdateHandler.removeCallbacks(mUpdateRunnable);
        mUpdateHandler.post(mUpdateRunnable);
    }

    void setCalView(SCalendarViewBase calView) {
        mCalView = calView;
    }

    int getBeginDepoch() {
        return mDepochBegin;
    }

    /**
     * Converts the day number to a time value, takes the start of its month, and converts back to
     * a day number.
     */
    private int getMonthBegin(int depoch) {
        int epoch = SDateTime.getDayBeginEpoch(depoch);
        epoch = SDateTime.getMonthBegin(epoch);
        log("epoch " + epoch);
        return SDateTime.getDepoch(epoch);
    }

    protected boolean isMonthBeginDay(int depoch) {
        return mDepochBegin == depoch;
    }

    PointF getCenterPoint(int row, int col) {
        View rootView = getView();
        if (mLayoutPending || rootView == null) {
            return null;
        }
        // Under RTL the columns are mirrored, so column 0 is drawn at the right edge (6).
        col = mIsRtl ? (COL_TOTAL - 1 - col) : col;
        float w = rootView.getWidth();
        log("getCenterPoint w " + w);
        float p = rootView.getContext().getResources().getDimension(R.dimen.calendar_row_padding);
        log("getCenterPoint padding " + p);
        // Padding on both sides is removed, with a floor of 0, and the columns start after the left
        // padding. Width 1080 and padding 20 give 1040/7 ≈ 148.6 per column, so col 2 centers at
        // x ≈ 20 + 371.4 = 391.4. With rh 120, row 1 centers at y = 180.
        w = w > 2 * p ? w - 2 * p : 0;
        float cw = w / COL_TOTAL;
        log("getCenterPoint cw " + cw);
        float rh = rootView.getContext().getResources().getDimension(R.dimen.calendar_row_height);
        log("getCenterPoint rh " + rh);
        float x = p + col*cw + cw/2;
        log("getCenterPoint x " + x);
        // Rows are measured from the top edge with no padding.
        float y = row*rh + rh/2;
        log("getCenterPoint y " + y);
        return new PointF(x, y);
    }

    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }
}
