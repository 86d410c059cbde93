/*
 * Shows a grid dialog of up to twelve record types in four rows of three. The types come from
 * DataController.getTypes(), type 0 is left out, and an "add" cell follows the last type. A tap
 * selects a type, moves the highlight and reports the type index through EventHandler. A long
 * press opens EditTypeDialog for that type, and the add cell opens it with an empty name; in both
 * cases the edit callback rebuilds the grid with setupViews. showDialog supplies the activity, the
 * starting index and the handler through setters; mActivity has to be set before a cell is
 * pressed, because EditTypeDialog is shown with it.
 */
package com.velsadex.afterwards;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.dialog.SDialogBase;

import java.util.List;

public class TypeListDialog extends SDialogBase {
    private static final boolean DEBUG = false;

    private static final String TAG = "TypeListDialog";

    /**
     * Slot i sits in row i / 3 and column i % 3, so the twelve slots fill exactly the four rows in
     * ROW_LAY_ID.
     */
    private static final int COL_MAX = 3;

    private static final int[] ROW_LAY_ID = {
            R.id.tpl_dlg_lay_row0, R.id.tpl_dlg_lay_row1,
            R.id.tpl_dlg_lay_row2, R.id.tpl_dlg_lay_row3
    };

    /**
     * Each row has three add-cell views: the first holds the add control (ADD_SIB_ID), and the
     * other two act as spacers that fill the row's remaining columns.
     */
    private static final int[] ADD_LAY_ID1 = {
            R.id.tpl_dlg_lay1_add0, R.id.tpl_dlg_lay1_add1,
            R.id.tpl_dlg_lay1_add2, R.id.tpl_dlg_lay1_add3
    };

    private static final int[] ADD_SIB_ID = {
            R.id.tpl_dlg_sib1_add0, R.id.tpl_dlg_sib1_add1,
            R.id.tpl_dlg_sib1_add2, R.id.tpl_dlg_sib1_add3
    };

    private static final int[] ADD_LAY_ID2 = {
            R.id.tpl_dlg_lay2_add0, R.id.tpl_dlg_lay2_add1,
            R.id.tpl_dlg_lay2_add2, R.id.tpl_dlg_lay2_add3
    };

    private static final int[] ADD_LAY_ID3 = {
            R.id.tpl_dlg_lay3_add0, R.id.tpl_dlg_lay3_add1,
            R.id.tpl_dlg_lay3_add2, R.id.tpl_dlg_lay3_add3
    };

    /**
     * These four arrays are parallel and indexed by slot; the views for type index t are at
     * position t - 1.
     */
    private static final int[] TYPE_LAY_ID = {
            R.id.tpl_dlg_lay_1, R.id.tpl_dlg_lay_2, R.id.tpl_dlg_lay_3, R.id.tpl_dlg_lay_4,
            R.id.tpl_dlg_lay_5, R.id.tpl_dlg_lay_6, R.id.tpl_dlg_lay_7, R.id.tpl_dlg_lay_8,
            R.id.tpl_dlg_lay_9, R.id.tpl_dlg_lay_10, R.id.tpl_dlg_lay_11, R.id.tpl_dlg_lay_12
    };
    private static final int[] TYPE_IV_ID = {
            R.id.tpl_dlg_iv_1, R.id.tpl_dlg_iv_2, R.id.tpl_dlg_iv_3, R.id.tpl_dlg_iv_4,
            R.id.tpl_dlg_iv_5, R.id.tpl_dlg_iv_6, R.id.tpl_dlg_iv_7, R.id.tpl_dlg_iv_8,
            R.id.tpl_dlg_iv_9, R.id.tpl_dlg_iv_10, R.id.tpl_dlg_iv_11, R.id.tpl_dlg_iv_12
    };
    private static final int[] TYPE_MASK_ID = {
            R.id.tpl_dlg_v_mask1, R.id.tpl_dlg_v_mask2, R.id.tpl_dlg_v_mask3, R.id.tpl_dlg_v_mask4,
            R.id.tpl_dlg_v_mask5, R.id.tpl_dlg_v_mask6, R.id.tpl_dlg_v_mask7, R.id.tpl_dlg_v_mask8,
            R.id.tpl_dlg_v_mask9, R.id.tpl_dlg_v_mask10, R.id.tpl_dlg_v_mask11, R.id.tpl_dlg_v_mask12
    };
    private static final int[] TYPE_TV_ID = {
            R.id.tpl_dlg_tv_1, R.id.tpl_dlg_tv_2, R.id.tpl_dlg_tv_3, R.id.tpl_dlg_tv_4,
            R.id.tpl_dlg_tv_5, R.id.tpl_dlg_tv_6, R.id.tpl_dlg_tv_7, R.id.tpl_dlg_tv_8,
            R.id.tpl_dlg_tv_9, R.id.tpl_dlg_tv_10, R.id.tpl_dlg_tv_11, R.id.tpl_dlg_tv_12
    };

