/*
 * Settings screen. onCreate wires each row to its dialog, sharing, rating, FAQ or terms page, and
 * sets up the password-protection, copy-pictures and notification-window switches. update reads
 * the switch states on every resume and whenever an ACTION_UPDATE_SETTINGS broadcast arrives
 * through a receiver registered in onCreate and removed in onDestroy. Changes to the copy-pictures
 * and notification switches are uploaded through Params after a one-second delay that restarts on
 * each change, and onDestroy cancels any upload still pending.
 */
package com.velsadex.afterwards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SAuthorsWorksActivity;
import com.velsadex.slib.activity.STermsOfUseActivity;
import com.velsadex.slib.ad.opensdk.SQqSdk;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.login.SLogin;
import com.velsadex.slib.platform.SFaq;
import com.velsadex.slib.utils.SNet;
import com.velsadex.slib.widget.SCopyPicsSwitcher;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.SPwdProtSwitcher;
import com.velsadex.slib.widget.SRedDotTextView;
import com.velsadex.slib.widget.SWaitingWindow;

import java.lang.ref.WeakReference;

public class SettingsActivity extends SActivityBase {
    private static final String TAG = "SettingsActivity";
    private static final boolean DEBUG = false;

    public static final String ACTION_UPDATE_SETTINGS = "com.velsadex.afterthen.action.ACTION_UPDATE_SETTINGS";

    private BasicReceiver mBasicReceiver;

    /**
     * Holds the activity only weakly, so a registered receiver does not keep it in memory; only
     * ACTION_UPDATE_SETTINGS triggers a refresh.
     */
    private static class BasicReceiver extends BroadcastReceiver {
        private final WeakReference<SettingsActivity> mHostRef;

        public BasicReceiver (SettingsActivity host) {
            mHostRef = new WeakReference<>(host);
        }

        @Override
        public void onReceive (Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;

            SettingsActivity host = mHostRef.get();
            if (intent.getAction().equals(ACTION_UPDATE_SETTINGS)) {
                host.update();
            }
        }
    }

    private SWaitingWindow mWaitingWindow;
    private SHandler mHandler;
    /**
     * Clears mHandler before uploading, so once the upload has run, nothing pending is left for
     * onDestroy or uploadParams to cancel.
     */
    private final Runnable mRunnableUploadParams = () -> {
        mHandler = null;
        Params.upload(SettingsActivity.this);
    };

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // SLogin reports account parameter changes to onAccParamsUpdated, which passes them on to
        // Params.
        SLogin.init(this, SQqSdk.getInstance(this), this::onAccParamsUpdated);
        registerBasicReceiver();

        ViewGroup lay = findViewById(R.id.lay_set_frame);
        mWaitingWindow = new SWaitingWindow(lay, 1);

        rdm.register(65536, R.id.rdtv_set_faq);
        rdm.register(131072, R.id.rdtv_set_authors_works);

        ((SRedDotTextView)findViewById(R.id.rdtv_set_faq)).setText(getString(R.string.slib_faq), 16, R.color.colorMajorText);
        ((SRedDotTextView)findViewById(R.id.rdtv_set_authors_works)).setText(getString(R.string.slib_authors_works), 16, R.color.colorMajorText);

        findViewById(R.id.sib_set_back).setOnClickListener(v -> finish());
        // The dialog opens with the sort method currently saved in Configs.
        findViewById(R.id.lay_set_sort_mode).setOnClickListener(v -> SortTypeDialog.showDialog(this, Configs.getSortMethod()));
        findViewById(R.id.lay_set_display_style).setOnClickListener(v -> CardStyleDialog.showDialog(this));
        findViewById(R.id.lay_set_share).setOnClickListener(v -> DataController.share(SettingsActivity.this));
        findViewById(R.id.lay_set_score).setOnClickListener(v -> score());
        findViewById(R.id.lay_set_authors_works).setOnClickListener(v -> openAuthorsWorksActivity());
        findViewById(R.id.lay_set_faq).setOnClickListener(v -> SFaq.startActivity(SettingsActivity.this));
        findViewById(R.id.lay_set_terms_of_use).setOnClickListener(v -> openTermsOfUseActivity());

