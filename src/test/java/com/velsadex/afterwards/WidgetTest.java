/*
 * Checks the home-screen widget through Robolectric's ShadowAppWidgetManager. A widget is created
 * for StandardWidgetProvider with widget_standard, refreshed with DataController.updateWidgets,
 * and its rendered view is fetched again with getViewFor after each refresh. The first test walks
 * the new, item and protected states. The second deletes the only record through MainActivity and
 * EditActivity and expects both the widget and MainService's notification to fall back to the new
 * layout.
 */
package com.velsadex.afterwards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velsadex.slib.android.SNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home-screen widget (StandardWidgetProvider), refreshed the way the app does it
 * (DataController.updateWidgets).
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Application context, set in setUp after TestSupport.reset and used for the widget manager,
     * Configs, the records and the notification service.
     */
    private Context mContext;

    @Before
    public void setUp() {
        TestSupport.reset();
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Visibility of one child, found by id, in a rendered widget or notification view.
     */
    private static int visibility(View widget, int id) {
        return widget.findViewById(id).getVisibility();
    }

    /**
     * In each state checked below exactly one of the three layouts new, item and protected is
     * visible.
     */
    @Test
    public void showsTheTopOngoingRecordOrTheNewPromptOrTheProtectedNotice() {
        final ShadowAppWidgetManager manager =
                shadowOf(AppWidgetManager.getInstance(mContext));
        final int id = manager.createWidget(StandardWidgetProvider.class, R.layout.widget_standard);
        View widget = manager.getViewFor(id);
        // With no records the freshly created widget shows the new prompt.
        assertEquals(View.VISIBLE, visibility(widget, R.id.wdg_std_lay_new));
        assertEquals(View.GONE, visibility(widget, R.id.wdg_std_lay_item));
        assertEquals(View.GONE, visibility(widget, R.id.wdg_std_lay_protected));

        // The nearest ongoing record wins: "soon" at 2 beats "later" at 9, and "archived" at 1 is
        // skipped although nearer. The days label then reads D+2.
        ScreenSupport.record("later", 9, false);
        ScreenSupport.record("soon", 2, false);
        ScreenSupport.record("archived", 1, true);
        DataController.updateWidgets(mContext);
        // The widget view is fetched again only after the main looper has idled following
        // updateWidgets.
        shadowOf(Looper.getMainLooper()).idle();
        widget = manager.getViewFor(id);
        assertEquals(View.VISIBLE, visibility(widget, R.id.wdg_std_lay_item));
        assertEquals(View.GONE, visibility(widget, R.id.wdg_std_lay_new));
        assertEquals("soon", ((TextView) widget.findViewById(R.id.wdg_std_tv_title)).getText().toString());
        assertEquals("D+2", ((TextView) widget.findViewById(R.id.wdg_std_tv_days)).getText().toString());

        // Once a password is set, the protected notice replaces the item even though records
        // exist.
        Configs.setPassword("1234");
        DataController.updateWidgets(mContext);
        shadowOf(Looper.getMainLooper()).idle();
        widget = manager.getViewFor(id);
        assertEquals(View.VISIBLE, visibility(widget, R.id.wdg_std_lay_protected));
        assertEquals(View.GONE, visibility(widget, R.id.wdg_std_lay_item));
        assertEquals(View.GONE, visibility(widget, R.id.wdg_std_lay_new));
    }

    @Test
    public void aRecordDeletedInTheEditorLeavesTheWidgetAndTheNotification() {
        // Configs are loaded and the notification window enabled before MainService is created, so
        // the service starts with that setting on. The widget and the record exist before the UI
        // flow begins.
        Configs.load(mContext);
        Configs.setNotificationWindowOn(true);
        Robolectric.buildService(MainService.class).create();
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(mContext));
        int id = manager.createWidget(StandardWidgetProvider.class, R.layout.widget_standard);
        ScreenSupport.record("Flu shot", 1, false);

        // Row → Edit → Delete → OK.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first list row is clicked, then its second option, slib_mom_iv_opt2, starts
        // EditActivity for a result.
        View row = ScreenSupport.row((RecyclerView) main.findViewById(R.id.slv_main_list), 0);
        row.findViewById(R.id.item_lay_item).performClick();
        row.findViewById(com.velsadex.slib.R.id.slib_mom_iv_opt2).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, started.intent).setup().get();
        edit.findViewById(R.id.sib_edit_del).performClick();
        edit.findViewById(com.velsadex.slib.R.id.slib_pw_stb_button1).performClick();
        ScreenSupport.idle();
        // Robolectric does not pass results between separately built activities, so EditActivity's
        // result code is handed to MainActivity by hand. The widget and notification are checked
        // only after that result has been processed.
        shadowOf(main).receiveResult(started.intent, shadowOf(edit).getResultCode(), null);
        ScreenSupport.idle();

        assertEquals(View.VISIBLE, visibility(manager.getViewFor(id), R.id.wdg_std_lay_new));
        // The notification's RemoteViews are applied into a throwaway FrameLayout so the new
        // layout's visibility can be read like the widget's.
        View notification = shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(SNotification.SERVICE_NOTIFICATION_ID).contentView.apply(mContext, new FrameLayout(mContext));
        assertEquals(View.VISIBLE, visibility(notification, R.id.ntf_lay_new));
    }
}
