/*
 * Holds only a log tag and a disabled debug flag, with no behavior.
 */
package com.velsadex.slib.activity;

public class SVersionInfoActivity {
    private static final String TAG = "SVersionInfoActivity";
    private static final boolean DEBUG = false;
}
