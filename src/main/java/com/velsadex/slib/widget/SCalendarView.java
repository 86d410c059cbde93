/*
 * Displays one month as a grid of day cells and reports taps, month changes and per-day
 * backgrounds through an EventHandler. update fills the grid from mBeginDate, the first of the
 * shown month. It leaves cells before the first weekday and after the last day blank and records
 * the bounds of the numbered cells. A tap is turned into a row and column by dividing by one
 * cell's size within those bounds, then into a day by reading that cell's text. Swipes, the arrow
 * buttons and a double tap move mBeginDate and call update.
 */
package com.velsadex.slib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.android.SGestureDetector;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SCalendarView extends LinearLayout {
    private static final String TAG = "SCalendarView";
    private static final boolean DEBUG = false;

    /**
     * Captured once at construction and never reassigned, so today's highlight stays on that date
     * for the view's lifetime.
     */
    private Calendar mTodayDate;
    /**
     * First day of the shown month; each month change resets or shifts it and keeps the day at 1.
     */
    private Calendar mBeginDate;
    /**
     * Selected date, null until a tap or setCurDate; it is highlighted only when it falls in the
     * shown month.
     */
    private Calendar mCurDate;

    private SCalendarView.EventHandler mEventHandler;

    private SGestureDetector mGestureDetector;

    /**
     * Set when init finds no width; the layout listener clears it when it runs setupViews.
     */
    private boolean mLayoutPending;
    /**
     * Union of the bounds of every numbered cell from the last update; null until an update runs
     * with an event handler set.
     */
    private Rect mDaysRect;
    /**
     * Bounds of the first numbered cell (day 1), used as the size of every cell for hit testing
     * and centering.
     */
    private Rect mUnitRect;
    /**
     * From the arrowBySide attribute; picks which of the two month labels is visible.
     */
    private boolean mArrowBySide;

    public SCalendarView(Context context) {
        this(context, null);
    }

    public SCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTodayDate = Calendar.getInstance();

        initStyleable(context, attrs, defStyleAttr, 0);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SCalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mTodayDate = Calendar.getInstance();

        initStyleable(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void initStyleable(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SCalendarView, defStyleAttr, defStyleRes);
        // Defaults to false when the attribute is absent.
        mArrowBySide = ta.getBoolean(R.styleable.SCalendarView_arrowBySide, false);
        ta.recycle();
    }

    private void init() {
        // Adds the layout's views as children of this LinearLayout.
        inflate(getContext(), R.layout.slib_lay_calendar_view, this);

        // Views are set up once the layout has a width
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        // Starts on the first of the current month.
        mBeginDate = (Calendar) mTodayDate.clone();
        mBeginDate.set(Calendar.DAY_OF_MONTH, 1);

        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs setupViews once: the flag is cleared before the call, so later layout
                // passes skip it.
                if (mLayoutPending && getWidth() > 0) {
                    mLayoutPending = false;
                    setupViews();
                }
            }
        });

        mGestureDetector = new SGestureDetector();
        mGestureDetector.setDoubleClickEnabled(true);
        mGestureDetector.setOnBasicGestureListener(new SGestureDetector.OnBasicGestureListener() {
            @Override
            public void onClicked(float x, float y) {
                log("=====> onClicked " + x + ", " + y);
                // Both rects come from an update with an event handler set; without them a tap
                // does nothing.
                if (mDaysRect != null && mUnitRect != null) {
                    // Division picks the cell: x=130, left=10, width 40 gives col 3. Flooring gives
                    // points just left of or above the grid col or row -1, which no cell has.
                    int col = (int) Math.floor((x - mDaysRect.left) / mUnitRect.width());
                    int row = (int) Math.floor((y - mDaysRect.top) / mUnitRect.height());
                    ViewGroup layCal = findViewById(R.id.slib_cv_lay_calendar);
                    // The first child of the calendar layout holds the week rows, so row indexes a
                    // row in it and col indexes a cell within that row.
                    ViewGroup layWeek = (ViewGroup) layCal.getChildAt(0);
                    ViewGroup layDay = (ViewGroup) layWeek.getChildAt(row);
                    // Indexes past the end, or -1, give null from getChildAt, so taps outside the
                    // grid are dropped.
                    if (layDay != null) {
                        ViewGroup layUnit = (ViewGroup) layDay.getChildAt(col);
                        if (layUnit != null) {
                            TextView tv = (TextView) layUnit.getChildAt(1);
                            if (tv != null) {
                                int day;
                                try {
                                    // Blank cells hold empty text, which fails to parse, so taps
                                    // on them are ignored.
                                    day = Integer.valueOf(tv.getText().toString());
                                } catch (Exception e) {
                                    return;
                                }
                                // The selection is built on the shown month, so it carries the
                                // tapped day of that month.
                                mCurDate = (Calendar) mBeginDate.clone();
                                mCurDate.set(Calendar.DAY_OF_MONTH, day);
                                // Redraws so the tapped cell gets the selection background.
                                update();
                                if (mEventHandler != null) {
                                    SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
                                    sdf.applyPattern("yyyy-MM-");
                                    String strDate = sdf.format(mBeginDate.getTime());
                                    // Zero-pads the day, so day 7 gives a suffix of 07 and day 12
                                    // gives 12.
                                    strDate = strDate + (day < 10 ? "0" : "") + day;
                                    mEventHandler.onClick(strDate, row, col);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onDoubleClicked(float x, float y) {
                log("=====> onDoubleClicked " + x + ", " + y);
                // A double tap jumps back to the current month.
                returnToday();
            }

            @Override
            public void onSwipe(SGestureDetector.SwipeDirection dirX, SGestureDetector.SwipeDirection dirY) {
                log("=====> onSwipe dirx " + dirX + ", diry " + dirY);
                // Only the vertical direction is used: up shows the next month and down the
                // previous one; horizontal swipes change nothing.
                if (dirY == SGestureDetector.SwipeDirection.UP) nextMonth();
                else if (dirY == SGestureDetector.SwipeDirection.DOWN) prevMonth();
            }

            @Override
            public void onPinched(float sx0, float sy0, float sx1, float sy1, float dis) {

            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps this view receiving the rest of each touch sequence, so the
        // detector sees the whole gesture.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private void setupViews() {
        // Only one of the two month labels is shown at a time; update writes the same text to
        // both.
        if (mArrowBySide) {
            findViewById(R.id.slib_cv_tv_month_c).setVisibility(VISIBLE);
            findViewById(R.id.slib_cv_tv_month).setVisibility(GONE);
        } else {
            findViewById(R.id.slib_cv_tv_month).setVisibility(VISIBLE);
            findViewById(R.id.slib_cv_tv_month_c).setVisibility(GONE);
        }
        findViewById(R.id.slib_cv_sib_priv).setOnClickListener(new OnClickListener() {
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

        findViewById(R.id.slib_cv_sis_return_today).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToday();
            }
        });

        // First fill of the grid once the view has a width.
        update();
    }

    /**
     * Scans rows, then cells, and returns the first cell whose text equals day, as a Point with x
     * holding the row and y the column. Blank cells fail to parse and are skipped; null comes back
     * when no cell matches.
     */
    public Point getRowCol(int day) {
        ViewGroup layCal = findViewById(R.id.slib_cv_lay_calendar);
        ViewGroup layWeek = (ViewGroup) layCal.getChildAt(0);
        // Both loops end on the null that getChildAt returns past the last child.
        for (int i = 0; ; i++) {
            ViewGroup layDay = (ViewGroup) layWeek.getChildAt(i);
            if (layDay == null) return null;
            for (int j = 0; ; j++) {
                ViewGroup layUnit = (ViewGroup) layDay.getChildAt(j);
                if (layUnit == null) break;
                TextView tv = (TextView) layUnit.getChildAt(1);
                if (tv != null) {
                    try {
                        int d = Integer.valueOf(tv.getText().toString());
                        if (d == day) return new Point(i, j);
                    } catch (Exception e) {
                        log("Exception: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Returns the center of a cell in the same frame as mDaysRect, using the cell size from
     * mUnitRect, or null when row or col is outside the grid. It relies on both rects having been
     * set by an earlier update with a handler.
     */
    public Point getCenterPoint(int row, int col) {
        ViewGroup layCal = findViewById(R.id.slib_cv_lay_calendar);
        ViewGroup layWeek = (ViewGroup) layCal.getChildAt(0);
        ViewGroup layDay = (ViewGroup) layWeek.getChildAt(row);
        if (layDay != null) {
            ViewGroup layUnit = (ViewGroup) layDay.getChildAt(col);
            if (layUnit != null) {
                // Example: left 10, cell width 40 and col 3 give 10 + 120 + 20 = 150.
                int x = mDaysRect.left + col * mUnitRect.width() + mUnitRect.width() / 2;
                int y = mDaysRect.top + row * mUnitRect.height() + mUnitRect.height() / 2;
                return new Point(x, y);
            }
        }
        return null;
    }

    /**
     * Redraws the whole grid for the shown month and rebuilds the hit-testing rects from scratch.
     */
    public void update() {
        // Cleared first so that bounds from a previous month or layout cannot carry over into this
        // one.
        mUnitRect = null;
        mDaysRect = null;
        TextView tvMonth = findViewById(R.id.slib_cv_tv_month);
        TextView tvMonthC = findViewById(R.id.slib_cv_tv_month_c);
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        // The month label format comes from a string resource; the same formatted text is reused
        // below to compare months.
        sdf.applyPattern(getContext().getString(R.string.slib_yyyymm_format));
        String strDate = sdf.format(mBeginDate.getTime());
        tvMonth.setText(strDate);
        tvMonthC.setText(strDate);

        String strToday = sdf.format(mTodayDate.getTime());
        final int day;
        View layReturnToday = findViewById(R.id.slib_cv_sis_return_today);
        // Today's cell is marked, and the return-today control hidden, only when today formats to
        // the same label as the shown month; otherwise day is -1, which no cell matches.
        if (strToday.equals(strDate)) {
            layReturnToday.setVisibility(INVISIBLE);
            day = mTodayDate.get(Calendar.DAY_OF_MONTH);
        } else {
            layReturnToday.setVisibility(VISIBLE);
            day = -1;
        }

        final int sel;
        // Same comparison for the selection: sel holds its day only when the selected date formats
        // to the shown month's label.
        if (mCurDate != null && sdf.format(mCurDate.getTime()).equals(strDate))
            sel = mCurDate.get(Calendar.DAY_OF_MONTH);
        else sel = -1;

        // Prefix for the per-day strings passed to onSetBg.
        sdf.applyPattern("yyyy-MM-");
        strDate = sdf.format(mBeginDate.getTime());

        ViewGroup layCal = findViewById(R.id.slib_cv_lay_calendar);
        ViewGroup laySum = (ViewGroup) layCal.getChildAt(0);
        Rect r0 = new Rect();
        // Offset of the calendar layout in its parent, added to each row's offset below.
        layCal.getHitRect(r0);
        int ox = r0.left;
        int oy = r0.top;

        if (laySum != null) {
            Rect r1 = new Rect();
            // Calendar numbers Sunday as 1, so a month starting on a Wednesday (4) leaves three
            // blank leading cells.
            int curWeek = mBeginDate.get(Calendar.DAY_OF_WEEK);
            int curDay = 1;
            // Days in the shown month, such as 28 or 29 for February; cells past this are blanked.
            int maxDay = mBeginDate.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int i = 0; i < laySum.getChildCount(); i++) {
                ViewGroup layWeek = (ViewGroup) laySum.getChildAt(i);
                layWeek.getHitRect(r1);
                int cx = r1.left + ox;
                int cy = r1.top + oy;
                for (int j = 0; j < layWeek.getChildCount(); j++) {
                    ViewGroup layUnit = (ViewGroup) layWeek.getChildAt(j);
                    ImageView imgBg = (ImageView) layUnit.getChildAt(0);
                    TextView tv = (TextView) layUnit.getChildAt(1);
                    // Blank cells before the first day of the month
                    if (curWeek > 1) {
                        tv.setText("");
                        imgBg.setImageResource(0);
                        layUnit.setBackgroundResource(0);
                        curWeek--;
                    } else {
                        // Cells after the last day of the month are cleared as well.
                        if (curDay <= maxDay) {
                            if (curDay == sel)
                                layUnit.setBackgroundResource(R.drawable.xml_calendar_item_sel);
                            else
                                layUnit.setBackgroundResource(0);
                            tv.setText("" + curDay);
                            String strDate1;
                            strDate1 = strDate + (curDay < 10 ? "0" : "") + curDay;
                            if (mEventHandler != null) {
                                // The handler's drawable id is drawn behind the number; 0 leaves
                                // the cell without an image.
                                int bgId = mEventHandler.onSetBg(strDate1);
                                imgBg.setImageResource(bgId);
                                Rect r2 = new Rect();
                                layUnit.getHitRect(r2);
                                // Shifts the cell's bounds by its row's and the calendar layout's
                                // positions before they are merged into the hit-testing rects.
                                r2.offset(cx, cy);
                                // Track one cell's size and the bounds of all day cells for hit testing
                                if (mUnitRect == null)
                                    mUnitRect = new Rect(r2);
                                if (mDaysRect == null) {
                                    mDaysRect = new Rect(r2);
                                } else {
                                    if (r2.left < mDaysRect.left) mDaysRect.left = r2.left;
                                    if (r2.top < mDaysRect.top) mDaysRect.top = r2.top;
                                    if (r2.right > mDaysRect.right) mDaysRect.right = r2.right;
                                    if (r2.bottom > mDaysRect.bottom) mDaysRect.bottom = r2.bottom;
                                }
                                // Today is shown bold in the accent color; other days use
                                // 0xFF333333 when they have a background image and 0xFF666666 when
                                // not.
                                if (curDay == day) {
                                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                                    tv.setTypeface(null, Typeface.BOLD);
                                } else {
                                    if (bgId != 0) {
                                        tv.setTextColor(0xFF333333);
                                        tv.setTypeface(null, Typeface.NORMAL);
                                    } else {
                                        tv.setTextColor(0xFF666666);
                                        tv.setTypeface(null, Typeface.NORMAL);
                                    }
                                }
                            } else {
                                // Without a handler, cells get no image, keep their earlier text
                                // styling and add nothing to the hit-testing rects.
                                imgBg.setImageResource(0);
                            }
                        } else {
                            tv.setText("");
                            imgBg.setImageResource(0);
                            layUnit.setBackgroundResource(0);
                        }
                        // Advances only for cells past the leading blanks, including those after
                        // the last day.
                        curDay++;
                    }
                }
            }
        }
    }

    /**
     * month is zero-based, as for Calendar.set. This also moves the shown month to the selected
     * date's month, but nothing is redrawn until update or a month change runs.
     */
    public void setCurDate(int year, int month, int day) {
        // Reuses an existing selection object, so fields not set below, such as the time of day,
        // carry over.
        if (mCurDate == null) mCurDate = Calendar.getInstance();
        mCurDate.set(year, month, day);
        mBeginDate = (Calendar) mCurDate.clone();
        mBeginDate.set(Calendar.DAY_OF_MONTH, 1);
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    public void returnToday() {
        mBeginDate = (Calendar) mTodayDate.clone();
        mBeginDate.set(Calendar.DAY_OF_MONTH, 1);
        // The handler gets the first of the new month as yyyy-MM-01 before the grid is redrawn.
        if (mEventHandler != null) {
            SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
            sdf.applyPattern("yyyy-MM-01");
            String strDate = sdf.format(mBeginDate.getTime());
            mEventHandler.onMonthChanged(strDate);
        }
        update();
    }

    public void nextMonth() {
        // Calendar.add rolls the year, so December moves to January of the next year.
        mBeginDate.add(Calendar.MONTH, 1);
        if (mEventHandler != null) {
            SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
            sdf.applyPattern("yyyy-MM-01");
            String strDate = sdf.format(mBeginDate.getTime());
            mEventHandler.onMonthChanged(strDate);
        }
        update();
    }

    public void prevMonth() {
        // Likewise, January moves back to December of the previous year.
        mBeginDate.add(Calendar.MONTH, -1);
        if (mEventHandler != null) {
            SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
            sdf.applyPattern("yyyy-MM-01");
            String strDate = sdf.format(mBeginDate.getTime());
            mEventHandler.onMonthChanged(strDate);
        }
        update();
    }

    /**
     * Callbacks from the view; the date strings use yyyy-MM-dd.
     */
    public interface EventHandler {
        /**
         * Called for each numbered day cell on every update; return a drawable id, or 0 for none.
         * A non-zero id also switches that day's text color to 0xFF333333 unless it is today.
         */
        @DrawableRes
        int onSetBg(String strDate);

        /**
         * Receives the tapped date together with the cell's row and column.
         */
        void onClick(String strDate, int row, int col);

        /**
         * Receives the first of the newly shown month.
         */
        void onMonthChanged(String strDate);
    }

    private static void log(String s) {
    }
}
