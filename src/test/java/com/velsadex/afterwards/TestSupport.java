package com.velsadex.afterwards;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Shared test helper: clears the app's and the library's static singletons, which outlive a test
 * in the same Robolectric sandbox while each test gets a fresh data dir. Call reset() in @Before.
 */
final class TestSupport {
    /** class name, static field name, value to put back */
    private static final Object[][] STATICS = {
            {"com.velsadex.afterwards.DataController", "sDataController", null},
            {"com.velsadex.afterwards.LocalImagesTask", "sLocalImagesTask", null},
            {"com.velsadex.slib.info.SConfigsBase", "sSp", null},
            {"com.velsadex.slib.info.SConfigsBase", "sDefNotificationWindowOn", false},
            {"com.velsadex.slib.login.SLogin", "sParamsListener", null},
            {"com.velsadex.slib.activity.SActivityBase", "sAdControllerClass", null},
            {"com.velsadex.slib.ad.activity.ad.SInterstitialAd", "sInterstitialAdInstance", null},
            {"com.velsadex.slib.ad.opensdk.SQqSdk", "sQqSdk", null},
            {"com.velsadex.afterwards.EditActivity", "sBufferedRecord", null},
            {"com.velsadex.slib.platform.SRecord", "sHasStoragePermission", false},
            {"com.velsadex.slib.widget.SPwdProtSwitcher", "sUnlocked", false},
            {"com.velsadex.slib.widget.SPwdProtSwitcher", "sStartedCount", 0},
            {"com.velsadex.slib.widget.SPwdProtSwitcher", "sCallbacksRegistered", false},
    };

    private TestSupport() {
    }

    static void reset() {
        for (Object[] s : STATICS) {
            final Class<?> c;
            try {
                c = Class.forName((String) s[0]);
            } catch (ClassNotFoundException e) {
                continue; // not in the build (yet)
            }
            try {
                Field f = c.getDeclaredField((String) s[1]);
                f.setAccessible(true);
                f.set(null, s[2]);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot reset " + s[0] + "." + s[1], e);
            }
        }
    }

    /**
     * Runs the main looper until done is true (e.g. a server answer came back), failing after 10 s.
     */
    static void waitFor(BooleanSupplier done) {
        final long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Points the app's server calls (meta-data com.velsadex.slib.API_URL_PREFIX) at the server
     * stand-in on this port.
     */
    static void useApiServer(Context context, int port) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("com.velsadex.slib.API_URL_PREFIX",
                        "http://127.0.0.1:" + port + "/");
    }
}
