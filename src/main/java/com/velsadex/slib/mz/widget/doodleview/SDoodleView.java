/*
 * Lets the user draw brush, rectangle-bound, magnifier and text elements over a background bitmap
 * or color, then select, move, reshape, delete, export and serialize them. Committed elements live
 * in mPaintElementList with index 0 on top, while mCurPaintElement collects the stroke in progress
 * until ACTION_UP in onTouchEvent commits it through addNewElement or passes a text element to the
 * STextEditor. Each onDraw fits the background, paints every element, and repaints an RGB_565 hit
 * map in which each listed element is drawn in a color made from its id; getOnTouchedElementIndex
 * reads that map to find what a touch lands on. Listener callbacks report appends, deletions,
 * edits and selections, and backup and restore round-trip the state through Gson JSON.
 */
package com.velsadex.slib.mz.widget.doodleview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.velsadex.slib.android.SGestureDetector;
import com.velsadex.slib.graphics.SColors;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.STextEditor;

import java.util.ArrayList;
import java.util.List;

public class SDoodleView extends View {
    private static final String TAG = "SDoodleView";

    /**
     * Passed to setElementListSize to lift the cap; enoughElementListSize treats any negative
     * limit as unlimited.
     */
    public static final int PAINT_ELEMENT_LIST_SIZE_UNLIMITED = -1;
    /**
     * Touch states held in mOptStatus: DOODLE draws into an element, the HANDLE states drag one
     * vertex of the selected element, MOVE drags the whole selected element, and GESTURE marks
     * events taken by mGestureHelper. ACTION_UP always returns the state to DOODLE.
     */
    private static final int OPT_STATUS_DOODLE = 0;
    private static final int OPT_STATUS_HANDLE_START = 1;
    private static final int OPT_STATUS_HANDLE_END = 2;
    private static final int OPT_STATUS_MOVE = 3;
    private static final int OPT_STATUS_HANDLE_ANCHOR = 4;
    private static final int OPT_STATUS_GESTURE = 5;
    /**
     * Stroke width given to mSelectionPaint, the paint used when elements are drawn onto the hit
     * map.
     */
    private static final float SELECTION_AREA_SIZE = SScreen.dp2Px(36f);
    private static final int DEFAULT_BG_COLOR = 0xffcccccc;
    private static final boolean DEBUG = false;

    private STextEditor mSteInput;
    private boolean mInMaskMode = false;
    private int mMaskColor = SDoodlePaint.DEFAULT_MASK_COLOR;
    /**
     * Index into mPaintElementList of the selected element, or -1. Because select moves the chosen
     * element to index 0, this is 0 whenever a selection was made through select; readers still
     * range-check it since restore can set any value.
     */
    private int mSelectedIndex = -1;
    private int mBgColor = DEFAULT_BG_COLOR;

    private int mOptStatus = OPT_STATUS_DOODLE;
    /**
     * Element index hit on ACTION_DOWN while nothing is selected; ACTION_MOVE drops it when the
     * finger leaves that element, and ACTION_UP selects it only if the finger is still over it.
     */
    private int mToSelectIndex = -1;
    /**
     * Last pointer position for MOVE and HANDLE states; it is reset after every applied step so
     * each move or moveHandle call gets only the delta since the previous event.
     */
    private float mMoveStartX, mMoveStartY;

    private Paint mPaint = new Paint();
    /**
     * Area the content occupies inside the view, set on every drawBackground and shared with
     * SPaintElement; getBitmap crops its export to this rectangle.
     */
    private RectF mViewRect = new RectF();
    private Rect mRect = new Rect();

    private Bitmap mBmpBackground;
    /**
     * Hit map sized to the view and created lazily in drawBackground; setBmpBackground drops it so
     * it is rebuilt at the next draw.
     */
    private Bitmap mBmpSelection;
    /**
     * Offscreen layer used only in mask mode; elements are drawn here and then cut out of the mask
     * color.
     */
    private Bitmap mBmpMask;
    private Paint mClearPaint;
    private Paint mMaskPaint;
    private Canvas mCanvasMask = new Canvas();
    private Canvas mCanvasSel = new Canvas();
    private Paint mSelectionPaint;
    private OnContentChangedListener mOnContentChangedListener;
    private int mPaintElementListSize = PAINT_ELEMENT_LIST_SIZE_UNLIMITED;
    /**
     * Committed elements, index 0 on top: drawToCanvas paints from the last index down to 0, so
     * earlier indices cover later ones.
     */
    private ArrayList<SPaintElement> mPaintElementList;
    /**
     * Element being drawn right now; it is not in mPaintElementList until addNewElement copies it
     * in.
     */
    private SPaintElement mCurPaintElement;
    /**
     * True while the view has no width yet; onTouchEvent ignores touches until the layout listener
     * clears it.
     */
    private boolean mLayoutPending;
    private SGestureDetector.Helper mGestureHelper;

