package com.velsadex.slib.android;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;

/**
 * Turns touch events into clicks, double clicks, swipes and pinches. Feed it every event of a
 * view through onTouchEvent.
 */
public class SGestureDetector {
    private static final String TAG = "SGestureDetector";
    private static final boolean DEBUG = false;

    /**
     * Longest pause between the two taps of a double click, in ms.
     */
    private static final int DOUBLE_CLICK_TIMEOUT = 300;
    /**
     * Moves shorter than this (dp) still count as a tap.
     */
    private static final float TAP_SLOP_DP = 8.0f;
    /**
     * Shortest move (dp) along an axis that counts as a swipe in that direction.
     */
    private static final float SWIPE_MIN_DP = 50.0f;

    public enum SwipeDirection {
        NONE, LEFT, RIGHT, UP, DOWN
    }

    /**
     * Clicks, double clicks, swipes and pinches.
     */
    public interface OnBasicGestureListener {
        void onClicked(float x, float y);
        void onDoubleClicked(float x, float y);

        /**
         * horDir is LEFT, RIGHT or NONE; verDir is UP, DOWN or NONE.
         */
        void onSwipe(SwipeDirection horDir, SwipeDirection verDir);

        /**
         * Called on each move of a two-finger pinch: the pinch centre at its start
         * (startPx1, startPx2) and now (endPx1, endPx2), and the finger distance now divided by
         * the distance at the start.
         */
        void onPinched(float startPx1, float startPx2, float endPx1, float endPx2, float scaleMulti);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final float mTapSlop;
    private final float mSwipeMin;

    private OnBasicGestureListener mBasicListener;
    private boolean mDoubleClickEnabled = false;

    private float mDownX, mDownY;
    private boolean mMoved;
    private boolean mPinching;
    private boolean mPinched;
    private float mPinchStartX, mPinchStartY, mPinchStartSpan;

    /**
     * A first click waiting to see whether a second one follows.
     */
    private boolean mClickPending;
    private float mPendingX, mPendingY;

    private final Runnable mClickTimeout = new Runnable() {
        @Override
        public void run() {
            mClickPending = false;
            if (mBasicListener != null) mBasicListener.onClicked(mPendingX, mPendingY);
        }
    };

    public SGestureDetector() {
        float density = Resources.getSystem().getDisplayMetrics().density;
        mTapSlop = TAP_SLOP_DP * density;
        mSwipeMin = SWIPE_MIN_DP * density;
    }

    public void setDoubleClickEnabled(boolean enabled) {
        mDoubleClickEnabled = enabled;
    }

    public void setOnBasicGestureListener(OnBasicGestureListener listener) {
        mBasicListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mMoved = false;
                mPinching = false;
                mPinched = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2 && !mPinching) {
                    mPinching = true;
                    mPinched = true;
                    mPinchStartX = centerX(event);
                    mPinchStartY = centerY(event);
                    mPinchStartSpan = span(event);
                    log("pinch start span " + mPinchStartSpan);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mPinching) {
                    if (event.getPointerCount() >= 2 && mBasicListener != null) {
                        float scale = mPinchStartSpan > 0 ? span(event) / mPinchStartSpan : 1.0f;
                        mBasicListener.onPinched(mPinchStartX, mPinchStartY, centerX(event), centerY(event), scale);
                    }
                } else if (!mMoved && (Math.abs(x - mDownX) > mTapSlop || Math.abs(y - mDownY) > mTapSlop)) {
                    mMoved = true;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (mPinching && event.getPointerCount() <= 2) {
                    mPinching = false;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!mPinched) {
                    if (mMoved) {
                        checkSwipe(x - mDownX, y - mDownY);
                    } else {
                        onTap(x, y);
                    }
                }
                break;
        }
        return true;
    }

    private void onTap(float x, float y) {
        if (mBasicListener == null) return;
        if (!mDoubleClickEnabled) {
            mBasicListener.onClicked(x, y);
        } else if (mClickPending && Math.abs(x - mPendingX) <= mSwipeMin && Math.abs(y - mPendingY) <= mSwipeMin) {
            mHandler.removeCallbacks(mClickTimeout);
            mClickPending = false;
            mBasicListener.onDoubleClicked(x, y);
        } else {
            if (mClickPending) {
                // A second tap too far from the first: the first was a single click.
                mHandler.removeCallbacks(mClickTimeout);
                mBasicListener.onClicked(mPendingX, mPendingY);
            }
            mClickPending = true;
            mPendingX = x;
            mPendingY = y;
            mHandler.postDelayed(mClickTimeout, DOUBLE_CLICK_TIMEOUT);
        }
    }

    private void checkSwipe(float dx, float dy) {
        SwipeDirection horDir = SwipeDirection.NONE;
        SwipeDirection verDir = SwipeDirection.NONE;
        if (dx <= -mSwipeMin) horDir = SwipeDirection.LEFT;
        else if (dx >= mSwipeMin) horDir = SwipeDirection.RIGHT;
        if (dy <= -mSwipeMin) verDir = SwipeDirection.UP;
        else if (dy >= mSwipeMin) verDir = SwipeDirection.DOWN;
        log("swipe " + horDir + ", " + verDir);
        if ((horDir != SwipeDirection.NONE || verDir != SwipeDirection.NONE) && mBasicListener != null) {
            mBasicListener.onSwipe(horDir, verDir);
        }
    }

    private static float centerX(MotionEvent event) {
        return (event.getX(0) + event.getX(1)) / 2.0f;
    }

    private static float centerY(MotionEvent event) {
        return (event.getY(0) + event.getY(1)) / 2.0f;
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
