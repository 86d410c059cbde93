/*
 * Holds only a log tag and a disabled debug flag, with no behavior.
 */
package com.velsadex.slib.activity;

public class SMobilePwdActivity {
    private static final String TAG = "SMobilePwdActivity";
    private static final boolean DEBUG = false;
}
