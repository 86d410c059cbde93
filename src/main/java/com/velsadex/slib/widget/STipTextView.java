/*
 * Shows a short-lived tip on demand. show builds an AnimatorSet that fades alpha from 0 to 1 in
 * 200 ms, holds for 1500 ms, then fades to 0 in 300 ms, 2000 ms in all. mEffect holds the running
 * set, and show and release both cancel it through stopEffect. Only an effect that ends without
 * being canceled hides the view, resets alpha and calls the finished callback.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.velsadex.slib.R;

/**
 * A short-lived tip: show() fades the text in, keeps it a moment, fades it out and hides it.
 * It is invisible until shown.
 */
public class STipTextView extends AppCompatTextView {
    private static final String TAG = "STipTextView";
    private static final boolean DEBUG = false;

    private static final int FADE_IN_DURATION = 200;
    private static final int KEEP_DURATION = 1500;
    private static final int FADE_OUT_DURATION = 300;

    private AnimatorSet mEffect;
    private SOnEffectPlaying mOnEffectFinished;

    public STipTextView(Context context) {
        super(context);
        init();
    }

    public STipTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public STipTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The default background and text colour are applied only when no background was given. A
        // custom background from XML also keeps its own text colour.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.slib_img_tip_bg);
            setTextColor(ContextCompat.getColor(getContext(), R.color.slib_color_tip_text));
        }
        // A visibility set in XML (gone) is kept.
        if (getVisibility() == View.VISIBLE) setVisibility(View.INVISIBLE);
    }

    /**
     * Called when a shown tip has faded out. Not called after release().
     */
    public void setOnEffectFinished(SOnEffectPlaying onEffectFinished) {
        mOnEffectFinished = onEffectFinished;
    }

    /**
     * Shows the tip, restarting it if it is already showing.
     */
    public void show() {
        // Cancelling the old effect first marks its listener as canceled. Its end handler then
        // cannot hide the tip being shown now.
        stopEffect();
        // Alpha goes to 0 before the view turns visible, so the first frame does not flash at full
        // opacity.
        setAlpha(0.0f);
        setVisibility(View.VISIBLE);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this, View.ALPHA, 0.0f, 1.0f).setDuration(FADE_IN_DURATION);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, View.ALPHA, 1.0f, 0.0f).setDuration(FADE_OUT_DURATION);
        fadeOut.setStartDelay(KEEP_DURATION);
        final AnimatorSet effect = new AnimatorSet();
        effect.playSequentially(fadeIn, fadeOut);
        effect.addListener(new AnimatorListenerAdapter() {
            // Each show gets its own flag. Cancelling an AnimatorSet calls onAnimationCancel
            // before onAnimationEnd, and this flag makes that end do nothing.
            private boolean mCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCanceled) return;
                log("effect finished");
                // With the field cleared, a later release() finds no effect and leaves the already
                // hidden view alone.
                mEffect = null;
                setVisibility(View.INVISIBLE);
                setAlpha(1.0f);
                if (mOnEffectFinished != null) mOnEffectFinished.finished();
            }
        });
        mEffect = effect;
        effect.start();
    }

    /**
     * Stops a showing tip and hides it.
     */
    public void release() {
        // The view is hidden and alpha reset only when an effect was running. A tip that was never
        // shown, or has already finished, keeps its visibility, for example gone.
        if (stopEffect()) {
            setVisibility(View.INVISIBLE);
            setAlpha(1.0f);
        }
    }

    private boolean stopEffect() {
        if (mEffect != null) {
            // The field is cleared before cancel, so during the listener callbacks that cancel
            // triggers it never names a canceled set.
            AnimatorSet effect = mEffect;
            mEffect = null;
            effect.cancel();
            return true;
        }
        return false;
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
