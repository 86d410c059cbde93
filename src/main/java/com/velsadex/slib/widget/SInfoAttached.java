package com.velsadex.slib.widget;

import android.view.View;

/**
 *
 * An interface for adding information field into the view. The view which is
 * implemented with the interface can attached with a info icon or text to show
 * some extra information.
 *
 */

public interface SInfoAttached {
    enum Type {
        TIP, NUM, TIP_RIGHT, NUM_LEFT, NUM_RIGHT, IMG, TXT, VIEW
    }

    void setup(SInfoAttached.Type type, int num, int imgResId, String text, View view);
    View attachedAt(float x, float y);

    /**
     * Default holder for the settings an implementing view forwards to. The owner view is fixed at
     * construction.
     */
    class Helper implements SInfoAttached {
        private static final String TAG = "SInfoAttached";
        @SuppressWarnings({"PointlessBooleanExpression", "ConstantConditions"})
        private final static boolean DEBUG = false;

        private View mOwner;
        private Type mType = Type.TIP;
        private int mNum = 0;
        private int mImgResId = 0;
        private String mText = "";
        private View mView = null;
        private float mDx = 0;
        private float mDy = 0;

        Helper(View v) {
            mOwner = v;
        }

        /**
         * Replaces all settings at once. The text and view are stored exactly as passed, including
         * null.
         */
        @Override
        public void setup(Type type, int num, int imgResId, String text, View view) {
            mType = type;
            mNum = num;
            mImgResId = imgResId;
            mText = text;
            mView = view;
        }

        @Override
        public View attachedAt(float x, float y) {
            return null;
        }
    }
}
