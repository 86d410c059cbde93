/*
 * Runs MainService under Robolectric to check the foreground notification it posts while the
 * notification window is on, the close broadcast that takes it down, and the background thread
 * each instance starts. Each test clears shared state with TestSupport.reset, then loads Configs
 * and stores records through DataController before building the service, because the
 * notification's content comes from both. The close path is a broadcast that carries a
 * package-name extra, so every send is followed by idling the main looper so the receiver runs
 * before the asserts.
 */
package com.velsadex.afterwards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velsadex.slib.android.SNotification;
import com.velsadex.slib.utils.SDateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.util.HashSet;
import java.util.Set;

/**
 * MainService with the notification window on: the foreground notification and its close button;
 * and the background thread that each service instance starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {
    /**
     * Application context from Robolectric, used for DataController, the close broadcasts and
     * inflating the notification's RemoteViews.
     */
    private Context mContext;

    @Before
    public void setUp() {
        TestSupport.reset();
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Stores a record through the DataController singleton; depoch is a day number, and tests pass
     * offsets from SDateTime.getDepoch(0), so today + 20 is shown as "D+20".
     */
    private void add(String title, int depoch, boolean atTop) {
        final Record r = new Record();
        r.title = title;
        r.depoch = depoch;
        r.atTop = atTop;
        DataController.getInstance(mContext).addRecord(r);
    }

    /**
     * Idling after the broadcast lets the registered receiver handle it; without it the asserts
     * would still see the state from before delivery.
     */
    private void sendClose(String pkg) {
        mContext.sendBroadcast(new Intent(MainService.ACTION_STOP_FOREGROUND_SERVCIE)
                .putExtra(MainService.EXTRA_FOREGROUND_PKG_NAME, pkg));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheTopRecordInTheForegroundUntilItsCloseButtonIsPressed() throws Exception {
        Configs.load(mContext);
        Configs.setNotificationWindowOn(true);
        final int today = SDateTime.getDepoch(0);
        // "soon" is due tomorrow but not pinned, while "pinned" is 20 days out with atTop set; the
        // notification shows "pinned", so a pinned record comes before a nearer one.
        add("soon", today + 1, false);
        add("pinned", today + 20, true);

        final MainService service = Robolectric.buildService(MainService.class).create().get();
        final ShadowService shadow = shadowOf(service);
        assertEquals(SNotification.SERVICE_NOTIFICATION_ID, shadow.getLastForegroundNotificationId());
        final Notification n = shadow.getLastForegroundNotification();
        // contentView is a RemoteViews, so apply inflates it into a real view tree whose children
        // can be looked up by id.
        final View v = n.contentView.apply(mContext, new FrameLayout(mContext));
        assertEquals(View.VISIBLE, v.findViewById(R.id.ntf_lay_item).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.ntf_lay_new).getVisibility());
        assertEquals("pinned", ((TextView) v.findViewById(R.id.ntf_tv_title)).getText().toString());
        assertEquals("D+20", ((TextView) v.findViewById(R.id.ntf_tv_days)).getText().toString());
        assertTrue(Configs.isForegroundNotifyEnabled());

        // Another package's close broadcast is ignored.
        sendClose("com.example.other");
        assertFalse(shadow.isForegroundStopped());
        assertTrue(Configs.isNotificationWindowOn());

        // The close button's pending broadcast carries this package.
        final PendingIntent close = PendingIntent.getBroadcast(mContext, 0,
                new Intent(MainService.ACTION_STOP_FOREGROUND_SERVCIE),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        // FLAG_NO_CREATE makes getBroadcast return only a pending intent that already exists for
        // this action, here the service's close button, instead of building a new one; its saved
        // intent must name this app's package.
        assertEquals(mContext.getPackageName(), shadowOf(close).getSavedIntent()
                .getStringExtra(MainService.EXTRA_FOREGROUND_PKG_NAME));
        // Sending it acts like pressing the close button: the service leaves the foreground and
        // both the window switch and foreground notify are turned off in Configs.
        close.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadow.isForegroundStopped());
        assertFalse(Configs.isNotificationWindowOn());
        assertFalse(Configs.isForegroundNotifyEnabled());
    }

    @Test
    public void switchingTheWindowOffLeavesNoServiceNotification() {
        Configs.load(mContext);
        Configs.setNotificationWindowOn(true);
        add("soon", SDateTime.getDepoch(0) + 1, false);
        // The first instance runs with the window on and is destroyed, so a service notification
        // existed before the switch is turned off.
        Robolectric.buildService(MainService.class).create().destroy();

        // Settings switches the window off and MainService.start stops and starts the service.
        Configs.setNotificationWindowOn(false);
        Robolectric.buildService(MainService.class).create();
        // After the second create with the window off, refreshing the service notification must
        // leave the NotificationManager holding zero notifications.
        DataController.updateServiceNotification(mContext);
        assertEquals(0, shadowOf((NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void destroyingTheServiceEndsItsBackgroundThread() throws Exception {
        Configs.load(mContext);
        // Threads named "MainService" that are already alive are taken first, so the set
        // difference leaves only the one this instance starts.
        final Set<Thread> before = serviceThreads();
        final ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        final Set<Thread> started = serviceThreads();
        started.removeAll(before);
        assertEquals(1, started.size());

        service.destroy();
        final Thread thread = started.iterator().next();
        // Waiting at most 5 seconds makes a thread that never ends fail the assert instead of
        // hanging the test.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    /**
     * Collects every live thread named exactly "MainService"; a new mutable set is returned each
     * call, so callers may removeAll on it.
     */
    private static Set<Thread> serviceThreads() {
        final Set<Thread> threads = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("MainService") && t.isAlive()) threads.add(t);
        }
        return threads;
    }
}
