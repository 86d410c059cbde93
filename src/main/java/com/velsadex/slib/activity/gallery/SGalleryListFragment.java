/*
 * Shows a grid of device images with a folder list that slides down over it from beneath the title
 * bar. setupViews wires the views once when the view is created, and each resume calls load, which
 * rebuilds the folder entries from the media library. The fields mFolderShown and mCurFolderIndex
 * are shared by every click handler: opening or closing the panel always goes through
 * setFolderShown, and picking a folder moves the selection and refreshes the grid to that folder's
 * path. Tapping an image while the panel is closed hands it to the activity and the shared view
 * model, then switches to the review fragment.
 */
package com.velsadex.slib.activity.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.velsadex.slib.mz.R;
import com.velsadex.slib.mz.info.SMediaFolderInfo;
import com.velsadex.slib.mz.info.SMediaInfo;
import com.velsadex.slib.mz.media.SMediaLibrary;
import com.velsadex.slib.mz.media.SMediaLibraryLoader;
import com.velsadex.slib.mz.widget.medialib.SMediaLibView;
import com.velsadex.slib.widget.STextButton;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SGalleryListFragment extends Fragment {
    private static final boolean DEBUG = false;
    private static final String TAG = "SGalleryListFragment";

    /**
     * True until the root's first layout with a non-zero width; that layout is the first point
     * where the folder list's height is known, so it can be moved fully out of view.
     */
    private boolean mLayoutPending = true;
    private STextButton mStbTitle;
    /**
     * Whether the folder panel is meant to be open; it can differ from the on-screen position
     * while an animation runs.
     */
    private boolean mFolderShown = false;
    private SListView mFolderList;
    private List<SListViewItem> mFolderItemList;
    /**
     * Position of the selected entry in mFolderItemList; it equals that entry's index because
     * entries are numbered in list order, with the "all" entry at 0.
     */
    private int mCurFolderIndex = 0;
    private SMediaLibView mMediaLibView;
    /**
     * The slide animation currently running, if any; it is cancelled before a new one starts and
     * when the fragment pauses.
     */
    private AnimatorSet mAnimatorSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreateView");

        View v = inflater.inflate(R.layout.slib_fragment_gallery_list, container, false);
        setupViews(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume");

        // The host is assumed to be an SGalleryActivity. The library is reloaded on every resume,
        // so the grid and folder counts are rebuilt each time the screen returns.
        SGalleryActivity aga = (SGalleryActivity) getActivity();
        if (aga != null) {
            update(aga);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        log("onPause");

        // Cancelling leaves the folder list at whatever translation it had reached.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    private void setupViews(View v) {
        final SGalleryActivity aga = (SGalleryActivity) getActivity();
        // Without an activity nothing is wired and no listeners are set.
        if (aga == null) return;

        mLayoutPending = true;
        RelativeLayout layRoot = v.findViewById(R.id.slib_fragment_gallery_list);
        layRoot.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // setFolderShown(false) at the end of setupViews runs before layout, when the
                // height is 0; there 0 > -0 is false, so nothing moves. This first real layout
                // hides the panel instead, e.g. a 600 px list gets translationY -600.
                if (mLayoutPending && v.getWidth() > 0) {
                    mLayoutPending = false;
                    mFolderShown = false;
                    mFolderList.setTranslationY(-mFolderList.getHeight());
                }
            }
        });

        RelativeLayout layTitle = v.findViewById(R.id.lay_title);
        layTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFolderShown(false);
            }
        });
        // Keeps the title bar drawn above the folder list, so the panel appears to slide out from
        // under it.
        layTitle.bringToFront();

        View sibBack = v.findViewById(R.id.sib_back);
        sibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aga.finish();
            }
        });

        View sibDone = v.findViewById(R.id.sib_done);
        sibDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aga.confirm();
            }
        });
        // With a selection limit of 1 the done button is hidden.
        if (aga.getSelMax() > 1) {
            sibDone.setVisibility(View.VISIBLE);
        } else {
            sibDone.setVisibility(View.GONE);
        }

        mStbTitle = v.findViewById(R.id.stb_title);
        mStbTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFolderShown(!mFolderShown);
            }
        });

        mFolderList = v.findViewById(R.id.slv_folder);

        setupPhotoList(v, aga);
        setupFolderList();

        setFolderShown(false);
    }

    private void update(SGalleryActivity aga) {
        load(aga);
    }

    private void setupPhotoList(View v, final SGalleryActivity aga) {
        mMediaLibView = v.findViewById(R.id.smv_photo);
        aga.setMediaLibView(mMediaLibView);

        int gridNum = aga.getGridNum();
        int selMax = aga.getSelMax();

        mMediaLibView.setup(gridNum, selMax, true);
        mMediaLibView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the grid still handle the touch; a finger lift anywhere on
                // it closes the panel.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setFolderShown(false);
                }
                return false;
            }
        });
        mMediaLibView.setOnBlankClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFolderShown(false);
            }
        });
        mMediaLibView.setOnClickListener(new SMediaLibView.OnClickListener() {
            @Override
            public void onClick(SMediaInfo smi, int pos) {
                // While the panel is open, a tap on an image only closes it. A null item is
                // ignored.
                if (mFolderShown) {
                    setFolderShown(false);
                } else {
                    if (smi != null) {
                        aga.setCurUriString(smi.path);
                        aga.setCurPos(pos);
                        // The review screen shows the item held by the shared view model.
                        new ViewModelProvider(aga).get(SGalleryActivity.MediaInfoViewModel.class).setMediaInfo(smi);
                        aga.startFragment(SGalleryReviewFragment.class);
                    }
                }
            }
        });
    }

    private void setupFolderList() {
        mFolderItemList = new ArrayList<>();
        // A placeholder "all" entry with an empty path, count 0 and no cover, shown until the
        // first load replaces the list.
        mFolderItemList.add(new SGalleryFolderItem(0, "", getString(R.string.slib_aga_all_pic), 0, null));
        ((SGalleryFolderItem)mFolderItemList.get(mCurFolderIndex)).selected = true;

        // Handlers are attached per item, so this must run again whenever mFolderItemList is
        // rebuilt, as load does.
        setupEventHandler();

        mFolderList.init(mFolderItemList, SGalleryFolderItem.getLayoutResMap());
        mFolderList.setOnBlankClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFolderShown) {
                    setFolderShown(false);
                }
            }
        });
    }

    private void setupEventHandler() {
        for (SListViewItem item : mFolderItemList) {
            ((SGalleryFolderItem)item).setEventHandler(new SGalleryFolderItem.EventHandler() {
                @Override
                public void onClick(SGalleryFolderItem item) {
                    // Clicking the already selected entry skips this block and only closes the
                    // panel. Otherwise both the old and new rows are redrawn, and the grid reloads
                    // from the chosen folder's path, which is empty for "all".
                    if (!item.selected) {
                        ((SGalleryFolderItem)mFolderItemList.get(mCurFolderIndex)).selected = false;
                        mFolderList.notifyDataChanged(mCurFolderIndex);
                        item.selected = true;
                        mCurFolderIndex = item.index;
                        mFolderList.notifyDataChanged(mCurFolderIndex);
                        mStbTitle.setText(item.name);
                        mMediaLibView.refreshTo(item.path);
                    }
                    if (mFolderShown) {
                        setFolderShown(false);
                    }
                }
            });
        }
    }

    /**
     * Called on every resume. A finished load rebuilds the folder entries and resets the selection
     * and the title to "all". A null folder list leaves the current entries in place.
     */
    private void load(final SGalleryActivity aga) {
        // The loader is given an empty path and the images-only flag. The callback may replace
        // mFolderItemList, so every other handler reads the field, not a saved reference.
        mMediaLibView.initLoader(aga, "", SMediaLibraryLoader.LOAD_IMAGES_ONLY, new SMediaLibView.OnLoadFinished() {
            @Override
            public void onLoadFinished(SMediaLibrary ml) {
                if (ml.mediaFolderList != null) {
                    mFolderItemList = new ArrayList<>();

                    int totalNum = 0;
                    Uri firstUri = null;
                    mFolderItemList.add(new SGalleryFolderItem(0, "", getString(R.string.slib_aga_all_pic), 0, null));
                    int index = 1;
                    for (SMediaFolderInfo smfi : ml.mediaFolderList) {
                        // Empty folders get no entry and use no index. For example, folder sizes
                        // 3, 0 and 5 give "all" (8), the first folder at index 1 and the third at
                        // index 2. "All" takes its cover from the first image of the first
                        // non-empty folder.
                        if (smfi.mediaList.size() > 0) {
                            if (firstUri == null) {
                                firstUri = smfi.mediaList.get(0).uri;
                            }
                            totalNum += smfi.mediaList.size();
                            mFolderItemList.add(new SGalleryFolderItem(index, smfi.path, smfi.getName(), smfi.mediaList.size(), smfi.mediaList.get(0).uri));
                            ++index;
                        }
                    }
                    // The selection goes back to "all", and that entry is filled in only after the
                    // loop, once the total and the cover are known.
                    mCurFolderIndex = 0;
                    SGalleryFolderItem item = (SGalleryFolderItem)mFolderItemList.get(0);
                    item.selected = true;
                    item.num = totalNum;
                    item.uri = firstUri;
                    mStbTitle.setText(item.name);
                    setupEventHandler();

                    mFolderList.setItemList(mFolderItemList);
                }
            }
        });
        // The grid is asked to refresh with a null path after the loader is set up.
        mMediaLibView.refreshTo(null);
    }

    /**
     * While the panel is open, grid scrolling is turned off so that drags on the grid do not
     * scroll beneath it.
     */
    private void setFolderShown(boolean show) {
        mFolderShown = show;
        if (mFolderShown) {
            mMediaLibView.setScrollEnabled(false);
            mStbTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_pullup_w, 0);
            // Opening always starts from fully hidden (-height), whatever the list's current
            // translation.
            folderAnim(-mFolderList.getHeight(), 0.0f);
        } else {
            mMediaLibView.setScrollEnabled(true);
            mStbTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_pulldown_w, 0);
            // Closing animates only if the list is not already fully hidden, which avoids a jump
            // when the panel is closed twice or before the first layout.
            if (mFolderList.getTranslationY() > -mFolderList.getHeight()) {
                folderAnim(0.0f, -mFolderList.getHeight());
            }
        }
    }

    /**
     * The previous animation is cancelled first so that two animators never drive translationY at
     * once. The new one restarts from v0, not from where the old one stopped.
     */
    private void folderAnim(float v0, float v1) {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        mAnimatorSet = new AnimatorSet();

        Collection<Animator> animations = new ArrayList<>();
        ObjectAnimator oa0 = new ObjectAnimator();
        oa0.setTarget(mFolderList);
        oa0.setPropertyName("translationY");
        oa0.setFloatValues(v0, v1);
        animations.add(oa0);

        // The overshoot interpolator (tension 1.8) carries the list past its target before it
        // settles, over 300 ms.
        mAnimatorSet.setInterpolator(new OvershootInterpolator(1.80f));
        mAnimatorSet.setDuration(300);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        mAnimatorSet.playTogether(animations);
        mAnimatorSet.start();
    }

    private static void log(String text) {
        // Output appears only when DEBUG is set to true.
        if (DEBUG) {
            Log.i(TAG, text);
        }
    }
}
