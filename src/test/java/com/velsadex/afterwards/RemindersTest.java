package com.velsadex.afterwards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.velsadex.slib.utils.SDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The daily reminders of DataController.checkForNotification. The wall clock can't be set, so
 * each test moves the default time zone to put "now" at the local day and minute it needs (the
 * offset may span days, which the app's day arithmetic takes as it is).
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private final TimeZone mSavedZone = TimeZone.getDefault();
    private Context mContext;

    @Before
    public void setUp() {
        TestSupport.reset();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mSavedZone);
    }

    /** The day number of the UTC date now. */
    private static int utcToday() {
        return (int) Math.floorDiv(System.currentTimeMillis(), 86400000L);
    }

    /** The first day from day on whose weekday is weekday (0 = the archive-reminder day). */
    private static int nextWeekday(int day, int weekday) {
        return day + Math.floorMod(weekday - SDateTime.getDepochWeekday(day), 7);
    }

    /** Moves the default zone so that now is clock minutes (plus 5 s) into the local day. */
    private static void setLocalNow(int day, int clock) {
        final long offset = day * 86400000L + clock * 60000L + 5000L - System.currentTimeMillis();
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
    }

    private void add(String title, int depoch, boolean archived, boolean notified) {
        final Record r = new Record();
        r.title = title;
        r.depoch = depoch;
        r.archived = archived;
        r.notified = notified;
        DataController.getInstance(mContext).addRecord(r);
    }

    /** "title|text" of every posted notification, sorted (the shadow does not keep the order). */
    private List<String> posted() {
        final NotificationManager nm =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        final List<String> list = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications())
            list.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|"
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        Collections.sort(list);
        return list;
    }

    @Test
    public void remindsOnceADayOfRecordsDueToday_Tomorrow_In7_In30Days() {
        final int today = nextWeekday(utcToday(), 3);
        setLocalNow(today, 12 * 60);
        add("due30", today + 30, false, false);
        add("due0", today, false, false);
        add("due1", today + 1, false, false);
        add("due7", today + 7, false, false);
        add("due2", today + 2, false, false);
        add("notified7", today + 7, false, true);
        add("passed", today - 3, false, false);   // no archive reminder on weekday 3

        DataController.checkForNotification(mContext);

        assertEquals(Arrays.asList("due0|is today", "due1|is tomorrow",
                "due30|is in 30 days", "due7|is in 7 days"), posted());
        assertEquals(today, Configs.getLastNotifyDepoch());

        DataController.checkForNotification(mContext);
        assertEquals(4, posted().size());
    }

    @Test
    public void remindsOnlyFrom0900To2100() {
        final int today = nextWeekday(utcToday(), 2);   // neither day is weekday 0
        add("due0", today, false, false);
        add("due0 next day", today + 1, false, false);

        setLocalNow(today, 9 * 60 - 1);
        DataController.checkForNotification(mContext);
        setLocalNow(today, 21 * 60 + 1);
        DataController.checkForNotification(mContext);
        assertEquals(0, posted().size());
        assertEquals(0, Configs.getLastNotifyDepoch());

        setLocalNow(today, 9 * 60);
        DataController.checkForNotification(mContext);
        assertEquals(Arrays.asList("due0 next day|is tomorrow", "due0|is today"), posted());

        setLocalNow(today + 1, 21 * 60);
        DataController.checkForNotification(mContext);
        assertEquals(Arrays.asList("due0 next day|is today", "due0 next day|is tomorrow",
                "due0|is today"), posted());
    }

    @Test
    public void archiveReminderOnlyOnWeekday0WhenAnUnarchivedRecordHasPassed() {
        final String archive = "Afterwards|Some dates have passed: archive them?";
        final int sunday = nextWeekday(utcToday(), 0);
        setLocalNow(sunday, 12 * 60);
        add("archived", sunday - 3, true, false);
        DataController.checkForNotification(mContext);
        assertEquals(0, posted().size());

        add("passed", sunday - 3, false, false);
        setLocalNow(sunday + 1, 12 * 60);
        DataController.checkForNotification(mContext);
        assertEquals(0, posted().size());

        setLocalNow(sunday + 7, 12 * 60);
        DataController.checkForNotification(mContext);
        assertEquals(Arrays.asList(archive), posted());
    }
}
