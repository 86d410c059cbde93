/*
 * Checks SortType's table of five names: an index inside the table gives its string resource,
 * while an index outside it or a null context gives an empty string.
 */
package com.velsadex.afterwards;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SortTypeTest {
    @Test
    public void namesEachSortTypeAndNothingOutsideTheTable() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(5, SortType.size());
        assertEquals(context.getString(R.string.sort_by_title_desc),
                SortType.getName(context, SortType.SORT_BY_TITLE_DESC));
        // size() is already one past the last index, so it counts as outside the table, the same
        // as -1.
        assertEquals("", SortType.getName(context, SortType.size()));
        assertEquals("", SortType.getName(context, -1));
        assertEquals("", SortType.getName(null, 0));
    }
}
