/*
 * Represents one element of a doodle editor (a brush stroke, line, arrow, rectangle, oval, text
 * box, mosaic area or magnifier) and records, validates, moves, hit-tests and draws it. Touch
 * input goes to pathRecord for the brush kinds, which keep a polyline, or to rectRecord for the
 * others, which keep exactly three vertices: start, end and anchor. draw() and drawSelected() turn
 * the vertices into geometry through getValidRect or getValidLine, which enforce minimum sizes
 * unless status is STATUS_NEW, and paint it with static Paint objects that the getters reset from
 * paintInfo before each use. Mosaic and magnifier kinds sample the static background bitmap mapped
 * through viewRect, and draw nothing while background is null. The element is written to a Parcel
 * with its id, settings, status and vertices, but without its cached mosaic bitmap.
 */
package com.velsadex.slib.mz.widget.doodleview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Log;

import com.velsadex.slib.graphics.SArrows;
import com.velsadex.slib.graphics.SCanvas;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SGeometry;
import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Brush kinds keep every accepted touch point in vertices. Every other kind keeps exactly
 * RECT_VERTEX_ID_MAX points, indexed by the RECT_VERTEX_ID_* constants, and the geometry helpers
 * return false or null when the count differs.
 */
class SPaintElement implements Parcelable {
    private static final String TAG = "SPaintElement";
    private static final boolean DEBUG = false;
    /**
     * Minimum distance in pixels between a new brush point and the last stored one; closer points
     * are dropped, which thins the polyline.
     */
    private static final float PATH_DISTANCE_TOLERANCE = SScreen.dpToPx(4f);
    /**
     * Minimum length for lines and arrows to count as valid. For an element that is not STATUS_NEW
     * it is also the length a shorter line is stretched to when drawn.
     */
    private static final float LINE_SIZE_TOLERANCE = SScreen.dpToPx(10f);
    /**
     * Minimum width and height for the rectangle, oval and mosaic kinds, used both by isValid and
     * when drawing elements that are no longer new.
     */
    private static final float RECT_SIZE_TOLERANCE = SScreen.dpToPx(10f);
    /**
     * Minimum magnifier lens radius; onTouchHandle also raises a smaller radius to this value.
     */
    private static final float MAGNIFIER_SIZE_TOLERANCE = SScreen.dpToPx(20f);
    /**
     * Caps used by drawTextBg: wrapping stops after more than TEXT_LINE_MAX lines, and characters
     * beyond TEXT_CHAR_MAX are not laid out.
     */
    private static final int TEXT_LINE_MAX = 100;
    private static final int TEXT_CHAR_MAX = 2000;
    /**
     * Padding between the edge of a text box and its text. getTextBounds insets by it and
     * getTextRect expands by it.
     */
    private static final float TEXT_MARGIN = SScreen.dpToPx(SDoodlePaint.DEFAULT_TEXT_MARGIN);
    /**
     * Inner text area recorded by the last draw() of a text kind. getTextBounds() hands out this
     * same object.
     */
    private RectF mRectTextBounds = new RectF();
    /**
     * Side of the square touch zone centred on each handle point.
     */
    private static final float HANDLE_HOT_ZONE_SIZE = SScreen.dpToPx(30f);
    /**
     * Radius of the dot drawn at a magnifier's anchor.
     */
    private static final float MAGNIFIER_ANCHOR_R = SScreen.dpToPx(7.5f);

    /**
     * STATUS_NEW marks an element still being drawn; draw() then uses zero tolerances, so the
     * shape follows the finger exactly. Other statuses apply the minimum sizes.
     */
    static final int STATUS_NEW = 0;
    static final int STATUS_SELECTED = 1;
    static final int STATUS_NORMAL = 2;

    private static final float MAGNIFIER_LINE_SIZE = 2f;

    /**
     * Vertex indexes for the three-point kinds. START and END are the two corners or line ends.
     * ANCHOR is used by the magnifier as the point being magnified.
     */
    static final int RECT_VERTEX_ID_START = 0;
    static final int RECT_VERTEX_ID_END = 1;
    static final int RECT_VERTEX_ID_ANCHOR = 2;
    private static final int RECT_VERTEX_ID_MAX = 3;

    /**
     * Next id to hand out, shared by all instances and persisted through SConfigsBase by the
     * no-argument constructor.
     */
    private static int sIdTobe = SConfigsBase.getElementIdSeed();

    /**
     * Element id, copied into paintInfo.id when the element is built from an existing
     * SDoodlePaint.
     */
    int id;
    SDoodlePaint paintInfo;
    int status;
    /**
     * The shape's points in view coordinates; move and the handle methods change the PointF
     * objects in place.
     */
    List<PointF> vertices;
    /**
     * Reused on each arrow draw to pass the two end points to SArrows.
     */
    private PointF mArrowPointStart = new PointF();
    private PointF mArrowPointEnd = new PointF();

    /**
     * Source image for mosaic colours and magnified content, shared by all elements. While null,
     * mosaic and magnifier kinds are not drawn, and a magnifier is never valid.
     */
    static Bitmap background;
    /**
     * Area in view coordinates where background is shown. background.getWidth() / viewRect.width()
     * gives the view-to-bitmap scale used by the colour callback and by drawMagnifier.
     */
    static RectF viewRect;

    /**
     * Scratch objects shared by all instances; each draw path overwrites them, so their contents
     * last only until the next drawing call.
     */
    private static RectF sRectF = new RectF();
    private static PointF sPointF = new PointF();
    private static Path sPath = new Path();
    /**
     * Extra spacing added between text lines. draw() sets it from the font size, and drawTextBg
     * and drawText read it.
     */
    private static float sTextLeading = 0f;

    /**
     * Rebuilds elements through the Parcel constructor, which must read fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<SPaintElement> CREATOR
            = new Parcelable.Creator<SPaintElement>() {
        public SPaintElement createFromParcel(Parcel in) {
            return new SPaintElement(in);
        }

        public SPaintElement[] newArray(int size) {
            return new SPaintElement[size];
        }
    };

    /**
     * Shared paints. The per-element colour and width are applied by the get*Paint methods just
     * before use, so a returned paint reflects only the most recent getter call.
     */
    private static Paint sLinePaint = new Paint();
    private static Paint sStrokePaint;
    private static Paint sFillPaint;
    private static Paint sFillStrokePaint;
    private static Paint sMosaicPaint;
    private static Paint sShapePaint;
    private static Paint sTextPaint;
    private static Paint sTextStrokePaint;
    private static Paint sTextBgPaint;
    /**
     * Handle circle radius in pixels, changed by setupHandle.
     */
    private static float sHandleR;
    private static Paint sHandlePaint;
    private static Paint sHandleStrokePaint;
    private static Paint sHandleLinePaint;
    private static RectF sValidRect;
    /**
     * Canvases, rectangles and paths reused by drawMagnifier and generateMosaicBitmap; the
     * canvases are pointed at a new bitmap on each use.
     */
    private static Canvas sMagCanvas;
    private static RectF sMagOvalRect;
    private static Rect sMagSrcRect;
    private static Rect sMagDstRect;
    private static Canvas sMosCanvas;
    private static Path sMosPath;
    /**
     * Single-slot output of Paint.breakText, holding the measured width of the last wrapped
     * segment.
     */
    private static float[] sTxtRealW;
    /**
     * Exclusive end offsets of the wrapped text lines, filled by drawTextBg and sized by the
     * character cap.
     */
    private static int[] sTxtLineEndArr;
    private static RectF sTxtBounds;

    static {
        // Fixed paint styles are set once here; colours and widths that depend on an element are
        // set later by the getters.
        sLinePaint.setAntiAlias(true);
        sLinePaint.setStyle(Paint.Style.STROKE);
        sLinePaint.setStrokeJoin(Paint.Join.ROUND);
        sLinePaint.setStrokeCap(Paint.Cap.ROUND);
        sStrokePaint = new Paint();
        sStrokePaint.setAntiAlias(true);
        sStrokePaint.setStyle(Paint.Style.STROKE);
        sStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        sStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        sFillPaint = new Paint();
        sFillPaint.setAntiAlias(true);
        sFillPaint.setStyle(Paint.Style.FILL);
        sFillStrokePaint = new Paint();
        sFillStrokePaint.setAntiAlias(true);
        sFillStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        sFillStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        sFillStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        sMosaicPaint = new Paint();
        sMosaicPaint.setAntiAlias(true);
        sMosaicPaint.setStyle(Paint.Style.FILL);
        sMosaicPaint.setColor(Color.WHITE);
        // SRC_IN keeps mosaic cells only where the element's shape mask has already been drawn
        // into the layer, so the mosaic takes the shape's outline.
        sMosaicPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        sShapePaint = new Paint();
        sShapePaint.setAntiAlias(true);
        sShapePaint.setStyle(Paint.Style.FILL);
        sShapePaint.setColor(Color.WHITE);
        // Also SRC_IN, so drawMagnifier's copied pixels appear only inside the lens oval drawn
        // first into the layer.
        sShapePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        sTextPaint = new Paint();
        sTextPaint.setAntiAlias(true);
        sTextPaint.setStyle(Paint.Style.FILL);
        sTextPaint.setTextAlign(Paint.Align.LEFT);
        sTextStrokePaint = new Paint();
        sTextStrokePaint.setAntiAlias(true);
        sTextStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        sTextPaint.setTextAlign(Paint.Align.LEFT);
        sTextStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        sTextStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        sTextBgPaint = new Paint();
        sTextBgPaint.setAntiAlias(true);
        sTextBgPaint.setStyle(Paint.Style.FILL);
        // Default handle styling; setupHandle can replace the radius, colours and widths.
        sHandleR = SScreen.dpToPx(7.5f);
        sHandlePaint = new Paint();
        sHandlePaint.setAntiAlias(true);
        sHandlePaint.setStyle(Paint.Style.FILL);
        sHandlePaint.setColor(0xFF1296DB);
        sHandleStrokePaint = new Paint();
        sHandleStrokePaint.setAntiAlias(true);
        sHandleStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        sHandleStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        sHandleStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        sHandleStrokePaint.setColor(0xFFFFFFFF);
        sHandleStrokePaint.setStrokeWidth(SScreen.dpToPx(2f));
        sHandleLinePaint = new Paint();
        sHandleLinePaint.setAntiAlias(true);
        sHandleLinePaint.setStyle(Paint.Style.STROKE);
        sHandleLinePaint.setStrokeJoin(Paint.Join.ROUND);
        sHandleLinePaint.setStrokeCap(Paint.Cap.ROUND);
        sHandleLinePaint.setColor(0xFF1296DB);
        sHandleLinePaint.setStrokeWidth(SScreen.dpToPx(1f));
        sValidRect = new RectF();
        sMagCanvas = new Canvas();
        sMagOvalRect = new RectF();
        sMagSrcRect = new Rect();
        sMagDstRect = new Rect();
        sMosCanvas = new Canvas();
        sMosPath = new Path();
        sTxtRealW = new float[1];
        sTxtLineEndArr = new int[TEXT_CHAR_MAX];
        sTxtBounds = new RectF();
    }

