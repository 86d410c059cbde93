/*
 * Shows a dialog with one custom picker widget configured from a single Info. showDialog stores
 * the Info through the base-class listener, and setupViews configures the picker when an Info is
 * present. The range is clamped, labels are built from the listener, and a message line is updated
 * from getMessage. When the listener is set, each change writes the new value back into the Info,
 * so the caller's object holds the current selection.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;

@SuppressWarnings("WeakerAccess")
public class SNumberPickerDialog extends SDialogBase {

    private static final String TAG = "SNumberPickerDialog";
    private static final boolean DEBUG = false;
    private static void log(String msg) {}

    /**
     * getDisplayValue returning null or empty shows the plain number, and getMessage returning
     * null clears the message.
     */
    public interface OnEventListener {
        void onValueChanged(SNumberPickerDialog picker, int oldVal, int newVal);
        String getMessage(int value);
        String getDisplayValue(int value);
    }

    public static class Info {
        public String title;
        public int value;
        public int minValue;
        public int maxValue;
        public OnEventListener listener;
    }

    private TextView mTvMsg;

    /**
     * Shared with the caller. Clamping and value changes modify this object directly.
     */
    private Info mInfo;

    @Override
    protected int layoutResId() {
        return R.layout.slib_dialog_number_picker;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        mTvMsg = dialog.findViewById(R.id.slib_dlg_np_tv_msg);
        updateInfo(dialog);
    }

    private void setupPicker(Dialog dialog) {
        TextView tvTitle = dialog.findViewById(R.id.slib_dlg_np_tv_title);
        tvTitle.setText(mInfo.title);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // Example: min 10, max 4, value 0 gives max 10 and value 10.
        if (mInfo.maxValue < mInfo.minValue) mInfo.maxValue = mInfo.minValue;
        if (mInfo.value < mInfo.minValue) mInfo.value = mInfo.minValue;
        if (mInfo.value > mInfo.maxValue) mInfo.value = mInfo.maxValue;

        // One label per value. Example: min 0, max 59 gives 60 labels, with data[i] for value i.
        String[] data = new String[mInfo.maxValue - mInfo.minValue + 1];
        int index = 0;
        for (int i = mInfo.minValue; i <= mInfo.maxValue; i++) {
            String val = "";
            if (mInfo.listener != null) val = mInfo.listener.getDisplayValue(i);
            if (val == null || val.isEmpty()) val = "" + i;
            data[index++] = val;
        }

        com.velsadex.slib.widget.SNumberPicker numberPicker = dialog.findViewById(R.id.slib_dlg_np_npk_picker);
        numberPicker.setDescendantFocusability(com.velsadex.slib.widget.SNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Old labels are cleared before the range changes, and the new ones are set after.
        numberPicker.setDisplayedValues(null);
        numberPicker.setMinValue(mInfo.minValue);
        numberPicker.setMaxValue(mInfo.maxValue);
        numberPicker.setDisplayedValues(data);
        numberPicker.setValue(mInfo.value);

        updateMsg();

        numberPicker.setOnValueChangeListener(new com.velsadex.slib.widget.SNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(com.velsadex.slib.widget.SNumberPicker picker, int oldVal, int newVal) {
                if (mInfo.listener != null) {
                    // Stored before updateMsg, because updateMsg reads mInfo.value instead of
                    // taking the value as an argument.
                    mInfo.value = newVal;
                    updateMsg();
                    mInfo.listener.onValueChanged(SNumberPickerDialog.this, oldVal, newVal);
                }
            }
        });
    }

    /**
     * Does nothing when there is no listener, so the message view keeps whatever the layout gives
     * it.
     */
    private void updateMsg() {
        if (mInfo.listener != null) {
            String msg = mInfo.listener.getMessage(mInfo.value);
            if (msg == null) msg = "";
            mTvMsg.setText(msg);
            if (msg.isEmpty()) {
                mTvMsg.setBackgroundColor(0x00000000);
            } else {
                mTvMsg.setBackgroundColor(0xffdddddd);
            }
        }
    }

    private void setInfo(Info info) {
        mInfo = info;
    }

    private void updateInfo(Dialog dialog) {
        // Without an Info, the picker and title stay as the layout defines them.
        if (mInfo != null) setupPicker(dialog);
    }

    /**
     * Passes the Info to the dialog instance through the base class's show mechanism, keyed by
     * TAG.
     */
    public static void showDialog(
            SActivityBase activity,
            final Info info
    ) {
        SDialogBase.OnShowDialogListener listener=
                new SDialogBase.OnShowDialogListener() {
                    @Override
                    public String tag() {
                        return TAG;
                    }

                    @Override
                    public SNumberPickerDialog newInstance() {
                        return new SNumberPickerDialog();
                    }

                    @Override
                    public void onShowDialog(SDialogBase dialog) {
                        SNumberPickerDialog pickerDialog = (SNumberPickerDialog) dialog;
                        pickerDialog.setInfo(info);
                    }
                };

        showDialog(activity, listener);
    }
}
