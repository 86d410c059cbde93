/*
 * Shows the record types from DataController as up to thirteen fixed tiles in a horizontal strip,
 * highlights the current one, and lets the user switch, edit or add types. setupViews fills the
 * tiles from DataController.getTypes and wires their listeners, and each edit or add callback runs
 * setupViews again so the tiles follow the new list. Selecting a tile stores the new index in
 * DataController and reports the type through the EventHandler that showDialog injects along with
 * the activity the edit dialogs need. readyToShow scrolls the strip so the current tile sits near
 * its left edge.
 */
package com.velsadex.afterwards;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.utils.SScreen;

import java.util.List;

public class TypeSelDialog extends SDialogBase {
    /**
     * Tile width and a back-off margin in dp: readyToShow scrolls by index times width, then steps
     * back by the pitch so part of the previous tile stays in view.
     */
    private static final int ITEM_WIDTH_IN_DP = 120;
    private static final int ITEM_PITCH_IN_DP = 30;

    private static final String TAG = "TypeSelDialog";
    private static final boolean DEBUG = false;

    /**
     * Four parallel tables in which index i names the container, label, mask and image of slot i.
     * The loop runs over TYPE_LAY_ID's length and uses the same i in the others, so all four must
     * keep one length, which also caps how many types can be shown.
     */
    private static final int[] TYPE_LAY_ID = {
            R.id.tps_dlg_lay_0,
            R.id.tps_dlg_lay_1,
            R.id.tps_dlg_lay_2,
            R.id.tps_dlg_lay_3,
            R.id.tps_dlg_lay_4,
            R.id.tps_dlg_lay_5,
            R.id.tps_dlg_lay_6,
            R.id.tps_dlg_lay_7,
            R.id.tps_dlg_lay_8,
            R.id.tps_dlg_lay_9,
            R.id.tps_dlg_lay_10,
            R.id.tps_dlg_lay_11,
            R.id.tps_dlg_lay_12,
    };

    private static final int[] TYPE_TV_ID = {
            R.id.tps_dlg_tv_0,
            R.id.tps_dlg_tv_1,
            R.id.tps_dlg_tv_2,
            R.id.tps_dlg_tv_3,
            R.id.tps_dlg_tv_4,
            R.id.tps_dlg_tv_5,
            R.id.tps_dlg_tv_6,
            R.id.tps_dlg_tv_7,
            R.id.tps_dlg_tv_8,
            R.id.tps_dlg_tv_9,
            R.id.tps_dlg_tv_10,
            R.id.tps_dlg_tv_11,
            R.id.tps_dlg_tv_12,
    };

    private static final int[] TYPE_MASK_ID = {
            R.id.tps_dlg_v_mask0,
            R.id.tps_dlg_v_mask1,
            R.id.tps_dlg_v_mask2,
            R.id.tps_dlg_v_mask3,
            R.id.tps_dlg_v_mask4,
            R.id.tps_dlg_v_mask5,
            R.id.tps_dlg_v_mask6,
            R.id.tps_dlg_v_mask7,
            R.id.tps_dlg_v_mask8,
            R.id.tps_dlg_v_mask9,
            R.id.tps_dlg_v_mask10,
            R.id.tps_dlg_v_mask11,
            R.id.tps_dlg_v_mask12,
    };

    private static final int[] TYPE_IV_ID = {
            R.id.tps_dlg_iv_0,
            R.id.tps_dlg_iv_1,
            R.id.tps_dlg_iv_2,
            R.id.tps_dlg_iv_3,
            R.id.tps_dlg_iv_4,
            R.id.tps_dlg_iv_5,
            R.id.tps_dlg_iv_6,
            R.id.tps_dlg_iv_7,
            R.id.tps_dlg_iv_8,
            R.id.tps_dlg_iv_9,
            R.id.tps_dlg_iv_10,
            R.id.tps_dlg_iv_11,
            R.id.tps_dlg_iv_12,
    };

    /**
     * Black at alpha 0x7F, laid over unselected tiles; the selected tile uses the highlight color
     * read in setupViews instead.
     */
    private static final int COLOR_MASK_NORMAL = 0x7F000000;
    private int mColorMaskHighlight;

    private SActivityBase mActivity;
    private EventHandler mEventHandler;

    /**
     * Receives the newly selected type after a tap on another tile, or after an edit renames or
     * removes the selected type.
     */
    public interface EventHandler {
        void onTypeChanged(RecordType type);
    }

    @Override
    protected int layoutResId() {
        return R.layout.dialog_type_sel;
    }