    /**
     * Creates an empty STATUS_NEW element whose paint settings are a fresh SDoodlePaint with the
     * same id.
     */
    SPaintElement(int id) {
        this.id = id;
        paintInfo = new SDoodlePaint(id);

        Log.i(TAG, "SPaintElement new " + id);

        status = STATUS_NEW;
        vertices = new ArrayList<>();
        mMosaicBitmap = null;
    }

    /**
     * Reads fields in the order writeToParcel writes them. The mosaic bitmap and text bounds are
     * not part of the Parcel and are rebuilt by the next draw.
     */
    SPaintElement(Parcel in) {
        id = in.readInt();
        paintInfo = in.readParcelable(SDoodlePaint.class.getClassLoader());
        status = in.readInt();
        // readParcelableArray returns a Parcelable[], so copy the points one by one
        Parcelable[] points = in.readParcelableArray(PointF.class.getClassLoader());
        vertices = new ArrayList<>();
        // A null array is tolerated and leaves the element with no vertices.
        if (points != null) {
            for (Parcelable point : points) {
                vertices.add((PointF) point);
            }
        }
        mMosaicBitmap = null;
    }

    /**
     * Takes the current seed as the id, then advances and persists the seed. The seed wraps to 0
     * when it reaches 0xFFFF, so a seed of 65534 gives this element 65534 and the next one 0.
     */
    SPaintElement() {
        this(sIdTobe);

        sIdTobe ++;
        if (sIdTobe >= 0xFFFF) {
            sIdTobe = 0;
        }
        SConfigsBase.setElementIdSeed(sIdTobe);
    }

    /**
     * Starts from a new id, then copies the given settings and stamps that id into the copy so the
     * element and its settings agree.
     */
    SPaintElement(SDoodlePaint paint) {
        this();
        paintInfo = paint.clone();
        paintInfo.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeParcelable(paintInfo, flags);
        dest.writeInt(status);
        dest.writeParcelableArray(vertices.toArray(new PointF[vertices.size()]), flags);
    }

    /**
     * Returns the element to an empty STATUS_NEW state but keeps its id and painter type, so it
     * can be drawn again with the same tool. Text, cached mosaic and text bounds are reset.
     */
    void clear() {
        vertices.clear();
        status = STATUS_NEW;
        paintInfo.text = "";
        mMosaicBitmap = null;
        mRectTextBounds.setEmpty();
    }

    /**
     * Brush kinds store a free polyline and have a single handle at their last point.
     */
    boolean isBrushKind() {
        return paintInfo.is(SDoodlePaint.PainterType.BRUSH) ||
                paintInfo.is(SDoodlePaint.PainterType.MOSAIC_BRUSH);
    }

    /**
     * Kinds that store the three start/end/anchor vertices written by rectRecord.
     */
    boolean isRectBoundKind() {
        return paintInfo.is(SDoodlePaint.PainterType.LINE) ||
                paintInfo.is(SDoodlePaint.PainterType.RECT) ||
                paintInfo.is(SDoodlePaint.PainterType.ROUND_RECT) ||
                paintInfo.is(SDoodlePaint.PainterType.CIRCLE) ||
                paintInfo.is(SDoodlePaint.PainterType.TEXT) ||
                paintInfo.is(SDoodlePaint.PainterType.TEXT_GB) ||
                paintInfo.is(SDoodlePaint.PainterType.TEXT_WB) ||
                paintInfo.is(SDoodlePaint.PainterType.ARROW_CHIC) ||
                paintInfo.is(SDoodlePaint.PainterType.ARROW_THICK) ||
                paintInfo.is(SDoodlePaint.PainterType.ARROW_THIN) ||
                paintInfo.is(SDoodlePaint.PainterType.ARROW_PIN) ||
                paintInfo.is(SDoodlePaint.PainterType.FILL_RECT) ||
                paintInfo.is(SDoodlePaint.PainterType.FILL_ROUND_RECT) ||
                paintInfo.is(SDoodlePaint.PainterType.FILL_CIRCLE) ||
                paintInfo.is(SDoodlePaint.PainterType.MOSAIC_RECT) ||
                paintInfo.is(SDoodlePaint.PainterType.MOSAIC_CIRCLE) ||
                paintInfo.is(SDoodlePaint.PainterType.MAGNIFIER);
    }

    boolean isTextKind() {
        return paintInfo.is(SDoodlePaint.PainterType.TEXT) ||
                paintInfo.is(SDoodlePaint.PainterType.TEXT_GB) ||
                paintInfo.is(SDoodlePaint.PainterType.TEXT_WB);
    }

    /**
     * Applies the same minimum sizes that draw() uses once the element is no longer new. Brushes
     * need at least two points, lines and arrows a length over LINE_SIZE_TOLERANCE, rectangle
     * kinds both sides over RECT_SIZE_TOLERANCE, and a magnifier a background plus a radius over
     * its tolerance. Unknown kinds are invalid.
     */
    boolean isValid() {
        boolean isValid = false;
        if (paintInfo.is(SDoodlePaint.PainterType.BRUSH)) {
            isValid = vertices.size() > 1;
        } else if (paintInfo.is(SDoodlePaint.PainterType.LINE) ||
                paintInfo.is(SDoodlePaint.PainterType.ARROW_CHIC) ||
                paintInfo.is(SDoodlePaint.PainterType.ARROW_THICK) ||
                paintInfo.is(SDoodlePaint.PainterType.ARROW_THIN) ||
                paintInfo.is(SDoodlePaint.PainterType.ARROW_PIN)) {
            isValid = isValidLine(vertices, LINE_SIZE_TOLERANCE);
        } else if (paintInfo.is(SDoodlePaint.PainterType.RECT) ||
                paintInfo.is(SDoodlePaint.PainterType.ROUND_RECT) ||
                paintInfo.is(SDoodlePaint.PainterType.CIRCLE) ||
                paintInfo.is(SDoodlePaint.PainterType.FILL_RECT) ||
                paintInfo.is(SDoodlePaint.PainterType.FILL_ROUND_RECT) ||
                paintInfo.is(SDoodlePaint.PainterType.FILL_CIRCLE) ||
                paintInfo.is(SDoodlePaint.PainterType.MOSAIC_RECT) ||
                paintInfo.is(SDoodlePaint.PainterType.MOSAIC_CIRCLE)) {
            isValid = isValidRect(vertices, RECT_SIZE_TOLERANCE, RECT_SIZE_TOLERANCE);
        } else if (paintInfo.is(SDoodlePaint.PainterType.TEXT) ||
                paintInfo.is(SDoodlePaint.PainterType.TEXT_GB) ||
                paintInfo.is(SDoodlePaint.PainterType.TEXT_WB)) {
            // A text box must fit at least one character plus the margin on both sides. With a 40
            // px font and a 10 px margin, both sides must exceed 60 px.
            float minW = SScreen.dpToPx(paintInfo.size) + TEXT_MARGIN * 2;
            float minH = SScreen.dpToPx(paintInfo.size) + TEXT_MARGIN * 2;
            isValid = isValidRect(vertices, minW, minH);
        } else if (paintInfo.is(SDoodlePaint.PainterType.MOSAIC_BRUSH)) {
            isValid = vertices.size() > 1;
        } else if (paintInfo.is(SDoodlePaint.PainterType.MAGNIFIER)) {
            // The start-to-end distance is the lens radius, so this checks the radius against the
            // magnifier minimum.
            if (vertices.size() == RECT_VERTEX_ID_MAX &&
                    background != null) {
                isValid = isValidLine(vertices, MAGNIFIER_SIZE_TOLERANCE);
            }
        }

        return isValid;
    }

    /**
     * Begins a brush stroke, dropping any earlier points.
     */
    void setPathStartAt(float x, float y) {
        vertices.clear();
        vertices.add(new PointF(x, y));
    }

