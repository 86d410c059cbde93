package com.velsadex.slib.widget;

import android.view.View;

/**
 * A view that can slide out to one side and come back.
 */
public interface SSidePanelInterface {
    /**
     * The side a panel leaves by.
     */
    enum HideDirection {
        START, END
    }

    void hide(HideDirection direction);

    void show();

    /**
     * Slides and fades a view out and back in, for views that implement this interface.
     */
    class Helper {
        private static final int DURATION = 200;

        private final View mView;

        public Helper(View view) {
            mView = view;
        }

        /**
         * Slides the view by its width toward direction's side, then makes it invisible.
         */
        public void hide(HideDirection direction) {
            boolean rtl = mView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            boolean toLeft = (direction == HideDirection.START) != rtl;
            float distance = toLeft ? -mView.getWidth() : mView.getWidth();
            mView.animate().cancel();
            mView.animate().translationX(distance).alpha(0.0f).setDuration(DURATION).withEndAction(() -> {
                mView.setVisibility(View.INVISIBLE);
            });
        }

        /**
         * Makes the view visible and slides it back into place.
         */
        public void show() {
            mView.animate().cancel();
            mView.setVisibility(View.VISIBLE);
            mView.animate().translationX(0.0f).alpha(1.0f).setDuration(DURATION);
        }
    }
}
