/*
 * Checks Record's day arithmetic through two helpers. days builds a Record dated a number of days
 * from today and reads its day string. nextYear sets a depoch, calls setToNextYear and reads the
 * depoch back. The year test changes the JVM default time zone, so tearDown puts back the zone
 * captured when the test instance was built.
 */
package com.velsadex.afterwards;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velsadex.slib.utils.SDateTime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.TimeZone;

/**
 * Record's day arithmetic: the day strings of each count method and the yearly move.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /**
     * Captured when the instance is built, before any test changes the default zone, so a zone set
     * by one test cannot leak into later tests in the same process.
     */
    private final TimeZone mSavedZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(mSavedZone);
    }

    private static String days(Context context, int method, int daysFromToday) {
        final Record r = new Record();
        r.method = method;
        // The offset is added to the app's own today, so 3 means three days after today and -4
        // four days before it.
        r.depoch = SDateTime.getDepoch(0) + daysFromToday;
        return r.getDaysString(context);
    }

    @Test
    public void daysStringOfEachCountMethod() {
        final Context c = RuntimeEnvironment.getApplication();
        assertEquals("0", days(c, Record.METHOD_COUNTDOWN, 0));
        assertEquals("D+3", days(c, Record.METHOD_COUNTDOWN, 3));
        assertEquals("D-4", days(c, Record.METHOD_COUNTDOWN, -4));
        assertEquals("D+3", days(c, 7, 3));   // an unknown method counts down

        assertEquals("4" + c.getString(R.string.days), days(c, Record.METHOD_COUNT_DAY, 4));
        // The day count drops the sign: 4 and -4 both give "4" followed by the days string.
        assertEquals("4" + c.getString(R.string.days), days(c, Record.METHOD_COUNT_DAY, -4));
        assertEquals("0" + c.getString(R.string.days), days(c, Record.METHOD_COUNT_DAY, 0));

        // 17 days is 2 weeks plus 3 days, giving "2W+3"; -17 gives the same text, so the week
        // count also drops the sign.
        assertEquals("2W+3", days(c, Record.METHOD_COUNT_WEEK, 17));
        assertEquals("2W+3", days(c, Record.METHOD_COUNT_WEEK, -17));
        assertEquals("1W+0", days(c, Record.METHOD_COUNT_WEEK, 7));
    }

    private static int day(int year, int month, int dayOfMonth) {
        // LocalDate gives the epoch day from the calendar alone, so the expected values do not
        // depend on the default zone.
        return (int) LocalDate.of(year, month, dayOfMonth).toEpochDay();
    }

    private static int nextYear(int depoch) {
        final Record r = new Record();
        r.depoch = depoch;
        r.setToNextYear();
        return r.depoch;
    }

    /** A depoch is a local date, so the move must not depend on the device's time zone. */
    @Test
    public void setToNextYearMoves29FebruaryTo28AndKeepsOtherDates() {
        // The zone name is the assertion message, so a failure names the zone it happened in.
        for (String zone : new String[] {"UTC", "Asia/Shanghai", "America/New_York", "Europe/Berlin"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(zone));
            // 2024 is a leap year and 2025 has no 29 February, so the date falls back to the 28th;
            // 2027-02-28 stays on the 28th in leap 2028.
            assertEquals(zone, day(2025, 2, 28), nextYear(day(2024, 2, 29)));
            assertEquals(zone, day(2028, 2, 28), nextYear(day(2027, 2, 28)));
            assertEquals(zone, day(2029, 3, 1), nextYear(day(2028, 3, 1)));
            assertEquals(zone, day(2025, 3, 31), nextYear(day(2024, 3, 31)));
        }
    }
}
