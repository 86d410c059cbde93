package com.velsadex.slib.utils;

import java.util.List;
import java.util.Random;

/**
 * Weighted random choice.
 */
public class SProbability {

    private static final String TAG = "SProbability";

    private static final Random sRandom = new Random();

    private final List<Integer> mWeights;

    public SProbability(List<Integer> weights) {
        mWeights = weights;
    }

    /**
     * An index 0..n-1, chosen with probability proportional to its weight.
     */
    public int elect() {
        int total = 0;
        for (int weight : mWeights) total += weight;
        int pick = sRandom.nextInt(total);
        for (int i = 0; i < mWeights.size(); i++) {
            pick -= mWeights.get(i);
            if (pick < 0) return i;
        }
        return mWeights.size() - 1;
    }

    /**
     * True with a chance of percent in 100.
     */
    public static boolean hit(int percent) {
        return sRandom.nextInt(100) < percent;
    }

}
