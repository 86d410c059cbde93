package com.velsadex.slib.activity;

import android.os.Bundle;

/**
 * Base of the screens the app-wide screen rules pass over, such as splash screens: no ad is shown
 * over them.
 */
public abstract class SIgnoreActivityBase extends SActivityBase {
    private static final String TAG = "SIgnoreActivityBase";
    private static final boolean DEBUG = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        allowLaunchAdActivity = false;
        super.onCreate(savedInstanceState);
    }
}
