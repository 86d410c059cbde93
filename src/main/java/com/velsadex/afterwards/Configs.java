/*
 * Stores app settings in the inherited SharedPreferences field sSp, with one getter and setter
 * pair per key, and loads bundled fonts from the assets folder.
 */
package com.velsadex.afterwards;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.velsadex.slib.info.SConfigsBase;

public class Configs extends SConfigsBase {

    private static final boolean DEBUG = false;
    private static final String TAG = "Configs";

    static final String FONT_MAJOR_NUMBER = "open_sans_bold.ttf";

    /**
     * Reads assets/fonts/<name> on each call; FONT_MAJOR_NUMBER is one such name.
     */
    static public Typeface getFont(Context context, String name){
        return Typeface.createFromAsset(context.getAssets(), "fonts/"  + name);
    }


    /**
     * The enum constant names serve as preference keys through toString, so renaming a constant
     * loses the value stored under it.
     */
    private enum CFG {SORT_METHOD, CARD_STYLE, LAST_NOTIFY_DEPOCH, GUIDE_ON}

    static int getSortMethod() {
        return sSp.getInt(CFG.SORT_METHOD.toString(), 0);
    }

    static void setSortMethod(int method) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.SORT_METHOD.toString(), method);
        // apply writes to disk asynchronously, but the getter sees the new value at once.
        editor.apply();
    }

    static int getCardStyle() {
        return sSp.getInt(CFG.CARD_STYLE.toString(), 0);
    }

    static void setCardStyle(int style) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.CARD_STYLE.toString(), style);
        editor.apply();
    }

    static int getLastNotifyDepoch() {
        return sSp.getInt(CFG.LAST_NOTIFY_DEPOCH.toString(), 0);
    }

    static void setLastNotifyDepoch(int depoch) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.LAST_NOTIFY_DEPOCH.toString(), depoch);
        editor.apply();
    }

    static boolean isGuideOn() {
        // Defaults to true when the key was never set, whereas the int settings default to 0.
        return sSp.getBoolean(CFG.GUIDE_ON.toString(), true);
    }

    static void setGuideOn(boolean guideOn) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(CFG.GUIDE_ON.toString(), guideOn);
        editor.apply();
    }

    private static void log(String msg) {
    }

}
