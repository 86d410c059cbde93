package com.velsadex.slib.widget;

/**
 * Told when an in-window prompt closes; which tells how (1 is the first button).
 */
public interface SOnWindowClosed {
    void onClosed(int which);
}
