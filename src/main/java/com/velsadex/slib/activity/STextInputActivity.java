/*
 * Collects one piece of text from the user. A static launcher packs the title, initial text, hint
 * and length limit into the intent, and onCreate reads them back into the views. confirm hands the
 * typed text back through SActivityBase's request-code routing, so the caller's SResultCallback
 * receives it. The dialog launcher reaches the same path through the dialog's activity, and does
 * nothing when that activity is not an SActivityBase.
 */
package com.velsadex.slib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.dialog.SDialogBase;

/**
 * A screen with one text field. OK returns result code 1 with the text (possibly "") under
 * EXTRA_TEXT_INPUT_RESULT; leaving by back returns code 2.
 */
public class STextInputActivity extends SActivityBase {
    private static final String TAG = "STextInputActivity";
    private static final boolean DEBUG = false;

    public static final String EXTRA_TEXT_INPUT_RESULT = "EXTRA_TEXT_INPUT_RESULT";
    private static final String EXTRA_TITLE = "EXTRA_TITLE"; //String
    private static final String EXTRA_TEXT = "EXTRA_TEXT"; //String, initial text
    private static final String EXTRA_HINT = "EXTRA_HINT"; //String
    private static final String EXTRA_MAX_LENGTH = "EXTRA_MAX_LENGTH"; //int, > 0 limits the length

    private EditText mEtInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slib_activity_text_input);

        // Default result. Only OK reports code 1.
        setResult(2);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.slib_tia_tv_title)).setText(intent.getStringExtra(EXTRA_TITLE));

        mEtInput = findViewById(R.id.slib_tia_et_input);
        // A missing extra reads as 0, so no filter is added; for example 20 caps the field at 20
        // characters.
        int maxLength = intent.getIntExtra(EXTRA_MAX_LENGTH, 0);
        if (maxLength > 0) {
            mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        mEtInput.setHint(intent.getStringExtra(EXTRA_HINT));
        String text = intent.getStringExtra(EXTRA_TEXT);
        // The caret is moved to the end of the preset text; a null extra leaves the field empty.
        if (text != null) {
            mEtInput.setText(text);
            mEtInput.setSelection(mEtInput.getText().length());
        }

        // finish() here keeps the default result set earlier, so the caller sees code 2 and null
        // data.
        findViewById(R.id.slib_tia_btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.slib_tia_btn_ok).setOnClickListener(v -> confirm());
    }

    private void confirm() {
        Intent data = new Intent();
        data.putExtra(EXTRA_TEXT_INPUT_RESULT, mEtInput.getText().toString());
        log("result " + data.getStringExtra(EXTRA_TEXT_INPUT_RESULT));
        // setResult must come before finish() so the caller receives code 1 together with the
        // data.
        setResult(1, data);
        finish();
    }

    /**
     * Opens the input screen from an activity; cb gets the result.
     */
    public static void startActivityForResult(SActivityBase caller, String title, String text,
                                              String hint, int maxLength, SResultCallback cb) {
        // A null caller launches nothing, and the callback is never called.
        if (caller == null) {
            return;
        }
        caller.startActivityForResult(makeIntent(caller, title, text, hint, maxLength), cb);
    }

    /**
     * Opens the input screen from a dialog; the dialog's activity delivers the result to cb.
     */
    public static void startActivityForResult(SDialogBase caller, String title, String text,
                                              String hint, int maxLength, SResultCallback cb) {
        // Results are delivered through SActivityBase's callback table, so a dialog hosted by any
        // other activity cannot open this screen.
        if (caller == null || !(caller.getActivity() instanceof SActivityBase)) {
            return;
        }
        startActivityForResult((SActivityBase) caller.getActivity(), title, text, hint, maxLength, cb);
    }

    private static Intent makeIntent(SActivityBase caller, String title, String text, String hint,
                                     int maxLength) {
        Intent intent = new Intent(caller, STextInputActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        // A null text is stored as a null extra, so onCreate leaves the field unset.
        intent.putExtra(EXTRA_TEXT, text);
        intent.putExtra(EXTRA_HINT, hint);
        // Always written, even when 0; onCreate treats 0 or a negative value as no limit.
        intent.putExtra(EXTRA_MAX_LENGTH, maxLength);
        return intent;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
