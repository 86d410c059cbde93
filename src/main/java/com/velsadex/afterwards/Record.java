/*
 * Holds one dated record: its title, a day number in depoch, how its day count is shown, flags and
 * the background it uses. It converts itself to and from JSON with Gson for the SRecord base. The
 * background is either an index into two parallel drawable tables, a full-size one and a small one
 * for list rows, or the IMG_ID_USE_URI marker, which means user images given by imageUri and
 * clipUri. nextImage and prevImage cycle through that choice. The date helpers compare depoch with
 * the day number SDateTime reports to build the text shown for the record.
 */
package com.velsadex.afterwards;

import android.content.Context;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SProbability;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

class Record extends SRecord {
    private static final String TAG = "Record";
    private static final boolean DEBUG = false;

    /**
     * Values stored in method. getDaysString treats any value outside these as a countdown, and
     * the name lookups fall back to the first name. METHOD_COUNT_MAX equals the number of names in
     * METHOD_NAME_STRING_RES.
     */
    static final int METHOD_COUNTDOWN = 0;
    static final int METHOD_COUNT_DAY = 1;
    static final int METHOD_COUNT_WEEK = 2;
    static final int METHOD_COUNT_MAX = 3;

    static final int BG_S_CORNER_RADIUS = 7;
    static final String BG_S_SUFFIX = "s";

    /**
     * Stored in imageId to mean the background comes from imageUri (full size) and clipUri (small)
     * instead of the tables.
     */
    private static final int IMG_ID_USE_URI = -1;

    /**
     * Both tables hold 19 entries in the same order, so one imageId from 0 to 18 picks a matching
     * full and small background.
     */
    private static final int[] INNER_BG_DRAWABLE_RES = {
            R.drawable.bg_01, R.drawable.bg_02, R.drawable.bg_03, R.drawable.bg_04, R.drawable.bg_05,
            R.drawable.bg_06, R.drawable.bg_07, R.drawable.bg_08, R.drawable.bg_09, R.drawable.bg_10,
            R.drawable.bg_11, R.drawable.bg_12, R.drawable.bg_13, R.drawable.bg_14,
            R.drawable.bg_17, R.drawable.bg_18,
            R.drawable.bg_20,
            R.drawable.bg_22, R.drawable.bg_23,
    };
    private static final int[] INNER_BG_S_DRAWABLE_RES = {
            R.drawable.bg_s_01, R.drawable.bg_s_02, R.drawable.bg_s_03, R.drawable.bg_s_04, R.drawable.bg_s_05,
            R.drawable.bg_s_06, R.drawable.bg_s_07, R.drawable.bg_s_08, R.drawable.bg_s_09, R.drawable.bg_s_10,
            R.drawable.bg_s_11, R.drawable.bg_s_12, R.drawable.bg_s_13, R.drawable.bg_s_14,
            R.drawable.bg_s_17, R.drawable.bg_s_18,
            R.drawable.bg_s_20,
            R.drawable.bg_s_22, R.drawable.bg_s_23,
    };

    private static final int[] METHOD_NAME_STRING_RES = {
            R.string.method_countdown,
            R.string.method_count_day,
            R.string.method_count_week,
    };

    /**
     * 86,400,000 fits in int, so the int arithmetic is exact before the value widens to long.
     */
    private static final long DAY_MILLISECOND = 24 * 60 * 60 * 1000;

    String title;
    /**
     * Day number that setToNextYear multiplies by DAY_MILLISECOND to get epoch milliseconds; 0 or
     * less means getDateString shows no date.
     */
    int depoch;
    boolean atTop;
    boolean yearly;
    int method;
    String something;
    boolean archived;
    boolean notified;
    int type;
    /**
     * Index into the drawable tables, or IMG_ID_USE_URI.
     */
    int imageId;
    String imageUri;
    /** uri of the clipped small image shown in the list */
    String clipUri;
    int count;


    /**
     * Defaults for a new record; only the background varies, picked by randImageId.
     */
    Record() {
        title = "";
        depoch = 0;
        atTop = false;
        yearly = false;
        method = METHOD_COUNTDOWN;
        something = "";
        archived = false;
        notified = false;
        type = 1;
        imageId = randImageId();
        imageUri = "";
        clipUri = "";
        count = 0;
    }

    /**
     * Copies field by field after the SRecord copy; the strings are immutable, so sharing them
     * between the copies is harmless.
     */
    Record(Record record) {
        super(record);
        this.title = record.title;
        this.depoch = record.depoch;
        this.atTop = record.atTop;
        this.yearly = record.yearly;
        this.method = record.method;
        this.something = record.something;
        this.archived = record.archived;
        this.notified = record.notified;
        this.type = record.type;
        this.imageId = record.imageId;
        this.imageUri = record.imageUri;
        this.clipUri = record.clipUri;
        this.count = record.count;
    }

    /**
     * Returns a new Record parsed from JSON and leaves this one untouched. Gson builds it through
     * the no-argument constructor, so fields missing from the JSON keep those defaults, including
     * a random imageId.
     */
    @Override
    public Record decode (final String rString)
    {
        Gson gson = new Gson();
        return gson.fromJson(rString, Record.class);
    }

