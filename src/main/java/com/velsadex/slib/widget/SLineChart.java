/*
 * Draws a horizontal centre line and, over it, a polyline of up to ITEM_MAX values with a ringed
 * node and a formatted label at each point. update copies values, unit suffix and decimal count
 * and invalidates; each draw pass scales the values between their own minimum and maximum. The
 * line starts at the left edge at centre height, runs through each point and ends at the right
 * edge at centre height. init builds the paints once, and the text size and line width setters
 * change only their own paint.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;

import java.text.DecimalFormat;

/**
 *
 * A simple line chart.
 *
 */


public class SLineChart extends View {
    private static final String TAG = "SLineChart";
    @SuppressWarnings({"FieldCanBeLocal", "PointlessBooleanExpression"})
    private static final boolean DEBUG = false;

    public static final int ITEM_MAX = 12;
    private static final int DECIMAL_NUMBER_MAX = 4;
    private static final float LINE_STROKE_WIDTH_DP = 3;
    private static final int TEXT_SIZE_DP = 10;
    private static final int TEXT_MARGIN_DP = 5;
    private static final int NODE_STROKE_WIDTH_DP = 4;
    private static final int NODE_RADIUS_DP = 3;
    private static final int SHADOW_RADIUS = 4;
    private static final int SHADOW_OFFSET_X = 0;
    private static final int SHADOW_OFFSET_Y = 3;

    private Paint mPaint;
    private Paint mPaintLine;
    private Paint mPaintNode;
    private Paint mPaintInner;
    private Paint mPaintText;

    /**
     * Fixed buffer; only the first mArrItemSize entries are drawn, and later slots may hold stale
     * values.
     */
    private float[] mArrItem = new float[ITEM_MAX];
    private int mArrItemSize = 0;
    private String mUnitName = "";
    private int mDecimalNumber = 1;
    /**
     * Kept in dp and converted to pixels whenever it is applied to mPaintLine.
     */
    private float mLineStrokeWidth = LINE_STROKE_WIDTH_DP;
    private int mTextSizeInDp = TEXT_SIZE_DP;

    private boolean mLayoutPending;

    public SLineChart(Context context) {
        this(context, null);
    }

    public SLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SLineChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        int shadowColor = ContextCompat.getColor(getContext(), R.color.colorLineChartShadow);
        float shadowRadius = SScreen.dpToPx(SHADOW_RADIUS);
        float shadowDx = SScreen.dpToPx(SHADOW_OFFSET_X);
        float shadowDy = SScreen.dpToPx(SHADOW_OFFSET_Y);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        int gridLineColor = ContextCompat.getColor(getContext(), R.color.slib_colorLine);
        mPaint.setColor(gridLineColor);
        mPaint.setStrokeWidth(SScreen.dp2Px(1));

        mPaintLine = new Paint();
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStyle(Paint.Style.STROKE);
        mPaintLine.setStrokeJoin(Paint.Join.ROUND);
        mPaintLine.setStrokeCap(Paint.Cap.BUTT);
        mPaintLine.setStrokeWidth(SScreen.dp2Px(mLineStrokeWidth));
        int lineChartLineColor = ContextCompat.getColor(getContext(), R.color.colorLineChart);
        mPaintLine.setColor(lineChartLineColor);
        mPaintLine.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

        mPaintNode = new Paint();
        mPaintNode.setAntiAlias(true);
        mPaintNode.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintNode.setStrokeWidth(SScreen.dp2Px(NODE_STROKE_WIDTH_DP));
        mPaintNode.setStrokeJoin(Paint.Join.ROUND);
        mPaintNode.setStrokeCap(Paint.Cap.ROUND);
        int lineChartNodeColor = ContextCompat.getColor(getContext(), R.color.colorLineChart);
        mPaintNode.setColor(lineChartNodeColor);

        mPaintInner = new Paint();
        mPaintInner.setAntiAlias(true);
        mPaintInner.setStyle(Paint.Style.FILL);
        mPaintInner.setStrokeWidth(SScreen.dp2Px(NODE_STROKE_WIDTH_DP));
        mPaintInner.setStrokeJoin(Paint.Join.ROUND);
        mPaintInner.setStrokeCap(Paint.Cap.ROUND);
        int lineChartInnerColor = ContextCompat.getColor(getContext(), R.color.colorLineChartBg);
        mPaintInner.setColor(lineChartInnerColor);

        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintText.setTextSize(SScreen.dpToPx(mTextSizeInDp));
        int colorLineChartText = ContextCompat.getColor(getContext(), R.color.colorLineChartText);
        mPaintText.setColor(colorLineChartText);
        mPaintText.setTypeface(Typeface.SANS_SERIF);

