package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.velsadex.slib.R;

/**
 * A mask over a list row with three options sliding in from its end. Options 1 and 2 take
 * images from the caller; option 3 is fixed. A tap on the mask outside the options closes it.
 * It starts closed.
 */
public class SMaskedOptionMenu extends FrameLayout {
    private static final String TAG = "SMaskedOptionMenu";

    private static final int OPEN_DURATION = 200;

    public interface EventHandler {
        /**
         * index 0, 1 or 2: the option tapped. The menu stays open.
         */
        void onClick(int index);

        /**
         * The menu closed by a tap on its mask (not by close()).
         */
        void onClosed();
    }

    private EventHandler mEventHandler;
    private View mLayOpts;

    public SMaskedOptionMenu(Context context) {
        super(context);
        init();
    }

    public SMaskedOptionMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SMaskedOptionMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.slib_masked_option_menu, this, true);
        if (getBackground() == null) setBackgroundResource(R.color.slib_color_mask);
        mLayOpts = findViewById(R.id.slib_mom_lay_opts);
        findViewById(R.id.slib_mom_iv_opt1).setOnClickListener(v -> onOptionClick(0));
        findViewById(R.id.slib_mom_iv_opt2).setOnClickListener(v -> onOptionClick(1));
        findViewById(R.id.slib_mom_tv_opt3).setOnClickListener(v -> onOptionClick(2));
        setOnClickListener(v -> {
            close();
            if (mEventHandler != null) mEventHandler.onClosed();
        });
        setVisibility(View.GONE);
    }

    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    public void setSrcOpt1(int resId) {
        ((ImageView) findViewById(R.id.slib_mom_iv_opt1)).setImageResource(resId);
    }

    public void setSrcOpt2(int resId) {
        ((ImageView) findViewById(R.id.slib_mom_iv_opt2)).setImageResource(resId);
    }

    /**
     * Shows the mask and slides the options in.
     */
    public void open() {
        setVisibility(View.VISIBLE);
        setAlpha(0.0f);
        animate().alpha(1.0f).setDuration(OPEN_DURATION);
        mLayOpts.setTranslationX(mLayOpts.getWidth() > 0 ? mLayOpts.getWidth() : getWidth());
        mLayOpts.animate().translationX(0.0f).setDuration(OPEN_DURATION);
    }

    /**
     * Hides the menu at once, without telling the event handler.
     */
    public void close() {
        animate().cancel();
        mLayOpts.animate().cancel();
        setAlpha(1.0f);
        mLayOpts.setTranslationX(0.0f);
        setVisibility(View.GONE);
    }

    private void onOptionClick(int index) {
        if (mEventHandler != null) mEventHandler.onClick(index);
    }
}
