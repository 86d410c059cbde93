/*
 * Drives MainActivity under Robolectric through its two list pages, each row's option menu, the
 * archive delete prompt, the type filter dialog and the interstitial ad request. Records are
 * stored through ScreenSupport helpers before the activity starts, and most steps click a view and
 * then idle so queued main-looper work ends before the asserts. Row positions follow the list's
 * order: a record due in 3 days sits above one due in 30, and pinning moves a row to the top.
 */
package com.velsadex.afterwards;

import static com.velsadex.afterwards.ScreenSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velsadex.slib.ad.activity.ad.SInterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen: its two tabs, the list options and the type filter. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * setup takes the activity through create, start and resume; the idle after it drains posted
     * main-looper tasks so the lists are filled before anything is counted.
     */
    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Counts the adapter's items, that is all rows bound to data, not only the child views laid
     * out on screen.
     */
    private static int count(MainActivity main, int listId) {
        return ((RecyclerView) main.findViewById(listId)).getAdapter().getItemCount();
    }

    @Test
    public void showsTodayEmptyAndTheArchivedPageBehindTheIndicator() {
        // A record 20 days in the past is kept off today's list, which shows its empty view, and
        // appears on the archived page instead.
        record("Old trip", -20, true);
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_main_empty).getVisibility());
        assertEquals(0, count(main, R.id.slv_main_list));

        // The main indicator turns the ViewPager to page 1, the archive; the archive indicator
        // turns it back to page 0.
        main.findViewById(R.id.stb_main_indicator).performClick();
        idle();
        ViewPager pager = main.findViewById(com.velsadex.slib.R.id.slib_avt_vp_cont);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, count(main, R.id.slv_arch_list));
        assertEquals(View.VISIBLE, main.findViewById(R.id.sib_arch_like).getVisibility());

        main.findViewById(R.id.stb_arch_indicator).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void listOptionsPinViewAndEdit() {
        // Sooner, 3 days out, comes before Later, 30 days out, so Later starts as row 1.
        Record later = record("Later", 30, false);
        Record sooner = record("Sooner", 3, false);
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.slv_main_list);
        View row = row(list, 1);
        assertEquals("Later", ((TextView) row.findViewById(R.id.item_tv_title)).getText().toString());

        // Tap opens the row's option menu; option 1 (pin) stores atTop and moves the row up.
        row.findViewById(R.id.item_lay_item).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_mom_menu).getVisibility());
        // Option 1 toggles the pin: the first press sets atTop and Later moves to row 0 with its
        // pin icon shown; the same option on the new row 0 clears it again.
        row.findViewById(com.velsadex.slib.R.id.slib_mom_iv_opt1).performClick();
        assertTrue(dc().getRecord(later.id).atTop);
        // Rows are looked up again after each change because the adapter rebinds them and
        // positions shift.
        row = row(list, 0);
        assertEquals("Later", ((TextView) row.findViewById(R.id.item_tv_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_iv_at_top).getVisibility());
        row.findViewById(R.id.item_lay_item).performClick();
        row.findViewById(com.velsadex.slib.R.id.slib_mom_iv_opt1).performClick();
        assertFalse(dc().getRecord(later.id).atTop);

        // Full view, then edit: each starts its screen for the row's record.
        row = row(list, 0);
        row.findViewById(R.id.item_lay_item).performClick();
        row.findViewById(com.velsadex.slib.R.id.slib_mom_tv_opt3).performClick();
        // Later has been unpinned, so row 0 is Sooner again; getNextStartedActivityForResult takes
        // the intent the view option started, and EXTRA_ID must hold Sooner's id.
        Intent view = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ViewActivity.class.getName(), view.getComponent().getClassName());
        // The default of -1 is no record id, so a missing extra fails the assert.
        assertEquals(sooner.id, view.getIntExtra("EXTRA_ID", -1));

        row = row(list, 0);
        row.findViewById(R.id.item_lay_item).performClick();
        row.findViewById(com.velsadex.slib.R.id.slib_mom_iv_opt2).performClick();
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(sooner.id, edit.getIntExtra("EXTRA_ID", -1));
    }

    @Test
    public void archivedListDeletesAfterThePrompt() {
        // On an archived row, option 2 opens a delete prompt: button 2 closes it with the record
        // kept, so the total stays 1; button 1 deletes it and empties the archive list.
        Record old = record("Old", -5, true);
        MainActivity main = startMain();
        View row = row(main.findViewById(R.id.slv_arch_list), 0);
        row.findViewById(R.id.item_lay_item).performClick();
        row.findViewById(com.velsadex.slib.R.id.slib_mom_iv_opt2).performClick();
        // The prompt's buttons are looked up on the activity rather than on the row.
        main.findViewById(com.velsadex.slib.R.id.slib_pw_stb_button2).performClick();
        assertEquals(1, dc().getRecordTotal());

        row = row(main.findViewById(R.id.slv_arch_list), 0);
        row.findViewById(R.id.item_lay_item).performClick();
        row.findViewById(com.velsadex.slib.R.id.slib_mom_iv_opt2).performClick();
        main.findViewById(com.velsadex.slib.R.id.slib_pw_stb_button1).performClick();
        assertEquals(null, dc().getRecord(old.id));
        assertEquals(0, count(main, R.id.slv_arch_list));
    }

    @Test
    public void typeFilterShowsThatTypesRecords() {
        record("Plain", 3, false);
        // This record is built by hand so that its type can be set to 2; the other keeps the
        // helper's type.
        Record trip = new Record();
        trip.title = "Trip";
        trip.depoch = com.velsadex.slib.utils.SDateTime.getDepoch(0) + 9;
        trip.type = 2;
        dc().addRecord(trip);
        MainActivity main = startMain();
        assertEquals(2, count(main, R.id.slv_main_list));

        main.findViewById(R.id.stb_main_types).performClick();
        Dialog dialog = dialog(main, "TypeSelDialog");
        // Choosing entry 2 in the dialog sets the current type index to 2, labels the types button
        // with type_travel and leaves only Trip of the two rows.
        dialog.findViewById(R.id.tps_dlg_lay_2).performClick();
        idle();
        assertEquals(2, dc().getCurTypeIndex());
        assertEquals(main.getString(R.string.type_travel),
                ((TextView) main.findViewById(R.id.stb_main_types)).getText().toString());
        assertEquals(1, count(main, R.id.slv_main_list));
        View row = row(main.findViewById(R.id.slv_main_list), 0);
        assertEquals("Trip", ((TextView) row.findViewById(R.id.item_tv_title)).getText().toString());
        // The archived page follows the filter on its next update.
        assertTrue(dc().isListUpdated(1));
    }

    @Test
    public void adControllerAsksForAnAdUnlessTheServerForbidsIt() {
        Configs.load(RuntimeEnvironment.getApplication());
        // With the server flags set to "N", a full setup starts no ad fetch.
        Configs.setServerFlags("N");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(SInterstitialAd.getInstance().isFetching());

        Configs.setServerFlags("");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // The main looper is paused after create so work posted by start waits; isFetching can
        // then be seen true before the ad reply is handled, and the idle after resume lets the
        // fetch end with no ad, leaving the activity running.
        shadowOf(Looper.getMainLooper()).pause();
        MainActivity main = controller.start().get();
        assertTrue(SInterstitialAd.getInstance().isFetching());
        // The stand-in answers "no ad": the fetch ends and nothing is shown.
        controller.resume().visible();
        idle();
        assertFalse(SInterstitialAd.getInstance().isFetching());
        assertFalse(SInterstitialAd.getInstance().isAdAvailable());
        assertFalse(main.isFinishing());
    }
}
