/*
 * Holds only a log tag and a disabled debug flag, with no behavior.
 */
package com.velsadex.slib.activity;

public class SEmailPwdActivity {
    private static final String TAG = "SEmailPwdActivity";
    private static final boolean DEBUG = false;
}
