/*
 * Dialog for naming a record type and placing it in one of twelve slots; an empty raw name means a
 * new type is being created. showDialog hands the raw name and a handler to the instance.
 * setupViews then loads the full type list, finds the type's slot, and draws each slot with its
 * image, label and mask. Tapping a slot whose label is blank moves the selection there and, for an
 * existing type, stores the move at once, while the name row adds, renames or deletes the type
 * through DataController. mCurIndex, mTypeList and mTypeRawName are shared by these paths and must
 * stay in step with the slot views.
 */
package com.velsadex.afterwards;

import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.STextInputActivity;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.widget.SPromptWindow;

import java.util.Collections;
import java.util.List;

public class EditTypeDialog extends SDialogBase {
    private static final String TAG = "EditTypeDialog";
    private static final boolean DEBUG = false;

    /**
     * View ids for the twelve slots. The image, mask and label arrays are indexed together, and
     * only slots below the type list's size are drawn or made clickable.
     */
    private static final int[] TYPE_IV_ID = {
        R.id.edt_dlg_iv_1,   R.id.edt_dlg_iv_2,  R.id.edt_dlg_iv_3,  R.id.edt_dlg_iv_4,
        R.id.edt_dlg_iv_5,   R.id.edt_dlg_iv_6,  R.id.edt_dlg_iv_7,  R.id.edt_dlg_iv_8,
        R.id.edt_dlg_iv_9,   R.id.edt_dlg_iv_10, R.id.edt_dlg_iv_11, R.id.edt_dlg_iv_12,
    };

    private static final int[] TYPE_MASK_ID = {
            R.id.edt_dlg_v_mask1,   R.id.edt_dlg_v_mask2,  R.id.edt_dlg_v_mask3,  R.id.edt_dlg_v_mask4,
            R.id.edt_dlg_v_mask5,   R.id.edt_dlg_v_mask6,  R.id.edt_dlg_v_mask7,  R.id.edt_dlg_v_mask8,
            R.id.edt_dlg_v_mask9,  R.id.edt_dlg_v_mask10, R.id.edt_dlg_v_mask11, R.id.edt_dlg_v_mask12,
    };

    private static final int[] TYPE_TV_ID = {
            R.id.edt_dlg_tv_1,   R.id.edt_dlg_tv_2,  R.id.edt_dlg_tv_3,  R.id.edt_dlg_tv_4,
            R.id.edt_dlg_tv_5,   R.id.edt_dlg_tv_6,  R.id.edt_dlg_tv_7,  R.id.edt_dlg_tv_8,
            R.id.edt_dlg_tv_9,   R.id.edt_dlg_tv_10, R.id.edt_dlg_tv_11, R.id.edt_dlg_tv_12,
    };

    /**
     * Half-opaque black tint over occupied slots that are not selected.
     */
    private static final int COLOR_MASK_NORMAL = 0x7F000000;

    /**
     * Raw name of the type being edited, empty for a new type. It takes the new name once one is
     * stored, so later moves and renames apply to the stored type.
     */
    private String mTypeRawName = "";
    private List<RecordType> mTypeList;
    /**
     * Slot index of the type, or -1 while no slot matches during setup. Positions are stored as
     * this index plus one.
     */
    private int mCurIndex = 0;
    private EventHandler mEventHandler;

    private ViewGroup mDialogBody;
    private TextView mTvName;

    public interface EventHandler {
        void onDismiss();
    }

