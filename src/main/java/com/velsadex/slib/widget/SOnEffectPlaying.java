package com.velsadex.slib.widget;

/**
 * Told when a view's effect (an animation) has played to its end.
 */
public interface SOnEffectPlaying {
    void finished();
}
