/*
 * Runs a media picker screen whose launch options arrive as intent extras, are read and checked in
 * parseIntentExtra on the first resumes, and are then served to the package's fragments through
 * package-private getters. A list fragment fills its own container, while a review or clip
 * fragment occupies a second container tracked in mCurFragment. Every swap goes through
 * startFragment, which defers the transaction through a Handler. Fragments report the current
 * item, position and clip path back through the setters. confirm packs the chosen paths into the
 * result intent with code 1 and finishes, and onCreate presets code 2 for exits that skip confirm.
 */
package com.velsadex.slib.activity.gallery;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.mz.R;
import com.velsadex.slib.mz.info.SMediaInfo;
import com.velsadex.slib.mz.widget.medialib.SMediaLibView;

import java.util.ArrayList;
import java.util.List;

public class SGalleryActivity extends SActivityBase {
    private static final String TAG = "SGalleryActivity";
    private static final boolean DEBUG = false;

    // extra
    public static final String EXTRA_RESULT_PATH_LIST = "EXTRA_RESULT_PATH_LIST";
    /**
     * Result extra holding the saved clip file path; confirm adds it whenever mClipUriString is
     * non-null, so without a clip it carries the empty string.
     */
    public static final String EXTRA_RESULT_CLIP = "EXTRA_RESULT_CLIP";
    private static final String EXTRA_SELECTION_MAX = "EXTRA_SELECTION_MAX"; //int (>0, SELECTION_SINGLE means one)
    private static final String EXTRA_GRID_NUM = "EXTRA_GRID_NUM"; //int [GRID_MIN, GRID_MAX]
    private static final String EXTRA_CLIP_SHAPE = "EXTRA_CLIP_SHAPE"; //int, [CLIP_SHAPE_RECT, CLIP_SHAPE_ROUND_RECT, CLIP_SHAPE_CIRCLE]
    private static final String EXTRA_CLIP_SUFFIX = "EXTRA_CLIP_SUFFIX"; //String,suffix of the clipped picture's name
    private static final String EXTRA_CLIP_W = "EXTRA_CLIP_W"; //float, clip width
    private static final String EXTRA_CLIP_H = "EXTRA_CLIP_H"; //float, clip height
    private static final String EXTRA_CLIP_R = "EXTRA_CLIP_R"; //float, clip radius
    private static final String EXTRA_CLIP_NOTE = "EXTRA_CLIP_NOTE"; //String, notes
    /**
     * mSelMax equal to this value selects single mode, where picking an item confirms at once; any
     * larger value lets mMediaLibView collect several items.
     */
    public static final int SELECTION_SINGLE = 1;
    public static final int GRID_MIN = 1;
    public static final int GRID_MAX = 6;
    public static final int GRID_DEFAULT = 4;
    /**
     * Stored by parseIntentExtra when no shape is requested, or when a requested shape lacks the
     * positive sizes it needs.
     */
    public static final int CLIP_NONE = -1;
    public static final int CLIP_SHAPE_RECT = 0;
    public static final int CLIP_SHAPE_ROUND_RECT = 1;
    public static final int CLIP_SHAPE_CIRCLE = 2;

    /**
     * Set only when runnableList actually runs, so onResume keeps posting the list fragment until
     * it has been placed.
     */
    private boolean mListFragmentStarted = false;
    private int mSelMax = SELECTION_SINGLE;
    private int mGridNum = GRID_DEFAULT;
    private int mClipShape = CLIP_NONE;
    private String mClipSuffix = "";
    private float mClipW;
    private float mClipH;
    private float mClipR;
    private String mClipNote = "";
    /**
     * Path of the item the fragments are working on; confirm returns it in single mode, and the
     * clip fragment decodes and names its output from it.
     */
    private String mCurUriString = "";
    private SMediaLibView mMediaLibView;
    /**
     * Index passed to mMediaLibView.selectItem; -1 means no item, and selectCurItem then does
     * nothing in multi-select mode.
     */
    private int mCurPos = -1;
    private String mClipUriString = "";

