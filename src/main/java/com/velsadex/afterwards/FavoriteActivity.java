/*
 * Shows one favorite record, chosen from the current epoch time, as a full-screen card whose
 * layout follows the configured card style. onCreate binds the views, and every onResume calls
 * update. update picks a record only on the first pass, then updateContent fills the date, title,
 * text, day count and favorite count from it. Tapping the body or pressing back closes the screen.
 * Callers launch it through startActivityForResult, whose enter animation pairs with the exit
 * animation set in onPause.
 */
package com.velsadex.afterwards;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.STipTextView;

import java.util.List;

public class FavoriteActivity extends SActivityBase {
    private static final String TAG = "FavoriteActivity";
    private static final boolean DEBUG = false;

    /**
     * -1 means no record is chosen yet; once set, later resumes reuse the same index instead of
     * picking again.
     */
    private int mCurIndex = -1;
    private DataController mDc;
    private STipTextView mTtvTip;
    private ImageView mIvImgBg;
    private List<Record> mRecordList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate, so the flag already holds when the base creation runs.
        fullscreen = true;
        super.onCreate(savedInstanceState);

        setContentView(CardStyle.getFavoriteLayout(Configs.getCardStyle()));

        mDc = DataController.getInstance(this);

        mIvImgBg = findViewById(R.id.iv_view_image);

        mTtvTip = findViewById(R.id.ttv_view_tip);
        mTtvTip.setVisibility(View.GONE);
        findViewById(R.id.sib_view_archive).setVisibility(View.GONE);
        findViewById(R.id.lay_view_body).setOnClickListener((View v) -> { finish(); });

        // Result code 3 is what the caller receives however this screen closes, since nothing here
        // changes it.
        setResult(3);
    }

    @Override
    public void onResume() {
        super.onResume();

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

    private void checkOutRecord() {
        // Also asks the image task to resolve each record's image URI before any background is
        // shown. Example: epoch time 1000 with 3 favorites gives 1000 % 3 = 1, the second record.
        // A null or empty list leaves mCurIndex at -1, so updateContent shows nothing and the next
        // resume tries again.
        mRecordList = mDc.getFavRecords();
        if (mRecordList != null && mRecordList.size() > 0) {
            LocalImagesTask.getInstance(this).checkRecords(mRecordList);
            mCurIndex = SDateTime.getEpochTime() % mRecordList.size();
        }
    }

    private void update() {
        if (mCurIndex < 0) {
            checkOutRecord();
        }

        updateContent();
    }

    private void updateContent() {
        if (mRecordList != null && mRecordList.size() > 0 && mCurIndex >= 0) {
            // Clamps an index past the end, e.g. index 4 in a 3-item list becomes 2.
            if (mCurIndex >= mRecordList.size()) mCurIndex = mRecordList.size() - 1;
            Record record = mRecordList.get(mCurIndex);
            record.showBgImage(mIvImgBg);

            TextView tvView;
            tvView = findViewById(R.id.tv_view_date);
            tvView.setText(record.getDateString());
            tvView = findViewById(R.id.tv_view_title);
            tvView.setText(record.title.isEmpty() ? getString(R.string.no_title) : record.title);
            tvView = findViewById(R.id.tv_view_something);
            tvView.setText(record.something);
            tvView = findViewById(R.id.tv_view_days);
            String days;
            String unit;
            // Countdown days are shown unsigned with a direction word: -5 becomes "5" with the
            // days-ago text, while 0 or more keeps the number with the days-later text. Other
            // methods show a preformatted string and hide the unit view.
            if (record.method == Record.METHOD_COUNTDOWN) {
                days = "" + record.getDaysLeft();
                if (Integer.valueOf(days) < 0) {
                    days = "" + (-Integer.valueOf(days));
                    unit = getString(R.string.days_ago);
                } else {
                    unit = getString(R.string.days_later);
                }
            } else {
                findViewById(R.id.sib_view_archive).setVisibility(View.INVISIBLE);
                days = record.getDaysString(this);
                unit = "";
            }
            tvView.setTypeface(Configs.getFont(this, Configs.FONT_MAJOR_NUMBER));
            tvView.setText(days);
            tvView = findViewById(R.id.tv_view_unit);
            if (record.method == Record.METHOD_COUNTDOWN) {
                tvView.setVisibility(View.VISIBLE);
                tvView.setText(unit);
            } else {
                tvView.setVisibility(View.INVISIBLE);
            }

            tvView = findViewById(R.id.tv_fav_count);
            tvView.setText("" + record.count);
        }
    }

    public static void startActivityForResult(SActivityBase context) {
        if (context != null) {
            Intent intent = new Intent(context, FavoriteActivity.class);
            context.startActivityForResult(intent, null);
            context.overridePendingTransition(R.anim.anim_activity_scroll_in, 0);
        }
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
