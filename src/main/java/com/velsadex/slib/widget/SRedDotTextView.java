/*
 * Keeps one line of text and paints an optional red dot just after its end. init widens the right
 * padding once by the dot's gap plus diameter, so the text's room stays the same whether or not
 * the dot shows. onDraw paints the dot over the drawn text only while mRedDotVisible is set, and
 * setRedDotVisible is the one switch for it.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.velsadex.slib.utils.SScreen;

/**
 * A single-line text with a small red dot at the top right of the text. The space for the dot is
 * always kept, so showing or hiding it does not move the text.
 */
public class SRedDotTextView extends AppCompatTextView {
    private static final String TAG = "SRedDotTextView";
    private static final boolean DEBUG = false;

    private static final float DOT_RADIUS_IN_DP = 3.5f;
    private static final float DOT_GAP_IN_DP = 3f;
    private static final int DOT_COLOR = 0xFFFF3B30;

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * getLineBounds fills this Rect on each draw, so no Rect is allocated per frame.
     */
    private final Rect mLineBounds = new Rect();
    private boolean mRedDotVisible = false;

    public SRedDotTextView(Context context) {
        super(context);
        init();
    }

    public SRedDotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SRedDotTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mDotPaint.setColor(DOT_COLOR);
        setSingleLine(true);
        // Reserves DOT_GAP_IN_DP + 2 * DOT_RADIUS_IN_DP = 3 + 7 = 10 dp. This is added to whatever
        // right padding the attributes already set.
        setPadding(getPaddingLeft(), getPaddingTop(),
                getPaddingRight() + SScreen.dp2Px(DOT_GAP_IN_DP + DOT_RADIUS_IN_DP * 2),
                getPaddingBottom());
    }

    /**
     * Sets the text, its size in sp and its colour from a colour resource id.
     */
    public void setText(String text, int textSizeSp, int colorResId) {
        setText(text);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public void setRedDotVisible(boolean visible) {
        // A redraw is requested only when the value changes.
        if (mRedDotVisible != visible) {
            mRedDotVisible = visible;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = getLayout();
        // Nothing is drawn while the dot is hidden or before a text layout exists.
        if (!mRedDotVisible || layout == null || layout.getLineCount() == 0) return;
        float r = SScreen.dpToPx(DOT_RADIUS_IN_DP);
        getLineBounds(0, mLineBounds);
        float x = getCompoundPaddingLeft() + layout.getLineRight(0) + SScreen.dpToPx(DOT_GAP_IN_DP) + r;
        float y = mLineBounds.top + r;
        canvas.drawCircle(x, y, r, mDotPaint);
    }
}
