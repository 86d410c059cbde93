/*
 * Base activity for a book's content page, opened from SBookCoverView with a shared-element
 * transition. onCreate inflates getLayoutResId() and passes the background ImageView to
 * drawBgImage. Twenty milliseconds later it swaps in the fragment from getFragment(). Each
 * onResume reapplies the mask colour and title carried in the intent extras.
 */
package com.velsadex.slib.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.utils.SScreen;

/**
 * 此 Activity 启动时需要附带 Extra 参数: <br>
 * 必须: EXTRA_MASK_COLOR 遮罩背景色 <br>
 * 可选: EXTRA_TITLE_TEXT 可设置显示在标题栏的字符 <br>
 * <br>
 * 需要实现方法： <br>
 *     {@link #getFragment() }: 传入作为当前页显示的内容，例如封面的详细介绍 <br>
 */
public class SBookContActivityBase extends SActivityBase {
    private static final String TAG = "SBookContActivityBase";
    private static final boolean DEBUG = false;

    static final int ACTION_SHOW = 1;

    static final String EXTRA_MASK_COLOR = "EXTRA_MASK_COLOR";
    static final String EXTRA_TITLE_TEXT = "EXTRA_TITLE_TEXT";

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // The translucent status bar is applied before the base onCreate and before the layout is
        // set.
        SScreen.setTranslucentStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        // The fragment is added from a runnable posted to this thread's looper rather than inside
        // onCreate itself.
        new Handler().postDelayed(runnableFragment, 20);

        ImageView ivBg = findViewById(R.id.slib_bca_iv_bg);
        drawBgImage(ivBg);
    }

    @Override
    public void onResume() {
        super.onResume();
        parseIntentExtra();
    }

    private void parseIntentExtra() {
        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        if (extra != null) {
            // A missing mask colour falls back to -1, which as an ARGB int is opaque white.
            int maskColor = extra.getInt(EXTRA_MASK_COLOR, -1);
            String titleText = extra.getString(EXTRA_TITLE_TEXT, "");
            // The layout must contain both the mask and the title views, because they are used
            // without null checks.
            findViewById(R.id.slib_bca_v_mask).setBackgroundColor(maskColor);
            ((TextView) findViewById(R.id.slib_bca_tv_title)).setText(titleText);
        }
    }

    /**
     * Override to use another layout; it must still hold the slib_bca view ids used here.
     */
    protected int getLayoutResId() {
        return R.layout.slib_activity_book_content;
    }

    protected void drawBgImage(ImageView ivBg) {

    }

    protected Fragment getFragment() {
        return null;
    }

    /**
     * Nothing is added when getFragment() returns null. commitAllowingStateLoss keeps the delayed
     * commit from throwing if state was already saved.
     */
    private Runnable runnableFragment = new Runnable() {
        @Override
        public void run() {
            Fragment fragment = getFragment();
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.slib_bca_fragment_container, fragment).commitAllowingStateLoss();
            }
        }
    };

    private static void log(String content) {}
}
