package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SConfigsBase;

/**
 * The "copy pictures" switch, stored in SConfigsBase's copy-pictures setting. Turning it on also
 * asks the host to copy the pictures now.
 */
public class SCopyPicsSwitcher extends LinearLayout {
    private static final String TAG = "SCopyPicsSwitcher";
    private static final boolean DEBUG = false;

    public interface EventHandler {
        void onSwitchChanged(boolean on);

        void onDoCopyPicsRequired();
    }

    private final Switch mSwitch;
    private EventHandler mEventHandler;
    /**
     * Set while update() moves the switch, so the change is not taken as the user's.
     */
    private boolean mUpdating;

    public SCopyPicsSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mSwitch = new Switch(context);
        addView(mSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!mUpdating) onChanged(isChecked);
        });

        setOnClickListener(v -> mSwitch.toggle());
    }

    public void setup(SActivityBase host, EventHandler h) {
        SConfigsBase.load(host);
        mEventHandler = h;
        update();
    }

    /**
     * Shows the stored state without calling the handler.
     */
    public void update() {
        mUpdating = true;
        mSwitch.setChecked(SConfigsBase.isCopyPicsOn());
        mUpdating = false;
    }

    /**
     * This view opens no UI of its own, so it never consumes back.
     */
    public boolean onBackPressed() {
        return false;
    }

    private void onChanged(boolean on) {
        log("onChanged " + on);
        SConfigsBase.setCopyPicsOn(on);
        if (mEventHandler == null) return;

        mEventHandler.onSwitchChanged(on);
        if (on) mEventHandler.onDoCopyPicsRequired();
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
