/*
 * Color picker view: it draws a background bitmap, a white hexagon frame and a pre-rendered
 * honeycomb of colored hexagon cells. A touch picks the color of the honeycomb pixel under the
 * finger and shows a round preview pad to the left of it. Setup waits until the view has a width:
 * init runs setupView at once or defers it to a layout-change listener, and mLayoutPending blocks
 * drawing and touch handling until then. setupView also sets the view's height to the background
 * bitmap's height. The listener hears only about picks that differ from the current color.
 */
package com.velsadex.slib.mz.widget.palettewindow;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velsadex.slib.graphics.SCanvas;
import com.velsadex.slib.graphics.SColors;
import com.velsadex.slib.mz.R;
import com.velsadex.slib.utils.SScreen;

public class SPaletteView extends View {
    private static final String TAG = "SPaletteView";
    private static final boolean DEBUG = false;

    private static final boolean FRAME_HEXAGON_VERTICAL = true;

    /**
     * Converted from dp to pixels once, when the class is loaded.
     */
    private static final float FRAME_HEXAGON_MARGIN = SScreen.dpToPx(10);
    private static final float FRAME_HEXAGON_LINE_WIDTH = SScreen.dpToPx(1);

    private static final boolean HONEYCOMB_HORIZONTAL = false;
    /**
     * With this level the honeycomb spans 2 * 9 - 1 = 17 cells across the frame, with 16 gaps
     * between them.
     */
    private static final int HONEYCOMB_LEVEL = 9;
    private static final float HONEYCOMB_TOP_MARGIN = SScreen.dpToPx(2.5f);
    private static final float HONEYCOMB_MARGIN = SScreen.dpToPx(0.5f);

    private static final float TIP_PAD_SIZE = SScreen.dpToPx(15);
    private static final float TIP_PAD_STROKE = SScreen.dpToPx(4);
    private static final float TIP_PAD_OUTER_STROKE = SScreen.dpToPx(1);

    /**
     * The preview pad's center sits 42 dp left of the touch point and level with it, so the finger
     * does not hide it.
     */
    private static final float TIP_PAD_AWAY_W = SScreen.dpToPx(42);
    private static final float TIP_PAD_AWAY_H = 0.0f;

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private Bitmap mBmpBackground;
    /**
     * Also the lookup source for picked colors: touches read pixels from it directly.
     */
    private Bitmap mBmpHoneycomb;
    private RectF mTipRect;
    private RectF mTipOuterRect;
    private Paint mPaint;
    private Paint mPaintTip;
    private Paint mPaintTipStroke;
    private Paint mPaintTipOuterStroke;
    private float mFrameHexagonR;

    /**
     * Starts as the first palette color, so a first touch on that color does not notify the
     * listener.
     */
    private int mCurColor = SColors.COLOR_LIST[0];

    /**
     * True until setupView has run; onDraw and onTouchEvent do nothing while it is set.
     */
    private boolean mLayoutPending = true;
    private float mCenterX;
    private float mCenterY;

    private OnColorChangedListener mOnColorChangedListener;

    public SPaletteView(Context context) {
        this(context, null, 0);
    }

    public SPaletteView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SPaletteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SPaletteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mFrameHexagonR = 0;
        mCenterX = 0;
        mCenterY = 0;
        mLayoutPending = true;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(FRAME_HEXAGON_LINE_WIDTH);

        mPaintTip = new Paint();
        mPaintTip.setAntiAlias(true);
        mPaintTip.setStyle(Paint.Style.FILL);

        mPaintTipStroke = new Paint();
        mPaintTipStroke.setAntiAlias(true);
        mPaintTipStroke.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintTipStroke.setStrokeJoin(Paint.Join.ROUND);
        mPaintTipStroke.setStrokeCap(Paint.Cap.ROUND);
        mPaintTipStroke.setColor(0xFFDCDCDC);
        mPaintTipStroke.setStrokeWidth(TIP_PAD_STROKE);

        mPaintTipOuterStroke = new Paint();
        mPaintTipOuterStroke.setAntiAlias(true);
        mPaintTipOuterStroke.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintTipOuterStroke.setStrokeJoin(Paint.Join.ROUND);
        mPaintTipOuterStroke.setStrokeCap(Paint.Cap.ROUND);
        mPaintTipOuterStroke.setColor(0xFF3A3A3A);
        mPaintTipOuterStroke.setStrokeWidth(TIP_PAD_OUTER_STROKE);

