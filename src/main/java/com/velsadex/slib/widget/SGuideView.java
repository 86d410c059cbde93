/*
 * Shows a full-window guide overlay: open inflates a layout into a new SGuideView added to the
 * activity's decor view, and close removes every such overlay. GuideInfo supplies the layout and
 * tappable rectangles, whose negative coordinates become edge-relative positions once the view has
 * a width. Every touch goes to a gesture detector; a single click inside a rectangle, or anywhere
 * when the list is empty, goes to the element callback, and its returned step id is stored through
 * SConfigsBase. Without a callback the click closes the overlays and -1 is stored.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SGestureDetector;
import com.velsadex.slib.info.SConfigsBase;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * A simple guide view
 *
 */

public class SGuideView extends RelativeLayout {
    private static final String TAG = "SGuideView";
    @SuppressWarnings({"PointlessBooleanExpression", "FieldCanBeLocal"})
    private static final boolean DEBUG = false;

    private SActivityBase mOwner;
    private SGestureDetector mGestureDetector;
    private GuideInfo mGuideInfo;
    private boolean mLayoutPending;

    public interface OnLayoutCallback {
        void layoutDone(View guideView);
    }

    public interface OnGuideElementClicked {
        int onClicked(int index);
    }

    /**
     * setupViews edits rectList in place, so reusing a GuideInfo keeps the already resolved
     * coordinates.
     */
    public static class GuideInfo {
        public int id;
        public int layoutResId;
        public List<RectF> rectList = new ArrayList<>();
        public OnGuideElementClicked onElementClicked;
        public OnLayoutCallback onLayoutCallback;
    }

    public SGuideView(Context context) {
        this(context, null);
    }

    public SGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SGuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // mGuideInfo is only set by setup, so during construction this always takes the pending
        // branch.
        if (getWidth() > 0 && mGuideInfo != null) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        mGestureDetector = new SGestureDetector();
        mGestureDetector.setDoubleClickEnabled(false);
        mGestureDetector.setOnBasicGestureListener(new SGestureDetector.OnBasicGestureListener() {
            @Override
            public void onSwipe(SGestureDetector.SwipeDirection horDir, SGestureDetector.SwipeDirection verDir) {
            }

            @Override
            public void onPinched(float centerx, float centery, float distance, float lastDistance, float scale) {
            }

            @Override
            public void onClicked(float x, float y) {
                // Stays -1 when no callback is set and the overlay closes.
                int guideStepId = -1;
                if (mGuideInfo.rectList.isEmpty()) {
                    if (mGuideInfo.onElementClicked != null) {
                        guideStepId = mGuideInfo.onElementClicked.onClicked(-1);
                    } else {
                        close(mOwner);
                    }
                    SConfigsBase.setGuideStepId(guideStepId);
                } else {
                    // Clicks outside every element are ignored
                    for (int i = 0; i < mGuideInfo.rectList.size(); i++) {
                        // Rectangles are tested in list order and the first hit wins, so
                        // overlapping elements report the lower index.
                        if (mGuideInfo.rectList.get(i).contains(x, y)) {
                            if (mGuideInfo.onElementClicked != null) {
                                guideStepId = mGuideInfo.onElementClicked.onClicked(i);
                            } else {
                                close(mOwner);
                            }
                            SConfigsBase.setGuideStepId(guideStepId);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onDoubleClicked(float x, float y) {
            }
        });

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs setupViews once, on the first layout after setup that has a positive width.
                if (mLayoutPending && getWidth() > 0 && mGuideInfo != null) {
                    mLayoutPending = false;
                    setupViews();
                }
            }
        });
    }

    /**
     * Example: with width 1080, left -200 becomes 880; a coordinate of exactly 0 is not changed,
     * so it always means the left or top edge.
     */
    private void setupViews() {
        // Negative coordinates are measured from the right or bottom edge
        for (RectF rect: mGuideInfo.rectList) {
            if (rect.left < 0) rect.left += getWidth();
            if (rect.top < 0) rect.top += getHeight();
            if (rect.right < 0) rect.right += getWidth();
            if (rect.bottom < 0) rect.bottom += getHeight();
        }

        // Called after the conversion, so the callback sees final coordinates.
        if (mGuideInfo.onLayoutCallback != null) mGuideInfo.onLayoutCallback.layoutDone(this);
    }

    public void setup(SActivityBase owner, GuideInfo guideInfo) {
        mOwner = owner;
        mGuideInfo = guideInfo;

        inflate(owner, guideInfo.layoutResId, this);

        // Lets setupViews run at once when the view already has a width; otherwise the layout
        // listener does it.
        if (getWidth() > 0 && mGuideInfo != null) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Returning true claims every gesture, so views under the overlay get no touches while it
        // is shown.
        return true;
    }

    public static void open(SActivityBase owner, GuideInfo guideInfo) {
        SGuideView guide = new SGuideView(owner);
        guide.setup(owner, guideInfo);
        ViewGroup root = (ViewGroup) owner.getWindow().getDecorView();
        // Added as the decor view's last child, so it draws above the activity's content.
        root.addView(guide);
    }

    public static void close(SActivityBase owner) {
        ViewGroup root = (ViewGroup) owner.getWindow().getDecorView();
        // Walks backwards so removing a child does not shift indexes still to be visited; every
        // SGuideView child is removed, not only the top one.
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            View v = root.getChildAt(i);
            if (v instanceof SGuideView)
                root.removeView(v);
        }
    }
}
