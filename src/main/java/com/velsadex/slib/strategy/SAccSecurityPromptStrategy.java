/*
 * Decides, from static settings, whether to open a prompt window over an activity's decor view for
 * a user record, and returns true when it does.
 */
package com.velsadex.slib.strategy;

import android.view.ViewGroup;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAccInfo;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SProbability;
import com.velsadex.slib.widget.SPromptWindow;

public class SAccSecurityPromptStrategy {
    private static final String TAG = "SAccSecurityPromptStrategy";
    private static final boolean DEBUG = false;

    private static final int DEFAULT_PROB_PASS = 33;
    private static final int DEFAULT_MIN_INTERVAL = 3 * 60;

    private static int sProbPass = DEFAULT_PROB_PASS;

    public static void setup(int probPass) {
        // Values outside 0 to 100 are ignored, and the previous value stays.
        if (probPass < 0 || probPass > 100) return;
        sProbPass = probPass;
    }

    public static boolean check(SActivityBase activity, SUserAccInfo record) {
        SDateTime.getEpochTime();

        // Short-circuiting means the probability roll happens only for VIP records whose
        // never-asked config is false.
        if (record.isVip() && (!SConfigsBase.isAccSecurityNeverAsked()) && SProbability.hit(sProbPass)) {
            ViewGroup vg = (ViewGroup) activity.getWindow().getDecorView();
            SPromptWindow promptWindow = new SPromptWindow(vg);
            promptWindow.open(1, "hello", "do something");
            return true;
        } else {
            return false;
        }
    }
}
