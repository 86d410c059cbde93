/*
 * ViewPager that pages through SBookCoverView fragments and can size its pages so neighbouring
 * covers peek in. init() attaches a state pager adapter over the given list. The matchChildWidth
 * attribute or setMatchChildWidth names a view inside the first page whose width each page should
 * take up. After a size or id change, onMeasure measures the first child once and sets a negative
 * page margin equal to the extra width. It also raises the offscreen limit so the visible
 * neighbours stay alive, then requests another layout.
 */
package com.velsadex.slib.bookshelf;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.R;

import java.util.List;
import java.util.Objects;

public class SBookshelfView extends ViewPager {
    private static final String TAG = "SBookshelfView";
    private static final boolean DEBUG = false;

    private List<SBookCoverView> mCovers;

    public SBookshelfView(Context context) {
        this(context, null);
    }

    public SBookshelfView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Pages pulled together by a negative margin draw outside their own bounds; this keeps
        // them visible.
        setClipChildren(false);
        initStyleable(context, attrs);
    }

    public void init(FragmentManager fragmentManager, List<SBookCoverView> covers) {
        // The list is kept by reference, and the adapter reads its size and items from it each
        // time.
        mCovers = covers;
        setAdapter(new FragmentStatePagerAdapter(fragmentManager) {
            @Override
            public int getCount() {
                return mCovers.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mCovers.get(position);
            }
        });
        // A starting limit that onMeasurePage replaces once a matched child has been measured.
        setOffscreenPageLimit(3);
    }

    /**
     * Clamps each axis to the allotted size, and a negative allotment means no limit: (500,300)
     * with (400,-1) becomes (400,300).
     */
    private static void constrainTo(Point child, Point fitAllottedSize) {
        if (fitAllottedSize.x >= 0 && child.x > fitAllottedSize.x) {
            child.x = fitAllottedSize.x;
        }
        if (fitAllottedSize.y >= 0 && child.y > fitAllottedSize.y) {
            child.y = fitAllottedSize.y;
        }
    }

    /**
     * Zero means no matched child, and page measuring is then switched off.
     */
    private int mMatchWidthChildResId;
    private boolean mNeedsMeasurePage;

    private void initStyleable(Context context, AttributeSet attrs) {
        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.SBookshelfView);
        setMatchChildWidth(
                styled.getResourceId(R.styleable.SBookshelfView_matchChildWidth, 0));
        styled.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs after the normal measure so the first page already exists as child 0.
        onMeasurePage(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onMeasurePage(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mNeedsMeasurePage) {
            return;
        }

        if (mMatchWidthChildResId == 0) {
            mNeedsMeasurePage = false;
            return;
        }

        // Measure the first page and derive margin and offscreen limit from the matched child's width.
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // Measured with the pager's own specs, so the page reports the full width it would
            // take.
            child.measure(widthMeasureSpec, heightMeasureSpec);
            int resolvedWidth = child.getMeasuredWidth();
            View measureFrom = child.findViewById(mMatchWidthChildResId);
            // Throws with this message when page 0 lacks the id, instead of failing later.
            Objects.requireNonNull(measureFrom,
                    "MatchWithChildResId did not find that ID in the first fragment of the ViewPager; is that "
                            + "view defined in the child view's layout? Note that SBookshelfView only measures the "
                            + "child for index 0."
            );
            int measuredWidth = measureFrom.getMeasuredWidth();
            // A width of 0 means the view is not measured yet; the flag stays set and the next
            // measure pass tries again.
            if (measuredWidth > 0) {
                mNeedsMeasurePage = false;
                // With a resolved width of 1080 and a matched width of 900, the margin is -180.
                // The limit is then ceil(1080 / 900) + 1, which is 3.
                int difference = resolvedWidth - measuredWidth;
                setPageMargin(-difference);

                float offscreenPages = (float) resolvedWidth / measuredWidth;
                setOffscreenPageLimit((int) Math.ceil(offscreenPages) + 1);

                requestLayout();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // When the size has changed, we need to update the offscreen page limit and margin
        mNeedsMeasurePage = true;
    }

    public void setMatchChildWidth(int viewIdResId) {
        // Setting the same id again does not trigger a new measurement.
        if (mMatchWidthChildResId != viewIdResId) {
            mMatchWidthChildResId = viewIdResId;
            mNeedsMeasurePage = true;
        }
    }

    private static void log(String content) {}
}
