/*
 * Holds a plain snapshot of a doodle: mask settings, background colour, the drawn elements, a
 * current element and a selected index. The static copy overloads convert between SPaintElement,
 * which keeps its paint settings in a nested paintInfo, and the flat ElementData. They convert
 * single elements in either direction, and whole lists in either direction. Each copy gets its own
 * new vertex list, but the PointF objects in it are the same references as in the source.
 */
package com.velsadex.slib.mz.widget.doodleview;

import android.graphics.PointF;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

class SDoodleData {
    private static final String TAG = "SDoodleData";
    private static final boolean DEBUG = false;

    /**
     * One element flattened into a single object: its id, status and vertex list, plus the same
     * paint fields that SDoodlePaint holds.
     */
    static class ElementData {
        int id = 0;
        int status;
        List<PointF> vertices;
        SDoodlePaint.PainterType type;
        float size;
        int color;
        float stroke;
        int strokeColor;
        float radius;
        String text;
        int mosaicUnit;
        float mosaicSize;
        float heightWidthRatio;
    }

    boolean inMaskMode;
    int maskColor;
    int bgColor;

    ArrayList<ElementData> paintElementList;

    /**
     * dst.paintInfo must already exist. The id is written to both dst.id and dst.paintInfo.id, so
     * the two agree afterwards. A null src.vertices makes the ArrayList constructor throw
     * NullPointerException.
     */
    static void copy(@NonNull SPaintElement dst, @NonNull ElementData src) {
        dst.id = src.id;
        dst.status = src.status;
        dst.vertices = new ArrayList<>(src.vertices);
        dst.paintInfo.id = src.id;
        dst.paintInfo.type = src.type;
        dst.paintInfo.size = src.size;
        dst.paintInfo.color = src.color;
        dst.paintInfo.stroke = src.stroke;
        dst.paintInfo.strokeColor = src.strokeColor;
        dst.paintInfo.radius = src.radius;
        dst.paintInfo.text = src.text;
        dst.paintInfo.mosaicUnit = src.mosaicUnit;
        dst.paintInfo.mosaicSize = src.mosaicSize;
        dst.paintInfo.heightWidthRatio = src.heightWidthRatio;
    }

    /**
     * dst.id is assigned twice, so when src.id and src.paintInfo.id differ, the paintInfo id is
     * the one kept.
     */
    static void copy(@NonNull ElementData dst, @NonNull SPaintElement src) {
        dst.id = src.id;
        dst.status = src.status;
        dst.vertices = new ArrayList<>(src.vertices);
        dst.id = src.paintInfo.id;
        dst.type = src.paintInfo.type;
        dst.size = src.paintInfo.size;
        dst.color = src.paintInfo.color;
        dst.stroke = src.paintInfo.stroke;
        dst.strokeColor = src.paintInfo.strokeColor;
        dst.radius = src.paintInfo.radius;
        dst.text = src.paintInfo.text;
        dst.mosaicUnit = src.paintInfo.mosaicUnit;
        dst.mosaicSize = src.paintInfo.mosaicSize;
        dst.heightWidthRatio = src.paintInfo.heightWidthRatio;
    }

    /**
     * Replaces the contents of dstList with new elements built from srcList. A null dstList is
     * left untouched, and a null srcList leaves dstList cleared and empty.
     */
    static void copy(List<SPaintElement> dstList, ArrayList<ElementData> srcList) {
        if (dstList != null) {
            dstList.clear();
            if (srcList != null) {
                for (ElementData srcE : srcList) {
                    SPaintElement de = new SPaintElement(srcE.id);
                    SDoodleData.copy(de, srcE);
                    dstList.add(de);
                }
            }
        }
    }

    /**
     * Same null rules as the list copy above, in the reverse direction.
     */
    static void copy(ArrayList<ElementData> dstList, List<SPaintElement> srcList) {
        if (dstList != null) {
            dstList.clear();
            if (srcList != null) {
                for (SPaintElement srcE : srcList) {
                    ElementData de = new ElementData();
                    SDoodleData.copy(de, srcE);
                    dstList.add(de);
                }
            }
        }
    }

    ElementData curPaintElement;
    int selectedIndex;
}
