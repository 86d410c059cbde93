/*
 * A TextView that each constructor marks clickable, so it takes taps as a button does without the
 * button frame.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text button: a clickable TextView without the platform button's frame.
 */
public class STextButton extends AppCompatTextView {
    private static final String TAG = "STextButton";

    public STextButton(Context context) {
        super(context);
        setClickable(true);
    }

    public STextButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public STextButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }
}
