/*
 * A ValueAnimator subclass that adds only tag and debug constants.
 */
package com.velsadex.slib.animation;

import android.animation.ValueAnimator;

public class SScrollAnimator extends ValueAnimator {
    static final String TAG = "SScrollAnimator";
    static final boolean DEBUG = false;

}
