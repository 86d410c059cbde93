/*
 * Supplies the title and text string resources that STextPageActivity renders for the authors'
 * works page.
 */
package com.velsadex.slib.activity;

import android.app.Activity;
import android.content.Intent;

import com.velsadex.slib.R;

/**
 * The authors' other works.
 */
public class SAuthorsWorksActivity extends STextPageActivity {

    @Override
    protected int titleResId() {
        return R.string.slib_authors_works;
    }

    @Override
    protected int textResId() {
        return R.string.slib_authors_works_text;
    }

    /**
     * Plain launch with no result expected; works from any Activity, not only an SActivityBase.
     */
    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SAuthorsWorksActivity.class));
    }
}