    public SDoodleView(Context context) {
        this(context, null, 0);
    }

    public SDoodleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SDoodleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SDoodleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Builds the paints once: mClearPaint uses CLEAR to wipe the mask layer to transparent, and
     * mMaskPaint uses DST_OUT so that wherever the mask layer is opaque the underlying mask color
     * is removed.
     */
    private void init() {
        mClearPaint = new Paint();
        PorterDuffXfermode pdf = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        mClearPaint.setXfermode(pdf);
        mMaskPaint = new Paint(Paint.DITHER_FLAG);
        pdf = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        mMaskPaint.setXfermode(pdf);
        mSelectionPaint = new Paint();
        mSelectionPaint.setStrokeWidth(SELECTION_AREA_SIZE);
        mPaintElementList = new ArrayList<>();
        mCurPaintElement = new SPaintElement();
        // Setup needs a real size; if the view is not laid out yet, the layout listener below runs
        // setupViews on the first change that gives it a nonzero width, and only once because it
        // clears mLayoutPending.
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

    @Override
    public void onDraw(Canvas canvas) {
        // drawBackground must run first: it sets mViewRect and creates the bitmaps drawToCanvas
        // writes into.
        drawBackground(canvas);
        if (!mViewRect.isEmpty()) {
            drawToCanvas(canvas, false);
            // Selection decorations are drawn after all content so they stay visible above every
            // element.
            if (mSelectedIndex >= 0 && mSelectedIndex < mPaintElementList.size()) {
                final SPaintElement el = mPaintElementList.get(mSelectedIndex);
                el.drawSelected(canvas);
            }
        }
    }

    /**
     * Fits the background bitmap inside the view keeping its aspect ratio and centers it. For a
     * 1080x1920 view and a 1000x500 bitmap, bmpR is 0.5, so the result is 1080x540 at y = 690; for
     * a 500x1000 bitmap, bmpR is 2, 2160 exceeds 1920, so it becomes 960x1920 at x = 60.
     */
    private void drawBackground(@NonNull Canvas canvas) {
        final int w = getWidth(), h = getHeight();
        boolean hasBg = false;
        if (mBmpBackground != null) {
            final int bmpW = mBmpBackground.getWidth(), bmpH = mBmpBackground.getHeight();
            mRect.set(0, 0, bmpW, bmpH);
            final float bmpR = (float)bmpH / bmpW;
            float bgW = w, bgH = bgW * bmpR;
            if (bgH > h) {
                bgH = h;
                bgW = h / bmpR;
            }
            float x = (w - bgW) / 2, y = (h - bgH) / 2;
            mViewRect.set(x, y, x + bgW, y + bgH);
            // Hands over the same RectF object, so elements see each later update to mViewRect
            // without a new assignment.
            SPaintElement.viewRect = mViewRect;
            canvas.drawBitmap(mBmpBackground, mRect, mViewRect, mPaint);
            hasBg = true;
        }

        // Without a bitmap the whole view is the content area, filled with mBgColor.
        if (!hasBg) {
            mViewRect.set(0, 0, w, h);
            canvas.drawColor(mBgColor);
        }

        // Both bitmaps are made at the current view size on first use and kept afterwards; only
        // setBmpBackground clears them.
        if (mBmpSelection == null) {
            mBmpSelection = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        }

        if (mInMaskMode) {
            if (mBmpMask == null) {
                mBmpMask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
        }
    }

    /**
     * Paints every element onto canvas, and when export is false also repaints the hit map. The
     * offscreen layer bounded by mViewRect keeps the mask color and the DST_OUT cutout inside the
     * content area until restoreToCount composites it.
     */
    private void drawToCanvas(@NonNull Canvas canvas, boolean export) {
        final int layerSave = canvas.saveLayer(mViewRect, null, Canvas.ALL_SAVE_FLAG);
        mCanvasSel.setBitmap(mBmpSelection);
        // The hit map is wiped to white each pass so pixels left over from moved or deleted
        // elements cannot be hit.
        mCanvasSel.drawColor(Color.WHITE);
        Canvas cvs;
        // In mask mode the layer is filled with mMaskColor, elements go onto the cleared mask
        // bitmap, and that bitmap is then drawn with DST_OUT, so each stroke uncovers the
        // background through the mask.
        if (mInMaskMode) {
            canvas.drawColor(mMaskColor);
            mCanvasMask.setBitmap(mBmpMask);
            mCanvasMask.drawPaint(mClearPaint);
            cvs = mCanvasMask;
        } else {
            cvs = canvas;
        }
        // Reverse order puts index 0 last, on top, in both the visible drawing and the hit map;
        // where elements overlap, the hit map therefore reports the topmost one.
        for (int index=mPaintElementList.size()-1;index>=0;index--) {
            final SPaintElement el = mPaintElementList.get(index);
            el.draw(cvs, null, export);
            if (!export) {
                // Each element gets a hit-map color derived from its id, which
                // getOnTouchedElementIndex turns back into an id.
                final int idColor = SColors.rgb565ToArgb8888(el.id);
                mSelectionPaint.setColor(idColor);
                el.draw(mCanvasSel, mSelectionPaint, false);
            }
        }
        // The stroke in progress is drawn last and never enters the hit map, so it cannot be
        // hit-tested.
        mCurPaintElement.draw(cvs, null, export);
        if (mInMaskMode) {
            cvs.save();
            canvas.drawBitmap(mBmpMask, 0, 0, mMaskPaint);
        }
        canvas.restoreToCount(layerSave);
        mCanvasSel.save();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLayoutPending) return false;

        if (!isEnabled()) {
            return true;
        }

        if (mSteInput != null && mSteInput.isOpened()) {
            mSteInput.dismiss();
            return false;
        } else {
            float x = event.getX();
            float y = event.getY();

            boolean processed = false;

            // A multi-touch event or one the helper handles never reaches the drawing logic below
            // and sets the GESTURE state.
            if (mGestureHelper != null) {
                processed = mGestureHelper.isMultiTouched(event);
                if (!processed) {
                    processed = mGestureHelper.onTouchEvent(event);
                }
                if (processed) {
                    mOptStatus = OPT_STATUS_GESTURE;
                }
            }

            if (!processed) {
                SPaintElement selectSEL = null;
                // selectSEL is the selected element when the index is valid, else null; later
                // steps edit it instead of mCurPaintElement when it is set.
                if (mSelectedIndex >= 0 && mSelectedIndex < mPaintElementList.size()) {
                    selectSEL = mPaintElementList.get(mSelectedIndex);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int handleIndex = -1;
                        // A touch on a handle of the selected element wins over hit-testing. For
                        // brush elements the state stays DOODLE, so following moves add to that
                        // element's path; other kinds start dragging the chosen vertex.
                        if (selectSEL != null) {
                            handleIndex = selectSEL.onTouchHandle(x, y);
                        }
                        if (handleIndex >= 0) {
                            if (selectSEL.paintInfo.is(SDoodlePaint.PainterType.BRUSH)) {
                                mOptStatus = OPT_STATUS_DOODLE;
                            } else {
                                if (handleIndex == SPaintElement.RECT_VERTEX_ID_ANCHOR) {
                                    mOptStatus = OPT_STATUS_HANDLE_ANCHOR;
                                } else if (handleIndex == SPaintElement.RECT_VERTEX_ID_START) {
                                    mOptStatus = OPT_STATUS_HANDLE_START;
                                } else {
                                    mOptStatus = OPT_STATUS_HANDLE_END;
                                }
                                mMoveStartX = x;
                                mMoveStartY = y;
                            }
                            processed = true;
                        } else {
                            // Off the handles, the hit map decides: touching a different element
                            // or empty space drops the selection, while touching the selected
                            // element again starts a whole-element move.
                            mToSelectIndex = getOnTouchedElementIndex(x, y);
                            if (mSelectedIndex >= 0) {
                                if (mToSelectIndex != mSelectedIndex) {
                                    unSelectAll();
                                    selectSEL = null;
                                } else {
                                    mMoveStartX = x;
                                    mMoveStartY = y;
                                    mOptStatus = OPT_STATUS_MOVE;
                                    processed = true;
                                }
                            }
                        }
                        // Drawing starts only if nothing above claimed the touch and either a
                        // selected element is being edited or the list is below its size limit;
                        // when the limit is reached and nothing is selected, the touch draws
                        // nothing.
                        if (!processed && (selectSEL != null || enoughElementListSize())) {
                            mOptStatus = OPT_STATUS_DOODLE;
                            final SPaintElement el = selectSEL != null ? selectSEL : mCurPaintElement;
                            if (el.isBrushKind()) {
                                el.setPathStartAt(x, y);
                            } else if (el.isRectBoundKind()) {
                                el.rectRecord(SPaintElement.RECT_VERTEX_ID_START, x, y);
                            }
                            invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i(TAG, "MotionEvent.ACTION_UP " + mOptStatus + ", " + mSelectedIndex + "," + mToSelectIndex);
                        // In DOODLE state the finished stroke is closed, and the element is then
                        // either discarded, committed, handed to the text editor, or reported as
                        // modified.
                        if (mOptStatus == OPT_STATUS_DOODLE) {
                            if (selectSEL != null || enoughElementListSize()) {
                                final SPaintElement el = selectSEL != null ? selectSEL : mCurPaintElement;
                                if (el.isBrushKind()) {
                                    el.setPathEndAt(x, y);
                                } else if (el.isRectBoundKind()) {
                                    if (el.paintInfo.is(SDoodlePaint.PainterType.MAGNIFIER)) {
                                        el.magnifierRecordEnd(x, y);
                                    } else {
                                        el.rectRecord(SPaintElement.RECT_VERTEX_ID_END, x, y);
                                    }
                                }
                                // A stroke on mCurPaintElement that isValid rejects, such as a
                                // tap, is thrown away; a valid text element opens the editor and
                                // is committed later in onEditOver, and any other valid element is
                                // committed at once.
                                if (selectSEL == null) {
                                    if (!mCurPaintElement.isValid()) {
                                        mCurPaintElement.clear();
                                        closeTextEditor();
                                    } else {
                                        if (!openTextEditor(mCurPaintElement)) {
                                            addNewElement();
                                            processed = true;
                                        }
                                    }
                                } else {
                                    if (mOnContentChangedListener != null) {
                                        mOnContentChangedListener.modified(el.paintInfo, el.vertices.toArray(new PointF[el.vertices.size()]));
                                    }
                                    processed = true;
                                }
                                if (processed) {
                                    invalidate();
                                }
                            }
                            // Tap-to-select: only when nothing was committed or edited and nothing
                            // is selected, and the finger is still over the element hit on DOWN,
                            // does that element become selected, with the current stroke
                            // discarded. A drag over an element commits the stroke instead,
                            // because processed is then true.
                            if (!processed && mSelectedIndex < 0) {
                                if (mToSelectIndex >= 0) {
                                    int index = getOnTouchedElementIndex(x, y);
                                    if (index == mToSelectIndex) {
                                        select(index);
                                        mCurPaintElement.clear();
                                        closeTextEditor();
                                    }
                                    mToSelectIndex = -1;
                                }
                            }
                        } else {
                            if (selectSEL != null) {
                                int handle = -1;
                                boolean modified = false;
                                // A tap on an already selected text element reopens the editor
                                // with its bounds; the element's text is then blanked in place.
                                if (mOptStatus == OPT_STATUS_MOVE) {
                                    if (mSelectedIndex >= 0 && mSelectedIndex == mToSelectIndex) {
                                        if (selectSEL.isTextKind()) {
                                            openTextEditor(selectSEL);
                                            selectSEL.paintInfo.text = "";
                                            invalidate();
                                        } else {
                                            // Applies the last delta since the final ACTION_MOVE,
                                            // then reports the change.
                                            selectSEL.move(x - mMoveStartX, y - mMoveStartY);
                                            mMoveStartX = x;
                                            mMoveStartY = y;
                                            invalidate();
                                            modified = true;
                                        }
                                    }
                                } else if (mOptStatus == OPT_STATUS_HANDLE_START) {
                                    handle = SPaintElement.RECT_VERTEX_ID_START;
                                } else if (mOptStatus == OPT_STATUS_HANDLE_END) {
                                    handle = SPaintElement.RECT_VERTEX_ID_END;
                                } else if (mOptStatus == OPT_STATUS_HANDLE_ANCHOR) {
                                    handle = SPaintElement.RECT_VERTEX_ID_ANCHOR;
                                }
                                if (handle >= 0) {
                                    selectSEL.moveHandle(handle, x - mMoveStartX, y - mMoveStartY);
                                    mMoveStartX = x;
                                    mMoveStartY = y;
                                    invalidate();
                                    modified = true;
                                }
                                if (modified && mOnContentChangedListener != null) {
                                    mOnContentChangedListener.modified(selectSEL.paintInfo, selectSEL.vertices.toArray(new PointF[selectSEL.vertices.size()]));
                                }
                            }
                        }
                        // Every ACTION_UP resets the state, so a following gesture cannot continue
                        // a handle drag or a move.
                        mOptStatus = OPT_STATUS_DOODLE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mOptStatus == OPT_STATUS_DOODLE) {
                            // Sliding off the element hit on DOWN cancels the pending
                            // tap-to-select.
                            if (mSelectedIndex < 0 && mToSelectIndex >= 0 && getOnTouchedElementIndex(x, y) != mToSelectIndex) {
                                mToSelectIndex = -1;
                            }
                            if (selectSEL != null || enoughElementListSize()) {
                                final SPaintElement el = selectSEL != null ? selectSEL : mCurPaintElement;
                                if (el.isBrushKind()) {
                                    // Brush elements repaint only when pathRecord returns true;
                                    // rectangle-bound kinds repaint on every move.
                                    if (el.pathRecord(x, y)) {
                                        invalidate();
                                    }
                                } else if (el.isRectBoundKind()) {
                                    if (el.paintInfo.is(SDoodlePaint.PainterType.MAGNIFIER)) {
                                        el.magnifierRecordEnd(x, y);
                                    } else {
                                        el.rectRecord(SPaintElement.RECT_VERTEX_ID_END, x, y);
                                    }
                                    invalidate();
                                }
                            }
                        } else if (selectSEL != null) {
                            int handle = -1;
                            if (mOptStatus == OPT_STATUS_HANDLE_START) {
                                handle = SPaintElement.RECT_VERTEX_ID_START;
                            } else if (mOptStatus == OPT_STATUS_HANDLE_END) {
                                handle = SPaintElement.RECT_VERTEX_ID_END;
                            } else if (mOptStatus == OPT_STATUS_HANDLE_ANCHOR) {
                                handle = SPaintElement.RECT_VERTEX_ID_ANCHOR;
                            }
                            if (handle < 0) {
                                selectSEL.move(x - mMoveStartX, y - mMoveStartY);
                            } else {
                                selectSEL.moveHandle(handle, x - mMoveStartX, y - mMoveStartY);
                            }
                            mMoveStartX = x;
                            mMoveStartY = y;
                            invalidate();
                        }
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
    }

    /**
     * Commits the current stroke: a copy with the same id goes to index 0, on top, with normal
     * status, and a fresh current element is built from the committed paintInfo so the pen
     * settings carry over to the next stroke.
     */
    private void addNewElement() {
        final SPaintElement el = new SPaintElement(mCurPaintElement.id);
        SPaintElement.copy(el, mCurPaintElement);
        el.status = SPaintElement.STATUS_NORMAL;
        mPaintElementList.add(0, el);
        mCurPaintElement = new SPaintElement(el.paintInfo);
        if (mOnContentChangedListener != null) {
            mOnContentChangedListener.appended(el.paintInfo);
        }
    }

    /**
     * Detaches the edit listener before hiding the editor so a late callback cannot change an
     * element that is no longer being edited.
     */
    private void closeTextEditor() {
        if (mSteInput != null && mSteInput.getVisibility() == View.VISIBLE) {
            mSteInput.setOnEditListener(null);
            mSteInput.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true only for a text element when an editor is attached; callers use false to commit
     * a non-text element right away.
     */
    private boolean openTextEditor(final SPaintElement el) {
        if (el != null && el.isTextKind() && mSteInput != null) {
            final RectF textBounds = el.getTextBounds();
            // The element's text bounds are in the view's own coordinates; they are shifted by the
            // view translation and, when scaled, widened around their center. A 200-pixel-wide
            // bound at scaleX 1.5 gives w = 200 * 0.5 / 2 = 50, so left moves out by 50 and right
            // by 50, making 300 pixels, the drawn width.
            textBounds.offset(getTranslationX(), getTranslationY());
            if (getScaleX() != 1f) {
                float w = textBounds.width() * (getScaleX() - 1f) / 2;
                float h = textBounds.height() * (getScaleY() - 1f) / 2;
                textBounds.left -= w;
                textBounds.right += w;
                textBounds.top -= h;
                textBounds.bottom += h;
            }
            mSteInput.setBackgroundColor(Color.TRANSPARENT);
            mSteInput.setBounds(textBounds);
            mSteInput.setVisibility(View.VISIBLE);
            mSteInput.setText(el.paintInfo.text);
            mSteInput.setSelectAllOnFocus(true);
            mSteInput.setTextSize(el.paintInfo.size * getScaleX());
            mSteInput.setTextColor(el.paintInfo.color);
            mSteInput.setOnEditListener(new STextEditor.OnEditListener() {
                @Override
                public void onEditOver(String text) {
                    Log.i(TAG, "onEditOver " + text + " " + el.id + " vs " + mCurPaintElement.id);
                    // Non-empty text is stored; if this was the stroke in progress it is committed
                    // and the current element cleared, otherwise the edited element is reported as
                    // modified.
                    if (!text.isEmpty()) {
                        el.paintInfo.text = text;
                        if (el == mCurPaintElement) {
                            addNewElement();
                            mCurPaintElement.clear();
                        } else {
                            if (mOnContentChangedListener != null) {
                                mOnContentChangedListener.modified(el.paintInfo, el.vertices.toArray(new PointF[el.vertices.size()]));
                            }
                        }
                    } else {
                        // Empty text deletes a committed element, clearing the selection if it
                        // pointed at it, or just discards the stroke in progress.
                        if (el != mCurPaintElement) {
                            if (mPaintElementList.indexOf(el) == mSelectedIndex) {
                                mSelectedIndex = -1;
                            }
                            mPaintElementList.remove(el);
                            if (mOnContentChangedListener != null) {
                                mOnContentChangedListener.deleted(el.paintInfo);
                            }
                        } else {
                            mCurPaintElement.clear();
                        }
                    }
                    closeTextEditor();
                    invalidate();
                }
            });
            return true;
        }

        return false;
    }

    public boolean textEditorOpened() {
        return mSteInput != null && mSteInput.getVisibility() == View.VISIBLE;
    }

    public boolean textElementSelected() {
        return mSelectedIndex >= 0 && mSelectedIndex < mPaintElementList.size() &&
                mPaintElementList.get(mSelectedIndex).isTextKind();
    }

    /**
     * Maps a view point to a list index by reading the hit map pixel under it, converting it back
     * to a 16-bit id and searching the list for that id; returns -1 outside the map, before the
     * first draw, for values at or above 0xffff, or when no element has that id.
     */
    private int getOnTouchedElementIndex(float x, float y) {
        if (mBmpSelection != null && x >= 0 && x < mBmpSelection.getWidth() && y >= 0 && y < mBmpSelection.getHeight()) {
            final int pixel = mBmpSelection.getPixel((int)x, (int)y);
            final int id565 = SColors.argb8888ToRgb565(pixel);
            if (id565 < 0x0000ffff) {
                for (int index=0; index<mPaintElementList.size(); index++) {
                    if (mPaintElementList.get(index).id == id565) {
                        return index;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Serializes mask mode, colors, selected index, the stroke in progress and every committed
     * element through SDoodleData into a JSON string that restore accepts.
     */
    public String backup() {
        SDoodleData data = new SDoodleData();
        data.inMaskMode = mInMaskMode;
        data.maskColor = mMaskColor;
        data.selectedIndex = mSelectedIndex;
        data.bgColor = mBgColor;
        data.curPaintElement = new SDoodleData.ElementData();
        SDoodleData.copy(data.curPaintElement, mCurPaintElement);
        data.paintElementList = new ArrayList<>();
        SDoodleData.copy(data.paintElementList, mPaintElementList);

        final Gson gson = new Gson();
        final String s = gson.toJson(data);
        Log.i(TAG, "JSON " + s);
        return s;
    }

    /**
     * Applies only what the JSON carries: a missing current element keeps the existing one, a
     * missing list keeps the existing list, and a null parse result leaves the state as it was.
     * The selected index is taken as given, without a range check.
     */
    public void restore(String json) {
        final Gson gson = new Gson();
        final SDoodleData data = gson.fromJson(json, SDoodleData.class);
        if (data != null) {
            mInMaskMode = data.inMaskMode;
            mMaskColor = data.maskColor;
            mBgColor = data.bgColor;
            mSelectedIndex = data.selectedIndex;
            if (data.curPaintElement != null) {
                SDoodleData.copy(mCurPaintElement, data.curPaintElement);
            }
            if (data.paintElementList != null) {
                mPaintElementList = new ArrayList<>();
                SDoodleData.copy(mPaintElementList, data.paintElementList);
            }
        }
        invalidate();
    }

    /**
     * A new background changes the fitted area, so both cached bitmaps are dropped and rebuilt at
     * the next draw; SPaintElement also gets the bitmap through its static field.
     */
    public void setBmpBackground(Bitmap bmpBackground) {
        mBmpBackground = bmpBackground;
        mBmpSelection = null;
        mBmpMask = null;
        SPaintElement.background = mBmpBackground;
        invalidate();
    }


    public void setBgColor(int bgColor) {
        mBgColor = bgColor;
        invalidate();
    }

    /**
     * Renders the drawing at the size of the fitted background, not the view. It reads mViewRect
     * from the most recent drawBackground, so the view must have been drawn at its current size
     * first.
     */
    public Bitmap getBitmap() {
        RectF bgRectF = new RectF();
        int w = getWidth();
        int h = getHeight();
        int bgW, bgH;
        if (mBmpBackground != null) {
            final int bmpW = mBmpBackground.getWidth(), bmpH = mBmpBackground.getHeight();
            mRect.set(0, 0, bmpW, bmpH);
            final float bmpR = (float)bmpH / bmpW;
            // Same fit as drawBackground, rounded to whole pixels: a 1000x500 bitmap in a
            // 1080x1920 view yields a 1080x540 output.
            float fitW = w, fitH = fitW * bmpR;
            if (fitH > h) {
                fitW = h / bmpR;
                fitH = h;
            }
            bgW = (int)(fitW + 0.5f);
            bgH = (int)(fitH + 0.5f);
        } else {
            bgW = w;
            bgH = h;
        }
        bgRectF.set(0, 0, bgW, bgH);

        // Elements are first drawn at view size with export set, which skips the hit map, and the
        // mViewRect part is then cropped and scaled onto the output over the background.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cvs = new Canvas(bmp);
        drawToCanvas(cvs, true);
        cvs.save();
        Bitmap outBmp = Bitmap.createBitmap(bgW, bgH, Bitmap.Config.ARGB_8888);
        Canvas outCvs = new Canvas(outBmp);
        if (mBmpBackground != null) {
            outCvs.drawBitmap(mBmpBackground, new Rect(0, 0, mBmpBackground.getWidth(), mBmpBackground.getHeight()), bgRectF, new Paint());
        } else {
            outCvs.drawColor(mBgColor);
        }
        outCvs.drawBitmap(bmp, new Rect((int)(mViewRect.left + 0.5f), (int)(mViewRect.top + 0.5f), (int)(mViewRect.right + 0.5f),
                (int)(mViewRect.bottom + 0.5f)), bgRectF, new Paint());
        outCvs.save();
        return outBmp;
    }

    public void setTextEditor(STextEditor ste) {
        mSteInput = ste;
    }

    /**
     * The mask color is taken only while mask mode ends up enabled; the view redraws only when
     * mode or color actually changed.
     */
    public void setMaskMode(boolean maskMode, int maskColor) {
        boolean changed = false;
        if (maskMode != mInMaskMode) {
            mInMaskMode = maskMode;
            changed = true;
        }
        if (mInMaskMode && maskColor != mMaskColor) {
            mMaskColor = maskColor;
            changed = true;
        }

        if (changed) {
            invalidate();
        }
    }

    private SPaintElement getSelectedPaintElement() {
        SPaintElement el = null;
        if (mSelectedIndex >= 0 && mSelectedIndex < mPaintElementList.size()) {
            el = mPaintElementList.get(mSelectedIndex);
        }
        return el;
    }

    /**
     * Each pen setter below updates both the selected element, if any, and the current element, so
     * a change applies to the selection and to the next stroke alike.
     */
    public void setPainterType(SDoodlePaint.PainterType type) {
        SPaintElement el = getSelectedPaintElement();
        if (el != null)
            el.paintInfo.type = type;
        mCurPaintElement.paintInfo.type = type;
        invalidate();
    }

    public void setLineWidth(float width) {
        SPaintElement el = getSelectedPaintElement();
        if (el != null)
            el.paintInfo.size = width;
        mCurPaintElement.paintInfo.size = width;
        invalidate();
    }

    public void setColor(int color) {
        SPaintElement el = getSelectedPaintElement();
        if (el != null)
            el.paintInfo.color = color;
        mCurPaintElement.paintInfo.color = color;
        invalidate();
    }

    public void setStroke(float stroke, int strokeColor) {
        SPaintElement el = getSelectedPaintElement();
        if (el != null) {
            el.paintInfo.stroke = stroke;
            el.paintInfo.strokeColor = strokeColor;
        }
        mCurPaintElement.paintInfo.stroke = stroke;
        mCurPaintElement.paintInfo.strokeColor = strokeColor;
        invalidate();
    }

    /**
     * Each argument is checked separately: a unit outside 0 up to MOSAIC_UNIT_MAX, or a size of 1
     * or less, is ignored while the other value can still be applied.
     */
    public void setMosaic(int unit, float size) {
        SPaintElement el = getSelectedPaintElement();
        boolean modify = false;
        if (unit >= 0 && unit < SDoodlePaint.MOSAIC_UNIT_MAX) {
            if (el != null) el.paintInfo.mosaicUnit = unit;
            mCurPaintElement.paintInfo.mosaicUnit = unit;
            modify = true;
        }
        if (size > 1f) {
            if (el != null) el.paintInfo.mosaicSize = size;
            mCurPaintElement.paintInfo.mosaicSize = size;
            modify = true;
        }
        if (modify) {
            invalidate();
        }
    }

    public void setOnContentChanged(OnContentChangedListener l) {
        mOnContentChangedListener = l;
    }

    /**
     * A negative size removes the cap; a cap at or below the current count stops new drawing but
     * leaves existing elements editable.
     */
    public void setElementListSize(int size) {
        mPaintElementListSize = size;
    }

    /**
     * With a cap of 5 and 5 elements this is false, so new strokes on mCurPaintElement are not
     * started.
     */
    private boolean enoughElementListSize() {
        return mPaintElementListSize < 0 || mPaintElementList.size() < mPaintElementListSize;
    }

    /**
     * Returns the paintInfo objects themselves, in list order with the top element first.
     */
    public List<SDoodlePaint> getPaintInfoList() {
        List<SDoodlePaint> l = new ArrayList<>();
        for (SPaintElement el : mPaintElementList) {
            l.add(el.paintInfo);
        }
        return l;
    }

    /**
     * Settings of the selected element when there is one, otherwise those of the next stroke.
     */
    public SDoodlePaint getPaintInfo() {
        SPaintElement el = getSelectedPaintElement();
        return el != null ? el.paintInfo : mCurPaintElement.paintInfo;
    }

    /**
     * Empties the list without listener calls and without resetting mSelectedIndex; readers
     * range-check that index, so a stale value is ignored.
     */
    public void clear() {
        mPaintElementList.clear();
        invalidate();
    }

    /**
     * Out-of-range indices are ignored; deleting the selected element also clears the selection,
     * and the listener gets the removed element's paintInfo.
     */
    public void delete(int index) {
        if (index >= 0 && index < mPaintElementList.size()) {
            final SPaintElement el = mPaintElementList.get(index);
            if (index == mSelectedIndex) {
                mSelectedIndex = -1;
            }
            mPaintElementList.remove(index);
            invalidate();
            if (mOnContentChangedListener != null) {
                mOnContentChangedListener.deleted(el.paintInfo);
            }
        }
    }

    /**
     * Marks the element selected, demotes the previous selection to normal, and moves the element
     * to index 0 so it draws on top and the selected index is always 0 afterwards.
     */
    public void select(int index) {
        if (index >= 0 && index < mPaintElementList.size()) {
            if (mSelectedIndex >= 0 && mSelectedIndex < mPaintElementList.size()) {
                mPaintElementList.get(mSelectedIndex).status = SPaintElement.STATUS_NORMAL;
            }
            final SPaintElement el = mPaintElementList.get(index);
            if (el != null) {
                el.status = SPaintElement.STATUS_SELECTED;
                mPaintElementList.remove(index);
                mPaintElementList.add(0, el);
                mSelectedIndex = 0;
                invalidate();
                if (mOnContentChangedListener != null) {
                    mOnContentChangedListener.selected(el.paintInfo);
                }
            }
        }
    }

    public void unSelectAll() {
        if (mSelectedIndex >= 0 && mSelectedIndex < mPaintElementList.size()) {
            mPaintElementList.get(mSelectedIndex).status = SPaintElement.STATUS_NORMAL;
        }
        mSelectedIndex = -1;
        invalidate();
    }

    /**
     * Selecting is what raises an element, so bringing it forward also selects it.
     */
    public void bringToFront(int index) {
        select(index);
    }

    /**
     * Returns the id of the selected element, or -1 when nothing valid is selected.
     */
    public int getSelectedId() {
        if (mSelectedIndex >= 0 && mSelectedIndex < mPaintElementList.size()) {
            return mPaintElementList.get(mSelectedIndex).id;
        }
        return -1;
    }

    /**
     * Forwards handle appearance to SPaintElement's static setup, so it affects every doodle view.
     */
    public static void setupHandle(final float handleRadius, final int handleColor,
                                   final float ringWidth, final int ringColor,
                                   final int lineColor, final float lineWidth) {
        SPaintElement.setupHandle(handleRadius, handleColor, ringWidth, ringColor, lineColor, lineWidth);
    }

    private void setupViews() {
    }

    /**
     * Callbacks fired from touch handling, text editing, delete and select; modified also receives
     * a copy of the element's vertices as an array.
     */
    public interface OnContentChangedListener {
        void appended(SDoodlePaint paint);
        void deleted(SDoodlePaint paint);
        void modified(SDoodlePaint paint, PointF[] vertices);
        void selected(SDoodlePaint paint);
    }

    /**
     * When set, this helper sees each touch before the drawing logic and can take multi-touch and
     * gesture events.
     */
    public void setGestureHelper(SGestureDetector.Helper helper) {
        mGestureHelper = helper;
    }
}
