/*
 * Drives ViewActivity under Robolectric for records made by ScreenSupport.record, checking its
 * labels in every card style, the archive toggle with its result and the yearly roll-over, the
 * share chooser, and the favourites screen reached from MainActivity. Every test starts from
 * setUp, and each view screen is opened through view(), which passes the record id as the
 * "EXTRA_ID" extra and calls idle() before returning. Stored state is read back through dc() after
 * each click.
 */
package com.velsadex.afterwards;

import static com.velsadex.afterwards.ScreenSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.utils.SDateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The full view of a record in each card style, its archive button and sharing; the favourites card. */
@RunWith(RobolectricTestRunner.class)
public class ViewScreenTest {
    /**
     * Runs before each test: TestSupport.reset comes first and Configs.load second, so every test
     * reads settings loaded after the reset.
     */
    @Before
    public void setUp() {
        TestSupport.reset();
        Configs.load(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds and sets up a fresh ViewActivity for the record's id. A deleted record still carries
     * its id, which the last test relies on to see the screen close.
     */
    private static ViewActivity view(Record r) {
        ViewActivity view = Robolectric.buildActivity(ViewActivity.class,
                new Intent().putExtra("EXTRA_ID", r.id)).setup().get();
        idle();
        return view;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Compares icons by the drawable resource the archive button's image was created from, read
     * through the Robolectric shadow, not by pixels.
     */
    private static int archiveIcon(ViewActivity view) {
        ImageView button = view.findViewById(R.id.sib_view_archive);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheRecordInEachCardStyle() {
        Record r = record("Exam", 4, false);
        // One fresh ViewActivity per style index from 0 to CardStyle.size() minus one;
        // Configs.setCardStyle must run before view() so the new screen is built in that style.
        for (int style = 0; style < CardStyle.size(); style++) {
            Configs.setCardStyle(style);
            ViewActivity view = view(r);
            assertEquals("Exam", text(view, R.id.tv_view_title));
            assertEquals(r.getDateString(), text(view, R.id.tv_view_date));
            // A record made with 4 shows the count "4" with the days_later unit; compare the
            // favourites test, where -40 shows as "40" with days_ago.
            assertEquals("4", text(view, R.id.tv_view_days));
            assertEquals(view.getString(R.string.days_later), text(view, R.id.tv_view_unit));
            // The expected icon comes from CardStyle for the same index, so the check follows
            // CardStyle's own mapping.
            assertEquals(CardStyle.getArchiveBtnDrawable(style), archiveIcon(view));
        }
    }

    @Test
    public void archivesAndRestoresAndRollsAYearlyCountdownOn() {
        Record r = record("Concert", 2, false);
        ViewActivity view = view(r);
        // Archiving is stored as soon as the click runs, and the tip view shows archived_note.
        view.findViewById(R.id.sib_view_archive).performClick();
        assertTrue(dc().getRecord(r.id).archived);
        assertEquals(view.getString(R.string.archived_note), text(view, R.id.ttv_view_tip));
        // The result code 1 and isFinishing are asserted only after idle().
        idle();
        assertEquals(1, shadowOf(view).getResultCode());
        assertTrue(view.isFinishing());

        // Reopening the now archived record shows the unarchive icon of style 0, because this test
        // never changes the card style; a second click clears the flag.
        view = view(r);
        assertEquals(CardStyle.getUnarchiveBtnDrawable(0), archiveIcon(view));
        view.findViewById(R.id.sib_view_archive).performClick();
        assertFalse(dc().getRecord(r.id).archived);

        // A passed yearly countdown is archived as it is and comes back as next year's copy.
        Record birthday = record("Birthday", -3, false);
        birthday.yearly = true;
        dc().editRecord(birthday);
        // The record is 3 days in the past and yearly. Archiving keeps it at its old date with
        // yearly cleared, and a new ongoing record titled Birthday appears.
        view(birthday).findViewById(R.id.sib_view_archive).performClick();
        Record archived = dc().getRecord(birthday.id);
        assertTrue(archived.archived);
        assertFalse(archived.yearly);
        List<com.velsadex.slib.widget.listview.SListViewItem> ongoing = dc().getRecords(false);
        Record next = null;
        // Scans the ongoing records, getRecords(false), for the title Birthday and keeps the last
        // match.
        for (Object item : ongoing) {
            if (((RecordItem) item).record.title.equals("Birthday")) next = ((RecordItem) item).record;
        }
        // The expected date is derived by copying the archived record and calling setToNextYear on
        // the copy, so the test follows Record's own rule instead of a fixed date.
        Record expected = new Record(archived);
        expected.setToNextYear();
        assertEquals(expected.depoch, next.depoch);
        assertTrue(next.yearly);
        assertTrue(next.depoch > SDateTime.getDepoch(0));
    }

    @Test
    public void sharesTheCardAsAnImage() {
        ViewActivity view = view(record("Exam", 4, false));
        view.findViewById(R.id.sib_view_share).performClick();
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.toString().startsWith("content://"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.sib_view_share).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.sib_view_archive).getVisibility());
    }

    /**
     * Two view() calls on the same record, made with third argument true, give it a view count of
     * 2. MainActivity's like button then starts FavoriteActivity for a result, and that activity
     * is built from the captured intent.
     */
    @Test
    public void favouritesCardShowsTheMostViewedRecord() {
        Record r = record("Anniversary", -40, true);
        view(r);
        view(r);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.sib_arch_like).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FavoriteActivity.class.getName(), started.getComponent().getClassName());
        FavoriteActivity fav = Robolectric.buildActivity(FavoriteActivity.class, started).setup().get();
        assertEquals("Anniversary", text(fav, R.id.tv_view_title));
        // The count "2" matches the two view() calls above, and -40 days is shown as "40" with
        // days_ago.
        assertEquals("2", text(fav, R.id.tv_fav_count));
        assertEquals("40", text(fav, R.id.tv_view_days));
        assertEquals(fav.getString(R.string.days_ago), text(fav, R.id.tv_view_unit));
        // Tapping the card body closes the favourites screen.
        fav.findViewById(R.id.lay_view_body).performClick();
        assertTrue(fav.isFinishing());
    }

    /**
     * The record is deleted before its screen opens, so the id points at nothing and the view
     * finishes instead of showing it.
     */
    @Test
    public void closesForARecordDeletedSinceItsIdWasPassed() {
        Record r = record("Gone", 3, false);
        dc().delRecord(r);
        assertTrue(view(r).isFinishing());
    }
}
