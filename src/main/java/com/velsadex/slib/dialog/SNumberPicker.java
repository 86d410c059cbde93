/*
 * Shows a dialog with one or two NumberPicker columns, each configured from an Info entry in a
 * list. showDialog stores the list through the base-class listener, and setupViews finds the views
 * and applies the stored list through updateInfoList. That method configures the first entry, and
 * the second as well when the list has more than one, hiding the second column otherwise. Each
 * column clamps its range, builds its display strings from the listener, and writes to a single
 * shared message view.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class SNumberPicker extends SDialogBase {

    private static final String TAG = "SNumberPicker";
    private static final boolean DEBUG = false;
    private static void log(String msg) {}

    /**
     * getDisplayValue returning null or empty shows the plain number, and getMessage returning
     * null clears the message.
     */
    public interface OnEventListener {
        void onValueChanged(SNumberPicker picker, int oldVal, int newVal);
        String getMessage(int value);
        String getDisplayValue(int value);
    }

    /**
     * Describes one column. setPickerGroup may change maxValue and value in place to bring them
     * into range.
     */
    public static class Info {
        public String title;
        public int value;
        public int minValue;
        public int maxValue;
        public OnEventListener listener;
    }

    /**
     * Index 0 holds the first column's views and index 1 the second's, matching positions in
     * mInfoList.
     */
    private TextView[] mArrTvTitle = new TextView[2];
    private TextView mTvMsg;
    private NumberPicker[] mArrNumberPicker = new NumberPicker[2];

    private List<SNumberPicker.Info> mInfoList;
    private View mLayPickerGroup2;

    @Override
    protected int layoutResId() {
        return R.layout.slib_dialog_number_picker_old;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        mTvMsg = dialog.findViewById(R.id.slib_dlg_np_tv_msg);
        mArrTvTitle[0] = dialog.findViewById(R.id.slib_dlg_np_tv_title1);
        mArrTvTitle[1] = dialog.findViewById(R.id.slib_dlg_np_tv_title2);
        mArrNumberPicker[0] = dialog.findViewById(R.id.slib_dlg_np_npk_picker1);
        mArrNumberPicker[1] = dialog.findViewById(R.id.slib_dlg_np_npk_picker2);
        mLayPickerGroup2 = dialog.findViewById(R.id.slib_dlg_np_lay_picker2);
        updateInfoList(mInfoList);
    }

    private void setPickerGroup(int grp) {
        // Only indices 0 and 1 are handled, so list entries after the second are never shown.
        if (grp < 0 || grp > 1) return;
        final Info info = mInfoList.get(grp);

        TextView tvTitle = mArrTvTitle[grp];
        tvTitle.setText(info.title);
        // Tapping a column's title closes the whole dialog.
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // Example: min 5, max 3, value 10 gives max 5, and then value is clamped to 5.
        if (info.maxValue < info.minValue) info.maxValue = info.minValue;
        if (info.value < info.minValue) info.value = info.minValue;
        if (info.value > info.maxValue) info.value = info.maxValue;

        // One label per value from min to max. Example: min 1, max 12 gives 12 labels, with
        // data[0] for 1 and data[11] for 12.
        String[] data = new String[info.maxValue - info.minValue + 1];
        int index = 0;
        for (int i = info.minValue; i <= info.maxValue; i++) {
            String val = "";
            if (info.listener != null) val = info.listener.getDisplayValue(i);
            if (val == null || val.isEmpty()) val = "" + i;
            data[index++] = val;
        }

        NumberPicker numberPicker = mArrNumberPicker[grp];
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Clearing the old labels first keeps the picker from checking a previous, shorter array
        // while min and max change. The new labels are set only after the range is final.
        numberPicker.setDisplayedValues(null);
        numberPicker.setMinValue(info.minValue);
        numberPicker.setMaxValue(info.maxValue);
        numberPicker.setDisplayedValues(data);
        numberPicker.setValue(info.value);

        // Shows the message for the starting value before any scroll happens.
        updateMsg(info, info.value);

        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Without a listener, a scroll updates neither the message nor anything else.
                // Info.value is never updated here, so it keeps the starting value.
                if (info.listener != null) {
                    updateMsg(info, newVal);
                    info.listener.onValueChanged(SNumberPicker.this, oldVal, newVal);
                }
            }
        });
    }

    /**
     * Both columns write to the same view, so it shows the message for whichever column changed
     * last.
     */
    private void updateMsg(Info info, int value) {
        if (info.listener != null) {
            String msg = info.listener.getMessage(value);
            if (msg == null) msg = "";
            mTvMsg.setText(msg);
            if (msg.isEmpty()) {
                // The background is transparent when there is no message and light grey when there
                // is one.
                mTvMsg.setBackgroundColor(0x00000000);
            } else {
                mTvMsg.setBackgroundColor(0xffdddddd);
            }
        }
    }

    private void setInfoList(List<SNumberPicker.Info> infoList) {
        mInfoList = infoList;
    }

    /**
     * Also public, so it can reconfigure a dialog that is already showing. A null or empty list
     * leaves the views as they are.
     */
    public void updateInfoList(List<SNumberPicker.Info> infoList) {
        mInfoList = infoList;

        if (mInfoList == null || mInfoList.isEmpty()) return;

        setPickerGroup(0);
        if (mInfoList.size() > 1) {
            setPickerGroup(1);
            mLayPickerGroup2.setVisibility(View.VISIBLE);
        } else {
            mLayPickerGroup2.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the list to the dialog instance through the base class's show mechanism, keyed by
     * TAG.
     */
    public static void showDialog(
            SActivityBase activity,
            final List<SNumberPicker.Info> infoList
    ) {
        SDialogBase.OnShowDialogListener listener=
                new SDialogBase.OnShowDialogListener() {
                    @Override
                    public String tag() {
                        return TAG;
                    }

                    @Override
                    public SNumberPicker newInstance() {
                        return new SNumberPicker();
                    }

                    @Override
                    public void onShowDialog(SDialogBase dialog) {
                        SNumberPicker pickerDialog = (SNumberPicker) dialog;
                        pickerDialog.setInfoList(infoList);
                    }
                };

        showDialog(activity, listener);
    }
}
