/*
 * Drives SPayActivity with amount and description extras. It checks that the amount is shown with
 * two decimals, that two payment rows appear with the first one checked, that choosing the second
 * row moves the check, and that paying only raises a toast. checkResId tells the rows' states
 * apart by the drawable each row's check image was created from.
 */
package com.velsadex.slib.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velsadex.slib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SPayActivityTest {
    @Test
    public void choosesOneOptionAndShowsTheNoticeOnPay() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SPayActivity.class);
        // The float 12.5 must be shown as "12.50", with two decimals.
        intent.putExtra(SPayActivity.EXTRA_AMOUNT, 12.5f);
        intent.putExtra(SPayActivity.EXTRA_DESC, "One year");
        SPayActivity activity = Robolectric.buildActivity(SPayActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("12.50", ((TextView) activity.findViewById(R.id.slib_avp_tv_amount)).getText().toString());
        assertEquals("One year", ((TextView) activity.findViewById(R.id.slib_avp_tv_desc)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.avp_slv_pay_list);
        assertEquals(2, list.getChildCount());
        assertEquals(R.drawable.img_pay_check, checkResId(list, 0));
        assertEquals(R.drawable.img_pay_uncheck, checkResId(list, 1));

        // Choosing Alipay unchecks WeChat Pay.
        list.getChildAt(1).findViewById(R.id.slib_item_pay_option).performClick();
        // Row icons are read only after idling the main looper that follows the click.
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.img_pay_uncheck, checkResId(list, 0));
        assertEquals(R.drawable.img_pay_check, checkResId(list, 1));

        // No billing: paying only shows the notice.
        activity.findViewById(R.id.slib_avp_lay_btn).performClick();
        // The expected toast text is the literal notice string the activity shows.
        assertEquals("暂未开通支付...", ShadowToast.getTextOfLatestToast());
    }

    /**
     * position is a child index of the laid-out RecyclerView, not an adapter position. The two
     * match here because both rows fit on screen.
     */
    private static int checkResId(RecyclerView list, int position) {
        ImageView check = list.getChildAt(position).findViewById(R.id.slib_iv_check);
        return shadowOf(check.getDrawable()).getCreatedFromResId();
    }
}