    @Override
    protected int layoutResId() {
        return R.layout.dialog_edit_type;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        mDialogBody = dialog.findViewById(R.id.edt_dlg_lay_body);

        dialog.findViewById(R.id.edt_dlg_sib_close).setOnClickListener(v -> dismiss());

        TextView tvTitle = dialog.findViewById(R.id.edt_dlg_tv_title);
        tvTitle.setText(mTypeRawName.isEmpty() ? getString(R.string.slib_add_new) : getString(R.string.slib_edit));

        mTvName = dialog.findViewById(R.id.edt_dlg_tv_name);
        dialog.findViewById(R.id.edt_dlg_lay_name).setOnClickListener(v -> {
            // Slot 0 never opens the name input; the entered text is applied by updateName(), with
            // 10 passed to the input screen.
            if (mCurIndex > 0) {
                STextInputActivity.startActivityForResult(this, getString(R.string.type_name),
                        mTvName.getText().toString(), getString(R.string.type_name), 10,
                        (resultCode, data) -> {
                            if (resultCode == 1) {
                                if (data != null) {
                                    updateName(data.getStringExtra(STextInputActivity.EXTRA_TEXT_INPUT_RESULT));
                                }
                            }
                        });
            }
        });

        // Finds the slot whose raw name equals mTypeRawName. For a new type, whose raw name is
        // empty, that is the first slot with an empty raw name.
        mTypeList = RecordType.getRecordTypeFullList(DataController.getInstance(dialog.getContext()).getTypes());
        mCurIndex = -1;
        for (int i = 0; i < mTypeList.size(); i ++) {
            RecordType type = mTypeList.get(i);
            if (type.rawName.equals(mTypeRawName)) {
                mCurIndex = i;
                break;
            }
        }
        if (mCurIndex >= 0 && mCurIndex < mTypeList.size()) {
            RecordType type = mTypeList.get(mCurIndex);
            String name = type.name;
            mTvName.setText(name);
        }

        for (int i = 0; i < TYPE_IV_ID.length; i ++) {
            final ImageView iv = dialog.findViewById(TYPE_IV_ID[i]);
            ImageView ivMask = dialog.findViewById(TYPE_MASK_ID[i]);
            TextView tv = dialog.findViewById(TYPE_TV_ID[i]);

            if (i < mTypeList.size()) {
                RecordType type = mTypeList.get(i);
                String name = type.name;
                // Fallback when no raw name matched: the first slot with an empty name becomes
                // current.
                if (mCurIndex < 0 && name.isEmpty()) mCurIndex = i;
                // The edited type's own label is blanked because its name is shown in the name
                // row; this also lets its slot respond to clicks like an empty slot.
                if (type.rawName.equals(mTypeRawName)) {
                    name = "";
                }
                tv.setText(name);
                type.showBgImage(dialog.getContext(), iv);

                int maskColor = COLOR_MASK_NORMAL;
                // semi-transparent white for unselected names
                int nameColor = 0x66FFFFFF;
                int ivMaskId = 0;
                // The selected slot gets the selection mask and a white label, an empty slot gets
                // no tint or mask, and every other slot keeps the dark tint.
                if (i == mCurIndex) {
                    ivMaskId = R.drawable.img_type_sel_mask;
                    maskColor = 0;
                    nameColor = Color.WHITE;
                } else if (type.name.isEmpty()) {
                    maskColor = 0;
                    ivMaskId = 0;
                }

                ivMask.setBackgroundColor(maskColor);
                ivMask.setImageResource(ivMaskId);
                tv.setTextColor(nameColor);

                int finalI = i;
                // Only slots with a blank label respond: empty slots or the type's own slot. For
                // example, moving from slot 3 to empty slot 7 clears the highlight on 3 and
                // highlights 7; for an existing type it stores position 8 and swaps list entries 3
                // and 7, so both labels remain correctly blank.
                iv.setOnClickListener(v -> {
                    RecordType clickedType = mTypeList.get(finalI);
                    String clickedTypeName = clickedType.name;
                    if (clickedType.rawName.equals(mTypeRawName)) {
                        clickedTypeName = "";
                    }

                    if (clickedTypeName.isEmpty()) {
                        int oldIndex = mCurIndex;

                        ImageView oldIv = dialog.findViewById(TYPE_MASK_ID[oldIndex]);
                        TextView oldTvName = dialog.findViewById(TYPE_TV_ID[oldIndex]);

                        RecordType oldType = mTypeList.get(oldIndex);
                        String oldName = oldType.name;
                        if (oldType.rawName.equals(mTypeRawName)) {
                            oldName = "";
                        }

                        // The old slot gets the dark tint back only if it is a different slot that
                        // still shows a name; otherwise it stays untinted.
                        if (oldIndex != finalI && !oldName.isEmpty()) {
                            oldIv.setBackgroundColor(COLOR_MASK_NORMAL);
                        } else {
                            oldIv.setBackgroundColor(0);
                        }
                        oldIv.setImageResource(0);
                        oldTvName.setTextColor(0x66FFFFFF);

                        ImageView newIv = dialog.findViewById(TYPE_MASK_ID[finalI]);
                        TextView tvName = dialog.findViewById(TYPE_TV_ID[finalI]);
                        newIv.setBackgroundColor(0);
                        newIv.setImageResource(R.drawable.img_type_sel_mask);
                        tvName.setTextColor(Color.WHITE);

                        mCurIndex = finalI;

                        DataController dc = DataController.getInstance(dialog.getContext());
                        // An existing type is moved at once, stored as slot index plus one, and its
                        // entry moves with it in mTypeList. A new type takes its position only when
                        // it is named.
                        if (!mTypeRawName.isEmpty()) {
                            dc.editType(mTypeRawName, null, mCurIndex + 1);
                            Collections.swap(mTypeList, oldIndex, mCurIndex);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onDismiss(SDialogBase dialog) {
        // Tells the caller that the dialog has closed, if a handler was given.
        if (mEventHandler != null) mEventHandler.onDismiss();
    }

    /**
     * An empty name deletes: for an existing type it asks for confirmation and the row keeps the
     * current name, and for a new type the slot's entry goes to delType at once. A non-empty name
     * that differs from mTypeRawName is refused if it is already used; otherwise it is written to
     * the slot's entry, stored at position mCurIndex + 1 by addType or editType, and adopted as
     * mTypeRawName. A name equal to the raw name only updates the row.
     */
    private void updateName(String newName) {
        DataController dc = DataController.getInstance(getContext());

        if (newName.isEmpty()) {
            if (mCurIndex >= 0 && mTypeList != null && mCurIndex < mTypeList.size()) {
                if (!mTypeRawName.isEmpty()) {
                    askConfirmDel();
                    newName = mTypeList.get(mCurIndex).name;
                } else {
                    RecordType requestType = mTypeList.get(mCurIndex);
                    dc.delType(requestType);
                }
            }
        } else {
            if (mCurIndex >= 0 && mTypeList != null && mCurIndex < mTypeList.size() && !mTypeRawName.equals(newName)) {
                if (dc.typeNameExists(newName)) {
                    promptNameExists();
                    // Returning here leaves the row showing the previous name.
                    return;
                }

                mTypeList.get(mCurIndex).name = newName;
                mTypeList.get(mCurIndex).rawName = newName;

                if (mTypeRawName.isEmpty()) {
                    dc.addType(new RecordType(newName, newName, mCurIndex + 1));
                } else {
                    dc.editType(mTypeRawName, newName, mCurIndex + 1);
                }
                mTypeRawName = newName;
            }
        }

        mTvName.setText(newName);
    }

    /**
     * The confirmation opens inside the dialog body. When it closes with which equal to 1, the
     * type is deleted by its raw name and the dialog is dismissed.
     */
    private void askConfirmDel() {
        if (mDialogBody != null) {
            SPromptWindow spw = new SPromptWindow(mDialogBody);
            spw.setupButtons(getString(R.string.slib_ok), 1, getString(R.string.slib_cancel), 1);
            spw.setOnWindowClosed(which -> {
                if (which == 1) {
                    DataController dc = DataController.getInstance(getContext());
                    dc.delType(new RecordType(mTypeRawName, mTypeRawName, 0));
                    dismiss();
                }
            });
            spw.open(0, getString(R.string.del_type_question), null);
        }
    }

    private void promptNameExists() {
        if (mDialogBody != null) {
            SPromptWindow spw = new SPromptWindow(mDialogBody);
            // Information only: a single OK button and no follow-up action.
            spw.setupButtons(getString(R.string.slib_ok), 1, null, 0);
            spw.open(0, getString(R.string.prompt_name_exists), null);
        }
    }

    private void setTypeRawName(String typeRawName) {
        this.mTypeRawName = typeRawName;
    }

    private void setEventHandler(EventHandler handler) {
        this.mEventHandler = handler;
    }

    /**
     * SDialogBase creates the instance through newInstance and passes it to onShowDialog, where
     * the raw name and handler are set. setupViews reads mTypeRawName for the title and starting
     * slot, so those depend on it being set first.
     */
    public static void showDialog(SActivityBase activity, String typeRawName, EventHandler handler) {
        SDialogBase.showDialog(activity, new SDialogBase.OnShowDialogListener() {
            @Override
            public EditTypeDialog newInstance() {
                return new EditTypeDialog();
            }

            @Override
            public void onShowDialog(SDialogBase dialog) {
                EditTypeDialog d = (EditTypeDialog)dialog;
                d.setTypeRawName(typeRawName);
                d.setEventHandler(handler);
            }

            @Override
            public String tag() {
                return TAG;
            }
        });
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
