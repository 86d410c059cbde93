/*
 * Lets the user pick one of three count methods from a row of text views, each labelled by
 * Record.countMethodName. The starting index and a change listener are handed in through the show
 * listener. setupViews highlights the current index, and tapping another entry moves the
 * highlight, updates mCurIndex and reports the new index to the handler while the dialog stays
 * open. Tapping the highlighted entry dismisses the dialog.
 */
package com.velsadex.afterwards;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.dialog.SDialogBase;

public class CountMethodDialog extends SDialogBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "CountMethodDialog";

    /**
     * Fully transparent ARGB, used to clear a highlight.
     */
    private static final int COLOR_BG_NORMAL = 0x00000000;

    /**
     * Entries at or beyond this count are hidden; with three view ids and a count of three, every
     * entry is shown.
     */
    private static final int VALID_SIZE = 3;
    private final static int[] TYPE_TV_ID = {
        R.id.scm_dlg_tv_0,
        R.id.scm_dlg_tv_1,
        R.id.scm_dlg_tv_2
    };

    private EventHandler mEventHandler;

    private int mCurIndex = 0;

    private int mColorMaskHighlight;

    private void setIndex(int index) {
        mCurIndex = index;
    }

    private void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    public static void showDialog(SActivityBase activity, int index, EventHandler eventHandler) {
        showDialog(activity, new OnShowDialogListener() {
            @Override
            public CountMethodDialog newInstance() {
                return new CountMethodDialog();
            }

            @Override
            public void onShowDialog(SDialogBase dialog) {
                ((CountMethodDialog) dialog).setIndex(index);
                ((CountMethodDialog) dialog).setEventHandler(eventHandler);
            }

            @Override
            public String tag() {
                return TAG;
            }
        });
    }

    @Override
    protected int layoutResId() {
        return R.layout.dialog_count_method;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        TextView tv;

        // Loaded once and kept in a field so that the click listeners can reuse it.
        mColorMaskHighlight = ContextCompat.getColor(dialog.getContext(), R.color.colorAccentMaskLight);

        int i = 0;
        //noinspection ForLoopReplaceableByForEach
        for (i = 0; i < TYPE_TV_ID.length; i++) {
            tv = dialog.findViewById(TYPE_TV_ID[i]);

            if (i < VALID_SIZE) {
                tv.setVisibility(View.VISIBLE);

                tv.setText(Record.countMethodName(dialog.getContext(), i));
                if (i == mCurIndex) {
                    tv.setBackgroundColor(mColorMaskHighlight);
                } else {
                    tv.setBackgroundColor(COLOR_BG_NORMAL);
                }

                final int position = i;
                // For example, with mCurIndex at 0, tapping entry 2 clears scm_dlg_tv_0,
                // highlights scm_dlg_tv_2, sets mCurIndex to 2 and calls onSelChanged(2).
                tv.setOnClickListener(v -> {
                        if (mCurIndex == position) {
                            dismiss();
                        } else {
                            int currentIndex = mCurIndex;
                            // The old index is read before mCurIndex changes, so its view can be
                            // cleared first.
                            dialog.findViewById(TYPE_TV_ID[currentIndex]).setBackgroundColor(COLOR_BG_NORMAL);
                            dialog.findViewById(TYPE_TV_ID[position]).setBackgroundColor(mColorMaskHighlight);
                            mCurIndex = position;
                            // Without a handler, a new choice only moves the highlight and is not
                            // reported anywhere.
                            if (mEventHandler != null) {
                                mEventHandler.onSelChanged(position);
                            }
                        }
                    });
            } else {
                tv.setVisibility(View.INVISIBLE);
            }
        }
    }

    private static void log(String msg) {
    }

    public interface EventHandler {
        void onSelChanged(int index);
    }

}
