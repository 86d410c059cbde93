package com.velsadex.slib.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SConfigsBase;

/**
 * On/off switch of the app's password protection. Turning it on asks for a new password, turning
 * it off asks for the current one, both in a panel over the host's content. While protection is
 * on, checkLock() covers each SActivityBase's content until the password is typed; the app
 * unlocks until none of its activities is started any more.
 */
public class SPwdProtSwitcher extends AppCompatTextView {
    private static final String TAG = "SPwdProtSwitcher";
    private static final boolean DEBUG = false;

    private static final String PANEL_TAG = "SPwdProtSwitcher.panel";
    private static final String LOCK_TAG = "SPwdProtSwitcher.lock";

    /** Unlocked by the password in this process, until the app leaves the screen. */
    private static boolean sUnlocked = false;
    /** Started activities of this app, counted once checkLock() has run. */
    private static int sStartedCount = 0;
    private static boolean sCallbacksRegistered = false;

    private SActivityBase mHost;
    private Runnable mOnChanged;
    /** The password panel while it is open. */
    private View mPanel;

    /**
     * Checks the typed password; true closes the panel.
     */
    private interface PasswordHandler {
        boolean onPassword(String password);
    }

    public SPwdProtSwitcher(Context context) {
        this(context, null);
    }

    public SPwdProtSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> toggle());
        if (!isInEditMode()) {
            update();
        }
    }

    /**
     * host shows the password panel; onChanged runs after protection is turned on or off.
     */
    public void setHost(SActivityBase host, Runnable onChanged) {
        mHost = host;
        mOnChanged = onChanged;
        update();
    }

    /**
     * Shows the stored state.
     */
    public void update() {
        SConfigsBase.load(getContext());
        boolean on = SConfigsBase.needPasswordProtection();
        setText(on ? R.string.slib_pwd_on : R.string.slib_pwd_off);
        setTextColor(on ? 0xFFFFFFFF : 0xFF424242);
        setBackgroundResource(on ? R.drawable.slib_xml_pwd_on_bg : R.drawable.slib_xml_pwd_off_bg);
    }

    /**
     * Closes the password panel if it is open; true when it was.
     */
    public boolean onBackPressed() {
        if (isPanelOpen()) {
            closePanel(mHost, mPanel);
            mPanel = null;
            return true;
        }
        return false;
    }

    private void toggle() {
        if (mHost == null || isPanelOpen()) {
            return;
        }
        SConfigsBase.load(getContext());
        if (!SConfigsBase.needPasswordProtection()) {
            mPanel = openPanel(mHost, null, PANEL_TAG, R.string.slib_pwd_set, true, password -> {
                if (password.isEmpty()) {
                    return false;
                }
                SConfigsBase.setPassword(password);
                // Whoever sets the password is let in.
                sUnlocked = true;
                changed();
                return true;
            });
        } else {
            mPanel = openPanel(mHost, null, PANEL_TAG, R.string.slib_pwd_enter, true, password -> {
                if (!password.equals(SConfigsBase.getPassword())) {
                    return false;
                }
                SConfigsBase.setPassword("");
                changed();
                return true;
            });
        }
    }

    private boolean isPanelOpen() {
        return mPanel != null && mPanel.getParent() != null;
    }

    private void changed() {
        mPanel = null;
        update();
        if (mOnChanged != null) {
            mOnChanged.run();
        }
    }

    /**
     * Called by SActivityBase on resume: while protection is on and the app is locked, covers the
     * content with the view layResId (or the content itself when 0) holding a password panel.
     */
    public static void checkLock(final SActivityBase host, int layResId) {
        registerCallbacks(host);
        SConfigsBase.load(host);
        View cover = layResId != 0 ? host.findViewById(layResId) : null;
        final ViewGroup container = cover instanceof ViewGroup ? (ViewGroup) cover
                : (ViewGroup) host.findViewById(android.R.id.content);
        View shown = container.findViewWithTag(LOCK_TAG);
        if (sUnlocked || !SConfigsBase.needPasswordProtection()) {
            if (shown != null) {
                closePanel(host, shown);
            }
            return;
        }
        if (shown != null) {
            return;
        }
        if (cover != null) {
            cover.setVisibility(View.VISIBLE);
        }
        openPanel(host, container, LOCK_TAG, R.string.slib_pwd_enter, false, password -> {
            if (!password.equals(SConfigsBase.getPassword())) {
                return false;
            }
            sUnlocked = true;
            if (cover != null) {
                cover.setVisibility(View.GONE);
            }
            return true;
        });
    }

    /**
     * Counts started activities so that the lock comes back once the app has left the screen.
     * The host calling this is started already.
     */
    private static void registerCallbacks(Activity host) {
        if (sCallbacksRegistered) {
            return;
        }
        sCallbacksRegistered = true;
        sStartedCount = 1;
        host.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                ++sStartedCount;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                --sStartedCount;
                if (sStartedCount <= 0 && !activity.isChangingConfigurations()) {
                    log("locked again");
                    sUnlocked = false;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Adds a password panel over container (the host's content when null). The panel closes when
     * handler accepts the password or, if cancelable, on cancel.
     */
    private static View openPanel(final Activity host, ViewGroup container, String tag,
                                  int titleResId, boolean cancelable, final PasswordHandler handler) {
        if (container == null) {
            container = host.findViewById(android.R.id.content);
        }
        final View panel = LayoutInflater.from(host).inflate(R.layout.slib_password_panel, container, false);
        panel.setTag(tag);
        final TextView tvTitle = panel.findViewById(R.id.slib_pwd_tv_title);
        tvTitle.setText(titleResId);
        final EditText etInput = panel.findViewById(R.id.slib_pwd_et_input);
        panel.findViewById(R.id.slib_pwd_btn_ok).setOnClickListener(v -> {
            if (handler.onPassword(etInput.getText().toString())) {
                closePanel(host, panel);
            } else {
                tvTitle.setText(R.string.slib_pwd_wrong);
                etInput.setText("");
            }
        });
        View cancel = panel.findViewById(R.id.slib_pwd_btn_cancel);
        if (cancelable) {
            cancel.setOnClickListener(v -> closePanel(host, panel));
        } else {
            cancel.setVisibility(View.GONE);
        }
        container.addView(panel);
        etInput.requestFocus();
        return panel;
    }

    private static void closePanel(Activity host, View panel) {
        if (host != null) {
            InputMethodManager imm = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(panel.getWindowToken(), 0);
            }
        }
        if (panel.getParent() instanceof ViewGroup) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
