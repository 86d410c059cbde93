package com.velsadex.afterwards;

import java.lang.reflect.Field;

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
}