    /**
     * The first point is always stored. Later points are stored only when farther than
     * PATH_DISTANCE_TOLERANCE from the last one, and the result is true only when a point was
     * added. With a 4 px tolerance and the last point at (0,0), (2,3) is dropped and (3,4) is
     * kept.
     */
    boolean pathRecord(float x, float y) {
        PointF pointF = new PointF(x, y);
        if (vertices.isEmpty()) {
            vertices.add(pointF);
            return true;
        } else if (SGeometry.distance(vertices.get(vertices.size() - 1), pointF) >
                PATH_DISTANCE_TOLERANCE) {
            vertices.add(pointF);
            return true;
        }
        return false;
    }

    /**
     * Adds the final touch point under the same spacing rule as pathRecord; it does nothing when
     * no stroke has been started.
     */
    void setPathEndAt(float x, float y) {
        if (!vertices.isEmpty()) {
            PointF pointF = new PointF(x, y);
            if (SGeometry.distance(vertices.get(vertices.size() - 1), pointF) >
                    PATH_DISTANCE_TOLERANCE) {
                vertices.add(pointF);
            }
        }
    }

    /**
     * Position START resets all three vertices to the touch point, so the anchor begins on the
     * start. Positions END or ANCHOR move one vertex only once the three vertices exist; other
     * positions are ignored.
     */
    void rectRecord(int position, float x, float y) {
        if (position == RECT_VERTEX_ID_START) {
            vertices.clear();
            for (int i = 0; i < RECT_VERTEX_ID_MAX; i ++) {
                vertices.add(new PointF(x, y));
            }
        } else if (vertices.size() == RECT_VERTEX_ID_MAX &&
                position > RECT_VERTEX_ID_START && position < vertices.size()) {
            vertices.get(position).set(x, y);
        }
    }

    /**
     * Converts a drag into a lens radius. The end vertex is placed directly right of the start at
     * the drag distance, so start (100,100) with a finger at (103,104) gives radius 5 and end
     * (105,100).
     */
    void magnifierRecordEnd(float x, float y) {
        if (vertices.size() == RECT_VERTEX_ID_MAX) {
            PointF start = vertices.get(RECT_VERTEX_ID_START);
            PointF end = new PointF(x, y);
            float l = (float) SGeometry.distance(start, end);

            vertices.get(RECT_VERTEX_ID_END).set(start.x + l, start.y);
        }
    }

    /**
     * For a magnifier, count is 2 while the anchor still sits on the start, so the loop moves
     * start, end and anchor together. Otherwise count is 1 and only start and end move, leaving
     * the anchor on the magnified spot. Other kinds move every vertex.
     */
    void move(float dx, float dy) {
        if (paintInfo.is(SDoodlePaint.PainterType.MAGNIFIER)) {
            if (vertices.size() == RECT_VERTEX_ID_MAX) {
                int count = (vertices.get(RECT_VERTEX_ID_ANCHOR).x == vertices.get(RECT_VERTEX_ID_START).x &&
                        vertices.get(RECT_VERTEX_ID_ANCHOR).y == vertices.get(RECT_VERTEX_ID_START).y) ? 2 : 1;
                for (int i = 0; i <= count; i ++) {
                    PointF p = vertices.get(i);
                    p.set(p.x + dx, p.y + dy);
                }
            }
        } else {
            for (PointF pointF : vertices) {
                pointF.set(pointF.x + dx, pointF.y + dy);
            }
        }
    }

    /**
     * A brush or mosaic brush always moves its last point, where its handle is drawn, whatever
     * position is passed. Positions out of range are ignored.
     */
    void moveHandle(int position, float dx, float dy) {
        if (isBrushKind()) {
            position = vertices.size() - 1;
        }
        // The vertex is changed in place, so any shared reference to that PointF sees the move.
        if (position >= 0 && position < vertices.size()) {
            float x = vertices.get(position).x + dx;
            float y = vertices.get(position).y + dy;
            vertices.get(position).set(x, y);
        }
    }

    /**
     * Returns the vertex id whose square hot zone contains the touch, or -1. Rectangle-like kinds
     * expose start and end, brushes only their last point (reported as END), and magnifiers their
     * lens edge (END) and anchor.
     */
    int onTouchHandle(float x, float y) {
        RectF r0 = null;
        RectF r1 = null;
        RectF r2 = null;
        if (paintInfo.is(SDoodlePaint.PainterType.MAGNIFIER)) {
            if (vertices.size() == RECT_VERTEX_ID_MAX) {
                PointF p1 = vertices.get(RECT_VERTEX_ID_END);
                float l = (float) SGeometry.distance(vertices.get(RECT_VERTEX_ID_START), p1);
                // Raises the lens radius to the minimum and rewrites the stored end vertex
                // directly right of the start, so hit-testing also normalises the magnifier's
                // geometry.
                if (l < MAGNIFIER_SIZE_TOLERANCE) {
                    l = MAGNIFIER_SIZE_TOLERANCE;
                }
                p1.set(vertices.get(RECT_VERTEX_ID_START).x + l,
                        vertices.get(RECT_VERTEX_ID_START).y);

                r1 = new RectF(p1.x - HANDLE_HOT_ZONE_SIZE / 2,
                        p1.y - HANDLE_HOT_ZONE_SIZE / 2,
                        p1.x + HANDLE_HOT_ZONE_SIZE / 2,
                        p1.y + HANDLE_HOT_ZONE_SIZE / 2);

                r2 = new RectF(vertices.get(RECT_VERTEX_ID_ANCHOR).x - HANDLE_HOT_ZONE_SIZE / 2,
                        vertices.get(RECT_VERTEX_ID_ANCHOR).y - HANDLE_HOT_ZONE_SIZE / 2,
                        vertices.get(RECT_VERTEX_ID_ANCHOR).x + HANDLE_HOT_ZONE_SIZE / 2,
                        vertices.get(RECT_VERTEX_ID_ANCHOR).y + HANDLE_HOT_ZONE_SIZE / 2);
            }
        } else if (paintInfo.is(SDoodlePaint.PainterType.BRUSH) ||
                paintInfo.is(SDoodlePaint.PainterType.MOSAIC_BRUSH)) {
            if (!vertices.isEmpty()) {
                r1 = new RectF(vertices.get(vertices.size() - 1).x - HANDLE_HOT_ZONE_SIZE / 2,
                        vertices.get(vertices.size() - 1).y - HANDLE_HOT_ZONE_SIZE / 2,
                        vertices.get(vertices.size() - 1).x + HANDLE_HOT_ZONE_SIZE / 2,
                        vertices.get(vertices.size() - 1).y + HANDLE_HOT_ZONE_SIZE / 2);
            }
        } else {
            if (vertices.size() == RECT_VERTEX_ID_MAX) {
                r0 = new RectF(vertices.get(RECT_VERTEX_ID_START).x - HANDLE_HOT_ZONE_SIZE / 2,
                        vertices.get(RECT_VERTEX_ID_START).y - HANDLE_HOT_ZONE_SIZE / 2,
                        vertices.get(RECT_VERTEX_ID_START).x + HANDLE_HOT_ZONE_SIZE / 2,
                        vertices.get(RECT_VERTEX_ID_START).y + HANDLE_HOT_ZONE_SIZE / 2);
                r1 = new RectF(vertices.get(RECT_VERTEX_ID_END).x - HANDLE_HOT_ZONE_SIZE / 2,
                        vertices.get(RECT_VERTEX_ID_END).y - HANDLE_HOT_ZONE_SIZE / 2,
                        vertices.get(RECT_VERTEX_ID_END).x + HANDLE_HOT_ZONE_SIZE / 2,
                        vertices.get(RECT_VERTEX_ID_END).y + HANDLE_HOT_ZONE_SIZE / 2);
            }
        }
        // Zones are tested in the order start, end, anchor, so where two zones overlap the earlier
        // id is returned.
        if (r0 != null && r0.contains(x, y)) {
            return RECT_VERTEX_ID_START;
        } else if (r1 != null && r1.contains(x, y)) {
            return RECT_VERTEX_ID_END;
        } else if (r2 != null && r2.contains(x, y)) {
            return RECT_VERTEX_ID_ANCHOR;
        } else {
            return -1;
        }
    }

