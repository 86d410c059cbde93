package com.velsadex.slib.mz.activity.gallery;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velsadex.slib.mz.R;
import com.velsadex.slib.widget.SImageButton;
import com.velsadex.slib.widget.SSidePanelInterface;

/**
 * Full-size preview of the tapped media, with confirm and cancel buttons that a tap on the image
 * shows or hides.
 */
public class SGalleryReviewFragment extends Fragment {
    private static final boolean DEBUG = false;
    private static final String TAG = "SGalleryReviewFragment";

    private SImageButton mSibConfirm;
    private SImageButton mSibCancel;
    private ImageView mIvPhoto;
    private boolean mConfirmButtonHid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.slib_fragment_gallery_review, container, false);
        setupViews(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        SGalleryActivity aga = (SGalleryActivity) getActivity();
        if (aga != null) {
            update(aga);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void setupViews(View v) {
        final SGalleryActivity aga = (SGalleryActivity) getActivity();
        if (aga == null) return;

        mSibConfirm = v.findViewById(R.id.sib_confirm);
        mSibConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A clip shape other than -1 sends the pick through the clip screen first.
                // Otherwise the current item is selected and this screen closes.
                if (aga.getClipShape() != -1) {
                    aga.startFragment(SGalleryClipFragment.class);
                } else {
                    aga.selectCurItem();
                    aga.finishCurFragment();
                }
            }
        });
        mSibCancel = v.findViewById(R.id.sib_cancel);
        mSibCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the current item before closing, so nothing carries over to the next
                // preview.
                aga.setCurUriString("");
                aga.setCurPos(-1);
                aga.finishCurFragment();
            }
        });

        mIvPhoto = v.findViewById(R.id.iv_img_preview);
        mIvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmButtonHid) {
                    mConfirmButtonHid = false;
                    mSibConfirm.show();
                    mSibCancel.show();
                } else {
                    mConfirmButtonHid = true;
                    mSibConfirm.hide(SSidePanelInterface.HideDirection.END);
                    mSibCancel.hide(SSidePanelInterface.HideDirection.START);
                }
            }
        });

        // Buttons start hidden. update() shows them again on each resume.
        mConfirmButtonHid = true;
        mSibConfirm.hide(SSidePanelInterface.HideDirection.END);
        mSibCancel.hide(SSidePanelInterface.HideDirection.START);
    }

    /**
     * Reloads the image from the activity's current URI on every resume, with a placeholder while
     * loading.
     */
    private void update(final SGalleryActivity aga) {
        String uriString = aga.getCurUriString();
        Glide.with(aga).load(uriString)
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.xml_gal_preview_bg))
                .into(mIvPhoto);

        mConfirmButtonHid = false;
        mSibConfirm.show();
        mSibCancel.show();
    }

    private static void log(String text) {
        if (DEBUG) {
            Log.i(TAG, text);
        }
    }
}
