/*
 * Shows a dialog with one text row for each sort order and highlights the current one. Tapping
 * another row moves the highlight, saves the choice through Configs, uploads Params and marks the
 * DataController list as needing an update. showDialog builds the dialog through the base-class
 * listener, whose onShowDialog callback supplies the starting index. setupViews reads mCurIndex to
 * choose the highlighted row, so the index has to be set before the views are built.
 */
package com.velsadex.afterwards;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.dialog.SDialogBase;

public class SortTypeDialog extends SDialogBase {
    private static final boolean DEBUG = false;

    private static final String TAG = "SortTypeDialog";

    /**
     * Zero is a fully transparent ARGB color, so an unselected row shows the dialog's own
     * background.
     */
    private static final int COLOR_BG_NORMAL = 0;
    private int mColorMaskHighlight;

    /**
     * One TextView id for each sort option; the length of this array bounds the loop in
     * setupViews, so a new sort type also needs an id here.
     */
    private static final int[] TYPE_TV_ID = {
            R.id.sts_dlg_tv_0, R.id.sts_dlg_tv_1, R.id.sts_dlg_tv_2,
            R.id.sts_dlg_tv_3, R.id.sts_dlg_tv_4
    };

    private int mCurIndex = SortType.SORT_BY_DEPOCH_ASC;

    @Override
    protected int layoutResId() {
        return R.layout.dialog_sort_type;
    }

    @Override
    protected void setupViews(@NonNull Dialog dialog) {
        mColorMaskHighlight = ContextCompat.getColor(dialog.getContext(), R.color.colorAccentMaskLight);
        for (int i = 0; i < TYPE_TV_ID.length; i++) {
            TextView textView = dialog.findViewById(TYPE_TV_ID[i]);
            final int id = i;
            // Rows past the number of sort types are made INVISIBLE rather than GONE, so they keep
            // their space in the layout.
            if (i < SortType.size()) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(SortType.getName(dialog.getContext(), i));
                if (id == mCurIndex) {
                    textView.setBackgroundColor(mColorMaskHighlight);
                } else {
                    textView.setBackgroundColor(COLOR_BG_NORMAL);
                }
                textView.setOnClickListener((v) -> {
                    // Tapping the row that is already selected only closes the dialog; tapping any
                    // other row saves the choice and leaves the dialog open.
                    if (mCurIndex == id) {
                        dismiss();
                        return;
                    }

                    // The old highlight is cleared through mCurIndex before mCurIndex is
                    // overwritten; reversing these steps would leave two rows highlighted.
                    dialog.findViewById(TYPE_TV_ID[mCurIndex]).setBackgroundColor(COLOR_BG_NORMAL);
                    dialog.findViewById(TYPE_TV_ID[id]).setBackgroundColor(mColorMaskHighlight);
                    mCurIndex = id;
                    Configs.setSortMethod(id);
                    Params.upload(getActivity());
                    DataController.getInstance(v.getContext()).setListUpdatedFlag();
                });
            } else {
                textView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setIndex(int index) {
        mCurIndex = index;
    }

    public static void showDialog(SActivityBase activity, int selectedIndex) {
        showDialog(activity, new OnShowDialogListener() {
            @Override
            public SDialogBase newInstance() {
                return new SortTypeDialog();
            }

            @Override
            public void onShowDialog(SDialogBase d) {
                ((SortTypeDialog) d).setIndex(selectedIndex);
            }

            @Override
            public String tag() {
                return TAG;
            }
        });
    }

    @SuppressWarnings("unused")
    private static void log(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }
}