    /**
     * Deep-copies everything but the id, so the destination keeps its own identity and moving one
     * element's points leaves the other unchanged.
     */
    static void copy(SPaintElement dst, SPaintElement src) {
        if (dst != null && src != null) {
            dst.paintInfo = src.paintInfo.clone();
            dst.status = src.status;
            // Each point is copied, so moving one element leaves the other in place.
            dst.vertices = new ArrayList<>();
            for (PointF point : src.vertices) {
                dst.vertices.add(new PointF(point.x, point.y));
            }
            dst.mMosaicBitmap = null;
            if (src.mMosaicBitmap != null) {
                // The copy is an ARGB_8888 mutable bitmap independent of the source's cache.
                dst.mMosaicBitmap = src.mMosaicBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (src.mRectTextBounds != null) {
                dst.mRectTextBounds = new RectF(src.mRectTextBounds);
            } else {
                dst.mRectTextBounds = new RectF();
            }
        }
    }

    /**
     * Returns the live field rather than a copy; it is refreshed on each draw of a text kind.
     */
    RectF getTextBounds() {
        return mRectTextBounds;
    }

    /**
     * With paint null the element is drawn in its own colours. With a paint given, every kind is
     * drawn in that paint's colour and width, outlines are skipped by zeroing strokeSize, text
     * glyphs are not drawn, and mosaics become plain shapes. The editing flag suppresses the
     * selection outlines drawn for arrows and mosaics.
     */
    void draw(Canvas canvas, Paint paint, boolean editing) {
        if (canvas != null && !vertices.isEmpty()) {
            Paint strokePaint = getStrokePaint();
            Paint fillStrokePaint = getFillStrokePaint();
            Paint linePaint;
            Paint fillPaint;
            float strokeSize = paintInfo.stroke;
            if (paint != null) {
                // Per-instance paints are copied and recoloured here so the shared static paints
                // keep the element's own settings.
                linePaint = mSelPaint;
                linePaint.set(getLinePaint());
                linePaint.setStrokeWidth(paint.getStrokeWidth());
                linePaint.setColor(paint.getColor());
                fillPaint = mSelFillPaint;
                fillPaint.set(getFillStrokePaint());
                fillPaint.setStrokeWidth(paint.getStrokeWidth());
                fillPaint.setColor(paint.getColor());
                strokeSize = 0f;
            } else {
                linePaint = getLinePaint();
                fillPaint = getFillPaint();
            }
            // New elements are drawn at their exact size; otherwise rectangles smaller than the
            // tolerance are enlarged by getValidRect.
            float valueTol = status == STATUS_NEW ? 0 : RECT_SIZE_TOLERANCE;
            if (paintInfo.is(SDoodlePaint.PainterType.BRUSH)) {
                Path path = SCanvas.getDoodlePath(vertices);
                if (path != null) {
                    if (strokeSize > 0f) {
                        // The outline paint is wider by twice the stroke and drawn first, so it
                        // shows as a border on both sides of the main stroke. With size 4 and
                        // stroke 1 it is 6 dp wide under a 4 dp line.
                        canvas.drawPath(path, strokePaint);
                    }
                    canvas.drawPath(path, linePaint);
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.LINE)) {
                float tol = status == STATUS_NEW ? 0 : LINE_SIZE_TOLERANCE;
                RectF rectF = getValidLine(vertices, tol);
                if (rectF != null) {
                    if (strokeSize > 0f) {
                        canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.bottom, strokePaint);
                    }
                    canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.bottom, linePaint);
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.RECT)) {
                float tolX = valueTol;
                float tolY = valueTol;
                RectF rectF = getValidRect(vertices, tolX, tolY);
                if (rectF != null) {
                    if (strokeSize > 0f) {
                        canvas.drawRect(rectF, strokePaint);
                    }
                    canvas.drawRect(rectF, linePaint);
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.ROUND_RECT)) {
                float tolX = valueTol;
                float tolY = valueTol;
                RectF rectF = getValidRect(vertices, tolX, tolY);
                if (rectF != null) {
                    // The rounded outline is rebuilt each draw in the shared sPath with the radius
                    // from paintInfo.
                    sPath.reset();
                    float r = SScreen.dpToPx(paintInfo.radius);
                    sRectF.set(rectF);
                    sPath.addRoundRect(sRectF, r, r, Path.Direction.CW);
                    if (strokeSize > 0f) {
                        canvas.drawPath(sPath, strokePaint);
                    }
                    canvas.drawPath(sPath, linePaint);
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.CIRCLE)) {
                float tolX = valueTol;
                float tolY = valueTol;
                RectF rectF = getValidRect(vertices, tolX, tolY);
                if (rectF != null) {
                    sRectF.set(rectF);
                    if (strokeSize > 0f) {
                        canvas.drawOval(sRectF, strokePaint);
                    }
                    canvas.drawOval(sRectF, linePaint);
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.TEXT) ||
                    paintInfo.is(SDoodlePaint.PainterType.TEXT_GB) ||
                    paintInfo.is(SDoodlePaint.PainterType.TEXT_WB)) {
                float fontSize = SScreen.dpToPx(paintInfo.size);
                // Non-new text boxes are at least one font size plus both margins in each
                // direction.
                float tolX = status == STATUS_NEW ? 0 : fontSize + TEXT_MARGIN * 2;
                float tolY = status == STATUS_NEW ? 0 : fontSize + TEXT_MARGIN * 2;
                RectF rectF = getValidRect(vertices, tolX, tolY);
                if (rectF != null) {
                    Paint alphaTextPaint = getTextPaint();
                    Paint alphaStrokePaint = getTextStrokePaint();
                    // In the single-paint mode text takes the fill colour and loses its outline
                    // paint.
                    if (paint != null) {
                        alphaTextPaint = mSelTextPaint;
                        alphaTextPaint.set(getTextPaint());
                        alphaTextPaint.setColor(fillPaint.getColor());
                        alphaStrokePaint = null;
                    } else if (paintInfo.is(SDoodlePaint.PainterType.TEXT_GB)) {
                        // Only the text kinds with a background get a filled box. Plain text shows
                        // the handle-line paint as its box while new, and no box afterwards.
                        fillPaint = getTextBgPaint(SDoodlePaint.DEFAULT_TEXT_GB_COLOR);
                    } else if (paintInfo.is(SDoodlePaint.PainterType.TEXT_WB)) {
                        fillPaint = getTextBgPaint(SDoodlePaint.DEFAULT_TEXT_WB_COLOR);
                    } else if (status == STATUS_NEW) {
                        fillPaint = sHandleLinePaint;
                    } else {
                        fillPaint = null;
                    }

                    // Wraps the text into lines and draws the box. When the element is NORMAL,
                    // drawTextBg also shrinks rectF, which is the shared sValidRect, to the
                    // wrapped text plus margins.
                    int[] lineEndArray =
                            drawTextBg(canvas,
                                    paintInfo.text,
                                    rectF,
                                    status != STATUS_NORMAL,
                                    alphaTextPaint,
                                    fillPaint);

                    // Writes the possibly shrunk box back into the vertices while keeping which
                    // corner each vertex was. With start (200,50), end (100,150) and a new box
                    // from x 100 to 180, start.x becomes 180 and end.x 100.
                    PointF p1 = vertices.get(RECT_VERTEX_ID_START);
                    PointF p2 = vertices.get(RECT_VERTEX_ID_END);
                    if (p1.x > p2.x) {
                        p1.x = rectF.right;
                        p2.x = rectF.left;
                    } else {
                        p1.x = rectF.left;
                        p2.x = rectF.right;
                    }
                    if (p1.y > p2.y) {
                        p1.y = rectF.bottom;
                        p2.y = rectF.top;
                    } else {
                        p1.y = rectF.top;
                        p2.y = rectF.bottom;
                    }

                    if (paint == null) {
                        // sRectF becomes the inner text area that the glyphs are laid out in.
                        getTextBounds(sRectF, rectF);
                        Log.i(TAG, "width: " + sRectF.width() + "," + p1.x + "," + p2.x);
                        // Leading is looked up from the font size in dp before the lines are
                        // drawn.
                        sTextLeading = getTextLeading(paintInfo.size);
                        drawText(canvas,
                                paintInfo.text,
                                lineEndArray,
                                sRectF,
                                alphaTextPaint,
                                alphaStrokePaint);
                    }
                    // The text area is recorded even in single-paint mode, so getTextBounds()
                    // follows the latest layout.
                    getTextBounds(mRectTextBounds, rectF);
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.ARROW_CHIC) ||
                    paintInfo.is(SDoodlePaint.PainterType.ARROW_THICK) ||
                    paintInfo.is(SDoodlePaint.PainterType.ARROW_THIN) ||
                    paintInfo.is(SDoodlePaint.PainterType.ARROW_PIN)) {
                // Arrows need the three vertices; the rectangle from getValidLine holds the start
                // in left/top and the end in right/bottom.
                if (vertices.size() == RECT_VERTEX_ID_MAX) {
                    float tol = status == STATUS_NEW ? 0 : LINE_SIZE_TOLERANCE;
                    RectF rectF = getValidLine(vertices, tol);
                    if (rectF != null) {
                        // In single-paint mode the outline slot reuses the line paint; otherwise
                        // it is dropped when the element has no stroke width.
                        if (paint != null) {
                            fillStrokePaint = linePaint;
                        } else {
                            if (strokeSize <= 0f) {
                                fillStrokePaint = null;
                            }
                        }
                        // Slot order is fill, outline, selection highlight, with null for a slot
                        // that is not drawn.
                        paintArray[0] = fillPaint;
                        paintArray[1] = fillStrokePaint;
                        paintArray[2] = null;
                        // The highlight is added only for a selected element outside editing, 1.5
                        // dp plus twice the stroke wide, so a stroke of 1 gives dpToPx(3.5).
                        if (!editing && status == STATUS_SELECTED) {
                            mArrowSelPaint.set(sHandleLinePaint);
                            mArrowSelPaint.setStrokeWidth(SScreen.dpToPx(1.5f +  strokeSize * 2));
                            paintArray[2] = mArrowSelPaint;
                        }
                        mArrowPointStart.set(rectF.left, rectF.top);
                        mArrowPointEnd.set(rectF.right, rectF.bottom);
                        SArrows.drawArrow(canvas,
                                paintInfo.getArrowId(),
                                mArrowPointStart,
                                mArrowPointEnd,
                                paintInfo.size,
                                paintArray);
                    }
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.FILL_RECT)) {
                float tolX = status == STATUS_NEW ? 0 : RECT_SIZE_TOLERANCE;
                float tolY = status == STATUS_NEW ? 0 : RECT_SIZE_TOLERANCE;
                RectF rectF = getValidRect(vertices, tolX, tolY);
                if (rectF != null) {
                    if (strokeSize > 0f) {
                        // The fill-stroke paint is twice the stroke wide and drawn under the fill,
                        // so stroke dp of it shows outside the shape.
                        canvas.drawRect(rectF, fillStrokePaint);
                    }
                    canvas.drawRect(rectF, fillPaint);
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.FILL_ROUND_RECT)) {
                float tolX = status == STATUS_NEW ? 0 : RECT_SIZE_TOLERANCE;
                float tolY = status == STATUS_NEW ? 0 : RECT_SIZE_TOLERANCE;
                RectF rectF = getValidRect(vertices, tolX, tolY);
                if (rectF != null) {
                    sPath.reset();
                    float r = SScreen.dpToPx(paintInfo.radius);
                    sRectF.set(rectF);
                    sPath.addRoundRect(sRectF, r, r, Path.Direction.CW);
                    if (strokeSize > 0f) {
                        canvas.drawPath(sPath, fillStrokePaint);
                    }
                    canvas.drawPath(sPath, fillPaint);
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.FILL_CIRCLE)) {
                float tolX = status == STATUS_NEW ? 0 : RECT_SIZE_TOLERANCE;
                float tolY = status == STATUS_NEW ? 0 : RECT_SIZE_TOLERANCE;
                RectF rectF = getValidRect(vertices, tolX, tolY);
                if (rectF != null) {
                    sRectF.set(rectF);
                    if (strokeSize > 0f) {
                        canvas.drawOval(sRectF, fillStrokePaint);
                    }
                    canvas.drawOval(sRectF, fillPaint);
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.MOSAIC_BRUSH)) {
                Path path = SCanvas.getDoodlePath(vertices);
                if (path != null && background != null) {
                    if (paint != null) {
                        canvas.drawPath(path, linePaint);
                    } else {
                        // The bitmap area is the path bounds grown by the brush width on each
                        // side, then clipped to viewRect so no cell lies outside the displayed
                        // image.
                        path.computeBounds(sRectF, false);
                        float size = SScreen.dpToPx(paintInfo.size);
                        sRectF.left -= size;
                        sRectF.top -= size;
                        sRectF.right += size;
                        sRectF.bottom += size;
                        if (sRectF.left < viewRect.left) {
                            sRectF.left = viewRect.left;
                        }
                        if (sRectF.right > viewRect.right) {
                            sRectF.right = viewRect.right;
                        }
                        if (sRectF.top < viewRect.top) {
                            sRectF.top = viewRect.top;
                        }
                        if (sRectF.bottom > viewRect.bottom) {
                            sRectF.bottom = viewRect.bottom;
                        }
                        // Any status but NORMAL drops the cached mosaic, so a shape being edited
                        // is rebuilt on every draw while a finished one reuses its bitmap.
                        if (status != STATUS_NORMAL) {
                            mMosaicBitmap = null;
                        }
                        // Builds the bitmap only when none is cached.
                        generateMosaicBitmap(sRectF, path, mColorCallback);
                        if (mMosaicBitmap != null) {
                            canvas.drawBitmap(mMosaicBitmap, sRectF.left, sRectF.top, fillPaint);
                        }
                    }
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.MOSAIC_RECT)) {
                float tolX = status == STATUS_NEW ? 0 : RECT_SIZE_TOLERANCE;
                float tolY = status == STATUS_NEW ? 0 : RECT_SIZE_TOLERANCE;
                RectF rectF = getValidRect(vertices, tolX, tolY);
                if (rectF != null && background != null) {
                    if (status != STATUS_NORMAL) {
                        mMosaicBitmap = null;
                    }
                    if (paint != null) {
                        canvas.drawRect(rectF, fillPaint);
                    } else {
                        sRectF.set(rectF);
                        generateMosaicBitmap(sRectF, null, mColorCallback);
                        if (mMosaicBitmap != null) {
                            canvas.drawBitmap(mMosaicBitmap, rectF.left, rectF.top, fillPaint);
                            // An outline around the mosaic, grown by the stroke width, marks a new
                            // or selected element when not editing.
                            if (!editing && status != STATUS_NORMAL) {
                                float size = SScreen.dpToPx(strokeSize);
                                sRectF.set(rectF.left - size,
                                        rectF.top - size,
                                        rectF.right + size,
                                        rectF.bottom + size);
                                canvas.drawRect(sRectF, sHandleLinePaint);
                            }
                        }
                    }
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.MOSAIC_CIRCLE)) {
                float tolX = status == STATUS_NEW ? 0 : RECT_SIZE_TOLERANCE;
                float tolY = status == STATUS_NEW ? 0 : RECT_SIZE_TOLERANCE;
                RectF rectF = getValidRect(vertices, tolX, tolY);
                if (rectF != null && background != null) {
                    if (status != STATUS_NORMAL) {
                        mMosaicBitmap = null;
                    }
                    sRectF.set(rectF);
                    if (paint != null) {
                        canvas.drawOval(sRectF, fillPaint);
                    } else{
                        generateMosaicBitmap(sRectF, null, mColorCallback);
                        if (mMosaicBitmap != null) {
                            canvas.drawBitmap(mMosaicBitmap, rectF.left, rectF.top, fillPaint);
                            if (!editing && status != STATUS_NORMAL) {
                                float size = SScreen.dpToPx(strokeSize);
                                sRectF.set(rectF.left - size, rectF.top - size, rectF.right + size, rectF.bottom + size);
                                canvas.drawRect(sRectF, sHandleLinePaint);
                            }
                        }
                    }
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.MAGNIFIER)) {
                if (vertices.size() == RECT_VERTEX_ID_MAX && background != null) {
                    // The lens radius is the start-to-end distance, raised to the magnifier
                    // minimum once the element is no longer new.
                    float tol = status == STATUS_NEW ? 0 : MAGNIFIER_SIZE_TOLERANCE;
                    RectF rectF = getValidLine(vertices, tol);
                    if (rectF != null) {
                        // sPointF is the possibly stretched end point, giving the radius used for
                        // the lens.
                        sPointF.set(rectF.right, rectF.bottom);

                        PointF start = vertices.get(RECT_VERTEX_ID_START);
                        PointF anchor = vertices.get(RECT_VERTEX_ID_ANCHOR);
                        float range = (float) SGeometry.distance(start, sPointF);
                        // paintInfo.size holds the zoom factor; it is restored before
                        // drawMagnifier reads it.
                        float savedSize = paintInfo.size;
                        paintInfo.size = 0;
                        paintInfo.stroke = 1f;
                        // A leader line joins the anchor to the lens centre, and a small dot marks
                        // the anchor.
                        canvas.drawLine(anchor.x, anchor.y, start.x, start.y, fillStrokePaint);
                        sRectF.set(anchor.x - MAGNIFIER_ANCHOR_R,
                                anchor.y - MAGNIFIER_ANCHOR_R,
                                anchor.x + MAGNIFIER_ANCHOR_R,
                                anchor.y + MAGNIFIER_ANCHOR_R);
                        canvas.drawOval(sRectF, fillPaint);
                        // The lens is a circle of the computed radius centred on the start vertex.
                        sRectF.set(start.x - range,
                                start.y - range,
                                start.x + range,
                                start.y + range);
                        paintInfo.stroke = strokeSize;
                        if (paint != null) {
                            canvas.drawOval(sRectF, fillPaint);
                            paintInfo.size = savedSize;
                        } else {
                            canvas.drawOval(sRectF, strokePaint);
                            paintInfo.size = savedSize;

                            // Fills the lens with the background around the anchor, enlarged by
                            // the zoom factor.
                            drawMagnifier(canvas,
                                    sRectF,
                                    background,
                                    viewRect,
                                    anchor.x,
                                    anchor.y,
                                    paintInfo.size,
                                    fillPaint,
                                    sShapePaint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the selection outline in the handle-line paint and a handle circle at each point
     * onTouchHandle can grab. The same minimum sizes as draw() apply.
     */
    void drawSelected(Canvas canvas) {
        if (canvas != null && !vertices.isEmpty()) {
            float valueTol = status == STATUS_NEW ? 0 : RECT_SIZE_TOLERANCE;
            if (paintInfo.is(SDoodlePaint.PainterType.BRUSH) ||
                    paintInfo.is(SDoodlePaint.PainterType.MOSAIC_BRUSH)) {
                Path path = SCanvas.getDoodlePath(vertices);
                if (path != null) {
                    canvas.drawPath(path, sHandleLinePaint);
                    // A brush has one handle at its last point, matching the zone in
                    // onTouchHandle.
                    drawHandle(canvas, vertices.get(vertices.size() - 1).x, vertices.get(vertices.size() - 1).y);
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.LINE)) {
                float tol = status == STATUS_NEW ? 0 : LINE_SIZE_TOLERANCE;
                RectF rectF = getValidLine(vertices, tol);
                if (rectF != null) {
                    canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.bottom, sHandleLinePaint);
                    drawHandle(canvas, rectF.left, rectF.top);
                    drawHandle(canvas, rectF.right, rectF.bottom);
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.RECT)) {
                float tolX = valueTol;
                float tolY = valueTol;
                RectF rectF = getValidRect(vertices, tolX, tolY);
                if (rectF != null) {
                    canvas.drawRect(rectF, sHandleLinePaint);
                    drawHandle(canvas, vertices.get(RECT_VERTEX_ID_START).x, vertices.get(RECT_VERTEX_ID_START).y);
                    drawHandle(canvas, vertices.get(RECT_VERTEX_ID_END).x, vertices.get(RECT_VERTEX_ID_END).y);
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.ROUND_RECT)) {
                float tolX = valueTol;
                float tolY = valueTol;
                RectF rectF = getValidRect(vertices, tolX, tolY);
                if (rectF != null) {
                    sPath.reset();
                    float r = SScreen.dpToPx(paintInfo.radius);
                    sRectF.set(rectF);
                    sPath.addRoundRect(sRectF, r, r, Path.Direction.CW);
                    canvas.drawPath(sPath, sHandleLinePaint);
                    drawHandle(canvas, vertices.get(RECT_VERTEX_ID_START).x, vertices.get(RECT_VERTEX_ID_START).y);
                    drawHandle(canvas, vertices.get(RECT_VERTEX_ID_END).x, vertices.get(RECT_VERTEX_ID_END).y);
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.CIRCLE)) {
                float tolX = valueTol;
                float tolY = valueTol;
                RectF rectF = getValidRect(vertices, tolX, tolY);
                if (rectF != null) {
                    sRectF.set(rectF);
                    canvas.drawOval(sRectF, sHandleLinePaint);
                    drawHandle(canvas, vertices.get(RECT_VERTEX_ID_START).x, vertices.get(RECT_VERTEX_ID_START).y);
                    drawHandle(canvas, vertices.get(RECT_VERTEX_ID_END).x, vertices.get(RECT_VERTEX_ID_END).y);
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.FILL_RECT) ||
                    paintInfo.is(SDoodlePaint.PainterType.FILL_CIRCLE) ||
                    paintInfo.is(SDoodlePaint.PainterType.MOSAIC_RECT)) {
                float tolX = valueTol;
                float tolY = valueTol;
                RectF rectF = getValidRect(vertices, tolX, tolY);
                if (rectF != null) {
                    // Filled shapes get a rectangular outline grown by their stroke width, so it
                    // sits outside the stroke border; filled circles get a rectangle too.
                    float size = SScreen.dpToPx(paintInfo.stroke);
                    sRectF.set(rectF.left - size, rectF.top - size, rectF.right + size, rectF.bottom + size);
                    canvas.drawRect(sRectF, sHandleLinePaint);
                    drawHandle(canvas, vertices.get(RECT_VERTEX_ID_START).x, vertices.get(RECT_VERTEX_ID_START).y);
                    drawHandle(canvas, vertices.get(RECT_VERTEX_ID_END).x, vertices.get(RECT_VERTEX_ID_END).y);
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.FILL_ROUND_RECT)) {
                float tolX = valueTol;
                float tolY = valueTol;
                RectF rectF = getValidRect(vertices, tolX, tolY);
                if (rectF != null) {
                    sPath.reset();
                    float r = SScreen.dpToPx(paintInfo.radius);
                    float size = SScreen.dpToPx(paintInfo.stroke);
                    sRectF.set(rectF.left - size, rectF.top - size, rectF.right + size, rectF.bottom + size);
                    sPath.addRoundRect(sRectF, r, r, Path.Direction.CW);
                    canvas.drawPath(sPath, sHandleLinePaint);
                    drawHandle(canvas, vertices.get(RECT_VERTEX_ID_START).x, vertices.get(RECT_VERTEX_ID_START).y);
                    drawHandle(canvas, vertices.get(RECT_VERTEX_ID_END).x, vertices.get(RECT_VERTEX_ID_END).y);
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.MOSAIC_CIRCLE)) {
                float tolX = valueTol;
                float tolY = valueTol;
                RectF rectF = getValidRect(vertices, tolX, tolY);
                if (rectF != null) {
                    sRectF.set(rectF);
                    canvas.drawOval(sRectF, sHandleLinePaint);
                    drawHandle(canvas, vertices.get(RECT_VERTEX_ID_START).x, vertices.get(RECT_VERTEX_ID_START).y);
                    drawHandle(canvas, vertices.get(RECT_VERTEX_ID_END).x, vertices.get(RECT_VERTEX_ID_END).y);
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.TEXT) ||
                    paintInfo.is(SDoodlePaint.PainterType.TEXT_GB) ||
                    paintInfo.is(SDoodlePaint.PainterType.TEXT_WB)) {
                float fontSize = SScreen.dpToPx(paintInfo.size);
                // Text uses the minimum box size here even while new, unlike draw().
                float tolX = fontSize + TEXT_MARGIN * 2;
                float tolY = fontSize + TEXT_MARGIN * 2;
                RectF rectF = getValidRect(vertices, tolX, tolY);
                if (rectF != null) {
                    sPath.reset();
                    float r = SScreen.dpToPx(SDoodlePaint.DEFAULT_TEXT_BG_RADIUS);
                    sRectF.set(rectF);
                    sPath.addRoundRect(sRectF, r, r, Path.Direction.CW);
                    canvas.drawPath(sPath, sHandleLinePaint);
                    drawHandle(canvas, vertices.get(RECT_VERTEX_ID_START).x, vertices.get(RECT_VERTEX_ID_START).y);
                    drawHandle(canvas, vertices.get(RECT_VERTEX_ID_END).x, vertices.get(RECT_VERTEX_ID_END).y);
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.ARROW_CHIC) ||
                    paintInfo.is(SDoodlePaint.PainterType.ARROW_THICK) ||
                    paintInfo.is(SDoodlePaint.PainterType.ARROW_THIN) ||
                    paintInfo.is(SDoodlePaint.PainterType.ARROW_PIN)) {
                // Arrows show only their two end handles, since draw() already adds the highlight
                // line.
                if (vertices.size() == RECT_VERTEX_ID_MAX) {
                    float tol = status == STATUS_NEW ? 0 : LINE_SIZE_TOLERANCE;
                    RectF rectF = getValidLine(vertices, tol);
                    if (rectF != null) {
                        drawHandle(canvas, rectF.left, rectF.top);
                        drawHandle(canvas, rectF.right, rectF.bottom);
                    }
                }
            } else if (paintInfo.is(SDoodlePaint.PainterType.MAGNIFIER)) {
                if (vertices.size() == RECT_VERTEX_ID_MAX && background != null) {
                    float tol = status == STATUS_NEW ? 0 : MAGNIFIER_SIZE_TOLERANCE;
                    RectF rectF = getValidLine(vertices, tol);
                    if (rectF != null) {
                        sPointF.set(rectF.right, rectF.bottom);

                        PointF start = vertices.get(RECT_VERTEX_ID_START);
                        PointF anchor = vertices.get(RECT_VERTEX_ID_ANCHOR);
                        float range = (float) SGeometry.distance(start, sPointF);

                        // Handles sit at the anchor and at the right edge of the lens, matching
                        // the ANCHOR and END zones in onTouchHandle.
                        drawHandle(canvas, anchor.x, anchor.y);
                        drawHandle(canvas, start.x + range, start.y);
                    }
                }
            }
        }
    }

    /**
     * Returns black for a null bitmap or coordinates outside it, so sampling at the image edge
     * never throws.
     */
    private static int getBmpColor(Bitmap bitmap, int x, int y) {
        int pixelColor = Color.BLACK;
        if (bitmap != null &&
                x >= 0 && x < bitmap.getWidth() &&
                y >= 0 && y < bitmap.getHeight()) {
            pixelColor = bitmap.getPixel(x, y);
        }
        return pixelColor;
    }

    /**
     * Each getter rewrites a shared paint from this element's settings and returns it, so the
     * result holds only until another element calls the same getter.
     */
    private Paint getLinePaint() {
        sLinePaint.setColor(paintInfo.color);
        sLinePaint.setStrokeWidth(SScreen.dpToPx(paintInfo.size));
        return sLinePaint;
    }

    private Paint getStrokePaint() {
        sStrokePaint.setColor(paintInfo.strokeColor);
        // Outline width is the line size plus twice the stroke, leaving stroke dp visible on each
        // side.
        sStrokePaint.setStrokeWidth(SScreen.dpToPx(paintInfo.size + paintInfo.stroke * 2));
        return sStrokePaint;
    }

    private Paint getFillPaint() {
        sFillPaint.setColor(paintInfo.color);
        return sFillPaint;
    }

    private Paint getFillStrokePaint() {
        sFillStrokePaint.setColor(paintInfo.strokeColor);
        // FILL_AND_STROKE with twice the stroke width extends stroke dp beyond a filled shape's
        // edge.
        sFillStrokePaint.setStrokeWidth(SScreen.dpToPx(paintInfo.stroke * 2));
        return sFillStrokePaint;
    }

    private Paint getTextPaint() {
        sTextPaint.setTextSize(SScreen.dpToPx(paintInfo.size));
        sTextPaint.setColor(paintInfo.color);
        sTextPaint.setTypeface(Typeface.SANS_SERIF);
        return sTextPaint;
    }

    private Paint getTextStrokePaint() {
        sTextStrokePaint.setColor(paintInfo.strokeColor);
        sTextStrokePaint.setTextSize(SScreen.dpToPx(paintInfo.size));
        sTextStrokePaint.setStrokeWidth(SScreen.dpToPx(paintInfo.stroke));
        sTextStrokePaint.setTypeface(Typeface.SANS_SERIF);
        return sTextStrokePaint;
    }

    private Paint getTextBgPaint(int fillColor) {
        sTextBgPaint.setColor(fillColor);
        return sTextBgPaint;
    }

    /**
     * Widths and radius are in dp and converted here. A non-positive radius ignores the whole
     * call, colours included.
     */
    static void setupHandle(
            float handleRadius, int handleColor,
            float ringWidth, int ringColor, int lineColor, float lineWidth) {
        if (handleRadius > 0) {
            sHandleR = SScreen.dpToPx(handleRadius);
            sHandlePaint.setColor(handleColor);
            sHandleStrokePaint.setColor(ringColor);
            sHandleStrokePaint.setStrokeWidth(SScreen.dpToPx(ringWidth));
            sHandleLinePaint.setColor(lineColor);
            sHandleLinePaint.setStrokeWidth(SScreen.dpToPx(lineWidth));
        }
    }

    /**
     * The ring paint is a thick FILL_AND_STROKE drawn under the fill, so it shows as a border
     * around the dot.
     */
    private void drawHandle(Canvas canvas, float x, float y) {
        sRectF.set(x - sHandleR, y - sHandleR, x + sHandleR, y + sHandleR);
        canvas.drawOval(sRectF, sHandleStrokePaint);
        canvas.drawOval(sRectF, sHandlePaint);
    }

    /**
     * Orders the corners so either drag direction works, then requires both sides strictly larger
     * than the tolerances. Start (50,80) and end (10,20) give a 40 by 60 box, valid for tolerances
     * below 40 and 60.
     */
    private static boolean isValidRect(@NonNull List<PointF> pointList, float tolX, float tolY) {
        if (pointList.size() != RECT_VERTEX_ID_MAX) {
            return false;
        }
        float left = pointList.get(RECT_VERTEX_ID_START).x;
        float top = pointList.get(RECT_VERTEX_ID_START).y;
        float right = pointList.get(RECT_VERTEX_ID_END).x;
        float bottom = pointList.get(RECT_VERTEX_ID_END).y;

        if (left > right) {
            float temp = left;
            left = right;
            right = temp;
        }

        if (top > bottom) {
            float temp = top;
            top = bottom;
            bottom = temp;
        }

        return right - left > tolX && bottom - top > tolY;
    }

    /**
     * Returns the shared sValidRect holding the ordered box. A box too small for a positive
     * tolerance is enlarged from its top-left corner: start (10,10), end (15,40) and tolerance 20
     * give (10,10,30,40). With a zero tolerance a box of zero width or height yields null.
     */
    private static RectF getValidRect(@NonNull List<PointF> pointList, float tolX, float tolY) {
        if (pointList.size() != RECT_VERTEX_ID_MAX) {
            return null;
        }
        float left = pointList.get(RECT_VERTEX_ID_START).x;
        float top = pointList.get(RECT_VERTEX_ID_START).y;
        float right = pointList.get(RECT_VERTEX_ID_END).x;
        float bottom = pointList.get(RECT_VERTEX_ID_END).y;

        if (left > right) {
            float temp = left;
            left = right;
            right = temp;
        }

        if (top > bottom) {
            float temp = top;
            top = bottom;
            bottom = temp;
        }

        if (right - left > tolX && bottom - top > tolY) {
            sValidRect.left = left;
            sValidRect.top = top;
            sValidRect.right = right;
            sValidRect.bottom = bottom;
            return sValidRect;
        } else {
            if (tolX <= 0 || tolY <= 0) {
                return null;
            }
            sValidRect.left = left;
            sValidRect.top = top;
            if (right - left > tolX) {
                sValidRect.right = right;
            } else {
                sValidRect.right = left + tolX;
            }
            if (bottom - top > tolY) {
                sValidRect.bottom = bottom;
            } else {
                sValidRect.bottom = top + tolY;
            }
            return sValidRect;
        }
    }

    /**
     * Valid only when the start-to-end distance strictly exceeds the tolerance.
     */
    private static boolean isValidLine(@NonNull List<PointF> pointList, float tol) {
        if (pointList.size() != RECT_VERTEX_ID_MAX) {
            return false;
        }
        return SGeometry.distance(pointList.get(RECT_VERTEX_ID_START), pointList.get(RECT_VERTEX_ID_END)) > tol;
    }

    /**
     * Returns the shared sValidRect used as a line, with the start in left/top and the end in
     * right/bottom, not reordered. A negative tolerance or long enough line is returned as is.
     */
    private static RectF getValidLine(@NonNull List<PointF> pointList, float tol) {
        if (pointList.size() != RECT_VERTEX_ID_MAX) {
            return null;
        }
        float left = pointList.get(RECT_VERTEX_ID_START).x;
        float top = pointList.get(RECT_VERTEX_ID_START).y;
        float right = pointList.get(RECT_VERTEX_ID_END).x;
        float bottom = pointList.get(RECT_VERTEX_ID_END).y;

        if (tol < 0 || isValidLine(pointList, tol)) {
            sValidRect.left = left;
            sValidRect.top = top;
            sValidRect.right = right;
            sValidRect.bottom = bottom;
            return sValidRect;
        } else {
            if (tol <= 0) {
                return null;
            }
            sValidRect.left = left;
            sValidRect.top = top;
            // A short line's end is moved tol along each axis in the original direction, so start
            // (0,0), end (3,4) and tol 20 become end (20,20), about 28 long.
            if (right > left) {
                sValidRect.right = left + tol;
            } else {
                sValidRect.right = left - tol;
            }
            if (bottom > top) {
                sValidRect.bottom = top + tol;
            } else {
                sValidRect.bottom = top - tol;
            }

            return sValidRect;
        }
    }

    /**
     * targetR arrives as the zoom factor. The anchor is mapped into bitmap pixels, a bitmap area
     * bound/zoom-in-view-units around it is cut out, scaled into a new bound-sized bitmap masked
     * by an oval, and drawn at bound. With a bitmap twice the view width, zoom 4 and a 200 px
     * lens, 100 bitmap pixels become 200 view pixels.
     */
    private static void drawMagnifier(Canvas canvas,
                               RectF bound,
                               Bitmap bitmap,
                               RectF viewRect,
                               float targetX, float targetY, float targetR,
                               Paint paint, Paint paintMask) {
        if (canvas != null && targetR > 1 && bound != null && bitmap != null &&
                viewRect != null && !viewRect.isEmpty()) {
            float scale = bitmap.getWidth() / viewRect.width();
            targetX = (targetX - viewRect.left) * scale;
            targetY = (targetY - viewRect.top) * scale;
            targetR = targetR / scale;

            // Sizes are rounded to whole pixels by adding 0.5 before truncation.
            int boundXi = (int) (bound.width() + 0.5f);
            int boundYi = (int) (bound.height() + 0.5f);
            int srcWi = (int) (boundXi / targetR + 0.5f);
            int srcHi = (int) (boundYi / targetR + 0.5f);
            int srcLi = (int) (targetX - boundXi / targetR / 2 + 0.5f);
            int srcTi = (int) (targetY - boundYi / targetR / 2 + 0.5f);
            int left = 0, top = 0;
            int srcFinalWi = boundXi, srcFinalHi = boundYi;
            // Where the source area runs past a bitmap edge it is cut, and the destination is
            // shrunk and shifted so the remaining pixels stay aligned. With srcLi -10 and factor
            // 2, ten columns are dropped and drawing starts 20 px in.
            if (srcLi < 0) {
                srcWi = srcWi + srcLi;
                srcFinalWi = (int) (srcWi * targetR + 0.5f);
                left = (int) (-srcLi * targetR + 0.5f);
                srcLi = 0;
            }
            if (srcLi + srcWi > bitmap.getWidth()) {
                srcWi = bitmap.getWidth() - srcLi;
                srcFinalWi = (int) (srcWi * targetR + 0.5f);
            }
            if (srcTi < 0) {
                srcHi = srcHi + srcTi;
                srcFinalHi = (int) (srcHi * targetR + 0.5f);
                top = (int) (-srcTi * targetR + 0.5f);
                srcTi = 0;
            }
            if (srcTi + srcHi > bitmap.getHeight()) {
                srcHi = bitmap.getHeight() - srcTi;
                srcFinalHi = (int) (srcHi * targetR + 0.5f);
            }
            sMagOvalRect.set(0, 0, boundXi, boundYi);

            Bitmap srcBmp = null;
            // Bitmap.createBitmap throws for a non-positive size, so a source wholly off the image
            // is skipped.
            if (srcWi > 0 && srcHi > 0) {
                srcBmp = Bitmap.createBitmap(bitmap, srcLi, srcTi, srcWi, srcHi, null, false);
            }

            Bitmap dstBmp = Bitmap.createBitmap(boundXi, boundYi, Bitmap.Config.ARGB_8888);
            sMagCanvas.setBitmap(dstBmp);
            // The oval is drawn into a separate layer first so the SRC_IN mask paint keeps only
            // the part of the copied pixels inside it.
            int saver = sMagCanvas.saveLayer(0, 0, boundXi, boundYi, null, Canvas.ALL_SAVE_FLAG);
            sMagCanvas.drawOval(sMagOvalRect, paint);
            if (srcBmp != null) {
                sMagDstRect.set(left, top, left + srcFinalWi, top + srcFinalHi);
                sMagSrcRect.set(0, 0, srcBmp.getWidth(), srcBmp.getHeight());
                sMagCanvas.drawBitmap(srcBmp, sMagSrcRect, sMagDstRect, paintMask);
            } else {
                // With nothing to copy, the mask paint fills the oval with its own colour.
                sMagCanvas.drawRect(sMagOvalRect, paintMask);
            }
            sMagCanvas.restoreToCount(saver);

            sMagCanvas.save();
            canvas.drawBitmap(dstBmp, bound.left, bound.top, paint);
        }
    }

    /**
     * Mosaic image in bound-local coordinates, reused while the element is NORMAL and cleared by
     * clear(), by copy(), and by draws in other statuses.
     */
    private Bitmap mMosaicBitmap;

    /**
     * Draws the shape's mask (brush path, oval or rectangle) into a new bitmap layer, then draws
     * square or hexagon cells over it with the SRC_IN mosaic paint, so cells appear only inside
     * the mask. Cell colours come from the callback, which samples background. Nothing happens
     * when a bitmap is already cached or the bound rounds to zero size.
     */
    private void generateMosaicBitmap(@NonNull RectF bound, Path path, SCanvas.ColorByCenterCallback callback) {
        int width = (int) (bound.width() + 0.5f);
        int height = (int) (bound.height() + 0.5f);
        if (mMosaicBitmap == null && width > 0 && height > 0) {
            Log.i(TAG, "generateMosaicBitmap " + width + "," + height);
            mMosaicBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            sMosCanvas.setBitmap(mMosaicBitmap);
            RectF rect = new RectF(0, 0, width, height);
            int saver = sMosCanvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG);
            if (paintInfo.is(SDoodlePaint.PainterType.MOSAIC_BRUSH)) {
                // The path is copied into the shared sMosPath and shifted so the bound's corner
                // becomes the bitmap origin; the brush width comes from the line paint.
                sMosPath.set(path);
                sMosPath.offset(-bound.left, -bound.top);
                sMosCanvas.drawPath(sMosPath, getLinePaint());
            } else if (paintInfo.is(SDoodlePaint.PainterType.MOSAIC_CIRCLE)) {
                sMosCanvas.drawOval(rect, getFillPaint());
            } else {
                sMosCanvas.drawRect(rect, getFillPaint());
            }
            // Cell size is paintInfo.mosaicSize in dp; the bound's offset is passed along with it.
            if (paintInfo.mosaicUnit == SDoodlePaint.MOSAIC_UNIT_HEXAGON) {
                SCanvas.drawHoneycomb(
                        sMosCanvas,
                        rect,
                        false,
                        bound.left,
                        bound.top,
                        SScreen.dpToPx(paintInfo.mosaicSize),
                        0,
                        sMosaicPaint,
                        callback);
            } else {
                SCanvas.drawSquareMatrix(sMosCanvas,
                        rect,
                        bound.left,
                        bound.top,
                        SScreen.dpToPx(paintInfo.mosaicSize),
                        0,
                        sMosaicPaint,
                        callback);
            }
            sMosCanvas.restoreToCount(saver);
            sMosCanvas.save();
        }
    }

    /**
     * Wraps each paragraph to the inner width of rect and returns the exclusive end offset of
     * every line. A final newline counts in its line, so "ab\ncd" that fits gives {3, 6}, and
     * drawText clamps the last end to the text length. When not adjusting, rect is shrunk in place
     * to the text plus margins. Returns null without a canvas, rect or paint.
     */
    private static int[] drawTextBg(
            Canvas canvas,
            @NonNull String text,
            RectF rect,
            boolean adjusting,
            Paint textPaint,
            Paint bgPaint) {
        if (canvas == null || rect == null || textPaint == null) {
            return null;
        }
        // Height of one line, used to size the box from the line count.
        float y = textPaint.getTextSize() + sTextLeading;
        float maxWidth = 0f;
        getTextBounds(sTxtBounds, rect);
        int lines = 0;
        if (!text.isEmpty()) {
            // The tiny extra width keeps a line exactly as wide as the box from being split.
            float toleranceTextW = 0.001f + sTxtBounds.width();
            // Both \r and \n split paragraphs, so "\r\n" yields an empty paragraph, and
            // String.split drops trailing empty strings.
            String[] paragraphs = text.split("[\r\n]");
            int index = 0;
            for (String s : paragraphs) {
                int length = s.length();
                // An empty paragraph becomes a line ending where it starts; the increment below
                // then covers its newline.
                if (length == 0) {
                    sTxtLineEndArr[lines ++] = index;
                } else {
                    // Characters past TEXT_CHAR_MAX are not laid out, so offsets stay within the
                    // array.
                    if (index + length > TEXT_CHAR_MAX) {
                        length = TEXT_CHAR_MAX - index;
                    }
                    index += length;
                    for (int i = 0; i < length; i++) {
                        // breakText counts how many characters from i fit the width. i + l + index
                        // - length turns that into an offset in the full text, because index
                        // already points past this paragraph.
                        int l = textPaint.breakText(s, i, length, true, toleranceTextW, sTxtRealW);
                        if (l != 0) {
                            sTxtLineEndArr[lines++] = i + l + index - length;
                            i += l - 1;
                            if (maxWidth < sTxtRealW[0]) {
                                maxWidth = sTxtRealW[0];
                            }

                            if (lines > TEXT_LINE_MAX) {
                                break;
                            }
                        } else {
                            // A zero count means even one character does not fit, so the rest of
                            // the paragraph is not laid out.
                            break;
                        }
                    }
                }

                // Each paragraph's last line end is moved past its newline, and index steps over
                // it, keeping offsets aligned with the full text.
                if (lines <= TEXT_LINE_MAX) {
                    if (lines > 0) {
                        sTxtLineEndArr[lines - 1] ++;
                    }
                    index ++; /* add '\n' */
                } else {
                    break;
                }
            }
            // Outside adjusting, the box becomes as wide as the widest line and as tall as the
            // lines: 3 lines of 48 px and a widest line of 120 px give a 120 by 144 text area,
            // then margins are added back to rect.
            if (!adjusting) {
                sTxtBounds.right = sTxtBounds.left + maxWidth;
                sTxtBounds.bottom = sTxtBounds.top + lines * y;
                getTextRect(rect, sTxtBounds);
            }
        }
        if (bgPaint != null) {
            sPath.reset();
            float r = SScreen.dpToPx(SDoodlePaint.DEFAULT_TEXT_BG_RADIUS);
            // The background is the text area grown by the margin, with rounded corners.
            getTextRect(sRectF, sTxtBounds);
            sPath.addRoundRect(sRectF, r, r, Path.Direction.CW);
            canvas.drawPath(sPath, bgPaint);
        }

        // Returns a copy because sTxtLineEndArr is reused on the next call.
        return Arrays.copyOf(sTxtLineEndArr, lines);
    }

    /**
     * Draws each line with its baseline at top + (i + 1) × line height − leading, stopping at the
     * first baseline below rect. With a 40 px font and 8 px leading the baselines are top+40,
     * top+88, and so on. Outline text is drawn first so the fill sits on top.
     */
    private static void drawText(
            Canvas canvas,
            @NonNull String text,
            int[] lineEndArray,
            RectF rect,
            Paint alphaPaint,
            Paint alphaStrokePaint) {
        if (canvas == null || text.isEmpty() || lineEndArray == null || rect == null || alphaPaint == null) {
            return;
        }
        float y = alphaPaint.getTextSize() + sTextLeading;
        for (int i = 0, start = 0; i < lineEndArray.length; i++) {
            int end = lineEndArray[i];
            // The last line's end includes its counted newline and may pass the text length.
            if (end > text.length()) {
                end = text.length();
            }
            float txtY = rect.top + (i + 1) * y  - sTextLeading;
            if (txtY> rect.bottom) {
                break;
            }
            if (alphaStrokePaint != null) {
                canvas.drawText(text, start, end, rect.left, txtY, alphaStrokePaint);
            }
            canvas.drawText(text, start, end, rect.left, txtY, alphaPaint);

            start = end;
        }
    }

    /**
     * Grows a text area by the margin into the box around it; getTextBounds does the opposite.
     */
    private static void getTextRect(@NonNull RectF rect, @NonNull RectF bounds) {
        rect.set(bounds.left - TEXT_MARGIN,
                bounds.top - TEXT_MARGIN,
                bounds.right + TEXT_MARGIN,
                bounds.bottom + TEXT_MARGIN);
    }

    private static void getTextBounds(@NonNull RectF rect, @NonNull RectF bounds) {
        rect.set(bounds.left + TEXT_MARGIN,
                bounds.top + TEXT_MARGIN,
                bounds.right - TEXT_MARGIN,
                bounds.bottom - TEXT_MARGIN);
    }

    /**
     * Takes the font size in dp and returns extra line spacing in pixels, growing with the size.
     * Sizes below 12 or above 50 get none; size 20 gets 4 dp.
     */
    private static float getTextLeading(float textSize) {
        if (textSize >= 12 && textSize < 18) {
            return SScreen.dpToPx(3);
        } else if (textSize >= 18 && textSize < 22) {
            return SScreen.dpToPx(4);
        } else if (textSize >= 22 && textSize < 26) {
            return SScreen.dpToPx(5);
        } else if (textSize >= 26 && textSize < 30) {
            return SScreen.dpToPx(5);
        } else if (textSize >= 30 && textSize < 34) {
            return SScreen.dpToPx(6);
        } else if (textSize >= 34 && textSize < 38) {
            return SScreen.dpToPx(7);
        } else if (textSize >= 38 && textSize < 42) {
            return SScreen.dpToPx(7);
        } else if (textSize >= 42 && textSize < 46) {
            return SScreen.dpToPx(8);
        } else if (textSize >= 46 && textSize <= 50) {
            return SScreen.dpToPx(10);
        } else {
            return SScreen.dpToPx(0);
        }
    }

    /**
     * Maps a view coordinate to a background pixel colour for the mosaic cells. Points left of or
     * above viewRect are pulled onto its edge before scaling. With viewRect left 100, width 500
     * and a 1000-pixel-wide background, x 150 maps to pixel 100. It reads background and viewRect,
     * which draw() checks or requires before building a mosaic.
     */
    private SCanvas.ColorByCenterCallback mColorCallback = new SCanvas.ColorByCenterCallback() {
        @Override
        public int getColor(int x, int y) {
            float scale = background.getWidth() / viewRect.width();
            if (x < viewRect.left) {
                x = (int) viewRect.left;
            }
            if (y < viewRect.top) {
                y = (int) viewRect.top;
            }
            x = (int) ((int) (x - viewRect.left) * scale);
            y = (int) ((int) (y - viewRect.top) * scale);
            return getBmpColor(background, x, y);
        }
    };

    /**
     * Paints owned by the element: paintArray carries the arrow paints to SArrows, the mSel*
     * paints hold recoloured copies in single-paint mode, and mArrowSelPaint is the arrow
     * selection highlight.
     */
    private Paint[] paintArray = new Paint[3];
    private Paint mSelPaint = new Paint();
    private Paint mSelFillPaint = new Paint();
    private Paint mSelTextPaint = new Paint();
    private Paint mArrowSelPaint = new Paint();
}
