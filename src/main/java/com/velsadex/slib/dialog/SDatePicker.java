package com.velsadex.slib.dialog;

import android.app.DatePickerDialog;
import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A date picker dialog working with "yyyy-MM-dd" date texts.
 */
public class SDatePicker {
    private static final String TAG = "SDatePicker";
    private static final boolean DEBUG = false;

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    public interface OnDateSetListener {
        /**
         * month is 0-based, as in Calendar.
         */
        void onDateSet(int year, int month, int day);
    }

    /**
     * Shows a date picker starting at date (today when it is not a "yyyy-MM-dd" date). minDate
     * and maxDate (nullable "yyyy-MM-dd" texts) bound the choice.
     */
    public static void showDialog(SActivityBase activity, String date, String minDate, String maxDate,
                                  OnDateSetListener listener) {
        if (activity == null) return;
        Calendar cal = Calendar.getInstance();
        Date initial = parse(date);
        if (initial != null) cal.setTime(initial);
        log("showDialog " + date);
        DatePickerDialog dialog = new DatePickerDialog(activity, (view, year, month, day) -> {
            if (listener != null) listener.onDateSet(year, month, day);
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        Date min = parse(minDate);
        if (min != null) dialog.getDatePicker().setMinDate(min.getTime());
        Date max = parse(maxDate);
        if (max != null) dialog.getDatePicker().setMaxDate(max.getTime());
        dialog.show();
    }

    /**
     * The date in text, or null when text is null or not a "yyyy-MM-dd" date.
     */
    private static Date parse(String text) {
        if (text == null) return null;
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        sdf.setLenient(false);
        try {
            return sdf.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
