/*
 * Base for tab page fragments that inflate a fixed layout, run the subclass init() once the view
 * exists, and call update() whenever the page is shown again. onCreateView clears both flags.
 * onViewCreated then sets mInitialized, calls init(), and performs the first update(). Both
 * onResume and a visible user hint go through resumeHandling, which refreshes only after
 * initialization and only while a view exists. When the host is an STabsActivityBase, each of
 * these refreshes first calls onRdmUpdate on that activity.
 */
package com.velsadex.slib.activity.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velsadex.slib.activity.SActivityBase;

public abstract class SPageFragmentBase extends Fragment {
    private static final String TAG = SPageFragmentBase.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * True from onViewCreated until the next onCreateView; it keeps update() from running before
     * init() has prepared the views.
     */
    private boolean mInitialized = false;
    private boolean mInitUpdated = false;

    /**
     * The page shows the layout layoutResId; subclasses pass it from a no-arg constructor.
     */
    public SPageFragmentBase(int layoutResId) {
        super(layoutResId);
    }

    protected abstract void init();

    /**
     * Searches the fragment's root view, so it returns null before onCreateView or after the view
     * is gone.
     */
    protected <T extends View> T findViewById(int id) {
        View v = getView();
        if (v != null) return v.findViewById(id);
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DEBUG) log("onCreateView");
        // Cleared here so a recreated view goes through init() and its first update() again.
        mInitialized = false;
        mInitUpdated = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (DEBUG) log("onViewCreated");
        mInitialized = true;
        init();

        if (!mInitUpdated) {
            mInitUpdated = true;
            update();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            resumeHandling();
        }
        else
            if (DEBUG) log("onPause @ isVisibleToUser");
    }

    @Override
    public void onResume() {
        super.onResume();

        resumeHandling();
    }

    /**
     * Shared by onResume and setUserVisibleHint(true), so a page may be updated by each of them.
     */
    private void resumeHandling() {
        if (mInitialized) {
            if (DEBUG) log("onResume @ isVisibleToUser");

            if (getActivity() != null) {
                // The cast requires the host to be an SActivityBase.
                SActivityBase activity = (SActivityBase) getActivity();
                if (activity instanceof STabsActivityBase) {
                    ((STabsActivityBase) activity).onRdmUpdate();
                }
            }

            // Without a view there is nothing to refresh, so mInitUpdated and update() are
            // skipped.
            if (getView() == null) return;

            mInitUpdated = true;
            update();
        }
    }

    /**
     * Returning false leaves back handling to the activity; override and return true to consume
     * it.
     */
    public boolean onBackPressed() { return false;};

    public abstract void update();

    public final boolean initFinished() {
        return mInitialized;
    }

    public void onRelease() {
        if (DEBUG) log("onRelease");
    }

    public void onTopBtnLeftClick() {}
    public void onTopBtnClick() {}
    public void onTitleBtnClick() {}
    public void onPageScroll(float scroll) {}

    public void finish() {
        // getHost() is null once the fragment is detached, and then nothing is finished.
        SActivityBase activity = (SActivityBase) getHost();
        if (activity != null) activity.finish();
    }

    private static void log(String content) {}
}
