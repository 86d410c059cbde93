/*
 * Holds only a log tag and a disabled debug flag, with no behavior.
 */
package com.velsadex.slib.activity;

public class SSetPwdActivity {
    private static final String TAG = "SSetPwdActivity";
    private static final boolean DEBUG = false;
}
