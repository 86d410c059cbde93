package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView with a one-call setter for its left and right drawables.
 */
public class STextView extends AppCompatTextView {
    private static final String TAG = "STextView";
    private static final boolean DEBUG = false;

    public STextView(Context context) {
        super(context);
    }

    public STextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public STextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the drawables left and right of the text; 0 means none.
     */
    public void setDrawables(int leftResId, int rightResId) {
        setCompoundDrawablesWithIntrinsicBounds(leftResId, 0, rightResId, 0);
    }
}
