/*
 * Steps a counter that the caller stores and passes back in; with the default interval of 5 it
 * yields 1 to 5, then wraps to 0.
 */
package com.velsadex.slib.strategy;

public class SInterstitialAdStrategy {
    private static final String TAG = "SInterstitialAdStrategy";
    private static final boolean DEBUG = false;

    private static final int DEFAULT_INTERVAL = 5;
    private static int sInterval = DEFAULT_INTERVAL;

    public static void setup(int interval) {
        sInterval = interval;
    }

    public static int tick(int counter) {
        counter++;
        if (counter > sInterval) {
            counter = 0;
        }
        return counter;
    }
}