        ((SPwdProtSwitcher)findViewById(R.id.pps_set_password_protection)).setHost(this, () -> {
            DataController.updateServiceNotification(SettingsActivity.this);
            DataController.updateWidgets(SettingsActivity.this);
        });
        ((SCopyPicsSwitcher)findViewById(R.id.cps_set_copy_pics)).setup(this, new SCopyPicsSwitcher.EventHandler() {
            @Override
            public void onSwitchChanged(boolean on) {
                uploadParams();
            }

            @Override
            public void onDoCopyPicsRequired() {
                String tip = getString(R.string.slib_plase_wait);
                mWaitingWindow.open(SettingsActivity.this, tip);
                LocalImagesTask.getInstance(SettingsActivity.this).checkAll(SettingsActivity.this, () -> mWaitingWindow.close());
            }
        });
        ((SImageSwitcher)findViewById(R.id.sis_set_notification_window)).setOnSideChangedListener(side -> {
            Configs.setNotificationWindowOn(!side);
            uploadParams();
            MainService.start(SettingsActivity.this);
        });
        ((TextView)findViewById(R.id.tv_set_ver)).setText(SAppInfo.getVer(this));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        SLogin.onResume(this);

        update();
    }

    @Override
    public void onPause() {
        if (mWaitingWindow != null) mWaitingWindow.close();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterBasicReceiver();
        // Cancels a pending upload so it cannot run after the activity is gone.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUploadParams);
            mHandler = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        SPwdProtSwitcher pps_set_password_protection = findViewById(R.id.pps_set_password_protection);
        if (pps_set_password_protection != null && pps_set_password_protection.onBackPressed()) return;
        SCopyPicsSwitcher cps_set_copy_pics = findViewById(R.id.cps_set_copy_pics);
        if (cps_set_copy_pics != null && cps_set_copy_pics.onBackPressed()) return;
        super.onBackPressed();
    }

    @Override
    protected void onAccParamsUpdated(String paramsJson) {
        log("onAccParamsUpdated " + (paramsJson == null ? "NULL" : paramsJson));
        Params.accParamsUpdated(this, paramsJson);
    }

    /**
     * Brings the three switches in line with the stored settings; running it again changes
     * nothing, so it can run on both resume and broadcast.
     */
    private void update() {
        SImageSwitcher sis = findViewById(R.id.sis_set_notification_window);
        if (Configs.isNotificationWindowOn()) sis.setToSideB();
        else sis.setToSideA();

        ((SPwdProtSwitcher)findViewById(R.id.pps_set_password_protection)).update();

        ((SCopyPicsSwitcher)findViewById(R.id.cps_set_copy_pics)).update();
    }

    private void uploadParams() {
        // A pending upload is cancelled and a new one is posted for 1000 ms later, so two changes
        // within a second give one upload.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUploadParams);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUploadParams, 1000);
    }

    private void score() {
        // The scored flag is set as soon as the market page is requested, whatever the user does
        // there.
        SNet.visitMarketDetail(this);
        Configs.setAlreadyScored(true);
    }

    private void openAuthorsWorksActivity() {
        SAuthorsWorksActivity.startActivity(this);
    }

    private void openTermsOfUseActivity() {
        Intent intent = new Intent(this, STermsOfUseActivity.class);
        startActivity(intent);
    }

    private void registerBasicReceiver() {
        // Reuses the receiver if one exists. It is registered in onCreate and unregistered in
        // onDestroy, so updates arrive even while the activity is paused.
        if (mBasicReceiver == null) mBasicReceiver = new BasicReceiver(SettingsActivity.this);

        IntentFilter intf = new IntentFilter();
        intf.addAction(ACTION_UPDATE_SETTINGS);
        registerReceiver(mBasicReceiver, intf);
    }

    private void unregisterBasicReceiver() {
        // Clearing the field means a later call does not unregister the receiver a second time.
        if (mBasicReceiver != null) {
            unregisterReceiver(mBasicReceiver);
            mBasicReceiver = null;
        }
    }

    private static void log(String text) {
    }
}
