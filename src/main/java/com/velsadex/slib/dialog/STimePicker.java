/*
 * Shows the platform TimePickerDialog inside an SDialogBase fragment. showDialog stores the start
 * time and listener and then shows the fragment. onCreateDialog uses that time when it is valid,
 * falls back to the current time, and follows the device's 12- or 24-hour setting. It then resets
 * the stored time to -1, so the first onTimeSet always counts as a change. The listener fires only
 * when the chosen time differs from the stored one.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class STimePicker extends SDialogBase implements TimePickerDialog.OnTimeSetListener {

    public interface OnTimeSetListener {
        void onTimeSet(int hour, int min);
    }

    private static final String TAG = "STimePicker";
    private static final boolean DEBUG = false;
    private void log(String msg) {}

    /**
     * Holds the requested start time until onCreateDialog, then -1, then the last time reported to
     * the listener.
     */
    private int mHour;
    private int mMin;

    private OnTimeSetListener mOnTimeSetListener;

    private void setTime(int hour, int min) {
        mHour = hour;
        mMin = min;
    }

    private void setOnTimeSetListener(OnTimeSetListener listener) {
        mOnTimeSetListener = listener;
    }

    /**
     * Unused: the dialog is the platform TimePickerDialog made in onCreateDialog.
     */
    @Override
    protected int layoutResId() {
        return 0;
    }

    @Override
    protected void setupViews(Dialog dialog) {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.getDefault());
        final Calendar cal = Calendar.getInstance();
        // The requested time is used only when both parts are in range. Example: hour 24 or minute
        // 60 leaves the calendar at the current time.
        if (mHour>=0 && mHour<24 && mMin>=0 && mMin<60) {
            cal.set(Calendar.HOUR_OF_DAY, mHour);
            cal.set(Calendar.MINUTE, mMin);
        }
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);

        Context context = getContext();
        // getContext() returns null when the fragment is not attached, and a dialog cannot be
        // built without a context.
        if (context == null) {
            throw new IllegalArgumentException("获取不到Context，无法创建对话框！");
        }
        // Resetting to -1 makes the first pick always differ. A later pick of the same time in
        // this fragment is then ignored.
        mHour = -1;
        mMin = -1;
        return new TimePickerDialog(context, this, hour, min, DateFormat.is24HourFormat(context));
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        log("--->>>> onTimeSet hour " + hour + " min " + minute);
        // Only a changed time is stored and reported.
        if (mHour != hour || mMin != minute) {
            mHour = hour;
            mMin = minute;
            if (mOnTimeSetListener != null) mOnTimeSetListener.onTimeSet(hour, minute);
        }
    }

    /**
     * Stores the start time and listener before show(), because onCreateDialog reads them when the
     * fragment builds its dialog.
     */
    public static void showDialog(
            @NonNull AppCompatActivity activity,
            int hour,
            int min,
            @NonNull OnTimeSetListener listener
    ) {
        STimePicker dialog = new STimePicker();

        dialog.setTime(hour, min);
        dialog.setOnTimeSetListener(listener);
        dialog.show(activity.getSupportFragmentManager(), TAG);
    }
}