    private ArrayList<String> mResultPathList = new ArrayList<>();

    /**
     * Review or clip fragment currently in slib_aga_frame_container, or null; the list fragment
     * lives in its own container and is never stored here, so finishCurFragment cannot remove it.
     */
    private Fragment mCurFragment;

    private Runnable runnableList = new Runnable() {
        @Override
        public void run() {
            mListFragmentStarted = true;
            SGalleryListFragment listFragment = new SGalleryListFragment();
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.slib_aga_list_container, listFragment).commitAllowingStateLoss();
        }
    };

    private Runnable runnableReview = new Runnable() {
        @Override
        public void run() {
            mCurFragment = new SGalleryReviewFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.anim_activity_zoom_enter, R.anim.anim_activity_zoom_exit);
            // commitAllowingStateLoss lets the deferred transaction run even if state was saved
            // before the post fired, at the cost of the change not being restored with that state.
            ft.replace(R.id.slib_aga_frame_container, mCurFragment).commitAllowingStateLoss();
        }
    };

    private Runnable runnableClip = new Runnable() {
        @Override
        public void run() {
            mCurFragment = new SGalleryClipFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.slib_aga_frame_container,
                    mCurFragment).commitAllowingStateLoss();
        }
    };

    private Runnable runnableEmpty = new Runnable() {
        @Override
        public void run() {
            // Re-checked here because several removals can be queued; a later one finds null and
            // does nothing.
            if (mCurFragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.anim_activity_zoom_enter, R.anim.anim_activity_zoom_exit);
                ft.remove(mCurFragment).commitAllowingStateLoss();
                mCurFragment = null;
            }
        }
    };

    /**
     *protected function overridden
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Queues the storage permission in the base class's permissionList before the layout is
        // set.
        permissionList.add(getStoragePermission());

        setContentView(R.layout.slib_activity_gallery);

        // Shrinks Glide's memory caches for as long as this activity lives; onDestroy restores
        // NORMAL.
        Glide.get(this).setMemoryCategory(MemoryCategory.LOW);

        // Presets result code 2 so an exit without confirm, such as Back, reports it; confirm
        // replaces it with 1.
        setResult(2);
    }

    @Override
    public void onResume() {
        super.onResume();

        log("onResume");

        // isOnResumeFinished comes from SActivityBase; while it is set, later resumes skip
        // reparsing the extras and restarting the list.
        if (isOnResumeFinished) {
            return;
        }

        // Parsed before startFragment, so the getters already return the launch options when any
        // posted fragment is created.
        parseIntentExtra();
        if (!mListFragmentStarted) {
            startFragment(SGalleryListFragment.class);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Applies the fade pair to whichever activity transition is pending as this activity
        // pauses, including the one that follows finish().
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Gives the rest of the app Glide's full memory caches back.
        Glide.get(this).setMemoryCategory(MemoryCategory.NORMAL);
    }

    /**
     *private function
     */
    private void parseIntentExtra() {
        // With no extras every option keeps its field initializer: single selection, GRID_DEFAULT
        // columns and CLIP_NONE.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }

        // Neither value is range-checked here; the launchers add EXTRA_GRID_NUM only within
        // GRID_MIN..GRID_MAX and EXTRA_SELECTION_MAX only when positive.
        mSelMax = extras.getInt(EXTRA_SELECTION_MAX, SELECTION_SINGLE);
        mGridNum = extras.getInt(EXTRA_GRID_NUM, GRID_DEFAULT);

        mClipSuffix = extras.getString(EXTRA_CLIP_SUFFIX, "");
        mClipShape = extras.getInt(EXTRA_CLIP_SHAPE, CLIP_NONE);
        mClipW = extras.getFloat(EXTRA_CLIP_W, 0);
        mClipH = extras.getFloat(EXTRA_CLIP_H, 0);
        mClipR = extras.getFloat(EXTRA_CLIP_R, 0);

        mClipNote = extras.getString(EXTRA_CLIP_NOTE, "");

        // Drops clipping when the chosen shape lacks its sizes: a circle needs a positive radius,
        // a rect or round rect a positive width and height. Example: RECT with W 300 and H 0
        // becomes CLIP_NONE, while ROUND_RECT with W 300, H 200 and R 0 stays.
        if (mClipShape == CLIP_SHAPE_CIRCLE && mClipR <= 0) {
            mClipShape = CLIP_NONE;
        } else if ((mClipShape == CLIP_SHAPE_ROUND_RECT || mClipShape == CLIP_SHAPE_RECT) &&
                (mClipW <= 0 || mClipH <= 0)) {
            mClipShape = CLIP_NONE;
        }
    }

    /**
     *interface of this class
     */
    int getSelMax() {
        return mSelMax;
    }

    int getGridNum() {
        return mGridNum;
    }

    String getClipSuffix() {
        return mClipSuffix;
    }

    int getClipShape() {
        return mClipShape;
    }

    float getClipW() {
        return mClipW;
    }

    float getClipH() {
        return mClipH;
    }

    float getClipR() {
        return mClipR;
    }

    String getClipNote() {
        return mClipNote;
    }

    String getCurUriString() {
        return mCurUriString;
    }

    /**
     * Set by the fragments to the item being viewed; the clip fragment passes it to
     * BitmapFactory.decodeFile, so it must be a file path for clipping to show an image.
     */
    void setCurUriString(String curUriString) {
        mCurUriString = curUriString;
    }

    /**
     * Must be set before selectCurItem or confirm can act on multiple selections; while it is
     * null, a multi-select confirm returns an empty list.
     */
    void setMediaLibView(SMediaLibView mediaLibView) {
        mMediaLibView = mediaLibView;
    }

    void setCurPos(int pos) {
        mCurPos = pos;
    }

    /**
     * Any non-null value, including the default empty string, is put into EXTRA_RESULT_CLIP by
     * confirm.
     */
    void setClipUriString(String clipUriString) {
        mClipUriString = clipUriString;
    }

    /**
     * In single mode, picking the current item ends the activity through confirm; otherwise it
     * only marks mCurPos in mMediaLibView, so setCurPos and setMediaLibView must be called first.
     */
    void selectCurItem() {
        if (mSelMax == SELECTION_SINGLE) {
            confirm();
        } else {
            if (mCurPos >= 0 && mMediaLibView != null) {
                log("mCurPos " + mCurPos);
                mMediaLibView.selectItem(mCurPos);
            }
        }
    }

    void confirm() {
        Intent intent = new Intent();
        // Cleared first so a repeated call does not append to the paths of an earlier one.
        mResultPathList.clear();

        if (mSelMax == SELECTION_SINGLE) {
            mResultPathList.add(mCurUriString);
        } else {
            if (mMediaLibView != null) {
                // Multi mode returns each selected item's path in the order getSelectedItems gives
                // them.
                List<SMediaInfo>curSelList = mMediaLibView.getSelectedItems();
                for (SMediaInfo mi : curSelList) {
                    mResultPathList.add(mi.path);
                }
            }
        }

        intent.putStringArrayListExtra(EXTRA_RESULT_PATH_LIST, mResultPathList);
        if (mClipUriString != null) {
            intent.putExtra(EXTRA_RESULT_CLIP, mClipUriString);
        }
        setResult(1, intent);
        finish();
    }

    /**
     * Maps the class to its runnable; null or any other class maps to runnableEmpty, which removes
     * the current frame fragment.
     */
    void startFragment(Class<?> clazz) {
        final Runnable runnableTobe;
        if (clazz == SGalleryReviewFragment.class) {
            runnableTobe = runnableReview;
        } else if (clazz == SGalleryClipFragment.class) {
            runnableTobe = runnableClip;
        } else if (clazz == SGalleryListFragment.class) {
            runnableTobe = runnableList;
        } else {
            runnableTobe = runnableEmpty;
        }

        // new Handler() binds to the calling thread's Looper, so the call must come from a thread
        // that has one, such as the main thread. The outer post waits for the current message to
        // finish, and the target then runs 20 ms later, so the transaction never happens inside
        // the caller's click or resume code.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(runnableTobe, 20);
            }
        });
    }

    void finishCurFragment() {
        if (mCurFragment != null) {
            // The null check avoids posting work when no frame fragment is shown; runnableEmpty
            // checks again when it runs.
            startFragment(null/*via runnableEmpty, finish Fragment*/);
        }
    }

    /**
     * Holds the media item the review screen shows, shared by the activity's fragments.
     */
    public static class MediaInfoViewModel extends ViewModel {
        private final MutableLiveData<SMediaInfo> mMediaInfoData = new MutableLiveData<>();

        LiveData<SMediaInfo> getMediaInfoData() {
            return mMediaInfoData;
        }

        /**
         * Uses setValue, which LiveData only allows on the main thread; active observers receive
         * the new item immediately.
         */
        void setMediaInfo(SMediaInfo mediaInfo) {
            mMediaInfoData.setValue(mediaInfo);
        }
    }

    /**
     *static interface
     */

    /**
     * Clip-mode launcher with a result callback: cb gets code 1 with EXTRA_RESULT_PATH_LIST and
     * EXTRA_RESULT_CLIP, or code 2. A gridNum outside GRID_MIN..GRID_MAX (such as 0) means
     * GRID_DEFAULT.
     */
    public static void startActivityForResult(SActivityBase caller, int gridNum, String clipSuffix,
                int clipShape, float clipW, float clipH, float clipR, String clipNote, SResultCallback cb) {
        // A null caller returns silently without starting anything.
        if (caller == null) {
            return;
        }
        Intent intent = new Intent(caller, SGalleryActivity.class);
        if (gridNum >= GRID_MIN && gridNum <= GRID_MAX) {
            intent.putExtra(EXTRA_GRID_NUM, gridNum);
        }
        if (clipSuffix != null) {
            intent.putExtra(EXTRA_CLIP_SUFFIX, clipSuffix);
        }
        // Any valid shape carries width, height and radius together; any other value, such as 7,
        // is sent as CLIP_NONE.
        switch (clipShape) {
            case CLIP_SHAPE_RECT:
            case CLIP_SHAPE_ROUND_RECT:
            case CLIP_SHAPE_CIRCLE:
                intent.putExtra(EXTRA_CLIP_SHAPE, clipShape);
                intent.putExtra(EXTRA_CLIP_W, clipW);
                intent.putExtra(EXTRA_CLIP_H, clipH);
                intent.putExtra(EXTRA_CLIP_R, clipR);
                break;
            default:
                intent.putExtra(EXTRA_CLIP_SHAPE, CLIP_NONE);
                break;
        }
        if (clipNote != null) {
            intent.putExtra(EXTRA_CLIP_NOTE, clipNote);
        }
        caller.startActivityForResult(intent, cb);
        caller.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
    }
    /**
     * Clip-mode launcher for request-code callers: results come back under requestCode instead of
     * through an SResultCallback.
     */
    public static void startActivityForResult(Object objCaller, int requestCode,
                int gridNum, String clipSuffix, int clipShape, float clipW, float clipH, float clipR, String clipNote) {
        Context context;
        // Accepts only SActivityBase or SDialogBase callers with a requestCode from 10030 to
        // 10039; anything else returns silently without starting the activity.
        if (objCaller instanceof SActivityBase || objCaller instanceof SDialogBase) {
            if (requestCode < 10030 || requestCode > 10039) {
                return;
            } else {
                // context is used only to build the Intent.
                context = (objCaller instanceof SActivityBase) ? (SActivityBase)objCaller :
                        ((SDialogBase)objCaller).getContext();
            }
        } else {
            return;
        }
        Intent intent = new Intent(context, SGalleryActivity.class);
        // An out-of-range grid size adds no extra, so parseIntentExtra falls back to GRID_DEFAULT.
        if (gridNum < GRID_MIN || gridNum > GRID_MAX) {
        } else {
            intent.putExtra(EXTRA_GRID_NUM, gridNum);
        }
        if (clipSuffix != null) {
            intent.putExtra(EXTRA_CLIP_SUFFIX, clipSuffix);
        }
        // Unlike the callback launcher, each shape sends only the sizes it uses. RECT skips the
        // radius and CIRCLE skips width and height, and parseIntentExtra then reads the missing
        // sizes as 0.
        switch (clipShape) {
            case CLIP_SHAPE_RECT:
                intent.putExtra(EXTRA_CLIP_SHAPE, CLIP_SHAPE_RECT);
                intent.putExtra(EXTRA_CLIP_W, clipW);
                intent.putExtra(EXTRA_CLIP_H, clipH);
                break;
            case CLIP_SHAPE_ROUND_RECT:
                intent.putExtra(EXTRA_CLIP_SHAPE, CLIP_SHAPE_ROUND_RECT);
                intent.putExtra(EXTRA_CLIP_W, clipW);
                intent.putExtra(EXTRA_CLIP_H, clipH);
                intent.putExtra(EXTRA_CLIP_R, clipR);
                break;
            case CLIP_SHAPE_CIRCLE:
                intent.putExtra(EXTRA_CLIP_SHAPE, CLIP_SHAPE_CIRCLE);
                intent.putExtra(EXTRA_CLIP_R, clipR);
                break;
            default:
                intent.putExtra(EXTRA_CLIP_SHAPE, CLIP_NONE);
                break;
        }
        if (clipNote != null) {
            intent.putExtra(EXTRA_CLIP_NOTE, clipNote);
        }

        // Activity callers also get the fade transition; dialog callers start the activity through
        // SDialogBase without it.
        if (objCaller instanceof SActivityBase) {
            ((SActivityBase)objCaller).startActivityForResult(intent, requestCode);
            ((SActivityBase)objCaller).overridePendingTransition(R.anim.anim_activity_fade_in,
                    R.anim.anim_activity_fade_out);
        } else {
            ((SDialogBase)objCaller).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Multi-select launcher with no clip extras, so the activity runs with CLIP_NONE. selectionMax
     * is sent only when positive, otherwise single selection applies, and the same caller type and
     * 10030..10039 requestCode checks apply.
     */
    public static void startActivityForResult(Object objCaller, int requestCode,
                                                       int selectionMax, int gridNum) {
        Context context;
        if (objCaller instanceof SActivityBase || objCaller instanceof SDialogBase) {
            if (requestCode < 10030 || requestCode > 10039) {
                return;
            } else {
                context = (objCaller instanceof SActivityBase) ? (SActivityBase)objCaller :
                        ((SDialogBase)objCaller).getContext();
            }
        } else {
            return;
        }

        Intent intent = new Intent(context, SGalleryActivity.class);
        if (selectionMax > 0) {
            intent.putExtra(EXTRA_SELECTION_MAX, selectionMax);
        }
        if (gridNum < GRID_MIN || gridNum > GRID_MAX) {
        } else {
            intent.putExtra(EXTRA_GRID_NUM, gridNum);
        }

        if (objCaller instanceof SActivityBase) {
            ((SActivityBase)objCaller).startActivityForResult(intent, requestCode);
            ((SActivityBase)objCaller).overridePendingTransition(R.anim.anim_activity_fade_in,
                    R.anim.anim_activity_fade_out);
        } else {
            ((SDialogBase)objCaller).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * log
     */
    private static void log(String msg) {
        // DEBUG is a constant false, so these calls log nothing unless it is changed.
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
