/*
 * Renders a fixed-length code field: the EditText keeps and length-filters the text, while onDraw
 * paints one character per slot above a short underline. Construction reads textColor and
 * maxLength from the attributes, clamps the slot count, builds the paints and installs a length
 * filter of that size. A text watcher hands the first mInputMax characters to the registered
 * callback once every slot is filled. Drawing is skipped until a layout listener sees a nonzero
 * height.
 */
package com.velsadex.slib.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;

/**
 *
 * A simple code input.
 *
 */

public class SCodeInput extends AppCompatEditText {
    private static final String TAG = "SCodeInput";
    private static final boolean DEBUG = false;

    private static final float SPACING_PERCENT = 0.75f;
    private static final float FONT_SIZE_PERCENT = 0.55f;

    /**
     * Underline thickness in pixels; onDraw also lifts the underline by half of it so the stroke
     * stays inside the bottom edge.
     */
    private static final float LINE_SIZE = SScreen.dpToPx(0.5f);
    private static final int DEFAULT_INPUT_MAX = 6;
    private static final int INPUT_MAX_VALUE_MAX = 12;
    private static final int DEFAULT_TEXT_COLOR = 0xff000000;

    private boolean mLayoutPending = true;
    private Paint mPaint;
    private Paint mLinePaint;
    private Path mPath;

    private int mTextColor = DEFAULT_TEXT_COLOR;
    private int mInputMax = DEFAULT_INPUT_MAX;

    private OnInputFinishedCallback mOnInputFinishedCallback;

    public interface OnInputFinishedCallback {
        void inputFinished(String input);
    }

    public SCodeInput(Context context) {
        this(context, null);
    }

    public SCodeInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SCodeInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPath = new Path();

        initStyleable(context, attrs, defStyleAttr, 0);
        init();
    }

    /**
     * Reads index 0 (textColor) and index 1 (maxLength); a missing, zero or negative maxLength
     * becomes 6 and anything above 12 becomes 12, so maxLength 20 draws 12 slots.
     */
    private void initStyleable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.textColor,
                android.R.attr.maxLength
        });
        mTextColor = a.getColor(0, DEFAULT_TEXT_COLOR);
        mInputMax = a.getInt(1, DEFAULT_INPUT_MAX);
        a.recycle();

        if (mInputMax <= 0) {
            mInputMax = DEFAULT_INPUT_MAX;
        } else if (mInputMax > INPUT_MAX_VALUE_MAX) {
            mInputMax = INPUT_MAX_VALUE_MAX;
        }
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTypeface(Typeface.SANS_SERIF);
        mPaint.setColor(mTextColor);

        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.slib_colorLine));
        mLinePaint.setStrokeWidth(LINE_SIZE);

        // The view paints its own slots, so the cursor and long-press selection are turned off and
        // input stays on one line.
        setCursorVisible(false);
        setSingleLine();
        setLongClickable(false);
        // Must follow initStyleable, which settles mInputMax; the filter stops input past the last
        // slot.
        setMaxLength(mInputMax);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length filter keeps the text at most mInputMax long, so this fires on each
                // edit that leaves every slot filled.
                if (s.toString().length() >= mInputMax && mOnInputFinishedCallback != null)
                    mOnInputFinishedCallback.inputFinished(s.toString().substring(0, mInputMax));
            }
        });

        if (getHeight() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Acts once: the first layout with a nonzero height clears the flag and
                // invalidates, because onDraw returns early while the flag is set.
                if (mLayoutPending && getHeight() > 0) {
                    mLayoutPending = false;
                    setupViews();
                    invalidate();
                }
            }
        });
    }

    @SuppressWarnings("all")
    @Override
    public void onDraw(Canvas canvas) {
        if (mLayoutPending)
            return;

        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // Each slot is two blank widths wide, separated by a spacing of SPACING_PERCENT blank widths
        float blankWidth = viewWidth / (SPACING_PERCENT * (mInputMax - 1) + mInputMax * 2);
        float textWidth = blankWidth * 2;
        // Example: 6 slots in a 300 px wide view give 300 / (0.75 * 5 + 12) ≈ 19.05 px per blank
        // and 38.1 px per slot; in a 30 px tall view the slot shrinks to 30 px, and the row then
        // no longer fills the width.
        if (textWidth > viewHeight) {
            blankWidth = viewHeight / 2;
            textWidth = viewHeight;
        }
        mPaint.setTextSize(FONT_SIZE_PERCENT * textWidth);
        for (int i = 0; i < mInputMax; i++) {
            if (i < getText().length()) {
                char[] array = {getText().charAt(i)};
                // w centres the glyph in its slot; slot i starts at i * 2.75 blank widths, two for
                // the slot plus 0.75 for the gap.
                float w = (blankWidth * 2 - mPaint.measureText(array, 0, 1)) / 2;
                // The baseline is height - (height - textSize) / 2; with height 40 and text size
                // 20 it lands at 30.
                canvas.drawText(
                        array,
                        0,
                        1,
                        (i * (SPACING_PERCENT + 2) * blankWidth) + w,
                        viewHeight - (viewHeight - FONT_SIZE_PERCENT * textWidth) / 2,
                        mPaint);
            }
            // Every slot gets an underline, filled or not; resetting the shared path keeps earlier
            // segments from being drawn again.
            mPath.reset();
            mPath.moveTo(i * (SPACING_PERCENT + 2) * blankWidth, viewHeight - LINE_SIZE / 2);
            mPath.lineTo(i * (SPACING_PERCENT + 2) * blankWidth + blankWidth * 2, viewHeight - LINE_SIZE / 2);
            canvas.drawPath(mPath, mLinePaint);
        }
    }

    private void setupViews() {
    }

    /**
     * Swaps the first LengthFilter found for one of the new length and keeps that array; with none
     * found, copies the old filters into an array one longer and appends the new filter last.
     */
    private void setMaxLength(int length) {
        InputFilter[] fArray = null;
        InputFilter[] oldFilters = this.getFilters();
        if (oldFilters != null) {
            boolean lengthReplaced = false;
            fArray = new InputFilter[oldFilters.length + 1];
            for (int i = 0; i < oldFilters.length; i++) {
                if (oldFilters[i] instanceof InputFilter.LengthFilter) {
                    oldFilters[i] = new InputFilter.LengthFilter(length);
                    lengthReplaced = true;
                    break;
                } else {
                    fArray[i] = oldFilters[i];
                }
            }
            if (!lengthReplaced)
                fArray[fArray.length - 1] = new InputFilter.LengthFilter(length);
            else
                fArray = oldFilters;
        } else {
            fArray = new InputFilter[]{new InputFilter.LengthFilter(length)};
        }
        this.setFilters(fArray);
    }

    /**
     * Focusable flags are set before requestFocus, which cannot focus a view that cannot take
     * focus; the owner's window is also told to keep the soft keyboard shown.
     */
    public void setFocus(Activity owner) {
        owner.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public void setOnInputFinishedCallback(OnInputFinishedCallback callback) {
        mOnInputFinishedCallback = callback;
    }
}
