/*
 * Lets the user create a new Record or edit a stored one, then reports the outcome to the caller
 * through result codes. A caller starts it with startActivityForResult and a record id. A negative
 * id means a new record, which is built from the static draft sBufferedRecord; any other id loads
 * the record from DataController. Every onResume re-reads the id and calls update(), which builds
 * mRecord once and then redraws the image, type and content rows from it. Pickers, dialogs and
 * text-input screens each write one field of mRecord and redraw, and nothing is stored until
 * save(); the result codes are 2 for a buffered draft, 4 for an add, 5 for an edit and 6 for a
 * delete request.
 */
package com.velsadex.afterwards;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.activity.STextInputActivity;
import com.velsadex.slib.activity.gallery.SGalleryActivity;
import com.velsadex.slib.android.SGestureDetector;
import com.velsadex.slib.dialog.SDatePicker;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.SOnEffectPlaying;
import com.velsadex.slib.widget.SPromptWindow;
import com.velsadex.slib.widget.STipTextView;

import java.util.List;

public class EditActivity extends SActivityBase {
    private static final String TAG = "EditActivity";
    private static final boolean DEBUG = false;

    /**
     * Carries mRecord.id back to the caller, together with result code 4 or 5, from save().
     */
    public static final String EXTRA_RESULT_ID = "EXTRA_RESULT_ID";

    private DataController mDc;

    private static final String EXTRA_ID = "EXTRA_ID";
    /**
     * Read from EXTRA_ID on each resume and -1 when the extra is absent. A value below zero means
     * a new record, above zero shows the delete button, and zero or more shows the edit title.
     */
    private int mEditRecordId;

    private ImageView mIvImgBg;
    /**
     * Working record, built once by update(). For a new record it is a new Record made from the
     * draft; the draft itself changes only in saveBuffer(), save() or a confirmed delete.
     */
    private Record mRecord;
    /**
     * mTtvTip shows the notes for the two switches; mTtvSaveTip shows the validation messages from
     * save().
     */
    private STipTextView mTtvTip, mTtvSaveTip;

    /**
     * An unsaved new-record draft shared across instances of this screen. It is written on system
     * back from a new record, cleared on save or delete, and used to seed the next "add new"
     * session.
     */
    private static Record sBufferedRecord;

