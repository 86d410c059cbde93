package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.velsadex.slib.R;

/**
 * A two-state switch that shows the image of its current side, A or B. A tap flips it.
 * XML attributes slib_srcSideA / slib_srcSideB set the images. It starts on side A.
 */
public class SImageSwitcher extends AppCompatImageView {
    private static final String TAG = "SImageSwitcher";

    /**
     * Told when a tap has flipped the switch.
     */
    public interface OnSideChangedListener {
        /**
         * isSideA is true when the switch has just landed on side A.
         */
        void onSideChanged(boolean isSideA);
    }

    private int mSrcSideA = R.drawable.slib_img_switch_a;
    private int mSrcSideB = R.drawable.slib_img_switch_b;
    private boolean mSideA = true;
    private OnSideChangedListener mOnSideChangedListener;

    public SImageSwitcher(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SImageSwitcher(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SImageSwitcher, defStyleAttr, 0);
            mSrcSideA = ta.getResourceId(R.styleable.SImageSwitcher_slib_srcSideA, mSrcSideA);
            mSrcSideB = ta.getResourceId(R.styleable.SImageSwitcher_slib_srcSideB, mSrcSideB);
            ta.recycle();
        }
        setClickable(true);
        updateImage();
    }

    public void setOnSideChangedListener(OnSideChangedListener listener) {
        mOnSideChangedListener = listener;
    }

    /**
     * Shows side A without telling the listener.
     */
    public void setToSideA() {
        mSideA = true;
        updateImage();
    }

    /**
     * Shows side B without telling the listener.
     */
    public void setToSideB() {
        mSideA = false;
        updateImage();
    }

    @Override
    public boolean performClick() {
        mSideA = !mSideA;
        updateImage();
        if (mOnSideChangedListener != null) mOnSideChangedListener.onSideChanged(mSideA);
        super.performClick();
        return true;
    }

    private void updateImage() {
        setImageResource(mSideA ? mSrcSideA : mSrcSideB);
    }
}
