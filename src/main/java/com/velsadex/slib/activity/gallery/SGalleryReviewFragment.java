/*
 * Shows a full-screen preview of the media item held in the gallery activity's shared view model,
 * with confirm and cancel buttons that slide off the screen edges. The view model's LiveData
 * drives update(), which reloads the image with Glide and reveals the buttons, and taps on the
 * image toggle the buttons. Confirm either moves on to the clip step or selects the item, and
 * cancel clears the shared selection before closing the fragment.
 */
package com.velsadex.slib.activity.gallery;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.velsadex.slib.R;
import com.velsadex.slib.mz.info.SMediaInfo;
import com.velsadex.slib.widget.SImageButton;
import com.velsadex.slib.widget.SSidePanelInterface;

public class SGalleryReviewFragment extends Fragment {
    private static final String TAG = "SGalleryReviewFragment";
    private static final boolean DEBUG = false;

    private SMediaInfo mMediaInfo;
    private ImageView mIvPhoto;
    private SImageButton mSibConfirm, mSibCancel;
    private SGalleryActivity.MediaInfoViewModel mViewModel;

    /**
     * True while both buttons are slid off screen. The image tap listener reads it to choose
     * between show and hide, so every show or hide of the pair must update it too.
     */
    private boolean mConfirmButtonHid;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slib_fragment_gallery_review, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The view model is scoped to the activity, so this fragment sees the same item the
        // gallery set. Observing with the view lifecycle owner stops callbacks once the view is
        // destroyed.
        mViewModel = new ViewModelProvider(requireActivity()).get(SGalleryActivity.MediaInfoViewModel.class);
        mViewModel.getMediaInfoData().observe(getViewLifecycleOwner(), item -> {
            mMediaInfo = item;
            update();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void setupViews(View view) {
        // The click listeners below capture this activity reference. If the fragment is not
        // attached, no view gets wired up.
        SGalleryActivity activity = (SGalleryActivity) getActivity();
        if (activity == null) {
            return;
        }
        mSibConfirm = view.findViewById(R.id.sib_confirm);
        mSibConfirm.setOnClickListener(view1 -> {
            // With a clip shape configured, the clip fragment takes over the current item.
            // Otherwise the item is selected at once and this fragment closes.
            if (activity.getClipShape() != SGalleryActivity.CLIP_NONE) {
                activity.startFragment(SGalleryClipFragment.class);
            } else {
                activity.selectCurItem();
                activity.finishCurFragment();
            }
        });
        mSibCancel = view.findViewById(R.id.sib_cancel);
        mSibCancel.setOnClickListener(view1 -> {
            // Resets the activity's current uri to empty and its position to -1, so nothing stays
            // selected after backing out.
            mViewModel.setMediaInfo(null);
            activity.setCurUriString("");
            activity.setCurPos(-1);
            activity.finishCurFragment();
        });
        mIvPhoto = view.findViewById(R.id.iv_img_preview);
        mIvPhoto.setOnClickListener(v -> {
            if (mConfirmButtonHid) {
                mConfirmButtonHid = false;
                mSibConfirm.show();
                mSibCancel.show();
            } else {
                mConfirmButtonHid = true;
                mSibConfirm.hide(SSidePanelInterface.HideDirection.END);
                mSibCancel.hide(SSidePanelInterface.HideDirection.START);
            }
        });
        // The buttons start hidden: confirm slides off the end edge and cancel off the start edge.
        mConfirmButtonHid = true;
        mSibConfirm.hide(SSidePanelInterface.HideDirection.END);
        mSibCancel.hide(SSidePanelInterface.HideDirection.START);
    }

    private void update() {
        SGalleryActivity activity = (SGalleryActivity) getActivity();
        if (activity == null) {
            return;
        }
        // With no item yet, the uri stays null and Glide shows the placeholder drawable instead of
        // a photo.
        Uri uri = null;
        if (mMediaInfo != null) {
            uri = mMediaInfo.uri;
        }
        log("uri: " + uri);
        Glide.with(activity)
                .load(uri)
                .centerCrop()
                .placeholder(R.drawable.xml_gal_preview_bg)
                .into(mIvPhoto);
        // Each refresh resets the toggle, so the next tap on the image hides the buttons again.
        mConfirmButtonHid = false;
        mSibConfirm.show();
        mSibCancel.show();
    }

    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }
}
