/*
 * Describes how one doodle element is painted: a tool type plus size, colours, stroke, corner
 * radius, text and mosaic settings, with defaults set by the no-argument constructor. An instance
 * can be cloned, or sent through a Parcel. For the Parcel, writeToParcel and the Parcel
 * constructor must read and write the fields in the same order. getArrowId maps the arrow types to
 * small indices, and is() tests the type.
 */
package com.velsadex.slib.mz.widget.doodleview;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class SDoodlePaint implements Parcelable, Cloneable {
    private static final String TAG = "SDoodlePaint";
    private static final boolean DEBUG = false;

    /**
     * Colour constants are packed ARGB ints, as Android colours are.
     */
    public final static int DEFAULT_LINE_COLOR = 0xff000000;
    public final static float DEFAULT_LINE_WIDTH = 15f;
    public final static int DEFAULT_STROKE_COLOR = 0xffffffff;
    public final static float DEFAULT_STROKE_WIDTH = 0f;
    public final static int DEFAULT_MASK_COLOR = 0xcc000000;
    public final static float DEFAULT_CORNER_RADIUS = 15f;
    /**
     * Zero is also what heightWidthRatio holds after the no-argument constructor, which never
     * assigns it.
     */
    public final static float FREE_HEIGHT_WIDTH_RATIO = 0;
    public final static float DEFAULT_TEXT_MARGIN = 8.5f;
    public final static float DEFAULT_TEXT_BG_RADIUS = 7.5f;
    public final static int DEFAULT_TEXT_GB_COLOR = 0x80000000;
    public final static int DEFAULT_TEXT_WB_COLOR = 0x80ffffff;
    public final static int MOSAIC_UNIT_RECT = 0;
    public final static int MOSAIC_UNIT_HEXAGON = 1;
    /**
     * MOSAIC_UNIT_MAX is one past the last unit value, so the valid units are 0 and 1.
     */
    public final static int MOSAIC_UNIT_MAX = 2;
    public final static int DEFAULT_MOSAIC_UNIT = MOSAIC_UNIT_RECT;
    public final static float DEFAULT_MOSAIC_SIZE = 2f;

    public enum PainterType {
        BRUSH, LINE, RECT, ROUND_RECT, CIRCLE,
        TEXT, TEXT_GB, TEXT_WB,
        ARROW_CHIC, ARROW_THICK, ARROW_THIN, ARROW_PIN,
        FILL_RECT, FILL_ROUND_RECT, FILL_CIRCLE,
        MOSAIC_BRUSH, MOSAIC_RECT, MOSAIC_CIRCLE,
        MAGNIFIER
    }

    public int id;
    public PainterType type;
    public float size;
    public int color;
    public float stroke;
    public int strokeColor;
    public float radius;
    @NonNull
    public String text;
    public int mosaicUnit;
    public float mosaicSize;
    public float heightWidthRatio;

    /**
     * heightWidthRatio is not set here and keeps the Java default of 0.
     */
    public SDoodlePaint() {
        this.id = 0;
        this.type = PainterType.BRUSH;
        this.size = DEFAULT_LINE_WIDTH;
        this.color = DEFAULT_LINE_COLOR;
        this.stroke = DEFAULT_STROKE_WIDTH;
        this.strokeColor = DEFAULT_STROKE_COLOR;
        this.radius = DEFAULT_CORNER_RADIUS;
        this.text = "";
        this.mosaicUnit = DEFAULT_MOSAIC_UNIT;
        this.mosaicSize = DEFAULT_MOSAIC_SIZE;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The type comes back by name
     * through valueOf, which throws IllegalArgumentException for a name that is not a PainterType
     * constant.
     */
    protected SDoodlePaint(Parcel in) {
        id = in.readInt();
        String t = in.readString();
        type = PainterType.valueOf(t);
        size = in.readFloat();
        color = in.readInt();
        stroke = in.readFloat();
        strokeColor = in.readInt();
        radius = in.readFloat();
        text = in.readString();
        mosaicUnit = in.readInt();
        mosaicSize = in.readFloat();
        heightWidthRatio = in.readFloat();
    }

    public static final Creator<SDoodlePaint> CREATOR = new Creator<SDoodlePaint>() {
        @Override
        public SDoodlePaint createFromParcel(Parcel in) {
            return new SDoodlePaint(in);
        }

        @Override
        public SDoodlePaint[] newArray(int size) {
            return new SDoodlePaint[size];
        }
    };

    /**
     * Package-private: all defaults, with only the id given.
     */
    SDoodlePaint(int id) {
        this();
        this.id = id;
    }

    /**
     * ARROW_CHIC, ARROW_THICK, ARROW_THIN and ARROW_PIN give 0 to 3, and every other type gives
     * -1. A null type makes the switch throw NullPointerException.
     */
    public int getArrowId() {
        switch (type) {
        case ARROW_CHIC:
            return 0;
        case ARROW_THICK:
            return 1;
        case ARROW_THIN:
            return 2;
        case ARROW_PIN:
            return 3;
        }

        return -1;
    }

    /**
     * Field-by-field copy via Object.clone. All fields are primitives, an enum or a String, so the
     * copy shares no mutable state with the original. Because the class implements Cloneable,
     * super.clone does not throw here.
     */
    @Override
    public SDoodlePaint clone() {
        Object o = null;
        try {
            o = super.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return (SDoodlePaint) o;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // PainterType does not override toString, so this writes the constant's name, which is
        // what valueOf expects on the read side.
        dest.writeString(type.toString());
        dest.writeFloat(size);
        dest.writeInt(color);
        dest.writeFloat(stroke);
        dest.writeInt(strokeColor);
        dest.writeFloat(radius);
        dest.writeString(text);
        dest.writeInt(mosaicUnit);
        dest.writeFloat(mosaicSize);
        dest.writeFloat(heightWidthRatio);
    }

    public boolean is(PainterType type) {
        return this.type == type;
    }
}
