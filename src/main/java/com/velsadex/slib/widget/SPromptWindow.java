package com.velsadex.slib.widget;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsadex.slib.R;

/**
 * A modal prompt drawn inside a window: a mask over the parent with a message and one or two
 * buttons. It closes when a button is pressed and then tells its SOnWindowClosed which one
 * (1 for the first button, 2 for the second).
 */
public class SPromptWindow {
    private static final String TAG = "SPromptWindow";
    private static final boolean DEBUG = false;

    private static final int CLOSED_BY_BUTTON1 = 1;
    private static final int CLOSED_BY_BUTTON2 = 2;

    private final ViewGroup mParent;
    private final View mRoot;
    private SOnWindowClosed mOnWindowClosed;
    private boolean mOpened = false;

    /**
     * A prompt over the activity's content.
     */
    public SPromptWindow(Activity activity) {
        this((ViewGroup) activity.findViewById(android.R.id.content));
    }

    /**
     * A prompt over parent. Parent should stack its children (a FrameLayout or the like); a
     * LinearLayout can't, so the prompt then covers parent's whole window.
     */
    public SPromptWindow(ViewGroup parent) {
        mParent = overlayHost(parent);
        mRoot = LayoutInflater.from(mParent.getContext()).inflate(R.layout.slib_prompt_window, mParent, false);
        mRoot.findViewById(R.id.slib_pw_stb_button1).setOnClickListener(v -> close(CLOSED_BY_BUTTON1));
        mRoot.findViewById(R.id.slib_pw_stb_button2).setOnClickListener(v -> close(CLOSED_BY_BUTTON2));
        setupButtons(mParent.getContext().getString(R.string.slib_ok), 1, null, 0);
    }

    /**
     * Sets the button texts. A null text2 leaves a single button. The styles are the buttons'
     * looks; there is one look, so any value shows it.
     */
    public void setupButtons(String text1, int style1, String text2, int style2) {
        log("setupButtons " + text1 + "/" + style1 + ", " + text2 + "/" + style2);
        ((TextView) mRoot.findViewById(R.id.slib_pw_stb_button1)).setText(text1);
        TextView button2 = mRoot.findViewById(R.id.slib_pw_stb_button2);
        if (text2 != null) {
            button2.setText(text2);
            button2.setVisibility(View.VISIBLE);
        } else {
            button2.setVisibility(View.GONE);
        }
    }

    public void setOnWindowClosed(SOnWindowClosed onWindowClosed) {
        mOnWindowClosed = onWindowClosed;
    }

    /**
     * Shows the prompt with message and an optional (nullable) second line. type is the kind of
     * prompt; there is one kind, so any value shows it.
     */
    public void open(int type, String message, String subMessage) {
        log("open " + type + " " + message);
        ((TextView) mRoot.findViewById(R.id.slib_pw_tv_message)).setText(message);
        TextView tvSub = mRoot.findViewById(R.id.slib_pw_tv_sub_message);
        if (subMessage != null && !subMessage.isEmpty()) {
            tvSub.setText(subMessage);
            tvSub.setVisibility(View.VISIBLE);
        } else {
            tvSub.setVisibility(View.GONE);
        }
        if (!mOpened) {
            mOpened = true;
            mParent.addView(mRoot);
        }
    }

    private void close(int which) {
        if (!mOpened) return;
        mOpened = false;
        mParent.removeView(mRoot);
        if (mOnWindowClosed != null) mOnWindowClosed.onClosed(which);
    }

    /**
     * The view group an overlay is added to: parent itself, or its window's root when parent
     * lines its children up.
     */
    static ViewGroup overlayHost(ViewGroup parent) {
        if (parent instanceof LinearLayout && parent.getRootView() instanceof ViewGroup) {
            return (ViewGroup) parent.getRootView();
        }
        return parent;
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
