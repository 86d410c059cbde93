/*
 * Provides a splash-screen base that subclasses configure by setting its protected fields.
 * fullscreen must be set before super.onCreate runs, and the view ids, logo and next activity must
 * be set before setContentView. setContentView fills in the version text and logo, then posts a
 * delayed jump to nextActivityClass with a fade transition. The back key is swallowed until that
 * jump runs, and onDestroy drops a jump that is still pending.
 */
package com.velsadex.slib.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.utils.SScreen;

public class SStartupActivityBase extends AppCompatActivity {
    static final boolean DEBUG = false;
    static final String TAG = "SStartupActivityBase";

    private static final int DEFAULT_DURATION = 1000;

    protected boolean fullscreen = false;
    protected boolean disableBackKey = false;

    protected Class<?> nextActivityClass = null;
    @IdRes
    protected int versionTextViewId = 0;
    @IdRes
    protected int textLogoViewId = 0;
    @DrawableRes
    protected int textLogoResId = 0;
    protected int duration = DEFAULT_DURATION;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, which is why this runs
        // ahead of super.onCreate.
        if (fullscreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);

        // The brought-to-front flag means an existing task was brought forward, for example by
        // relaunching a running app. In that case the splash closes at once, and the early return
        // leaves the back key enabled.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // The back key is blocked from here until the delayed jump re-enables it.
        disableBackKey = true;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);

        // A zero id means the subclass left the field unset, so this step is skipped.
        if (versionTextViewId != 0) {
            TextView versionTextView = findViewById(versionTextViewId);
            versionTextView.setText(SAppInfo.getVer(this));
        }
        if (textLogoViewId != 0 && textLogoResId != 0) {
            ImageView textLogoImgView = findViewById(textLogoViewId);
            textLogoImgView.setImageResource(textLogoResId);
        }

        if (nextActivityClass != null) {
            // A duration of zero or below falls back to the default, so 0 or -5 both become 1000
            // ms.
            if (duration <= 0) {
                duration = DEFAULT_DURATION;
            }

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(SStartupActivityBase.this, nextActivityClass);
                    startActivity(i);
                    disableBackKey = false;
                    // This is called right after startActivity and before finish, so the fade
                    // applies to this particular switch.
                    SStartupActivityBase.this.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
                    SStartupActivityBase.this.finish();
                }
            }, duration);
        }
    }

    @Override
    protected void onDestroy() {
        // A jump still pending belongs to this instance; a recreated screen posts its own.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so the default handling that would close the
        // splash never runs.
        if (disableBackKey && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public Resources getResources() {
        return SScreen.getDefFontResources(this, super.getResources());
    }
}
