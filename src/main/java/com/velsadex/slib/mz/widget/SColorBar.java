/*
 * Draws a strip of color columns, vertical or horizontal, and marks the selected column with a
 * tinted handle bitmap or, without one, an outline. An optional palette button can follow the last
 * column. Touches go through an SGestureDetector: a click or a hold on the columns moves the
 * handle and selects the column under it, and a hit on the palette button opens an SPaletteWindow
 * whose color set then replaces the current one. Drawing and hit testing share the geometry in
 * mPaddingLT, mPaddingBR, mColLength and mHandleCenterPos. setupHandle sets the paddings and the
 * handle bitmap that calcSize reads, so it must run before calcSize. Size work waits, tracked by
 * mLayoutPending, until the view has a nonzero length along its axis.
 */
package com.velsadex.slib.mz.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velsadex.slib.android.SGestureDetector;
import com.velsadex.slib.graphics.SColors;
import com.velsadex.slib.graphics.SPaintHelper;
import com.velsadex.slib.mz.R;
import com.velsadex.slib.mz.widget.palettewindow.SPaletteWindow;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SOnEffectPlaying;
import com.velsadex.slib.widget.SOnWindowClosed;
import com.velsadex.slib.widget.SSidePanelInterface;

/**
 * Implements the side-panel interface by handing setOnPanelEffectPlaying, hide and show to the
 * helper field.
 */
public class SColorBar extends View implements SSidePanelInterface {
    private static final String TAG = SColorBar.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Color of the outline drawn around the selected column when there is no handle bitmap.
     */
    private static final int SIMPLE_SEL_COLOR = 0xd0333333;
    /**
     * Trailing padding after the columns while a palette button is shown; without one, setupHandle
     * copies the leading padding instead.
     */
    private static final int PADDING_BR_WITH_PALETTE = SScreen.dp2Px(5);
    /**
     * Length past the last column, along the bar's axis, that onTopOfPalette counts as the palette
     * button.
     */
    private static final int PALETTE_SIZE_MAX = SScreen.dp2Px(35);
    private static final int PADDING_DEFAULT = SScreen.dp2Px(3);
    private static final int COLUMN_LEN_MIN = SScreen.dp2Px(10);
    private static final int COLUMN_LEN_MAX = SScreen.dp2Px(25);
    /**
     * mSelPaint strokes at twice this value, and drawHandle grows the outline rect by 0.8 of it.
     */
    private static final float SIMPLE_SEL_SIZE = SScreen.dpToPx(0.75f);

    /**
     * Capacity of mColumnColorArr; setColors drops every color past this count.
     */
    private static final int COLUMN_MAX = 16;
    /**
     * setColors ignores null arrays and arrays shorter than this.
     */
    private static final int COLUMN_MIN = 6;

    /**
     * Default set used when initBgColorSet is false; each entry is picked by index from the shared
     * SColors list.
     */
    private static final int[] DEF_FG_COLORS = {
            SColors.COLOR_LIST[175],
            SColors.COLOR_LIST[169],
            SColors.COLOR_LIST[126],
            SColors.COLOR_LIST[120],
            SColors.COLOR_LIST[114],
            SColors.COLOR_LIST[192],
            SColors.COLOR_LIST[184],
            SColors.COLOR_LIST[6],
            SColors.COLOR_LIST[0],
            SColors.COLOR_LIST[2],
    };
    /**
     * Default set used when initBgColorSet is true.
     */
    private static final int[] DEF_BG_COLORS = {
            SColors.COLOR_LIST[9],
            SColors.COLOR_LIST[21],
            SColors.COLOR_LIST[128],
            SColors.COLOR_LIST[35],
            SColors.COLOR_LIST[27],
            SColors.COLOR_LIST[12],
            SColors.COLOR_LIST[2],
            SColors.COLOR_LIST[13],
            SColors.COLOR_LIST[148],
            SColors.COLOR_LIST[0],
    };
    /**
     * Initial selection for each default set; both fall inside their ten-entry arrays.
     */
    private static final int DEF_FG_INIT_INDEX = 4;
    private static final int DEF_BG_INIT_INDEX = 1;

    /**
     * attr
     */
    private boolean mVertical;

