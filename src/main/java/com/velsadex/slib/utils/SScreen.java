package com.velsadex.slib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Screen helpers: unit conversion, layout direction, system bars and font scale. The conversions
 * use the system resources, so they work in static initialisers without a Context.
 */
public final class SScreen {
    private static final String TAG = "SScreen";
    private static final boolean DEBUG = false;

    private SScreen() {
    }

    /**
     * dp to pixels, rounded to the nearest int.
     */
    public static int dp2Px(float dp) {
        return Math.round(dpToPx(dp));
    }

    /**
     * dp to pixels, unrounded.
     */
    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }

    /**
     * True when the current locale is written right to left.
     */
    public static boolean isRTL() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Lets the activity's content draw behind a transparent status bar.
     */
    public static void setTranslucentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Height of the status bar in pixels, 0 if unknown.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Height of the navigation bar in pixels, 0 if unknown.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Resources that ignore the user's font size setting (font scale 1), so text keeps its
     * designed size. Returns the given resources when they already have scale 1.
     */
    public static Resources getDefFontResources(Context context, Resources res) {
        Configuration config = res.getConfiguration();
        if (config.fontScale == 1.0f) return res;
        Configuration newConfig = new Configuration(config);
        newConfig.fontScale = 1.0f;
        return context.createConfigurationContext(newConfig).getResources();
    }
}
