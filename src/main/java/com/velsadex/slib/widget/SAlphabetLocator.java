/*
 * Draws the 26 letters in equal-height cells down the view and turns touches into letter picks.
 * onTouchEvent maps the finger's y to a cell, clamps it, and calls the listener only when the cell
 * differs from mPointedIndex. Up or cancel resets that index to -1, so the next touch reports even
 * the same letter again.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical strip of the letters A to Z. Touching or sliding over it reports the letter under the
 * finger, once each time the pointed letter changes.
 */
public class SAlphabetLocator extends View {
    private static final String TAG = "SAlphabetLocator";
    private static final boolean DEBUG = false;

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final int TEXT_COLOR = 0xff666666;

    public interface OnLocPointedListener {
        void onLocationPointed(char alpha);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLocPointedListener mOnLocPointedListener;
    /**
     * Index of the letter last reported, or -1 when the finger is up.
     */
    private int mPointedIndex = -1;

    public SAlphabetLocator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SAlphabetLocator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(TEXT_COLOR);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnLocPointedListener(OnLocPointedListener listener) {
        mOnLocPointedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellHeight = (float) getHeight() / ALPHABET.length();
        // Text is 80% of the smaller of cell height and view width, so letters fit both ways; for
        // example, height 520 and width 30 give cells of 20 and text size 16.
        mPaint.setTextSize(Math.min(cellHeight * 0.8f, getWidth() * 0.8f));
        float x = getWidth() / 2f;
        for (int i = 0; i < ALPHABET.length(); i++) {
            // Baseline placed so each letter sits in the middle of its cell.
            float y = cellHeight * i + (cellHeight + mPaint.getTextSize() * 0.7f) / 2;
            canvas.drawText(ALPHABET, i, i + 1, x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A zero height would divide by zero below, so such touches are consumed without a
                // report.
                if (getHeight() > 0) {
                    // Scales y to the range 0..26 and truncates: with height 520, y 45 gives
                    // 45*26/520 = 2.25, so index 2, letter C.
                    int index = (int) (event.getY() * ALPHABET.length() / getHeight());
                    // A sliding finger still sends touches above the top or below the bottom;
                    // these clamp to A or Z.
                    index = Math.max(0, Math.min(ALPHABET.length() - 1, index));
                    if (index != mPointedIndex) {
                        mPointedIndex = index;
                        log("pointed " + ALPHABET.charAt(index));
                        if (mOnLocPointedListener != null) {
                            mOnLocPointedListener.onLocationPointed(ALPHABET.charAt(index));
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPointedIndex = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
