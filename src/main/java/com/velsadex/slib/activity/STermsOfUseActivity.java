/*
 * Supplies the title and text string resources that STextPageActivity renders for the terms of use
 * page.
 */
package com.velsadex.slib.activity;

import com.velsadex.slib.R;

/**
 * The terms of use.
 */
public class STermsOfUseActivity extends STextPageActivity {

    @Override
    protected int titleResId() {
        return R.string.slib_terms_of_use;
    }

    @Override
    protected int textResId() {
        return R.string.slib_terms_of_use_text;
    }
}
