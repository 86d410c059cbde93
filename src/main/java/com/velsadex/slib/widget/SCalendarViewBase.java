/*
 * An abstract month calendar view that inflates a six-row grid, fills each cell with a
 * subclass-supplied item layout, and passes every cell its day number for the subclass to draw.
 * Day numbers count whole days and are turned into seconds by multiplying by 86400, and back by
 * dividing. Grid setup waits until the view has a nonzero width, and update does nothing before
 * that. The prev and next buttons and returnToday move the shown month, tell the optional
 * EventHandler, then redraw; select and unSelect change the one selected day and redraw.
 */
package com.velsadex.slib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SDateTime;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public abstract class SCalendarViewBase extends LinearLayout {
    private static final String TAG = "SCalendarViewBase";
    private static final boolean DEBUG = false;

    public interface EventHandler {
        void onMonthChanged(int monthBeginDepoch);
        void onSelected(int depoch);
    }

    /**
     * Row containers in display order; update uses each row's index here to work out that row's
     * dates, so reordering them changes which days each row shows.
     */
    private static final int[] ROW_LAY_ID = {
            R.id.slib_cv_lay_row1,
            R.id.slib_cv_lay_row2,
            R.id.slib_cv_lay_row3,
            R.id.slib_cv_lay_row4,
            R.id.slib_cv_lay_row5,
            R.id.slib_cv_lay_row6,
    };

    private int mDepochBegin, mDepochToday;
    /**
     * -1 means no day is selected, and unSelect puts this value back.
     */
    private int mDepochSel = -1;
    /**
     * True until the cells have been filled; update returns at once while it is set.
     */
    private boolean mLayoutPending;

    private EventHandler mEventHandler;

    public SCalendarViewBase(Context context) {
        this(context, null);
    }

    public SCalendarViewBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SCalendarViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SCalendarViewBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.slib_lay_calendar_view_base, this);
        // With a width already known the cells are built now; otherwise the listener below builds
        // them on the first layout with a nonzero width and clears the flag, so this happens once.
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
                if (mLayoutPending && getWidth() > 0) {
                    mLayoutPending = false;
                    setupViews();
                }
            }
        });

        findViewById(R.id.slib_cv_sib_prev).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                prevMonth();
            }
        });

        findViewById(R.id.slib_cv_sib_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMonth();
            }
        });
    }

    /**
     * Must run once only, since each call inflates one more item layout into every cell.
     */
    private void setupViews() {
        for (int id : ROW_LAY_ID) {
            ViewGroup layRow = findViewById(id);
            for (int i = 0; i < layRow.getChildCount(); i++) {
                ViewGroup layItem = (ViewGroup) layRow.getChildAt(i);
                View.inflate(getContext(), getItemLayout(), layItem);
            }
        }

        returnToday();
    }

    public void returnToday() {
        mDepochToday = SDateTime.getDepoch(0);
        log("mDepochToday " + mDepochToday);
        int epoch = getMonthBegin(mDepochToday);
        // The handler is called only when the month really changes; on the first call mDepochBegin
        // is still 0, so it normally fires.
        if (mDepochBegin != epoch && mEventHandler != null) {
            mEventHandler.onMonthChanged(epoch);
        }
        mDepochBegin = epoch;
        update();
    }

    private int getMonthBegin(int depoch) {
        // The day number becomes seconds for SDateTime, and the month-begin seconds are divided
        // back into a day number.
        int epoch = SDateTime.getMonthBegin(depoch * 86400);
        log("epoch " + epoch);
        return epoch / 86400;
    }

    public void nextMonth() {
        // No month is longer than 31 days, so 31 days past a first day always lands in the next
        // month, e.g. day 0 plus 31 is day 31, whose month begin is that next month.
        mDepochBegin = getMonthBegin(mDepochBegin + 31);
        if (mEventHandler != null) mEventHandler.onMonthChanged(mDepochBegin);
        update();
    }

    public void prevMonth() {
        // The day before a month's first day is in the previous month.
        mDepochBegin = getMonthBegin(mDepochBegin - 1);
        if (mEventHandler != null) mEventHandler.onMonthChanged(mDepochBegin);
        update();
    }

    public void update() {
        if (mLayoutPending) return;
        TextView month = findViewById(R.id.slib_cv_tv_month);
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        dateFormat.applyPattern(getContext().getString(R.string.slib_yyyymm_format));
        // Day numbers count UTC days, so the month is read in UTC.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The 86400L makes the product long, since days in milliseconds overflow an int after
        // about 24 days.
        month.setText(dateFormat.format(mDepochBegin * 86400L * 1000L));

        int nextBegin = getMonthBegin(mDepochBegin + 31);
        int prevBegin = getMonthBegin(mDepochBegin - 1);

        for (int r = 0; r < ROW_LAY_ID.length; r++) {
            ViewGroup layRow = findViewById(ROW_LAY_ID[r]);
            int columnCount = layRow.getChildCount();
            for (int c = 0; c < columnCount; c++) {
                ViewGroup layItem = (ViewGroup) layRow.getChildAt(c);
                // The first cell is shifted back by the weekday of the month's first day
                int depoch = mDepochBegin + (r * columnCount + c) - SDateTime.getDepochWeekday(mDepochBegin);
                int monthBeginDepoch = mDepochBegin;
                // Cells before the first day belong to the previous month and cells from nextBegin
                // on to the next, so the subclass can style them apart.
                if (depoch < mDepochBegin) monthBeginDepoch = prevBegin;
                else if (depoch >= nextBegin) monthBeginDepoch = nextBegin;
                log("depoch " + depoch);
                log("prevBegin " + prevBegin);
                log("nextBegin " + nextBegin);
                log("monthBeginDepoch " + monthBeginDepoch);
                itemUpdate(layItem, depoch, r, c, monthBeginDepoch);
            }
        }
    }

    protected abstract int getItemLayout();
    protected abstract void itemUpdate(ViewGroup layItem, int depoch, int row, int column, int monthBeginDepoch);

    public void select(int depoch) {
        // Only the day number is stored, so the selection stays when the month changes.
        if (selectable(depoch)) {
            mDepochSel = depoch;
            if (mEventHandler != null) mEventHandler.onSelected(mDepochSel);
            update();
        }
    }

    protected abstract boolean selectable(int depoch);
    protected boolean isSelected(int depoch) {
        return mDepochSel == depoch;
    }

    public void unSelect() {
        mDepochSel = -1;
        update();
    }

    protected boolean isMonthBeginDay(int depoch) {
        return mDepochBegin == depoch;
    }

    protected boolean isToday(int depoch) {
        return mDepochToday == depoch;
    }

    /**
     * Compared with today as fixed by the last returnToday call, not the current clock.
     */
    protected boolean inFuture(int depoch) {
        return mDepochToday < depoch;
    }

    protected boolean inPast(int depoch) {
        return mDepochToday > depoch;
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    private static void log(String s) {
        if (DEBUG) Log.d(TAG, s);
    }
}
