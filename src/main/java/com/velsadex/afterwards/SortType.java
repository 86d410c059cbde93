/*
 * Holds a sort-order index and turns any index into a localized label through a parallel table of
 * string resources. The constants 0 to 4 are positions in that table, so their order must match
 * it; size() gives the number of options that SortTypeDialog shows.
 */
package com.velsadex.afterwards;

import android.content.Context;
import android.util.Log;

public class SortType {
    private static final boolean DEBUG = false;

    private static final String TAG = "SortType";

    public static final int SORT_BY_DEPOCH_ASC = 0;
    public static final int SORT_BY_TITLE_ASC = 1;
    public static final int SORT_BY_TITLE_DESC = 2;
    public static final int SORT_BY_CREATE_TIME_ASC = 3;
    public static final int SORT_BY_CREATE_TIME_DESC = 4;

    /**
     * The position of each string resource must equal the value of its SORT_BY_ constant, because
     * getName indexes this array directly with that value.
     */
    private static final int[] SORT_TYPES_STRING_RES = {
            R.string.sort_by_depoch_asc, R.string.sort_by_title_asc, R.string.sort_by_title_desc,
            R.string.sort_by_create_time_asc, R.string.sort_by_create_time_desc
    };

    public int index;

    public static int size() {
        return SORT_TYPES_STRING_RES.length;
    }

    public SortType() { index = SORT_BY_DEPOCH_ASC; }

    public SortType(int index) {
        this.index = index;
    }

    @SuppressWarnings("unused")
    public String getName(Context context) {
        return getName(context, index);
    }

    /**
     * Returns "" when the context is null or the index is outside the table; for example, index 5
     * or -1 gives "". A failed resource lookup is caught, logged only when DEBUG is on, and also
     * yields "".
     */
    public static String getName(Context context, int index) {
        String name = "";
        if ((context == null) || (index < 0)) {
            return name;
        }
        try {
            if (index < SORT_TYPES_STRING_RES.length) {
                name = context.getString(SORT_TYPES_STRING_RES[index]);
            }
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
        return name;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }
}
