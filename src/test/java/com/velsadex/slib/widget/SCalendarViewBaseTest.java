/*
 * Checks that SCalendarViewBase reports each month's start as an epoch day that falls on the 1st
 * in the default time zone, for a zone east and a zone west of UTC, and that next and previous
 * move by one month. checkMonths sets the default zone, builds a minimal subclass and records
 * every onMonthChanged as a LocalDate. It then lays the view out at 700 by 700 and calls next,
 * prev, prev.
 */
package com.velsadex.slib.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsadex.slib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SCalendarViewBaseTest {
    /**
     * The default zone is captured once per test instance, so restoreZone can put it back after
     * checkMonths has changed it.
     */
    private final TimeZone mDefaultZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(mDefaultZone);
    }

    @Test
    public void monthsEastAndWestOfUtcBeginOnTheFirstAndStep() {
        for (String zone : new String[]{"Asia/Shanghai", "America/Los_Angeles"}) {
            checkMonths(zone);
        }
    }

    private void checkMonths(String zone) {
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        // The subclass supplies a stock item layout, ignores item updates and accepts every day,
        // so only month handling is tested.
        SCalendarViewBase view = new SCalendarViewBase(RuntimeEnvironment.getApplication()) {
            @Override
            protected int getItemLayout() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            protected void itemUpdate(ViewGroup layItem, int depoch, int row, int column, int monthBeginDepoch) {
            }

            @Override
            protected boolean selectable(int depoch) {
                return true;
            }
        };
        List<LocalDate> months = new ArrayList<>();
        view.setEventHandler(new SCalendarViewBase.EventHandler() {
            @Override
            public void onMonthChanged(int monthBeginDepoch) {
                // monthBeginDepoch is read as an epoch day, so a wrong zone offset would land on
                // the last day of the previous month instead of the 1st.
                months.add(LocalDate.ofEpochDay(monthBeginDepoch));
            }

            @Override
            public void onSelected(int depoch) {
            }
        });
        // Four events are expected: one for the current month before any navigation, then one for
        // each of the three calls.
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 700, 700);
        view.nextMonth();
        view.prevMonth();
        view.prevMonth();

        // "Today" is taken in the zone under test. For a current month M the expected events are
        // M, M+1, M, M-1, and the month label must equal the first seven characters of M-1's
        // LocalDate text, its year and month.
        LocalDate thisMonth = LocalDate.now(ZoneId.of(zone)).withDayOfMonth(1);
        assertEquals(zone, List.of(thisMonth, thisMonth.plusMonths(1), thisMonth, thisMonth.minusMonths(1)), months);
        assertEquals(zone, thisMonth.minusMonths(1).toString().substring(0, 7),
                ((TextView) view.findViewById(R.id.slib_cv_tv_month)).getText().toString());
    }
}