    /**
     * init
     */
    private int mHandleResId;
    private int mHandleBgResId;
    private int mPaletteResId;
    /**
     * Thickness of the columns across the bar's axis, read from the colSize attribute.
     */
    private int mColSize;
    private boolean mHandleOn;
    private boolean mPaletteButtonOn;

    /**
     * Handle tinted with the selected color, or null when the handle is off or has no resource;
     * drawHandle then draws an outline instead.
     */
    private Bitmap mBmpHandle;
    private Bitmap mBmpPalette;

    /**
     * Reused by setHandlePos to repaint the existing handle bitmap in place.
     */
    private Canvas mCanvas;
    private Paint mClearPaint;
    private Paint mPaint;
    private Paint mSelPaint;
    private SPaintHelper mPaintHelper;

    /**
     * Drawn behind the column block and enlarged by mShadowSize on every side.
     */
    private NinePatchDrawable mNpDrawableShadow;
    private int mShadowSize;

    /**
     * Length of one column along the axis, set by calcSize; draw, hit and index math all multiply
     * by it.
     */
    private int mColLength;
    /**
     * Count of valid entries at the front of mColumnColorArr.
     */
    private int mColumnNum;
    private int[] mColumnColorArr;

    private int mColumnIndex;

    /**
     * True until the view has length along its axis; while set, touches are refused and setColors
     * and setColIndex skip the handle and size steps.
     */
    private boolean mLayoutPending;

    /**
     * Set when a hold starts on the columns, so later hold moves drag the handle.
     */
    private boolean mHandleDragging;

    private SGestureDetector mGestureDetector;

    private OnColorChangedListener mOnColorChangedListener;
    private OnColorSetChangedListener mOnColorSetChangedListener;

    /**
     * Offset of the first column from the start of the view: half the handle length with a handle,
     * else the larger of mShadowSize and PADDING_DEFAULT.
     */
    private int mPaddingLT;
    private int mPaddingBR;

    private RectF mRectF;

    /**
     * Handle center along the axis in px; calcSize snaps it to the selected column's center, while
     * setHandlePos sets it to the touch point.
     */
    private int mHandleCenterPos;
    private int mHandleSize;

    SSidePanelInterface.Helper helper = new Helper(this);

