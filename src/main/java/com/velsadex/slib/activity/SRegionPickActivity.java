/*
 * Sets up a region-pick screen: the title bar takes the theme's colorPrimaryDark, the back button
 * closes the screen, and both the alphabet locator and the code input report their results through
 * one shared toast.
 */
package com.velsadex.slib.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.velsadex.slib.R;
import com.velsadex.slib.widget.SAlphabetLocator;
import com.velsadex.slib.widget.SCodeInput;

public class SRegionPickActivity extends SActivityBase {
    private static final String TAG = "SRegionPickActivity";
    private static final boolean DEBUG = false;

    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_region_pick);

        // With resolveRefs set to true, a reference to a color resource is followed through, so
        // tv.data holds the final color value.
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimaryDark, tv, true);
        findViewById(R.id.slib_rga_lay_title).setBackgroundColor(tv.data);

        findViewById(R.id.slib_rga_sib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // One toast is created here and reused by both listeners below, so each new letter or code
        // replaces the shown text instead of queueing a new toast.
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        SAlphabetLocator alphabetLocator = findViewById(R.id.slib_rga_sal_picker);
        alphabetLocator.setOnLocPointedListener(new SAlphabetLocator.OnLocPointedListener() {
            @Override
            public void onLocationPointed(char alpha) {
                // Appending "" turns the char into a String, so the CharSequence overload of
                // setText is called; a bare char would widen to int and select setText(int), which
                // takes a resource id.
                mToast.setText(alpha + "");
                mToast.show();
            }
        });

        SCodeInput codeInput = findViewById(R.id.slib_rga_sci_input);
        codeInput.setFocus(this);
        codeInput.setOnInputFinishedCallback(new SCodeInput.OnInputFinishedCallback() {
            @Override
            public void inputFinished(String code) {
                mToast.setText(code);
                mToast.show();
            }
        });
    }
}
