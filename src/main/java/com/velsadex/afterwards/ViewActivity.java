/*
 * Full-screen detail view for one record whose id arrives as an intent extra. onCreate loads the
 * record and wires tap-to-close, share and archive; onResume passes the storage permission state
 * to Record and calls update, which loads the record if needed, finishes when it is gone, and
 * fills the views. Archiving closes the activity with result 1 after the tip animation, otherwise
 * the result stays 3. The static startActivityForResult launches it, using shared-element
 * transitions from a list item on Lollipop and later.
 */
package com.velsadex.afterwards;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.android.SShare;
import com.velsadex.slib.widget.SOnEffectPlaying;
import com.velsadex.slib.widget.STipTextView;

public class ViewActivity extends SActivityBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "ViewActivity";

    private static final String EXTRA_ID = "EXTRA_ID";

    private ImageView mIvImgBg;
    private View mShareButton;
    private ImageView mArchiveButton;
    private STipTextView mTtvTip;

    /**
     * -1 means no id was passed; the record is only loaded when this is 0 or more.
     */
    private int mViewRecordId = -1;
    private Record mRecord;

    private DataController mDc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is in place while the base class's setup runs.
        fullscreen = true;
        super.onCreate(savedInstanceState);

        setContentView(CardStyle.getViewLayout(Configs.getCardStyle()));

        parseIntentExtra();

        mDc = DataController.getInstance(this);

        if (mViewRecordId >= 0) {
            mRecord = mDc.getRecord(mViewRecordId);
            if (mRecord != null) {
                LocalImagesTask.getInstance(this).check(mRecord);
                // Storage permission is checked only for a record with a non-empty image URI.
                needCheckStoragePermission = ((mRecord.imageUri != null) && !mRecord.imageUri.isEmpty());
            }
        }

        mIvImgBg = findViewById(R.id.iv_view_image);
        mTtvTip = findViewById(R.id.ttv_view_tip);

        final View layBody = findViewById(R.id.lay_view_body);
        layBody.setOnClickListener(v -> finish());

        mShareButton = findViewById(R.id.sib_view_share);
        // Both buttons are made invisible for the duration of the share call, which turns
        // lay_view_body into an image, and are shown again right after it.
        mShareButton.setOnClickListener(v -> {
            mShareButton.setVisibility(View.INVISIBLE);
            mArchiveButton.setVisibility(View.INVISIBLE);
            final View body = findViewById(R.id.lay_view_body);
            SShare.shareViewAsImage(ViewActivity.this, getString(R.string.share_image_title), body);
            mShareButton.setVisibility(View.VISIBLE);
            mArchiveButton.setVisibility(View.VISIBLE);
        });
        mArchiveButton = findViewById(R.id.sib_view_archive);
        // Flips the archived state and picks the message from the record's state after the call,
        // so a record that was not archived shows archived_note. The activity closes with result 1
        // only once the tip's effect finishes.
        mArchiveButton.setOnClickListener(v -> {
            if (mRecord != null) {
                mDc.archive(mRecord, !mRecord.archived);
                mDc.setListUpdatedFlag();
                String toast = mRecord.archived ?
                                getString(R.string.archived_note) :
                                getString(R.string.unarchived_note);
                mTtvTip.setText(toast);
                DataController.updateServiceNotification(ViewActivity.this);
                DataController.updateWidgets(ViewActivity.this);
                mTtvTip.setOnEffectFinished(new SOnEffectPlaying() {
                    @Override
                    public void finished() {
                        setResult(1);
                        finish();
                    }
                });
                mTtvTip.show();
            }
        });

        // Counts one view per creation; result 3 stands unless archiving replaces it with 1.
        mDc.addViewCount(mViewRecordId);
        setResult(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume, as the permission can change while paused.
        Record.setHasStoragePermission(hasStoragePermission());
        if (mViewRecordId >= 0)
            update();
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, R.anim.anim_activity_scroll_out);
        mTtvTip.release();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    static private void log(String msg) {
    }

    private void parseIntentExtra() {
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            mViewRecordId = extra.getInt(EXTRA_ID, -1);
        }
    }

    /**
     * Loads the record here when onCreate did not find it.
     */
    private void update() {
        if (mRecord == null) {
            mRecord = mDc.getRecord(mViewRecordId);
            LocalImagesTask.getInstance(this).check(mRecord);
        }
        // A record deleted since its id was passed leaves nothing to show.
        if (mRecord == null) {
            finish();
            return;
        }

        mRecord.showBgImage(mIvImgBg);
        updateContent();
    }

    private void updateContent() {
        TextView tvDate = findViewById(R.id.tv_view_date);
        tvDate.setText(mRecord.getDateString());

        TextView tvTitle = findViewById(R.id.tv_view_title);
        tvTitle.setText(mRecord.title.isEmpty() ? getString(R.string.no_title) : mRecord.title);

        TextView tvSomething = findViewById(R.id.tv_view_something);
        tvSomething.setText(mRecord.something);

        mArchiveButton.setImageResource(
                mRecord.archived ?
                            CardStyle.getUnarchiveBtnDrawable(Configs.getCardStyle()) :
                            CardStyle.getArchiveBtnDrawable(Configs.getCardStyle()));

        TextView tvDays = findViewById(R.id.tv_view_days);
        String days = "";
        String unit = "";
        // Countdown records show the size of the days left plus a direction: -5 shows 5 with
        // days_ago, 12 shows 12 with days_later, and 0 counts as later. Other methods use the
        // record's own day string and hide the unit.
        if (mRecord.method == Record.METHOD_COUNTDOWN) {
            int nDays = mRecord.getDaysLeft();
            if (nDays < 0) {
                nDays = -nDays;
                unit = getString(R.string.days_ago);
            } else
                unit = getString(R.string.days_later);
            days = nDays + "";
        } else {
            days = mRecord.getDaysString(this);
        }
        tvDays.setTypeface(Configs.getFont(this, Configs.FONT_MAJOR_NUMBER));
        tvDays.setText(days);

        TextView tvDaysUnit = findViewById(R.id.tv_view_unit);
        if (mRecord.method == Record.METHOD_COUNTDOWN) {
            tvDaysUnit.setVisibility(View.VISIBLE);
            tvDaysUnit.setText(unit);
        } else
            tvDaysUnit.setVisibility(View.GONE);
    }

    /**
     * Does nothing for a null activity. Without an item view it starts plainly with the scroll-in
     * animation. With one on Lollipop or later, the item's days and image views, plus its unit
     * view when nActivityAnimOption is 0, are paired with transition names from string resources,
     * which the target views must share. Before Lollipop it starts with no custom animation.
     */
    public static void startActivityForResult(SActivityBase activity, View itemView,
                                              int id, final int nActivityAnimOption,
                                              SResultCallback callback) {
        if (activity != null) {
            Intent intent = new Intent(activity, ViewActivity.class);

            intent.putExtra(EXTRA_ID, id);
            if (itemView == null) {
                activity.startActivityForResult(intent, callback);
                activity.overridePendingTransition(R.anim.anim_activity_scroll_in, 0);
            } else if (SBuild.isLollipop()) {
                Pair pairDays = Pair.create(itemView.findViewById(R.id.item_tv_days),
                                            activity.getString(R.string.s_transition_days));
                Pair pairImage = Pair.create(itemView.findViewById(R.id.item_iv_image),
                                            activity.getString(R.string.s_transition_image));
                ActivityOptionsCompat options;
                if (nActivityAnimOption == 0) {
                    Pair pairUnit = Pair.create(itemView.findViewById(R.id.item_tv_unit),
                                            activity.getString(R.string.s_transition_days_unit));
                    options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                            pairDays, pairImage, pairUnit);
                } else
                    options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                            pairDays, pairImage);
                activity.startActivityForResult(intent, callback, options);
            } else {
                activity.startActivityForResult(intent, callback);
            }
        }
    }
}
