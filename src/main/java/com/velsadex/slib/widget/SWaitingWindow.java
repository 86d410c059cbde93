package com.velsadex.slib.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsadex.slib.R;

/**
 * A "please wait" mask over a parent view: a spinner and a tip, blocking touches until closed.
 */
public class SWaitingWindow {
    private static final String TAG = "SWaitingWindow";

    private final ViewGroup mParent;
    private final View mRoot;
    private boolean mOpened = false;

    /**
     * style is the window's look; there is one look, so any value shows it.
     */
    public SWaitingWindow(ViewGroup parent, int style) {
        mParent = SPromptWindow.overlayHost(parent);
        mRoot = LayoutInflater.from(mParent.getContext()).inflate(R.layout.slib_waiting_window, mParent, false);
    }

    /**
     * Opens the window unless activity is gone or finishing.
     */
    public void open(Activity activity, String tip) {
        if (activity == null || activity.isFinishing()) return;
        open(tip);
    }

    /**
     * Opens the window with tip, or changes the tip when it is open.
     */
    public void open(String tip) {
        TextView tvTip = mRoot.findViewById(R.id.slib_ww_tv_tip);
        tvTip.setText(tip);
        tvTip.setVisibility(tip == null || tip.isEmpty() ? View.GONE : View.VISIBLE);
        if (!mOpened) {
            mOpened = true;
            mParent.addView(mRoot);
        }
    }

    /**
     * Closes the window; does nothing when it is not open.
     */
    public void close() {
        if (mOpened) {
            mOpened = false;
            mParent.removeView(mRoot);
        }
    }
}
