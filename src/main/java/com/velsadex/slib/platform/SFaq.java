/*
 * Shows the FAQ screen by giving STextPageActivity its title and body string resources, with a
 * static helper to open it.
 */
package com.velsadex.slib.platform;

import android.app.Activity;
import android.content.Intent;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.STextPageActivity;

/**
 * The FAQ screen.
 */
public class SFaq extends STextPageActivity {

    @Override
    protected int titleResId() {
        return R.string.slib_faq;
    }

    @Override
    protected int textResId() {
        return R.string.slib_faq_text;
    }

    /**
     * Opens this screen from the given activity with an explicit intent that carries no extras.
     */
    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SFaq.class));
    }
}
