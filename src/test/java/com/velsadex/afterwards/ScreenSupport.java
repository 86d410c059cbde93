package com.velsadex.afterwards;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velsadex.slib.activity.STextInputActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

/**
 * Shared steps of the screen tests: running posted work, finding shown dialogs and list rows,
 * answering activities started for a result, and making records.
 */
final class ScreenSupport {
    private ScreenSupport() {
    }

    static DataController dc() {
        return DataController.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs posted and delayed work, animations included, for 3 s of clock time. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The dialog of the SDialogBase shown on activity under tag. */
    static Dialog dialog(FragmentActivity activity, String tag) {
        idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", fragment);
        return fragment.getDialog();
    }

    /** The view of list row position (the list laid out first). */
    static View row(RecyclerView list, int position) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Answers the next activity activity started for a result; returns its intent. */
    static Intent answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", started);
        shadow.receiveResult(started.intent, resultCode, data);
        idle();
        return started.intent;
    }

    /** Taps view and types text into the STextInputActivity it starts. */
    static void typeText(Activity activity, View view, String text) {
        view.performClick();
        answer(activity, 1, new Intent().putExtra(STextInputActivity.EXTRA_TEXT_INPUT_RESULT, text));
    }

    /** Sets the editor's date daysFromToday through the SDatePicker the date row opens. */
    static void pickDate(EditActivity edit, int daysFromToday) {
        edit.findViewById(R.id.lay_edit_cont_date).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The view tagged tag under the activity's content, or null. */
    static View tagged(Activity activity, String tag) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).findViewWithTag(tag);
    }

    static Record record(String title, int daysFromToday, boolean archived) {
        Record r = new Record();
        r.title = title;
        r.depoch = com.velsadex.slib.utils.SDateTime.getDepoch(0) + daysFromToday;
        r.archived = archived;
        dc().addRecord(r);
        return r;
    }
}
