/*
 * Lets the user pan and pinch a bitmap under a fixed crop window, then cuts out the covered part.
 * setup and size changes run layoutClip, which centres the window and resets mMatrix so the
 * picture just covers it at mMinScale. Touch handling post-multiplies translations and scales onto
 * mMatrix, and keepInside shifts it back after each step so the window never shows past the
 * picture's edges. onDraw paints through mMatrix with a dimmed mask and a border, and getBitmap
 * redraws the window area through the same matrix at the picture's resolution.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Crop frame: shows a bitmap under a fixed clip window (rectangle, rounded rectangle or circle)
 * that the user fills by dragging and pinching the picture. getBitmap() returns the part of the
 * picture inside the window, at the picture's own resolution.
 */
public class SClipFrame extends View {
    private static final String TAG = "SClipFrame";
    private static final boolean DEBUG = false;

    private static final int CLIP_SHAPE_RECT = 0;
    private static final int CLIP_SHAPE_ROUND_RECT = 1;
    private static final int CLIP_SHAPE_CIRCLE = 2;

    private static final float MARGIN_DP = 16;
    private static final float MAX_SCALE_MULTI = 8;
    private static final int MASK_COLOR = 0xA0000000;
    private static final int BORDER_COLOR = Color.WHITE;

    private Bitmap mBitmap;
    private int mClipShape = CLIP_SHAPE_RECT;
    private float mAspect = 1;
    private float mClipR;

    /** The clip window in view coordinates. */
    private final RectF mClipRect = new RectF();
    /** Maps the bitmap to the view. */
    private final Matrix mMatrix = new Matrix();
    /**
     * Smallest allowed scale: the one at which the picture just covers the window.
     */
    private float mMinScale = 1;
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMaskPath = new Path();

    private final ScaleGestureDetector mScaleDetector;
    private final int mTouchSlop;
    private float mLastX, mLastY;
    private float mDownX, mDownY;
    /**
     * Set once the gesture becomes a drag or uses a second finger; an up without it counts as a
     * click.
     */
    private boolean mMoved;

