package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;

/**
 * Base of the library's and the app's dialogs: a DialogFragment whose dialog shows
 * layoutResId(). setupViews runs once the layout is set (subclasses may call it again to
 * rebuild), readyToShow once the dialog is laid out on screen, and onDismiss(SDialogBase) when
 * it goes away.
 */
public abstract class SDialogBase extends DialogFragment {
    private static final String TAG = "SDialogBase";
    private static final boolean DEBUG = false;

    /**
     * Makes, configures and names the dialog that showDialog shows.
     */
    public interface OnShowDialogListener {
        SDialogBase newInstance();
        void onShowDialog(SDialogBase dialog);
        String tag();
    }

    private boolean mReadyToShowCalled = false;

    protected abstract int layoutResId();

    protected abstract void setupViews(Dialog dialog);

    /**
     * Called once the dialog is shown and laid out.
     */
    protected void readyToShow(Dialog dialog) {
    }

    /**
     * Called when the dialog goes away.
     */
    protected void onDismiss(SDialogBase dialog) {
    }

    /**
     * Makes the dialog with listener.newInstance(), lets listener.onShowDialog configure it, and
     * shows it on the activity under listener.tag(). A null activity does nothing.
     */
    public static void showDialog(SActivityBase activity, OnShowDialogListener listener) {
        if (activity == null) return;
        SDialogBase dialog = listener.newInstance();
        listener.onShowDialog(dialog);
        dialog.show(activity.getSupportFragmentManager(), listener.tag());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), R.style.slib_DialogTheme);
        dialog.setContentView(layoutResId());
        setupViews(dialog);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null || mReadyToShowCalled) return;
        mReadyToShowCalled = true;
        final View decor = dialog.getWindow().getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                decor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                readyToShow(dialog);
            }
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        onDismiss(this);
    }
}