        // Software layer so the shadow layer is rendered
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mLayoutPending && getWidth() > 0) {
                    mLayoutPending = false;
                    setupViews();
                }
            }
        });
    }

    private void setupViews() {
    }

    @SuppressWarnings("all")
    @Override
    public void onDraw(Canvas canvas) {
        drawMiddleLine(canvas);
        drawLineChart(canvas);
    }

    private void drawMiddleLine(Canvas canvas) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();

        float midY = viewHeight / 2;
        canvas.drawLine(0, midY, viewWidth, midY, mPaint);
    }

    private void drawLineChart(Canvas canvas) {
        // With no data only the centre line is drawn.
        if (mArrItemSize <= 0) return;

        float viewWidth = getWidth();
        float viewHeight = getHeight();

        float max = mArrItem[0];
        float min = mArrItem[0];
        for (int i = 0; i < mArrItemSize; i++) {
            if (mArrItem[i] > max) max = mArrItem[i];
            if (mArrItem[i] < min) min = mArrItem[i];
        }

        // Width is split into 2n + 2 blanks and point i sits at 2(i + 1) blanks; for 3 values in
        // 800 px a blank is 100 px, points fall at 200, 400 and 600, and 200 px stays free at each
        // end.
        float xBlankWidth = viewWidth / (mArrItemSize * 2.0f + 2f);
        // Top and bottom margin hold a label, its gap, the node radius and half the node stroke:
        // 10 + 5 + 3 + 2 = 20 dp by default.
        float blankMarginV = SScreen.dpToPx(mTextSizeInDp + TEXT_MARGIN_DP + NODE_RADIUS_DP + NODE_STROKE_WIDTH_DP / 2f);
        float perHeight = 0;
        // Equal values would divide by zero, so perHeight 0 puts every point on the centre line.
        if (max == min) {
            perHeight = 0;
        } else {
            perHeight = (viewHeight - 2 * blankMarginV) / (max - min);
        }

        float midY = viewHeight / 2;
        float startX = 0;
        float startY = midY;
        // Builds a DecimalFormat pattern: decimal count 2 gives "#.00", which prints 3.14159 as
        // 3.14; a count of 0 or less leaves "#" and prints no decimals.
        StringBuilder sb = new StringBuilder("#");
        for (int i = 0; i < mDecimalNumber; i++) {
            if (i == 0) sb.append(".");
            sb.append("0");
        }
        float[] itemX = new float[mArrItemSize];
        float[] itemY = new float[mArrItemSize];
        for (int i = 0; i < mArrItemSize; i++) {
            float x = xBlankWidth * ((i + 1) * 2);
            float y = midY;
            if (perHeight > 0) {
                // The maximum maps to the top margin and the minimum to height minus margin; with
                // height 200, margin 40 and values 1 to 5, perHeight is 30 and value 2 lands at 40
                // + 3 * 30 = 130.
                y = blankMarginV + (max - mArrItem[i]) * perHeight;
            }
            // A single value draws no segment, only its node and label.
            if (mArrItemSize > 1) {
                canvas.drawLine(startX, startY, x, y, mPaintLine);
                startX = x;
                startY = y;
            }
            itemX[i] = x;
            itemY[i] = y;
        }
        if (mArrItemSize > 1) {
            canvas.drawLine(startX, startY, viewWidth, midY, mPaintLine);
        }

        // Nodes are drawn in a second pass so they sit on top of every line segment.
        for (int i = 0; i < mArrItemSize; i++) {
            float x = itemX[i];
            float y = itemY[i];
            // The node paint strokes 4 dp around the radius, so its disc reaches 2 dp further out;
            // the inner FILL circle of the same radius then covers the centre in the background
            // colour, leaving a coloured ring.
            canvas.drawCircle(x, y, SScreen.dp2Px(NODE_RADIUS_DP), mPaintNode);
            canvas.drawCircle(x, y, SScreen.dp2Px(NODE_RADIUS_DP), mPaintInner);
            float valueY = y;
            // Points below the centre put their label under the node, cleared by text size plus
            // node size; other points put it above.
            if (y > midY) {
                valueY += SScreen.dpToPx(mTextSizeInDp + 2.5f + NODE_RADIUS_DP + NODE_STROKE_WIDTH_DP / 2f);
            } else {
                valueY -= SScreen.dpToPx(TEXT_SIZE_DP);
            }
            // The unit is appended directly after the number, with no separator.
            canvas.drawText(new DecimalFormat(sb.toString()).format(mArrItem[i]) + mUnitName, x, valueY, mPaintText);
        }
    }

    public void update(float[] arrItem, String unitName, int decimalNumber) {
        if (arrItem != null) {
            // Copies at most 12 values and drops the rest; an empty array clears the chart, while
            // null keeps the previous values and count.
            for (mArrItemSize = 0; mArrItemSize < arrItem.length && mArrItemSize < ITEM_MAX; mArrItemSize++)
                mArrItem[mArrItemSize] = arrItem[mArrItemSize];
        }
        if (unitName != null) mUnitName = unitName;
        // Capped at 4 with no lower clamp; a negative count formats like 0.
        mDecimalNumber = decimalNumber;
        if (mDecimalNumber > DECIMAL_NUMBER_MAX)
            mDecimalNumber = DECIMAL_NUMBER_MAX;
        invalidate();
    }

    @SuppressWarnings("unused")
    public void setTextSize(int textSizeInDp) {
        // Zero or negative falls back to 10 dp; the next draw enlarges the vertical margin to
        // match.
        if (textSizeInDp <= 0)
            textSizeInDp = TEXT_SIZE_DP;
        mTextSizeInDp = textSizeInDp;
        mPaintText.setTextSize(SScreen.dpToPx(mTextSizeInDp));
        invalidate();
    }

    @SuppressWarnings("unused")
    public void setLineStrokeWidth(float strokeWidth) {
        mLineStrokeWidth = strokeWidth;
        mPaintLine.setStrokeWidth(SScreen.dp2Px(mLineStrokeWidth));
        invalidate();
    }

    @SuppressWarnings("unused")
    private static void log(String msg) {
    }
}