    // 构造方法
    public SColorBar(Context context, AttributeSet attrs, int defStyleAttr) {
        // initStyleable runs before init, so the default colors are stored while mLayoutPending is
        // true and before mPaintHelper exists; setColors and setColIndex leave setupHandle out in
        // that state.
        super(context, attrs, defStyleAttr);
        initStyleable(context, attrs, defStyleAttr, 0);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SColorBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initStyleable(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public SColorBar(Context context) {
        // Chains into the three-argument constructor with a zero default style attribute.
        this(context, null);
    }

    public SColorBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initStyleable(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mColumnNum = 0;
        mColumnColorArr = new int[COLUMN_MAX];
        mColumnIndex = 0;
        // Must be set before setColors below, so it skips setupHandle and calcSize, which use
        // objects init creates later.
        mLayoutPending = true;
        mShadowSize = 0;
        mHandleDragging = false;
        mPaddingLT = 0;
        mPaddingBR = 0;
        mRectF = new RectF();
        mHandleCenterPos = 0;
        mHandleSize = 0;

        // Each attribute falls back to a library resource or default when the XML does not set it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SColorBar, defStyleAttr, defStyleRes);
        // 获取XML属性
        mHandleResId = a.getResourceId(R.styleable.SColorBar_srcHandle, R.drawable.btn_color_bar);
        mHandleBgResId = a.getResourceId(R.styleable.SColorBar_srcHandleBg, R.drawable.btn_color_bar_shadow);
        mPaletteResId = a.getResourceId(R.styleable.SColorBar_srcPalette, R.drawable.btn_add_color);
        mColSize = (int)a.getDimension(R.styleable.SColorBar_colSize, getResources().getDimension(R.dimen.slib_def_col_size));
        mHandleOn = a.getBoolean(R.styleable.SColorBar_handleOn, true);
        mPaletteButtonOn = a.getBoolean(R.styleable.SColorBar_paletteButtonOn, true);
        Boolean initBgColorSet = a.getBoolean(R.styleable.SColorBar_initBgColorSet, false);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, R.styleable.Orientation, defStyleAttr, defStyleRes);
        // The bar is vertical unless the vertical attribute says otherwise.
        mVertical = a.getBoolean(R.styleable.Orientation_vertical, true);
        a.recycle();

        // 设置默认颜色
        if (initBgColorSet) {
            setColors(DEF_BG_COLORS);
            setColIndex(DEF_BG_INIT_INDEX);
        } else {
            setColors(DEF_FG_COLORS);
            setColIndex(DEF_FG_INIT_INDEX);
        }
    }

    /**
     * @brief 初始化函数
     */
    private void init() {
        // init
        mCanvas = new Canvas();
        mClearPaint = new Paint();
        // CLEAR mode lets setHandlePos wipe the handle bitmap before retinting it.
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xffffffff);
        mPaint.setStyle(Paint.Style.FILL);
        mSelPaint = new Paint();
        mSelPaint.setAntiAlias(true);
        mSelPaint.setStyle(Paint.Style.STROKE);
        mSelPaint.setColor(SIMPLE_SEL_COLOR);
        mSelPaint.setStrokeJoin(Paint.Join.ROUND);
        // Stroke straddles the rect edge, so only half of this width falls outside the outlined
        // column.
        mSelPaint.setStrokeWidth(SIMPLE_SEL_SIZE * 2f);
        mPaintHelper = new SPaintHelper(getContext());
        // Cast needs the shadow resource to be a nine-patch.
        mNpDrawableShadow = (NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.img_color_bar_shadow);
        mShadowSize = (int) getResources().getDimension(R.dimen.slib_color_bar_shadow_size);
        // setupPalette must come first, since setupHandle chooses mPaddingBR from whether
        // mBmpPalette is null.
        setupPalette();
        setupHandle();

        // gesture detect
        mGestureDetector = new SGestureDetector();
        mGestureDetector.setDoubleClickEnabled(false);
        mGestureDetector.setHoldCheckDelay(0);
        mGestureDetector.setOnBasicGestureListener(new SGestureDetector.OnBasicGestureListener() {
            @Override
            public void onDoubleClicked(float x, float y) {
            }

            @Override
            public void onClicked(float x, float y) {
                // A tap on the handle does nothing; otherwise the palette is tested before the
                // columns, because onTopOfColumns also accepts the trailing padding next to the
                // palette.
                if (!onTopOfHandle(x, y)) {
                    if (onTopOfPalette(x, y)) {
                        onPaletteClicked();
                    } else if (onTopOfColumns(x, y)) {
                        setHandlePos(x, y);
                    }
                }
            }

            @Override
            public void onSwipe(SGestureDetector.SwipeDirection horDir, SGestureDetector.SwipeDirection verDir) {
            }

            @Override
            public void onPinched(float x, float y, float span, float spanX, float spanY) {
            }
        });
        mGestureDetector.setOnExtGestureListener(new SGestureDetector.OnExtGestureListener() {
            @Override
            public void onHoldStart(float x, float y) {
                // A hold that starts off the handle on the palette opens it; any other hold on the
                // columns, the handle included, starts a drag.
                if (!onTopOfHandle(x, y) && onTopOfPalette(x, y)) {
                    onPaletteClicked();
                } else if (onTopOfColumns(x, y)) {
                    mHandleDragging = true;
                    setHandlePos(x, y);
                }
            }

            @Override
            public boolean onHoldMove(float x, float y) {
                // Returns false unless a drag started in onHoldStart, leaving the move unhandled.
                if (mHandleDragging) {
                    setHandlePos(x, y);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onHoldEnd() {
                mHandleDragging = false;
            }

            @Override
            public void onPinchStart() {
            }

            @Override
            public void onPinchEnd() {
            }
        });

        // Only the axis length matters: height when vertical, width when horizontal; a zero length
        // defers setup to the layout listener below.
        if ((mVertical && getHeight() > 0) || (!mVertical && getWidth() > 0)) {
            mLayoutPending = false;
            setupViews();
            calcSize();
        } else {
            mLayoutPending = true;
        }
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs once, because it clears mLayoutPending; later layouts do not run calcSize
                // from here.
                if (mLayoutPending && ((mVertical && getHeight() > 0) || (!mVertical && getWidth() > 0))) {
                    mLayoutPending = false;
                    setupViews();
                    calcSize();
                    invalidate();
                }
            }
        });
    }

    /**
     * 初始化palette
     */
    private void setupPalette() {
        // A palette bitmap exists only when the button is enabled and a nonzero resource is set.
        if (mPaletteButtonOn && mPaletteResId != 0) {
            mBmpPalette = BitmapFactory.decodeResource(getResources(), mPaletteResId);
        } else {
            mBmpPalette = null;
        }
    }

    /**
     * 初始化handle
     */
    private void setupHandle() {
        int resId = mHandleResId;
        if (!mHandleOn || mHandleResId == 0) mBmpHandle = null;
        else {
            // Tints with the selected color, or white when the index is outside the valid range,
            // for example while no colors are set.
            int handleColor =
                (mColumnIndex >= 0 && mColumnIndex < mColumnNum) ?
                    mColumnColorArr[mColumnIndex] : Color.WHITE;
            mBmpHandle = mPaintHelper.replaceColor(resId, handleColor, mHandleBgResId);
        }

        // Example: a vertical handle 40 px tall gives mHandleSize 40 and mPaddingLT 20, so a
        // handle centered on the first column fits inside the view.
        if (mBmpHandle != null) {
            if (mVertical) {
                mHandleSize = mBmpHandle.getHeight();
            } else {
                mHandleSize = mBmpHandle.getWidth();
            }
            mPaddingLT = mHandleSize / 2;
        } else {
            mHandleSize = 0;
            if (mShadowSize > PADDING_DEFAULT) {
                mPaddingLT = mShadowSize;
            } else {
                mPaddingLT = PADDING_DEFAULT;
            }
        }
        // Without a palette the trailing padding mirrors the leading one, keeping the column block
        // centered.
        if (mBmpPalette == null) {
            mPaddingBR = mPaddingLT;
        } else {
            mPaddingBR = PADDING_BR_WITH_PALETTE;
        }
    }

    /**
     * 计算尺寸
     */
    private void calcSize() {
        // With no columns every derived size keeps its earlier value.
        if (mColumnNum > 0) {
            int vbLength;
            if (mVertical) {
                vbLength = getHeight();
                // The palette bitmap's length along the axis is taken off before the columns share
                // the rest.
                if (mBmpPalette != null) {
                    vbLength -= mBmpPalette.getHeight();
                }
            } else {
                vbLength = getWidth();
                if (mBmpPalette != null) {
                    vbLength -= mBmpPalette.getWidth();
                }
            }
            // Example: length 300, no palette, padding 10 + 10, 8 columns gives 280 / 8 = 35 px,
            // then capped at COLUMN_LEN_MAX. Integer division drops any remainder at the trailing
            // end. A bar too short for its columns still gets 1 px per column.
            mColLength = (vbLength - mPaddingLT - mPaddingBR) / mColumnNum;
            if (mColLength > COLUMN_LEN_MAX) {
                mColLength = COLUMN_LEN_MAX;
            }
            if (mColLength < 1) {
                mColLength = 1;
            }
            // Example: mPaddingLT 20, mColLength 25, index 2 gives 20 + 50 + 12 = 82, the center
            // of the third column.
            if (mBmpHandle != null) {
                mHandleCenterPos = mPaddingLT + mColumnIndex * mColLength + mColLength / 2;
            } else {
                mHandleCenterPos = 0;
            }
        }
    }

    /**
     * 重载onDraw()方法
     * @param canvas: 画布
     */

    @Override
    public void onDraw(Canvas canvas) {
        // Handle goes last so it is painted over the columns, their shadow and the palette.
        drawColumns(canvas);
        drawPalette(canvas);
        drawHandle(canvas);
    }

    private void drawColumns(@NonNull Canvas canvas) {
        float left, top, width, height;

        if (mVertical) {
            // Columns are centered across the axis; the sum is int, so odd leftovers round down.
            left = (getWidth() - mColSize) / 2;
            top = mPaddingLT;
            width = mColSize;
            height = mColLength * mColumnNum;
        } else {
            left = mPaddingLT;
            top = (getHeight() - mColSize) / 2;
            width = mColLength * mColumnNum;
            height = mColSize;
        }

        if (mNpDrawableShadow != null) {
            // Adding 0.5f before the int cast rounds each positive shadow edge to the nearest
            // pixel.
            mNpDrawableShadow.setBounds(
                (int)(left - mShadowSize + 0.5f),
                (int)(top - mShadowSize + 0.5f),
                (int)(left + width + mShadowSize + 0.5f),
                (int)(top + height + mShadowSize + 0.5f));
            mNpDrawableShadow.draw(canvas);
        }

        // Each column reuses mRectF and gets its color from the matching slot of mColumnColorArr.
        for (int i = 0; i < mColumnNum; i++) {
            if (mVertical) {
                mRectF.set(left, top + i * mColLength, left + mColSize, top + (i + 1) * mColLength);
            } else {
                mRectF.set(left + i * mColLength, top, left + (i + 1) * mColLength, top + mColSize);
            }
            int color = mColumnColorArr[i];
            mPaint.setColor(color);
            canvas.drawRect(mRectF, mPaint);
        }
    }

    private void drawPalette(@NonNull Canvas canvas) {
        if (mBmpPalette != null) {
            float left, top;
            if (mVertical) {
                left = (getWidth() - mBmpPalette.getWidth()) / 2;
                // The palette sits mPaddingBR past the last column and is centered across the
                // axis.
                top = mPaddingLT + mColLength * mColumnNum + mPaddingBR;
            } else {
                left = mPaddingLT + mColLength * mColumnNum + mPaddingBR;
                top = (getHeight() - mBmpPalette.getHeight()) / 2;
            }
            canvas.drawBitmap(mBmpPalette, left, top, null);
        }
    }

    private void drawHandle(@NonNull Canvas canvas) {
        float left, top;
        if (mBmpHandle != null) {
            if (mVertical) {
                // The handle bitmap is centered on mHandleCenterPos along the axis and centered
                // across it.
                left = (getWidth() - mBmpHandle.getWidth()) / 2;
                top = mHandleCenterPos - mBmpHandle.getHeight() / 2;
            } else {
                left = mHandleCenterPos - mBmpHandle.getWidth() / 2;
                top = (getHeight() - mBmpHandle.getHeight()) / 2;
            }
            canvas.drawBitmap(mBmpHandle, left, top, null);
        } else {
            // Without a bitmap, the outline position comes from mColumnIndex, not
            // mHandleCenterPos.
            float half = SIMPLE_SEL_SIZE * 0.8f;

            if (mVertical) {
                left = (getWidth() - mColSize) / 2;
                top = mPaddingLT + mColumnIndex * mColLength;
                mRectF.set(left - half, top - half, left + mColSize + half * 2, top + mColLength + half * 2);
            } else {
                left = mPaddingLT + mColumnIndex * mColLength;
                top = (getHeight() - mColSize) / 2;
                mRectF.set(left, top, left + mColLength, top + mColSize);
            }
            canvas.drawRect(mRectF, mSelPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Returning false before layout leaves the events unconsumed; a disabled bar consumes them
        // and does nothing.
        if (mLayoutPending) {
            return false;
        }
        if (!isEnabled()) {
            return true;
        }
        mGestureDetector.onTouchEvent(me);
        return true;
    }

    /**
     * Only the axis coordinate is tested: y replaces x when vertical, and the hit range is
     * mHandleSize centered on mHandleCenterPos.
     */
    private boolean onTopOfHandle(float x, float y) {
        if (mBmpHandle != null) {
            if (mVertical) {
                x = y;
            }
            return (x >= mHandleCenterPos - mHandleSize / 2 && x <= mHandleCenterPos + mHandleSize / 2);
        } else {
            return false;
        }
    }

    /**
     * Example: mPaddingLT 20, mColLength 25 and 8 columns end the span at 220, so a touch at 300
     * puts the handle at 219 and one at 5 puts it at 20.
     */
    private void setHandlePos(float x, float y) {
        int handlePos;
        if (mVertical) {
            handlePos = (int)(y + 0.5f);
        } else {
            handlePos = (int)(x + 0.5f);
        }
        if (handlePos < mPaddingLT) {
            handlePos = mPaddingLT;
        }
        if (handlePos >= (mPaddingLT + mColLength * mColumnNum)) {
            handlePos = mPaddingLT + mColLength * mColumnNum - 1;
        }
        mHandleCenterPos = handlePos;
        // Index comes from the raw touch point; calcColIndex clamps it on its own.
        int calcIndex = calcColIndex(x, y);
        if (mColumnIndex != calcIndex) {
            mColumnIndex = calcIndex;
            int handleColor = mColumnColorArr[mColumnIndex];
            // Repaints into the same handle bitmap, so drawHandle keeps drawing that object; the
            // listener is told only when the index changes.
            mCanvas.setBitmap(mBmpHandle);
            mCanvas.drawPaint(mClearPaint);
            mPaintHelper.replaceColor(mCanvas, mHandleResId, handleColor, mHandleBgResId);
            if (mOnColorChangedListener != null) {
                mOnColorChangedListener.colorChanged(handleColor);
            }
        }
        invalidate();
    }

    private boolean onTopOfPalette(float x, float y) {
        if (mBmpPalette != null) {
            if (mVertical) {
                x = y;
            }
            // Hit range starts at the end of the last column and reaches PALETTE_SIZE_MAX beyond
            // it.
            return (x >= mPaddingLT + mColLength * mColumnNum
                    && x <= (mPaddingLT + mColLength * mColumnNum + PALETTE_SIZE_MAX));
        } else {
            return false;
        }
    }

    private boolean onTopOfColumns(float x, float y) {
        if (mVertical) {
            x = y;
        }
        // Range runs from 0 through the trailing padding, so the leading padding and the gap
        // before the palette also count as columns.
        return (x >= 0 && x < mPaddingLT + mColLength * mColumnNum + mPaddingBR);
    }

    private void onPaletteClicked() {
        // The window gets the parent view and a copy of the colors; on close, whatever set it
        // holds goes through setColors and to the set listener, whatever the result code.
        SPaletteWindow palette = new SPaletteWindow((View)getParent(), getColors());
        palette.setOnWindowClosed(new SOnWindowClosed() {
            @Override
            public void onClosed(int result) {
                int[] newColorArr = palette.getColorSet();
                setColors(newColorArr);
                if (mOnColorSetChangedListener != null) {
                    mOnColorSetChangedListener.colorSetChanged(newColorArr);
                }
            }
        });
        palette.open();
    }

    /**
     * Example: mPaddingLT 20, mColLength 25 and a coordinate of 82 give (82 - 20) / 25 = 2; points
     * before the first column give 0, and points after the last give the last index.
     */
    private int calcColIndex(float x, float y) {
        if (mVertical) {
            x = y;
        }
        if (x < mPaddingLT) {
            return 0;
        }
        int index = (int)(x - mPaddingLT) / mColLength;
        if (index >= mColumnNum) {
            index = mColumnNum - 1;
        }
        return index;
    }

    // ---------------------- 外部接口设置 -----------------------

    /**
     * 设置手柄图片资源
     * @param handleResId: 手柄图片
     * @param handleBgResId: 手柄背景图片
     */
    public void setSrcHandle(int handleResId, int handleBgResId) {
        // New resources retint the handle and can change mPaddingLT, so sizes and the handle
        // center are recomputed.
        mHandleResId = handleResId;
        mHandleBgResId = handleBgResId;
        setupHandle();
        calcSize();
        invalidate();
    }

    public void setSrcPaletteButton(int paletteButtonResId) {
        // A zero resource removes the palette button.
        mPaletteResId = paletteButtonResId;
        setupPalette();
        // The trailing padding depends on the palette, and setupHandle chooses it.
        setupHandle();
        calcSize();
        invalidate();
    }

    /**
     * The selected index is kept and clamped into the new count; colorChanged fires only if the
     * selected color differs and layout is done, and sizes are redone only if the count changed.
     */
    public void setColors(int[] colors) {
        // Uses 0 when the index is invalid, for example on the first call while mColumnNum is
        // still 0.
        int oldColor = (mColumnIndex >= 0 && mColumnIndex < mColumnNum) ?
            mColumnColorArr[mColumnIndex] : 0;
        int oldColNum = mColumnNum;
        if (colors != null && colors.length >= COLUMN_MIN) {
            int colorLen = 0;
            // Example: 20 colors fill all 16 slots and the last 4 are dropped.
            while (colorLen < colors.length && colorLen < COLUMN_MAX) {
                mColumnColorArr[colorLen] = colors[colorLen];
                colorLen++;
            }
            mColumnNum = colorLen;
            if (mColumnIndex >= mColumnNum) {
                mColumnIndex = mColumnNum - 1;
            }
            if (mColumnIndex < 0) {
                mColumnIndex = 0;
            }
            int newColor = mColumnColorArr[mColumnIndex];
            // setupHandle needs mPaintHelper from init, so it is skipped while layout is pending.
            if (oldColor != newColor && !mLayoutPending) {
                setupHandle();
                if (mOnColorChangedListener != null) {
                    mOnColorChangedListener.colorChanged(newColor);
                }
            }
            if (oldColNum != mColumnNum && !mLayoutPending) {
                calcSize();
            }
            invalidate();
        }
    }

    // 设置当前颜色位置
    public void setColIndex(int index) {
        // Ignored with no columns; out-of-range values are clamped, so 12 with 10 columns selects
        // 9. No listener is told.
        if (mColumnNum > 0) {
            mColumnIndex = index;
            if (mColumnIndex >= mColumnNum) {
                mColumnIndex = mColumnNum - 1;
            } else if (mColumnIndex < 0) {
                mColumnIndex = 0;
            }
            if (!mLayoutPending) {
                setupHandle();
                calcSize();
                invalidate();
            }
        }
    }

    /**
     * 设置当前选中颜色
     * @param color: 待设置颜色
     * @return : 设置后的颜色、未能设置，返回旧颜色
     */
    public int setColor(int color) {
        // Selects the first column holding exactly this color; if none does, the selection stays
        // and the current color is returned.
        for (int i = 0; i < mColumnNum; i++) {
            if (mColumnColorArr[i] == color) {
                setColIndex(i);
                return color;
            }
        }
        return mColumnColorArr[mColumnIndex];
    }

    /**
     * 获取当前所有颜色
     * @return: 颜色数组的拷贝
     */
    public int[] getColors() {
        // Returns a new array of only the valid entries, so callers can change it without touching
        // the bar.
        int colorLen = mColumnNum;
        if (colorLen > mColumnColorArr.length) {
            colorLen = mColumnColorArr.length;
        } else if ((colorLen < 0)) {
            colorLen = 0;
        }
        int[] colorSet = new int[colorLen];
        System.arraycopy(mColumnColorArr, 0, colorSet, 0, colorLen);
        return colorSet;
    }

    /**
     * 获取当前颜色
     * @return : 当前颜色
     */
    public int getColor() {
        // Clamps mColumnIndex as a side effect; returns white when there are no colors.
        if (mColumnNum > 0) {
            if (mColumnIndex < 0) {
                mColumnIndex = 0;
            } else if (mColumnIndex >= mColumnNum) {
                mColumnIndex = mColumnNum - 1;
            }
            return mColumnColorArr[mColumnIndex];
        } else {
            return Color.WHITE;
        }
    }

    /**
     * 获取颜色位置
     * @return 当前颜色的位置
     */
    public int getIndex() {
        // Returns the stored index without the clamping getColor does.
        return mColumnIndex;
    }

    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        mOnColorChangedListener = onColorChangedListener;
    }

    public void setOnColorSetChangedListener(OnColorSetChangedListener onColorSetChangedListener) {
        mOnColorSetChangedListener = onColorSetChangedListener;
    }

    /**
     * 颜色修改监听
     */
    public interface OnColorChangedListener {
        /**
         * Called with the newly selected color by setHandlePos and setColors.
         */
        void colorChanged(int color);
    }

    /**
     * 颜色组修改监听
     */
    public interface OnColorSetChangedListener {
        /**
         * Called with the palette window's color set after that window closes.
         */
        void colorSetChanged(int[] colorArr);
    }

    @Override
    public void setOnPanelEffectPlaying(SOnEffectPlaying onEffectPlaying) {
        helper.setOnPanelEffectPlaying(onEffectPlaying);
    }

    @Override
    public void hide(HideDirection direction) {
        helper.hide(direction);
    }

    @Override
    public void show() {
        helper.show();
    }

    private void setupViews() {
    }
}
