/*
 * Checks that tapping an SBookCoverView that has no mask view starts SBookContActivityBase for a
 * result with request code 10201. Cover reuses the content layout and returns its title and
 * background image views, leaving getBgMaskView to the base. It is added to a plain
 * FragmentActivity before its view is clicked.
 */
package com.velsadex.slib.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.velsadex.slib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SBookCoverViewTest {
    /** A cover with a title and a background image but no mask (the base's getBgMaskView). */
    public static class Cover extends SBookCoverView {
        public Cover() {
            super(R.layout.slib_activity_book_content);
        }

        @Override
        protected View setupViews(View view) {
            // Returns the inflated view unchanged; the finders below look up the title and
            // background image in it.
            return view;
        }

        @Override
        protected View getTitleView(View view) {
            return view.findViewById(R.id.slib_bca_tv_title);
        }

        @Override
        protected View getBgImageView(View view) {
            return view.findViewById(R.id.slib_bca_iv_bg);
        }
    }

    @Test
    public void tappingACoverWithoutMaskOpensTheContent() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Cover cover = new Cover();
        // commitNow runs the transaction synchronously, so getView is non-null on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cover).commitNow();

        cover.getView().performClick();

        // The started intent and request code are read from the host activity's shadow.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SBookContActivityBase.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10201, started.requestCode);
    }
}
