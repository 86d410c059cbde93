package com.velsadex.slib.utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Epoch and day-number ("depoch") helpers. A depoch is the local day counted from 1970-01-01:
 * floor((epochSeconds + local offset) / 86400). So depoch * 86400000 ms, read as UTC, gives the
 * local date's year, month and day.
 */
public final class SDateTime {

    private static final String TAG = "SDateTime";

    private static final int DAY_SECONDS = 86400;

    private SDateTime() {
    }

    /** Seconds since the epoch. */
    public static int getEpochTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** Local day number of epochSeconds; 0 means now. */
    public static int getDepoch(int epochSeconds) {
        long local = getLocalSeconds(epochSeconds);
        return (int) Math.floorDiv(local, (long) DAY_SECONDS);
    }

    /** Minutes since local midnight (0..1439) of epochSeconds; 0 means now. */
    public static int getClock(int epochSeconds) {
        long local = getLocalSeconds(epochSeconds);
        return (int) (Math.floorMod(local, (long) DAY_SECONDS) / 60);
    }

    /** Weekday of a day number: 0 = Sunday .. 6 = Saturday. */
    public static int getDepochWeekday(int depoch) {
        // 1970-01-01 (depoch 0) was a Thursday.
        return Math.floorMod(depoch + 4, 7);
    }

    /** Epoch seconds of the UTC midnight that begins the UTC month containing epoch. */
    public static int getMonthBegin(int epoch) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(((long) epoch) * 1000L);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        calendar.clear();
        calendar.set(year, month, 1);
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    private static long getLocalSeconds(int epochSeconds) {
        long millis = epochSeconds == 0 ? System.currentTimeMillis() : ((long) epochSeconds) * 1000L;
        return Math.floorDiv(millis + TimeZone.getDefault().getOffset(millis), 1000L);
    }

}
