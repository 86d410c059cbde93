/*
 * Shows a picker with one row per card style and highlights the style stored in Configs. Tapping
 * another style moves the highlight, saves the new index and calls Params.upload while the dialog
 * stays open. Tapping the current style only dismisses the dialog.
 */
package com.velsadex.afterwards;

import android.app.Dialog;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

public class CardStyleDialog extends SDialogBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "CardStyleDialog";

    /**
     * The listener supplies a fresh dialog instance and its tag. Nothing needs to be passed in,
     * because setupViews reads the current style from Configs.
     */
    public static void showDialog(SActivityBase activity) {
        showDialog(activity, new OnShowDialogListener() {
            @Override
            public CardStyleDialog newInstance() {
                return new CardStyleDialog();
            }

            @Override
            public void onShowDialog(SDialogBase dialog) {

            }

            @Override
            public String tag() {
                return TAG;
            }
        });
    }

    @Override
    protected int layoutResId() {
        return R.layout.dialog_card_style;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        List<SListViewItem> styleItems = new ArrayList<>();
        for (int i = 0; i < CardStyle.size(); i++) {
            CardStyleItem item = new CardStyleItem();
            item.cardStyle = new CardStyle(i);
            // Only the flag is set here, because the item's views do not exist yet; setupView
            // applies it when the row is bound.
            item.selected = i == Configs.getCardStyle();
            item.setEventHandler(new CardStyleItem.EventHandler() {
                @Override
                public void onClick(CardStyleItem item) {
                    if (item.cardStyle.index == Configs.getCardStyle()) {
                        dismiss();
                        return;
                    }
                    // Every row is updated, which clears the old highlight and sets the new one
                    // before the choice is persisted.
                    for (SListViewItem sItem : styleItems) {
                        CardStyleItem csi = (CardStyleItem) sItem;
                        csi.setSelected(csi.cardStyle.index == item.cardStyle.index);
                    }
                    Configs.setCardStyle(item.cardStyle.index);
                    Params.upload(getActivity());
                }
            });
            styleItems.add(item);
        }

        final SListView slvStyles = dialog.findViewById(R.id.css_dlg_slv_list);
        slvStyles.init(styleItems, CardStyleItem.getLayoutResMap());
    }

    private static void log(String msg) {
    }
}