    @Override
    public String encode ()
    {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    void setToNextYear() {
        // UTC, since depoch * DAY_MILLISECOND is the day's UTC midnight; a local calendar could
        // shift it across midnight when the offset changes within the year (daylight saving).
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The long cast keeps the product exact: a depoch of 20000 gives 1,728,000,000,000 ms.
        calendar.setTimeInMillis(((long)depoch)*DAY_MILLISECOND);
        // Calendar clamps the day of month, so a depoch on 29 February moves to 28 February of the
        // next year.
        calendar.add(Calendar.YEAR, 1);
        // The division is exact because the UTC result is still a midnight.
        depoch = (int) (calendar.getTimeInMillis()/DAY_MILLISECOND);
    }

    /**
     * Gives each of the 19 backgrounds a weight of 1 and takes SProbability's elected index as the
     * starting imageId.
     */
    private int randImageId() {
        List<Integer> bgMaxList = new ArrayList<>();
        for (int res : INNER_BG_DRAWABLE_RES) bgMaxList.add(1);
        SProbability bgProb =  new SProbability(bgMaxList);
        return bgProb.elect();
    }

    void setUseUri() {
        // Without an image URI there is nothing to switch to, so imageId stays as it was.
        if (!imageUri.isEmpty()) imageId = IMG_ID_USE_URI;
    }

    void nextImage() {
        // Cycles forward and wraps past the last table entry to the lowest allowed id: -1 when an
        // image URI exists, else 0. With a URI, 18 becomes 19 and wraps to -1, and the next call
        // gives 0.
        imageId++;
        int minId = IMG_ID_USE_URI;
        if (imageUri.isEmpty()) minId = 0;
        if (imageId < minId || imageId >= INNER_BG_DRAWABLE_RES.length) imageId = minId;
    }

    void prevImage() {
        // Cycles backward, and going below the lowest allowed id wraps to 18. Without a URI, 0
        // becomes -1 and wraps to 18; with one, 0 steps to -1 and then -1 wraps to 18.
        imageId--;
        int minId = IMG_ID_USE_URI;
        if (imageUri.isEmpty()) minId = 0;
        if (imageId < minId || imageId >= INNER_BG_DRAWABLE_RES.length) imageId = INNER_BG_DRAWABLE_RES.length - 1;
    }

    void showBgImage(ImageView imageView) {
        try {
            // A table index is used first; -1 shows imageUri only when it is set, and any other id
            // leaves the view unchanged. Loading errors are logged, not thrown.
            if (imageId >= 0 && imageId < INNER_BG_DRAWABLE_RES.length) showImage(imageView, INNER_BG_DRAWABLE_RES[imageId], 0);
            else if (imageId == IMG_ID_USE_URI && !imageUri.isEmpty()) showImage(imageView,imageUri);
        } catch (Exception e) {
            log("Exception: "+e.getMessage());
        }
    }

    void showBgSmallImage(ImageView imageView) {
        try {
            // Makes the same choice as showBgImage but with the rounded small table. The URI case
            // reads clipUri, so -1 with an empty clipUri shows nothing.
            if (imageId >= 0 && imageId < INNER_BG_S_DRAWABLE_RES.length) showImage(imageView, INNER_BG_S_DRAWABLE_RES[imageId], BG_S_CORNER_RADIUS);
            else if (imageId == IMG_ID_USE_URI && !clipUri.isEmpty()) showImage(imageView,clipUri,BG_S_CORNER_RADIUS,0);
        } catch (Exception e) {
            log("Exception: "+e.getMessage());
        }
    }

    void setDepoch(int year, int month, int day) {
        try {
            // Uses the local time zone. set keeps the current time of day, and month is zero-based
            // as in Calendar. Milliseconds become seconds for SDateTime.getDepoch, and on an
            // exception depoch stays unchanged.
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            this.depoch = SDateTime.getDepoch((int)(calendar.getTimeInMillis()/1000));
        } catch (Exception e) {
            log("Exception: "+e.getMessage());
        }
    }

    String getDateString() {
        if (depoch > 0) {
            return getDepochString(depoch);
        }
        return "";
    }

    String getDaysString(Context context)
    {
        // Positive when depoch comes after the day number that SDateTime.getDepoch(0) returns.
        int daysLeft = getDaysLeft();
        switch (method) {
            // Any unknown method falls here with the countdown: 0 gives "0", 5 gives "D+5", -3
            // gives "D-3".
            case METHOD_COUNTDOWN:
            default:
                if (daysLeft == 0) {
                    return "0";
                } else if (daysLeft > 0) {
                    return "D+" + daysLeft;
                } else {
                    return "D-" + (0 - daysLeft);
                }
            case METHOD_COUNT_DAY:
                // The sign is dropped, so -12 and 12 both give 12 followed by the days string.
                if (daysLeft < 0) daysLeft = 0 - daysLeft;
                return daysLeft + context.getString(R.string.days);
            case METHOD_COUNT_WEEK:
                if (daysLeft < 0) daysLeft = 0 - daysLeft;
                // Splits the distance into whole weeks and leftover days: 17 gives "2W+3".
                return (daysLeft/7) + "W+" + (daysLeft%7);
        }
    }

    int getDaysLeft() {
        int nowDepoch = SDateTime.getDepoch(0);
        return depoch - nowDepoch;
    }

    String getMethodName(Context context) {
        if (context == null) return "";
        int useMethodId = method;
        // Out-of-range methods such as 3 or -1 use the first name.
        if (useMethodId < 0 || useMethodId >= METHOD_NAME_STRING_RES.length) useMethodId = 0;
        return context.getString(METHOD_NAME_STRING_RES[useMethodId]);
    }

    /**
     * Same lookup as getMethodName, for a method value that no record holds.
     */
    static String countMethodName(Context context, int method) {
        if (context == null) return "";
        int useMethodId = method;
        if (useMethodId < 0 || useMethodId >= METHOD_NAME_STRING_RES.length) useMethodId = 0;
        return context.getString(METHOD_NAME_STRING_RES[useMethodId]);
    }

    static String getSuffix() {
        return BG_S_SUFFIX;
    }

    private static void log(String text) {
    }
}