    public SClipFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setColor(MASK_COLOR);
        mBorderPaint.setColor(BORDER_COLOR);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Clamps the wanted scale to mMinScale..8·mMinScale and turns it back into a
                // factor; for example, minScale 0.5, scale 3.8 and factor 1.2 want 4.56, which
                // caps at 4, so the applied factor is 4/3.8 ≈ 1.05.
                float target = Math.max(mMinScale, Math.min(mMinScale * MAX_SCALE_MULTI, scale * factor));
                factor = target / scale;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Zooming out about the focus can pull an edge inside the window, so the picture
                // is pushed back.
                keepInside();
                invalidate();
                return true;
            }
        });
    }

    /**
     * Sets the picture and the window: shape 0 rectangle, 1 round rectangle, 2 circle; aspect
     * the window's height / width (rectangles); r the corner radius (round rectangle) or the
     * radius (circle) in pixels. A null bitmap shows only the window.
     */
    public void setup(Bitmap bitmap, int shape, float aspect, float r) {
        mBitmap = bitmap;
        mClipShape = shape;
        // Non-finite, zero or negative aspects fall back to a square window.
        mAspect = (Float.isNaN(aspect) || Float.isInfinite(aspect) || aspect <= 0) ? 1 : aspect;
        mClipR = r;
        // Relayout resets mMatrix, so any earlier pan and zoom are dropped.
        layoutClip();
        invalidate();
    }

    /**
     * The picture inside the window; outside a round rectangle's corners or a circle it is
     * transparent. Null when there is no picture.
     */
    public Bitmap getBitmap() {
        if (mBitmap == null || mClipRect.isEmpty()) {
            return null;
        }
        // mMatrix only ever gets uniform scales and translations, so MSCALE_X is the whole scale.
        float scale = getScale();
        // Output size is the window in picture pixels: a 600-pixel window at scale 0.5 gives 1200
        // pixels; never less than 1.
        int w = Math.max(1, Math.round(mClipRect.width() / scale));
        int h = Math.max(1, Math.round(mClipRect.height() / scale));
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);

        // The copy maps picture to view, then moves the window's corner to 0,0 and divides by
        // scale, so one output pixel matches one picture pixel.
        Matrix m = new Matrix(mMatrix);
        m.postTranslate(-mClipRect.left, -mClipRect.top);
        m.postScale(1 / scale, 1 / scale);
        // CLAMP repeats edge pixels for any part of the area that reaches past the picture.
        BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(m);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        RectF dst = new RectF(0, 0, w, h);
        switch (mClipShape) {
            case CLIP_SHAPE_ROUND_RECT:
                // The corner radius is in view pixels, so it is converted by the same scale.
                float r = mClipR / scale;
                canvas.drawRoundRect(dst, r, r, paint);
                break;
            case CLIP_SHAPE_CIRCLE:
                canvas.drawOval(dst, paint);
                break;
            default:
                canvas.drawRect(dst, paint);
                break;
        }
        return out;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The window depends on the view size, so it is rebuilt; this also resets pan and zoom.
        layoutClip();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        }
        if (mClipRect.isEmpty()) {
            return;
        }
        mMaskPath.reset();
        // Even-odd filling of the whole view plus the window shape leaves the window as a hole, so
        // only the outside is dimmed.
        mMaskPath.setFillType(Path.FillType.EVEN_ODD);
        mMaskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        addClipShape(mMaskPath);
        canvas.drawPath(mMaskPath, mMaskPaint);

        mMaskPath.reset();
        addClipShape(mMaskPath);
        canvas.drawPath(mMaskPath, mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so pinches are tracked whatever the switch
        // below does.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mMoved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mMoved = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    float x = event.getX();
                    float y = event.getY();
                    // Slop decides only click versus drag; panning follows the finger from the
                    // first move.
                    if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop) {
                        mMoved = true;
                    }
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    keepInside();
                    invalidate();
                    mLastX = x;
                    mLastY = y;
                } else {
                    // The finger left after a pinch: continue from where it is now.
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    performClick();
                }
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Shared by the mask and the border so both outline the same window; unknown shape codes act
     * as a rectangle.
     */
    private void addClipShape(Path path) {
        switch (mClipShape) {
            case CLIP_SHAPE_ROUND_RECT:
                path.addRoundRect(mClipRect, mClipR, mClipR, Path.Direction.CW);
                break;
            case CLIP_SHAPE_CIRCLE:
                path.addOval(mClipRect, Path.Direction.CW);
                break;
            default:
                path.addRect(mClipRect, Path.Direction.CW);
                break;
        }
    }

    /**
     * Centres the window in the view, with a margin, and fits the picture so that it fills the
     * window (like centerCrop).
     */
    private void layoutClip() {
        int vw = getWidth();
        int vh = getHeight();
        if (vw <= 0 || vh <= 0) {
            mClipRect.setEmpty();
            return;
        }
        // 16 dp each side; the space left over is kept at least 1 pixel.
        float margin = MARGIN_DP * getResources().getDisplayMetrics().density;
        float maxW = Math.max(1, vw - 2 * margin);
        float maxH = Math.max(1, vh - 2 * margin);
        float cw, ch;
        if (mClipShape == CLIP_SHAPE_CIRCLE) {
            // A circle's diameter is 2r when r is positive, else the free width, and never more
            // than the free width or height; the oval then fills the square, so r is not used for
            // drawing.
            cw = ch = Math.min(2 * mClipR > 0 ? 2 * mClipR : maxW, Math.min(maxW, maxH));
        } else {
            cw = maxW;
            // Height follows the aspect; if that overflows, height is capped and width derived:
            // free 984x1824 with aspect 2 gives 1968, so the window becomes 912x1824.
            ch = cw * mAspect;
            if (ch > maxH) {
                ch = maxH;
                cw = ch / mAspect;
            }
        }
        float left = (vw - cw) / 2;
        float top = (vh - ch) / 2;
        mClipRect.set(left, top, left + cw, top + ch);

        mMatrix.reset();
        if (mBitmap != null) {
            int bw = mBitmap.getWidth();
            int bh = mBitmap.getHeight();
            // The larger ratio makes the picture cover the window on both axes: a 2000x1000
            // picture on a 984x738 window takes max(0.492, 0.738) = 0.738, showing 1476x738.
            mMinScale = Math.max(cw / bw, ch / bh);
            mMatrix.postScale(mMinScale, mMinScale);
            mMatrix.postTranslate(mClipRect.centerX() - bw * mMinScale / 2,
                    mClipRect.centerY() - bh * mMinScale / 2);
        }
        log("clip " + mClipRect + " minScale " + mMinScale);
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Moves the picture back so that it still covers the whole window.
     */
    private void keepInside() {
        if (mBitmap == null) {
            return;
        }
        RectF shown = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(shown);
        float dx = 0, dy = 0;
        // Scale never drops below mMinScale, so the picture is at least as big as the window and
        // only one side per axis can fall short; for example, window left 48 and picture left 60
        // give dx -12.
        if (shown.left > mClipRect.left) {
            dx = mClipRect.left - shown.left;
        } else if (shown.right < mClipRect.right) {
            dx = mClipRect.right - shown.right;
        }
        if (shown.top > mClipRect.top) {
            dy = mClipRect.top - shown.top;
        } else if (shown.bottom < mClipRect.bottom) {
            dy = mClipRect.bottom - shown.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
