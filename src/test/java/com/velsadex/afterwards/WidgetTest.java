package com.velsadex.afterwards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home-screen widget (StandardWidgetProvider), refreshed the way the app does it
 * (DataController.updateWidgets).
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Context mContext;

    @Before
    public void setUp() {
        TestSupport.reset();
        mContext = RuntimeEnvironment.getApplication();
    }

    private static int visibility(View widget, int id) {
        return widget.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheTopOngoingRecordOrTheNewPromptOrTheProtectedNotice() {
        final ShadowAppWidgetManager manager =
                shadowOf(AppWidgetManager.getInstance(mContext));
        final int id = manager.createWidget(StandardWidgetProvider.class, R.layout.widget_standard);
        View widget = manager.getViewFor(id);
        assertEquals(View.VISIBLE, visibility(widget, R.id.wdg_std_lay_new));
        assertEquals(View.GONE, visibility(widget, R.id.wdg_std_lay_item));
        assertEquals(View.GONE, visibility(widget, R.id.wdg_std_lay_protected));

        ScreenSupport.record("later", 9, false);
        ScreenSupport.record("soon", 2, false);
        ScreenSupport.record("archived", 1, true);
        DataController.updateWidgets(mContext);
        shadowOf(Looper.getMainLooper()).idle();
        widget = manager.getViewFor(id);
        assertEquals(View.VISIBLE, visibility(widget, R.id.wdg_std_lay_item));
        assertEquals(View.GONE, visibility(widget, R.id.wdg_std_lay_new));
        assertEquals("soon", ((TextView) widget.findViewById(R.id.wdg_std_tv_title)).getText().toString());
        assertEquals("D+2", ((TextView) widget.findViewById(R.id.wdg_std_tv_days)).getText().toString());

        Configs.setPassword("1234");
        DataController.updateWidgets(mContext);
        shadowOf(Looper.getMainLooper()).idle();
        widget = manager.getViewFor(id);
        assertEquals(View.VISIBLE, visibility(widget, R.id.wdg_std_lay_protected));
        assertEquals(View.GONE, visibility(widget, R.id.wdg_std_lay_item));
        assertEquals(View.GONE, visibility(widget, R.id.wdg_std_lay_new));
    }
}