    /**
     * A roughly half-opaque black mask dims the types that are not selected.
     */
    private static final int COLOR_MASK_NORMAL = 0x7F000000;
    private int mColorMaskHighlight;

    /**
     * A type index into getTypes(), not a slot number; 1 is the first type listed.
     */
    private int mCurIndex = 1;
    private SActivityBase mActivity;

    @UiThread
    public interface EventHandler {
        void onTypeSelected(int index);
    }

    private EventHandler mEventHandler;

    @Override
    protected int layoutResId() {
        return R.layout.dialog_type_list;
    }

    @Override
    protected void setupViews(@NonNull Dialog dialog) {
        mColorMaskHighlight = ContextCompat.getColor(dialog.getContext(), R.color.colorAccentMaskLight);
        DataController dataController = DataController.getInstance(dialog.getContext());
        List<RecordType> types = dataController.getTypes();
        // Clamps a selection that lies past the end of the list to the last type; for example,
        // with 5 types (0 to 4) an index of 7 becomes 4.
        if (mCurIndex >= types.size()) {
            mCurIndex = types.size() - 1;
        }

        // Slot i shows type i + 1; type 0 is not listed.
        int existCount = 0;
        for (int i = 0; i < TYPE_LAY_ID.length; i++) {
            final int idx = i + 1;
            final int row = i / COL_MAX;
            View rowView = dialog.findViewById(ROW_LAY_ID[row]);
            // Each pass hides the row's add views again, so after the loop only the add cell
            // placed below is visible, even when setupViews runs again after an edit.
            dialog.findViewById(ADD_LAY_ID1[row]).setVisibility(View.GONE);
            dialog.findViewById(ADD_LAY_ID2[row]).setVisibility(View.GONE);
            dialog.findViewById(ADD_LAY_ID3[row]).setVisibility(View.GONE);
            dialog.findViewById(ADD_SIB_ID[row]).setOnClickListener((v) -> {
                // Opens the edit dialog with an empty name to create a type; its callback runs
                // setupViews again so the new type shows up.
                EditTypeDialog.showDialog(mActivity, "", () -> setupViews(dialog));
            });
            View layView = dialog.findViewById(TYPE_LAY_ID[i]);
            ImageView typeIcon = dialog.findViewById(TYPE_IV_ID[i]);
            View mask = dialog.findViewById(TYPE_MASK_ID[i]);
            TextView typeName = dialog.findViewById(TYPE_TV_ID[i]);
            // A slot is filled only if type i + 1 exists; for example, with 5 types, slots 0 to 3
            // are shown and existCount ends at 4.
            if ((i + 1) < types.size()) {
                RecordType type = types.get(i + 1);
                layView.setVisibility(View.VISIBLE);
                existCount++;
                typeName.setText(type.name);
                type.showBgImage(dialog.getContext(), typeIcon);
                if (idx == mCurIndex) {
                    mask.setBackgroundColor(mColorMaskHighlight);
                    typeName.setTextColor(0xFFFFFFFF);
                } else {
                    mask.setBackgroundColor(COLOR_MASK_NORMAL);
                    typeName.setTextColor(0x66FFFFFF);
                }
                layView.setOnClickListener((v) -> {
                    if (mCurIndex == idx) {
                        dismiss();
                        return;
                    }

                    // The old selection is un-highlighted through the current mCurIndex before
                    // that field changes, then the new slot is highlighted.
                    dialog.findViewById(TYPE_MASK_ID[mCurIndex - 1]).setBackgroundColor(COLOR_MASK_NORMAL);
                    ((TextView)dialog.findViewById(TYPE_TV_ID[mCurIndex - 1])).setTextColor(0x66FFFFFF);
                    dialog.findViewById(TYPE_MASK_ID[idx - 1]).setBackgroundColor(mColorMaskHighlight);
                    ((TextView)dialog.findViewById(TYPE_TV_ID[idx - 1])).setTextColor(0xFFFFFFFF);
                    mCurIndex = idx;

                    // The handler is notified only when the selection changes; tapping the
                    // selected type dismisses the dialog instead.
                    if (mEventHandler != null) {
                        mEventHandler.onTypeSelected(idx);
                    }
                });
                layView.setOnLongClickListener((v) -> {
                    if (idx < 1) {
                        return false;
                    }
                    // The old raw name and the selected RecordType object are captured before
                    // editing, so the callback can tell whether the edited type was removed and
                    // where the selection moved to.
                    String oldName = types.get(idx).rawName;
                    final RecordType curType = types.get(mCurIndex);
                    // After an edit, if the edited type was this dialog's selection and its old
                    // name is gone, fall back to type 1. If a type before the selection is gone,
                    // the selection moves down with its type.
                    EditTypeDialog.showDialog(mActivity, oldName, () -> {
                        int curIdx = dataController.getCurTypeIndex();
                        if (mCurIndex == idx) {
                            if (!dataController.typeNameExists(oldName)) {
                                mCurIndex = 1;
                                // The DataController's own current type index is reset to 1, and
                                // today's page flagged, only when that index now points past the
                                // end of the list; for example, curIdx 3 with only 3 types left.
                                if (curIdx >= types.size()) {
                                    dataController.setCurTypeIndex(1);
                                    dataController.setListUpdatedFlag(DataController.PAGE_TODAY);
                                }
                                if (mEventHandler != null) {
                                    mEventHandler.onTypeSelected(1);
                                }
                            }
                        } else if (types.indexOf(curType) != mCurIndex) {
                            // The selection follows its RecordType to its new position in types,
                            // and the handler receives that new index.
                            mCurIndex = types.indexOf(curType);
                            if (mEventHandler != null) {
                                mEventHandler.onTypeSelected(mCurIndex);
                            }
                        }
                        // Rebuilds the whole grid so it reflects the edit.
                        setupViews(dialog);
                    });
                    return true;
                });
                // The row's visibility is decided by its first-column slot: the row is shown if
                // that slot has a type and hidden if it does not.
                if ((i % COL_MAX) == 0) {
                    rowView.setVisibility(View.VISIBLE);
                }
            } else {
                layView.setVisibility(View.GONE);
                if ((i % COL_MAX) == 0) {
                    rowView.setVisibility(View.GONE);
                }
            }
        }

        // The add cell takes the first free slot, whose number is existCount; when all twelve
        // slots hold types, no add cell is shown.
        if (existCount < TYPE_LAY_ID.length) {
            final int nextIdx = existCount;
            final int row = nextIdx / COL_MAX;
            int col = nextIdx % COL_MAX;
            // An add cell that starts a new row needs that row made visible, because the loop hid
            // it when its first slot was empty.
            if (col == 0) {
                dialog.findViewById(ROW_LAY_ID[row]).setVisibility(View.VISIBLE);
            }
            View add1 = dialog.findViewById(ADD_LAY_ID1[row]);
            View add2 = dialog.findViewById(ADD_LAY_ID2[row]);
            View add3 = dialog.findViewById(ADD_LAY_ID3[row]);
            add1.setVisibility(View.VISIBLE);
            // The spacers fill the columns to the right of the add cell: at column 0 both are
            // INVISIBLE, at column 1 only add2 is INVISIBLE, and at column 2 both are GONE, so
            // every row still spans three columns.
            if (col < 2) {
                add2.setVisibility(View.INVISIBLE);
            } else {
                add2.setVisibility(View.GONE);
            }
            if (col < 1) {
                add3.setVisibility(View.INVISIBLE);
            } else {
                add3.setVisibility(View.GONE);
            }
        }
    }

    private void setActivity(SActivityBase act) {
        mActivity = act;
    }

    private void setTypeIndex(int index) {
        log("setTypeIndex " + index);
        mCurIndex = index;
    }

    private void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    public static void showDialog(SActivityBase activity, int typeIndex, @NonNull EventHandler eventHandler) {
        showDialog(activity, new OnShowDialogListener() {
            @Override
            public SDialogBase newInstance() {
                return new TypeListDialog();
            }

            @Override
            public void onShowDialog(SDialogBase d) {
                TypeListDialog dialog = (TypeListDialog)d;
                dialog.setActivity(activity);
                dialog.setTypeIndex(typeIndex);
                dialog.setEventHandler(eventHandler);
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
