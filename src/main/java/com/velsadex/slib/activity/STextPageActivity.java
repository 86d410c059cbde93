package com.velsadex.slib.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.velsadex.slib.R;

/**
 * A plain screen showing a title and a text from resources. The FAQ, authors' works and terms of
 * use screens extend it, naming their two strings.
 */
public abstract class STextPageActivity extends SActivityBase {

    /** The title's string resource. */
    protected abstract int titleResId();

    /** The text's string resource. */
    protected abstract int textResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slib_activity_text_page);

        ((TextView) findViewById(R.id.slib_tpa_tv_title)).setText(titleResId());
        ((TextView) findViewById(R.id.slib_tpa_tv_text)).setText(textResId());
        findViewById(R.id.slib_tpa_btn_back).setOnClickListener(v -> finish());
    }
}