    @Override
    protected void setupViews(final Dialog dlg) {
        mColorMaskHighlight = ContextCompat.getColor(dlg.getContext(), R.color.colorAccentMaskLight);

        final DataController dc = DataController.getInstance(dlg.getContext());
        final List<RecordType> types = dc.getTypes();

        // Slots past the end of the list are hidden; with 5 types, slots 0 to 4 are filled and 5
        // to 12 are GONE, and types beyond slot 12 never appear.
        for (int i=0; i<TYPE_LAY_ID.length; i++) {
            final View itemLay = dlg.findViewById(TYPE_LAY_ID[i]);
            final ImageView iv = dlg.findViewById(TYPE_IV_ID[i]);
            final View mask = dlg.findViewById(TYPE_MASK_ID[i]);
            final TextView tv = dlg.findViewById(TYPE_TV_ID[i]);

            if (i < types.size()) {
                final RecordType type = types.get(i);
                itemLay.setVisibility(View.VISIBLE);
                tv.setText(type.name);
                type.showBgImage(dlg.getContext(), iv);

                final int index = i;

                // Unselected tiles get the dark mask and white text at alpha 0x66; the current
                // index gets the highlight mask and opaque white.
                int colorMask = COLOR_MASK_NORMAL;
                int colorText = 0x66FFFFFF;
                if (i == dc.getCurTypeIndex()) {
                    colorMask = mColorMaskHighlight;
                    colorText = Color.WHITE;
                }
                mask.setBackgroundColor(colorMask);
                tv.setTextColor(colorText);

                // A tap on the selected tile only closes the dialog. Otherwise just the old and
                // new tiles are recolored in place before the index is stored and the handler
                // told, and the dialog stays open.
                itemLay.setOnClickListener(v -> {
                    final int curSel = dc.getCurTypeIndex();
                    if (curSel == index) {
                        dismiss();
                    } else {
                        View lastMask = dlg.findViewById(TYPE_MASK_ID[curSel]);
                        TextView lastTv = dlg.findViewById(TYPE_TV_ID[curSel]);
                        lastMask.setBackgroundColor(COLOR_MASK_NORMAL);
                        lastTv.setTextColor(0x66FFFFFF);

                        View curMask = dlg.findViewById(TYPE_MASK_ID[index]);
                        TextView curTv = dlg.findViewById(TYPE_TV_ID[index]);
                        curMask.setBackgroundColor(mColorMaskHighlight);
                        curTv.setTextColor(Color.WHITE);

                        dc.setCurTypeIndex(index);
                        if (mEventHandler != null)
                            mEventHandler.onTypeChanged(types.get(index));
                    }
                });

                // Slot 0 cannot be edited; returning false leaves its long press unconsumed.
                itemLay.setOnLongClickListener(v -> {
                    if (index > 0) {
                        // The name and whether the type is selected are captured before editing.
                        // If the edited type was selected and its old name no longer exists
                        // afterwards, the selection stays on it when it was renamed and falls back
                        // to index 1 when it was deleted.
                        final String editName = types.get(index).rawName;
                        final boolean editSelected = dc.getCurTypeIndex() == index;
                        EditTypeDialog.showDialog(mActivity, editName, () -> {
                            // process typename changed
                            if (editSelected)
                                if (!dc.typeNameExists(editName)) {
                                    dc.setCurTypeIndex(types.contains(type) ? index : 1);
                                    if (mEventHandler != null)
                                        mEventHandler.onTypeChanged(types.get(dc.getCurTypeIndex()));
                                }

                            // Rebuilds every tile from the list DataController now returns, so
                            // renamed, removed or added types appear and the highlight follows the
                            // stored index.
                            setupViews(dlg);
                        });
                        return true;
                    } else
                        return false;
                });
            } else
                itemLay.setVisibility(View.GONE);
        }

        // The add tile shows only while a free slot remains; with 13 types it is hidden.
        final View addLay = dlg.findViewById(R.id.tps_dlg_lay_add);
        if (types.size() >= TYPE_LAY_ID.length)
            addLay.setVisibility(View.GONE);
        else
            addLay.setVisibility(View.VISIBLE);

        final View sibAdd = dlg.findViewById(R.id.tps_dlg_sib_add);
        // An empty name opens the edit dialog for a new type, and its callback refreshes the strip
        // as an edit does.
        sibAdd.setOnClickListener(view -> EditTypeDialog.showDialog(mActivity, "", () -> setupViews(dlg)));
    }

    @Override
    protected void readyToShow(Dialog dlg) {
        // Any failure while finding or scrolling the strip is caught, so the dialog still shows,
        // only unscrolled.
        try {
            final HorizontalScrollView hsvBody = dlg.findViewById(R.id.tps_dlg_hsv_body);
            final DataController dc = DataController.getInstance(getContext());
            final int itemWidth = SScreen.dp2Px(ITEM_WIDTH_IN_DP);
            // If 120 dp comes to 240 px and 30 dp to 60 px, index 3 gives 720 px, then 660 px
            // after the pitch; index 0 gives 0, which is not above the pitch and stays 0.
            int scrollDist = dc.getCurTypeIndex()*itemWidth;
            final int pitch = SScreen.dp2Px(ITEM_PITCH_IN_DP);
            if (scrollDist > pitch)
                scrollDist -= pitch;
            log("scrollto " + scrollDist);
            hsvBody.scrollTo(scrollDist, 0);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    private void setActivity(SActivityBase activity) {
        mActivity = activity;
    }

    private void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    /**
     * The base class's showDialog obtains the instance from newInstance and passes it back to
     * onShowDialog, where the activity and handler are set; tag supplies TAG.
     */
    public static void showDialog(final SActivityBase activity, final EventHandler eventHandler) {
        showDialog(activity, new OnShowDialogListener() {
            @Override
            public TypeSelDialog newInstance() {
                return new TypeSelDialog();
            }

            @Override
            public void onShowDialog(SDialogBase iDialog) {
                TypeSelDialog dlg = (TypeSelDialog) iDialog;
                dlg.setActivity(activity);
                dlg.setEventHandler(eventHandler);
            }

            @Override
            public String tag() {
                return TAG;
            }
        });
    }

    /**
     * The body is empty, so no log call in this class produces output.
     */
    private static void log(String msg) {
    }
}
