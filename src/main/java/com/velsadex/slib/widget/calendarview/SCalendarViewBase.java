/*
 * Abstract calendar widget with a month title, weekday labels and an SCalendarViewPager of month
 * pages. Subclasses supply the cell layout, the rule for which days can be selected, and the
 * drawing of each cell. Pages call back into itemUpdate, onSelected and onBlankClicked.
 * init(activity, fragment) must be called to connect the pager. The pager then reports month
 * changes, which update depochBegin and the title, and scroll state, and both are passed on to the
 * EventHandler. The selection is a single day number, and the title and weekday labels are drawn
 * only once the widget has a width.
 */
package com.velsadex.slib.widget.calendarview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SScreen;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public abstract class SCalendarViewBase extends LinearLayout {
    private static final boolean DEBUG = false;
    private static final String TAG = "SCalendarViewBase";

    public interface EventHandler {
        void onMonthChanged(int depoch);
        void onScrollStatusChanged(boolean isScrolling);
        boolean onSelected(int depoch, int row, int col);
        void onBlankClicked(int depoch, int row, int col);
    }

    private SCalendarViewPager mCalendarViewPager;
    private EventHandler mEventHandler;

    private boolean mLayoutPending;
    private boolean mIsRtl;

    /**
     * First day of the month the pager is showing, set from onMonthChanged; it is 0 until the
     * pager reports a month.
     */
    protected int depochBegin;

    /**
     * Selected day number; -1 means nothing is selected.
     */
    private int mDepochSel = -1;

    public SCalendarViewBase(Context context) {
        this(context, null, 0);
    }

    public SCalendarViewBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SCalendarViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SCalendarViewBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mIsRtl = SScreen.isRTL();
        inflate(getContext(), R.layout.slib_lay_calendar_view, this);
        // The width is usually still 0 during construction, so the header setup normally waits for
        // the layout listener below.
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener stays registered but acts only on the first layout with a width,
                // because it clears the pending flag.
                if (mLayoutPending && getWidth() > 0) {
                    mLayoutPending = false;
                    setupViews();
                }
            }
        });

        mCalendarViewPager = findViewById(R.id.slib_cv_cvp_pager);
        initHeader();
    }

    private void setupViews() {
        updateHeader();
        updateWeeks();
    }

    protected void initHeader() {
        View view = findViewById(R.id.slib_cv_sib_prev);
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    log("onPrevBtnClicked");
                    onPrevBtnClicked();
                }
            });
        }
        view = findViewById(R.id.slib_cv_sib_next);
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    log("onNextBtnClicked");
                    onNextBtnClicked();
                }
            });
        }
        view = findViewById(R.id.slib_cv_sib_back_today);
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnToday();
                }
            });
        }
    }

    protected void updateHeader() {
        TextView tvMonth = findViewById(R.id.slib_cv_tv_month);
        if (tvMonth != null) {
            SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
            sdf.applyPattern(getContext().getString(R.string.slib_yyyymm_format));
            // Day numbers count UTC days, so the month is read in UTC.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Widening to long before multiplying avoids int overflow. Day 18322 times 86400000
            // gives 1583020800000, which is 2020-03-01 in UTC.
            long millis = depochBegin;
            millis *= 1000*60*60*24;
            tvMonth.setText(sdf.format(millis));
        }
    }

    private void updateWeeks() {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.getDefault());
        ViewGroup weeks = findViewById(R.id.slib_cv_lay_weeks);
        Calendar cal = Calendar.getInstance();
        // Labels start on Sunday and advance one day per child, so the first label column is
        // Sunday. Every child of the weeks layout must be a TextView.
        cal.set(2020, Calendar.MARCH, 1); //2020/3/1 is Sunday
        for (int i = 0; i < weeks.getChildCount(); i++) {
            TextView tv = (TextView) weeks.getChildAt(i);
            tv.setText(sdf.format(cal.getTimeInMillis()));
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public void init(SActivityBase activityBase, Fragment parentFragment) {
        if (mCalendarViewPager != null) {
            mCalendarViewPager.setEventHandler(new SCalendarViewPager.EventHandler() {
                @Override
                public void onMonthChanged(int depoch) {
                    depochBegin = depoch;
                    updateHeader();
                    if (mEventHandler != null) mEventHandler.onMonthChanged(depoch);
                }

                @Override
                public void onScrollStatusChanged(boolean isScrolling) {
                    if (mEventHandler != null) mEventHandler.onScrollStatusChanged(isScrolling);
                }
            });
            // The handler is set before the pager's init, so reports from the start are not lost.
            mCalendarViewPager.init(activityBase, parentFragment, this);
        }
    }

    private static int getMonthBegin(int depoch) {
        int epoch = SDateTime.getDayBeginEpoch(depoch);
        epoch = SDateTime.getMonthBegin(epoch);
        log("epoch " + epoch);
        return SDateTime.getDepoch(epoch);
    }

    public void returnToday() {
        if (mCalendarViewPager != null) {
            log("returnToday");
            mCalendarViewPager.returnToday();
        }
    }

    public void nextMonth() {
        if (mCalendarViewPager != null) {
            // The scroll direction is swapped under RTL, and prevMonth swaps it the same way.
            if (mIsRtl) {
                mCalendarViewPager.arrowScroll(FOCUS_LEFT);
            } else {
                mCalendarViewPager.arrowScroll(FOCUS_RIGHT);
            }
        }
    }

    public void prevMonth() {
        if (mCalendarViewPager != null) {
            if (mIsRtl) {
                mCalendarViewPager.arrowScroll(FOCUS_RIGHT);
            } else {
                mCalendarViewPager.arrowScroll(FOCUS_LEFT);
            }
        }
    }

    public void update() {
        // Nothing is redrawn until the first layout with a width has set up the header.
        if (mLayoutPending) {
            return;
        }
        updateHeader();
        if (mCalendarViewPager != null) {
            mCalendarViewPager.updateCurPage();
        }
    }

    public void setRange(int depochBegin, int depochEnd) {
        if (mCalendarViewPager != null) {
            mCalendarViewPager.setRange(depochBegin, depochEnd);
        }
    }

    /**
     * Returns true for any day that can be selected, whether or not a handler exists. The
     * selection is stored before the handler is asked, and only a true answer from the handler
     * triggers a redraw.
     */
    public boolean select(int depochBegin, int row, int col) {
        if (selectable(depochBegin)) {
            mDepochSel = depochBegin;
            if (mEventHandler != null) {
                if (mEventHandler.onSelected(depochBegin, row, col)) {
                    update();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public void unSelect(boolean needUpdate) {
        mDepochSel = -1;
        if (needUpdate) update();
    }

    public int getSelectedMonthBegin() {
        // Returns the stored selected day number, or -1 after unSelect or before any selection.
        return mDepochSel;
    }

    protected abstract int getItemLayout();

    public PointF getCenterPoint(int row, int col) {
        if (mCalendarViewPager != null) {
            PointF point = mCalendarViewPager.getCenterPoint(row, col);
            // The pager gives a point relative to itself; adding the pager's offset makes it
            // relative to this view.
            point.x += mCalendarViewPager.getLeft();
            point.y += mCalendarViewPager.getTop();
            return point;
        } else {
            return null;
        }
    }

    public int getCurMonthBegin() {
        // Returns 0 when the layout has no pager.
        return mCalendarViewPager == null ? 0 : mCalendarViewPager.getCurMonthBegin();
    }

    protected void onPrevBtnClicked() {
        prevMonth();
    }

    protected void onNextBtnClicked() {
        nextMonth();
    }

    protected void onSelected(int depochBegin, int row, int col) {
        // Pages call this for days in the current month; days that cannot be selected are passed
        // on as blank clicks.
        if (!select(depochBegin, row, col)) {
            onBlankClicked(depochBegin, row, col);
        }
    }

    protected void onBlankClicked(int depochBegin, int row, int col) {
        if (mEventHandler != null) {
            mEventHandler.onBlankClicked(depochBegin, row, col);
        }
    }

    protected abstract boolean selectable(int depochBegin);

    protected boolean isSelected(int depochBegin) {
        return mDepochSel == depochBegin;
    }

    protected boolean isMonthBeginDay(int depoch) {
        // depochBegin follows the pager's current month, so this is true only for the first day of
        // the shown month.
        return depochBegin == depoch;
    }

    protected boolean isToday(int depoch) {
        // isToday, inFuture and inPast all compare against the same SDateTime.getDepoch(0) value.
        return SDateTime.getDepoch(0) == depoch;
    }

    protected boolean inFuture(int depoch) {
        return SDateTime.getDepoch(0) < depoch;
    }

    protected boolean inPast(int depoch) {
        return SDateTime.getDepoch(0) > depoch;
    }

    protected abstract boolean itemUpdate(ViewGroup view, int curMonthBegin, int depoch, int row, int col, int monthBegin);

    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }
}
