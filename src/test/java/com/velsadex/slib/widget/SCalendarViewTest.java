/*
 * Places an SCalendarView 40 pixels below the top of a FrameLayout, lays both out at 700x1000, and
 * taps the parent at the centre of the cell that getRowCol(20) names, shifted down by that margin.
 * The handler records the part of each clicked date from index 8 on, and the test expects that
 * list to hold exactly "20".
 */
package com.velsadex.slib.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SCalendarViewTest {
    @Test
    public void aTapBelowTheParentsTopPicksTheTappedDay() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        SCalendarView view = new SCalendarView(RuntimeEnvironment.getApplication());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(700, FrameLayout.LayoutParams.WRAP_CONTENT);
        // This margin is why each touch below adds 40 to the cell's y: the events go to the
        // parent, whose coordinates start 40 pixels above the view's.
        lp.topMargin = 40;
        parent.addView(view, lp);
        List<String> clicked = new ArrayList<>();
        view.setEventHandler(new SCalendarView.EventHandler() {
            @Override
            public int onSetBg(String strDate) {
                return 0;
            }

            @Override
            public void onClick(String strDate, int row, int col) {
                // The test expects this slice to be the day, so "20" for the tapped cell.
                clicked.add(strDate.substring(8));
            }

            @Override
            public void onMonthChanged(String strDate) {
            }
        });
        parent.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 700, 1000);

        Point cell = view.getRowCol(20);
        Point center = view.getCenterPoint(cell.x, cell.y);
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, center.x, center.y + 40, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, center.x, center.y + 40, 0));
        // Runs what the tap posted to the main looper, so any posted onClick has run before the
        // assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(List.of("20"), clicked);
    }
}
