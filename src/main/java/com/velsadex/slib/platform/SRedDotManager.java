package com.velsadex.slib.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.widget.SRedDotTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Shows red dots for the flag bits the server last reported (stored in SharedPreferences by
 * setFlags). Each activity has one manager; it binds flag bits to SRedDotTextViews, to handlers
 * and to menus (a handler told whether any bit of a mask is set), and refreshes them in onResume
 * and whenever setFlags stores new flags.
 */
public class SRedDotManager {
    private static final String TAG = "SRedDotManager";
    private static final boolean DEBUG = false;

    private static final String PREFS_NAME = "slib_red_dot";
    private static final String KEY_FLAGS = "RED_DOT_FLAGS";

    /** Managers of live activities, refreshed when new flags are stored. */
    private static final Set<SRedDotManager> sManagers =
            Collections.newSetFromMap(new WeakHashMap<SRedDotManager, Boolean>());

    /**
     * Told whether the flag (or any bit of the menu's mask) is set.
     */
    public interface EventHandler {
        void onUpdate(boolean redDotVisibility);
    }

    private static class Entry {
        int menuId;
        int mask;
        int viewResId;
        EventHandler handler;
    }

    private final Activity mActivity;
    private final List<Entry> mEntries = new ArrayList<>();
    private int mFlags;

    public SRedDotManager(Activity activity) {
        mActivity = activity;
        mFlags = getFlags(activity);
        sManagers.add(this);
    }

    /**
     * Binds a flag bit to the SRedDotTextView with this id in the activity.
     */
    public void register(int flag, int viewResId) {
        Entry entry = new Entry();
        entry.mask = flag;
        entry.viewResId = viewResId;
        mEntries.add(entry);
        update(entry);
    }

    /**
     * Binds a flag bit to a handler; the handler is called at once and on every refresh.
     */
    public void register(int flag, EventHandler handler) {
        Entry entry = new Entry();
        entry.mask = flag;
        entry.handler = handler;
        mEntries.add(entry);
        update(entry);
    }

    /**
     * Binds a menu to the flag bits in mask; registering the same menu id again replaces the
     * earlier handler.
     */
    public void registerMenu(int menuId, int mask, EventHandler handler) {
        for (int i = mEntries.size() - 1; i >= 0; i--) {
            if (mEntries.get(i).menuId == menuId && menuId != 0) mEntries.remove(i);
        }
        Entry entry = new Entry();
        entry.menuId = menuId;
        entry.mask = mask;
        entry.handler = handler;
        mEntries.add(entry);
        update(entry);
    }

    /**
     * Reads the stored flags again and refreshes every binding.
     */
    public void onResume() {
        mFlags = getFlags(mActivity);
        log("onResume flags " + mFlags);
        for (Entry entry : new ArrayList<>(mEntries)) {
            update(entry);
        }
    }

    private void update(Entry entry) {
        boolean visible = (mFlags & entry.mask) != 0;
        if (entry.handler != null) {
            entry.handler.onUpdate(visible);
        } else {
            View v = mActivity.findViewById(entry.viewResId);
            if (v instanceof SRedDotTextView) {
                ((SRedDotTextView) v).setRedDotVisible(visible);
            }
        }
    }

    /**
     * The red-dot flags last stored.
     */
    public static int getFlags(Context context) {
        return getPrefs(context).getInt(KEY_FLAGS, 0);
    }

    /**
     * Stores the red-dot flags reported by the server and refreshes the live managers.
     */
    public static void setFlags(Context context, int flags) {
        log("setFlags " + flags);
        getPrefs(context).edit().putInt(KEY_FLAGS, flags).apply();
        new SHandler().post(() -> {
            for (SRedDotManager rdm : new ArrayList<>(sManagers)) {
                rdm.onResume();
            }
        });
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }
}
