/*
 * Checks that SBookContActivityBase shows the EXTRA_TITLE_TEXT string in its title view and paints
 * its mask view with the EXTRA_MASK_COLOR int as a ColorDrawable.
 */
package com.velsadex.slib.bookshelf;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.velsadex.slib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SBookContActivityBaseTest {
    @Test
    public void showsTheTitleOverTheMask() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SBookContActivityBase.class);
        // The colour goes in as an int extra and must come back from the mask's ColorDrawable as
        // exactly the same int.
        intent.putExtra(SBookContActivityBase.EXTRA_MASK_COLOR, 0x80336699);
        intent.putExtra(SBookContActivityBase.EXTRA_TITLE_TEXT, "Chapter one");
        SBookContActivityBase activity = Robolectric.buildActivity(SBookContActivityBase.class, intent).setup().get();

        assertEquals("Chapter one", ((TextView) activity.findViewById(R.id.slib_bca_tv_title)).getText().toString());
        assertEquals(0x80336699,
                ((ColorDrawable) activity.findViewById(R.id.slib_bca_v_mask).getBackground()).getColor());
    }
}