        // During construction the width is normally still 0, so setup usually waits for the layout
        // listener.
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupView();
            invalidate();
        } else {
            mLayoutPending = true;
        }

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The flag makes setup run once. setupView changes the layout params and so causes
                // another layout pass, which this check ignores.
                if (mLayoutPending && getWidth() > 0) {
                    mLayoutPending = false;
                    setupView();
                    invalidate();
                }
            }
        });

    }

    private void setupView() {
        mBmpBackground = BitmapFactory.decodeResource(getResources(), R.drawable.img_palette_bg);
        if (mBmpBackground != null) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // Only the height is taken from the bitmap; the width stays as laid out, and the
            // centers come from the view width and the bitmap height.
            layoutParams.height = mBmpBackground.getHeight();
            setLayoutParams(layoutParams);

            float w = getWidth();
            float h = mBmpBackground.getHeight();
            mCenterX = w / 2;
            mCenterY = h / 2;
            // The frame radius is half the bitmap height less a 10 dp margin.
            mFrameHexagonR = mCenterY - FRAME_HEXAGON_MARGIN;

            // Cell radius so that the honeycomb fits inside the frame hexagon
            float r = ((mFrameHexagonR - HONEYCOMB_TOP_MARGIN) * 2 - HONEYCOMB_MARGIN * (2 * (HONEYCOMB_LEVEL - 1))) / (2 * HONEYCOMB_LEVEL - 1) / (float) Math.sqrt(3);
            // The cell radius r makes 17 cell widths of sqrt(3)*r plus 16 margins fill the frame's
            // diameter, less the top margin. Example: R - top = 100 px and margin = 1 px gives
            // (200 - 16) / 17 / 1.732 ≈ 6.25 px. If the background is too short, r is not
            // positive, no honeycomb is built, and touches never pick a color.
            if (r > 0) {
                // The honeycomb bitmap is as wide as the view, so onDraw places it at x = 0 and
                // touch coordinates match its pixel coordinates.
                mBmpHoneycomb = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
                Paint paintImage = new Paint();
                paintImage.setAntiAlias(true);
                paintImage.setStyle(Paint.Style.FILL);
                Canvas canvas = new Canvas(mBmpHoneycomb);
                SCanvas.drawHoneycomb(canvas, r, mCenterX, mCenterY, HONEYCOMB_HORIZONTAL, HONEYCOMB_MARGIN, HONEYCOMB_LEVEL, paintImage, new SCanvas.ColorByIdCallback() {
                    @Override
                    public int getColor(int id) {
                        // Cell ids past the end of the palette draw as transparent, which update
                        // treats as no color.
                        if (id >= 0 && id < SColors.COLOR_LIST.length) {
                            return SColors.COLOR_LIST[id];
                        }
                        return Color.TRANSPARENT;
                    }
                });
                canvas.save();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mLayoutPending) {
            return;
        }

        if (mBmpBackground != null) {
            // The background is centered horizontally in the view.
            float left = (getWidth() - mBmpBackground.getWidth()) / 2.0f;
            canvas.drawBitmap(mBmpBackground, left, 0, mPaint);
        }
        if (mFrameHexagonR > 0) {
            SCanvas.drawHexagon(canvas, mFrameHexagonR, mCenterX, mCenterY, true, mPaint);
        }
        if (mBmpHoneycomb != null) {
            float left = (getWidth() - mBmpHoneycomb.getWidth()) / 2.0f;
            canvas.drawBitmap(mBmpHoneycomb, left, 0, mPaint);
        }

        // The pad is drawn in order: dark outer outline, light stroke ring, then a fill in the
        // picked color.
        if (mTipOuterRect != null) {
            canvas.drawOval(mTipOuterRect, mPaintTipOuterStroke);
        }
        if (mTipRect != null) {
            canvas.drawOval(mTipRect, mPaintTipStroke);
            canvas.drawOval(mTipRect, mPaintTip);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLayoutPending) {
            return false;
        } else {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A non-null outer rect is set here; update then either sizes both rects or
                    // clears them.
                    mTipOuterRect = new RectF();
                    update(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting the finger hides the pad but keeps mCurColor.
                    mTipRect = null;
                    mTipOuterRect = null;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    update(x, y);
                    invalidate();
                    break;
                default:
                    break;
            }
            // Returns true so the view receives the rest of the gesture.
            return true;
        }
    }

    private void update(float x, float y) {
        // The bounds check keeps getPixel from being called with coordinates outside the bitmap,
        // where it throws.
        if (mBmpHoneycomb != null &&
                x >= 0 && x < mBmpHoneycomb.getWidth() &&
                y >= 0 && y < mBmpHoneycomb.getHeight()) {
            int newColor = mBmpHoneycomb.getPixel((int) x, (int) y);
            // Transparent pixels (gaps, margins and unused cells) leave the color unchanged and
            // hide the pad.
            if (newColor != Color.TRANSPARENT) {
                // The listener is called before mCurColor is updated.
                if (newColor != mCurColor && mOnColorChangedListener != null) {
                    mOnColorChangedListener.colorChanged(newColor);
                }
                mCurColor = newColor;
                mPaintTip.setColor(newColor);
                float r = TIP_PAD_SIZE;
                if (mTipRect == null) {
                    mTipRect = new RectF();
                }
                // Example at density 2: TIP_PAD_SIZE is 30 px and the offset is 84 px, so a touch
                // at x = 200 gives a pad centered at 116 spanning 86 to 146.
                mTipRect.set(x - TIP_PAD_AWAY_W - r,
                        y - TIP_PAD_AWAY_H - r,
                        x - TIP_PAD_AWAY_W + r,
                        y - TIP_PAD_AWAY_H + r);

                // The light stroke spreads half its width past mTipRect, so the outer rect grows
                // by that half and the dark 1 dp outline sits just outside it.
                r = TIP_PAD_SIZE + TIP_PAD_STROKE / 2;
                if (mTipOuterRect == null) {
                    mTipOuterRect = new RectF();
                }
                mTipOuterRect.set(x - TIP_PAD_AWAY_W - r,
                        y - TIP_PAD_AWAY_H - r,
                        x - TIP_PAD_AWAY_W + r,
                        y - TIP_PAD_AWAY_H + r);
                return;
            }
        }
        // A touch off the honeycomb hides the pad.
        mTipRect = null;
        mTipOuterRect = null;
    }

    /**
     * Returns the last picked color, which stays set after the finger lifts.
     */
    public int getColor() {
        return mCurColor;
    }

    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        mOnColorChangedListener = onColorChangedListener;
    }
}
