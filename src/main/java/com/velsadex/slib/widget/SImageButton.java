/*
 * An image view that is clickable from construction and meets SSidePanelInterface by passing hide
 * and show straight to a Helper built around itself; it keeps no slide state of its own.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button that can slide out to a side and back.
 */
public class SImageButton extends AppCompatImageView implements SSidePanelInterface {
    private static final String TAG = "SImageButton";

    private final Helper mHelper = new Helper(this);

    public SImageButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    @Override
    public void hide(HideDirection direction) {
        mHelper.hide(direction);
    }

    @Override
    public void show() {
        mHelper.show();
    }
}