    private SGestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        mDc = DataController.getInstance(this);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission may be granted while the gallery is in front.
        Record.setHasStoragePermission(hasStoragePermission());
        // Runs on every resume, including returns from the gallery and text-input screens. Because
        // update() keeps an existing mRecord, edits made before leaving survive.
        parseIntentExtra();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Exit slide that pairs with the slide-in set by startActivityForResult; both tip views
        // are released whenever the screen leaves the front.
        overridePendingTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_out_to_left);
        mTtvTip.release();
        mTtvSaveTip.release();
    }

    @Override
    public void onBackPressed() {
        // A new record's draft is copied before super finishes the activity; an existing record is
        // not a draft. The on-screen back button calls finish() directly and does not buffer.
        if (mEditRecordId < 0) saveBuffer();
        super.onBackPressed();
    }

    private void initViews() {
        mIvImgBg = findViewById(R.id.iv_edit_image);
        mTtvTip = findViewById(R.id.ttv_edit_tip);
        mTtvSaveTip = findViewById(R.id.ttv_edit_save_tip);

        // The on-screen back button finishes without buffering the draft or setting a result.
        findViewById(R.id.sib_edit_back).setOnClickListener(v -> finish());
        findViewById(R.id.sib_edit_del).setOnClickListener(v -> {
            checkDel();
        });

        findViewById(R.id.stb_edit_save).setOnClickListener(v -> {
            save();
        });

        // The prev and next buttons step through the record's images and redraw the background.
        findViewById(R.id.sib_edit_prev).setOnClickListener(v -> {
            mRecord.prevImage();
            mRecord.showBgImage(mIvImgBg);
        });

        findViewById(R.id.sib_edit_next).setOnClickListener(v -> {
            mRecord.nextImage();
            mRecord.showBgImage(mIvImgBg);
        });

        findViewById(R.id.sib_edit_gallery).setOnClickListener(v -> {
            String clipNote = getString(R.string.clip_note);
            float w = 1028.0f;
            float h = 540.0f;
            // Opens the gallery with the sizes 1028 by 540. Only result code 1 with non-null data
            // is used: the first returned path becomes imageUri, the clip path becomes clipUri,
            // and setUseUri() plus showBgImage redraw the background.
            SGalleryActivity.startActivityForResult(this, 0,
                    Record.getSuffix(), 1, w, h, SScreen.dp2Px(7.0f), clipNote, (resultCode, data) -> {
                if (resultCode == 1) {
                    if (data != null) {
                        List<String> pathList = data.getStringArrayListExtra(SGalleryActivity.EXTRA_RESULT_PATH_LIST);
                        String clipPath = data.getStringExtra(SGalleryActivity.EXTRA_RESULT_CLIP);
                        log("clipPath: " + clipPath);
                        mRecord.imageUri = pathList.get(0);
                        mRecord.clipUri = clipPath;
                        mRecord.setUseUri();
                        mRecord.showBgImage(mIvImgBg);
                    }
                }
            });
        });

        SImageSwitcher sisYearly = findViewById(R.id.sis_edit_yearly);
        // Side A means off and side B means on, so yearly is set to !isSideA; the tip names the
        // new state and updateContent() redraws. The null check covers side changes that arrive
        // before update() has built mRecord.
        sisYearly.setOnSideChangedListener(isSideA -> {
            if (mRecord != null) {
                mRecord.yearly = !isSideA;
                String tip = mRecord.yearly ? getString(R.string.yearly_note) : getString(R.string.not_repeat_note);
                mTtvTip.setText(tip);
                mTtvTip.show();
                updateContent();
            }
        });

        SImageSwitcher sisTop = findViewById(R.id.sis_edit_top);
        // Same side mapping as the yearly switch, applied to pinning the record at the top.
        sisTop.setOnSideChangedListener(isSideA -> {
            if (mRecord != null) {
                mRecord.atTop = !isSideA;
                String tip = mRecord.atTop ? getString(R.string.at_top_note) : getString(R.string.at_cancel_top_note);
                mTtvTip.setText(tip);
                mTtvTip.show();
                updateContent();
            }
        });

        // The dialog receives the current type index and writes the chosen index back; only the
        // type row needs redrawing.
        findViewById(R.id.lay_edit_cont_type).setOnClickListener(v -> TypeListDialog.showDialog(this,
                mRecord.type, index -> {
            mRecord.type = index;
            updateType();
        }));

        findViewById(R.id.lay_edit_cont_date).setOnClickListener(v -> {
            // The picker is seeded with the date row's text, which is the set-date prompt when no
            // date is set.
            String tvDate = ((TextView) findViewById(R.id.tv_edit_cont_date)).getText().toString();
            SDatePicker.showDialog(this, tvDate, null, null, (year, month, day) -> {
                mRecord.setDepoch(year, month, day);
                updateContent();
            });
        });

        findViewById(R.id.lay_edit_cont_method).setOnClickListener(v -> openCountMethodDialog());

        // Title and note follow the same pattern: the current value seeds the input screen, 20 and
        // 70 are passed for each, and only result code 1 with data is written back.
        findViewById(R.id.lay_edit_cont_title).setOnClickListener(v -> STextInputActivity.startActivityForResult(this,
                getString(R.string.input_title), mRecord.title,
                getString(R.string.title_hint), 20, (resultCode, data) -> {
                    if (resultCode == 1) {
                        if (data != null) {
                            mRecord.title = data.getStringExtra(STextInputActivity.EXTRA_TEXT_INPUT_RESULT);
                            updateContent();
                        }
                    }
                }));

        findViewById(R.id.lay_edit_cont_something).setOnClickListener(v -> STextInputActivity.startActivityForResult(this,
                getString(R.string.write_something), mRecord.something,
                getString(R.string.write_something_hint), 70, (resultCode, data) -> {
                    if (resultCode == 1) {
                        if (data != null) {
                            mRecord.something = data.getStringExtra(STextInputActivity.EXTRA_TEXT_INPUT_RESULT);
                            updateContent();
                        }
                    }
                }));

        // A left swipe shows the next image and a right swipe the previous one, mirroring the
        // arrow buttons; clicks, double clicks and pinches do nothing.
        mGestureDetector = new SGestureDetector();
        mGestureDetector.setDoubleClickEnabled(true);
        mGestureDetector.setOnBasicGestureListener(new SGestureDetector.OnBasicGestureListener() {
            @Override
            public void onClicked(float x, float y) {

            }

            @Override
            public void onDoubleClicked(float x, float y) {

            }

            @Override
            public void onSwipe(SGestureDetector.SwipeDirection dir, SGestureDetector.SwipeDirection otherDir) {
                if (dir == SGestureDetector.SwipeDirection.LEFT) {
                    mRecord.nextImage();
                    mRecord.showBgImage(mIvImgBg);
                } else if (dir == SGestureDetector.SwipeDirection.RIGHT) {
                    mRecord.prevImage();
                    mRecord.showBgImage(mIvImgBg);
                }
            }

            @Override
            public void onPinched(float startPx1, float startPx2, float endPx1, float endPx2, float scaleMulti) {

            }
        });
        // Returning true consumes every touch on the background image, so the detector receives
        // the whole gesture.
        findViewById(R.id.iv_edit_image).setOnTouchListener((v, event) -> {
            mGestureDetector.onTouchEvent(event);
            return true;
        });
    }

    /**
     * With no extras, mEditRecordId keeps its previous value and nothing is redrawn.
     * startActivityForResult always supplies EXTRA_ID.
     */
    private void parseIntentExtra() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mEditRecordId = extras.getInt(EXTRA_ID, -1);
            update();
        }
    }

    private void update() {
        if (mEditRecordId <= 0) {
            findViewById(R.id.sib_edit_del).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.sib_edit_del).setVisibility(View.VISIBLE);
        }

        TextView title = findViewById(R.id.tv_edit_title);
        title.setText(getString(mEditRecordId >= 0 ? R.string.slib_edit : R.string.slib_add_new));

        // mRecord is built only on the first pass, so later resumes redraw the screen without
        // discarding unsaved edits.
        if (mRecord == null) {
            if (mEditRecordId < 0) {
                if (sBufferedRecord == null) {
                    int lastTypeIndex = mDc.getCurTypeIndex();
                    sBufferedRecord = new Record();
                    // The new draft takes the type shown by the list filter; with index 0 ("all")
                    // it takes the default type 1.
                    sBufferedRecord.type = lastTypeIndex >= 1 ? lastTypeIndex : 1;
                }
                mRecord = new Record(sBufferedRecord);
            } else {
                mRecord = mDc.getRecord(mEditRecordId);
            }
            LocalImagesTask.getInstance(this).check(mRecord);
        }
        mRecord.showBgImage(mIvImgBg);
        updateType();
        updateContent();
    }

    /**
     * Looks up the RecordType for mRecord.type and shows its name and image in the type row.
     */
    private void updateType() {
        ImageView ivType = findViewById(R.id.iv_edit_cont_type);
        TextView tvTypeName = findViewById(R.id.tv_edit_cont_type);
        RecordType type = mDc.getRecordType(mRecord.type);
        tvTypeName.setText(type.name);
        type.showBgImage(this, ivType);
    }

    /**
     * Redraws every field row from mRecord. The yearly switch is shown only for countdown records
     * and is GONE otherwise, so changing the method can add or remove it.
     */
    private void updateContent() {
        SImageSwitcher sisYearly = findViewById(R.id.sis_edit_yearly);
        if (mRecord.method == Record.METHOD_COUNTDOWN) {
            sisYearly.setVisibility(View.VISIBLE);
            if (mRecord.yearly) {
                sisYearly.setToSideB();
            } else {
                sisYearly.setToSideA();
            }
        } else {
            sisYearly.setVisibility(View.GONE);
        }

        SImageSwitcher sisTop = findViewById(R.id.sis_edit_top);
        if (mRecord.atTop) {
            sisTop.setToSideB();
        } else {
            sisTop.setToSideA();
        }

        TextView tvDate = findViewById(R.id.tv_edit_cont_date);
        int dateColor = ContextCompat.getColor(this, R.color.slib_colorMinorText);
        String dateString = mRecord.getDateString();
        // An empty date string means no date is set yet, so the row shows the set-date prompt in
        // the accent colour.
        if (dateString.isEmpty()) {
            dateString = getString(R.string.set_date);
            dateColor = ContextCompat.getColor(this, R.color.colorAccent);
        }
        tvDate.setTextColor(dateColor);
        tvDate.setText(dateString);

        TextView tvMethod = findViewById(R.id.tv_edit_cont_method);
        tvMethod.setText(mRecord.getMethodName(this));

        TextView tvTitle = findViewById(R.id.tv_edit_cont_title);
        // An empty title or note shows a placeholder text instead of a blank row.
        String title = mRecord.title.isEmpty() ? getString(R.string.no_title) : mRecord.title;
        tvTitle.setText(title);

        TextView tvSomething = findViewById(R.id.tv_edit_cont_something);
        String something = mRecord.something.isEmpty() ? getString(R.string.write_something_hint) : mRecord.something;
        tvSomething.setText(something);
    }

    /**
     * Stores a new Record made from mRecord as the draft for the next add session, and sets result
     * 2 so the caller knows that only a draft exists.
     */
    private void saveBuffer() {
        sBufferedRecord = new Record(mRecord);
        setResult(2);
    }

    /**
     * Rejects a missing title first, then a depoch of zero or less, showing a tip and keeping the
     * screen open. Otherwise it adds (result 4) or edits (result 5), clears the draft, returns
     * mRecord.id, refreshes the notification and widgets, and finishes.
     */
    private void save() {
        if (mRecord.title == null || mRecord.title.isEmpty()) {
            showTip(R.string.input_title);
            return;
        } else if (mRecord.depoch <= 0) {
            showTip(R.string.set_date);
            return;
        }

        int resultCode;
        if (mEditRecordId < 0) {
            resultCode = 4;
            mDc.addRecord(mRecord);
        } else {
            resultCode = 5;
            mDc.editRecord(mRecord);
        }
        sBufferedRecord = null;
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_ID, mRecord.id);
        setResult(resultCode, intent);

        DataController.updateServiceNotification(this);
        DataController.updateWidgets(this);
        finish();
    }

    /**
     * Hides the delete button while the tip plays. When the effect finishes it is restored by the
     * same rule as in update(): visible only for an id above zero.
     */
    private void showTip(int strId) {
        findViewById(R.id.sib_edit_del).setVisibility(View.INVISIBLE);
        String tip = getString(strId);
        mTtvSaveTip.setText(tip);
        mTtvSaveTip.setOnEffectFinished(new SOnEffectPlaying() {
            @Override
            public void finished() {
                if (mEditRecordId <= 0) {
                    findViewById(R.id.sib_edit_del).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.sib_edit_del).setVisibility(View.VISIBLE);
                }
            }
        });
        mTtvSaveTip.show();
    }

    /**
     * The chosen counting method is written to mRecord and redrawn, which can show or hide the
     * yearly switch.
     */
    private void openCountMethodDialog() {
        CountMethodDialog.showDialog(EditActivity.this, mRecord.method, method -> {
            mRecord.method = method;
            updateContent();
        });
    }

    private void checkDel() {
        SPromptWindow spw = new SPromptWindow(this);
        spw.setupButtons(getString(R.string.slib_ok), 1, getString(R.string.slib_cancel), 1);
        spw.setOnWindowClosed(which -> {
            // No record is removed here. Result 6 tells the caller to delete it and refresh the
            // notification and widgets, and the draft is dropped as well.
            if (which == 1) {
                setResult(6);
                sBufferedRecord = null;
                finish();
            }
        });
        spw.open(0, getString(R.string.del_question), null);
    }

    /**
     * Does nothing for a null activity. Otherwise it passes id as EXTRA_ID, routes the result to
     * callback, and plays the slide-in that onPause's exit animation mirrors.
     */
    public static void startActivityForResult(SActivityBase activity, int id, SResultCallback callback) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditActivity.class);
            intent.putExtra(EXTRA_ID, id);
            activity.startActivityForResult(intent, callback);
            activity.overridePendingTransition(R.anim.anim_activity_in_from_right,
                    R.anim.anim_activity_stay_put);
        }
    }

    /**
     * Logs only when DEBUG is true; while it is false, calls to log do nothing.
     */
    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
