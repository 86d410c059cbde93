/*
 * Lets the user frame the current picture in an SClipFrame, saves the framed result as a PNG, and
 * sends its path back to SGalleryActivity with the result. The host must be SGalleryActivity:
 * setupViews wires the buttons once in onCreateView and starts them hidden, and update reloads the
 * image and clip settings from the activity and shows the buttons on every onResume. Confirm saves
 * the image and calls activity.confirm, which finishes the activity; cancel asks the activity to
 * show the review fragment instead.
 */
package com.velsadex.slib.activity.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsadex.slib.mz.R;
import com.velsadex.slib.utils.SFileManager;
import com.velsadex.slib.widget.SClipFrame;
import com.velsadex.slib.widget.SImageButton;
import com.velsadex.slib.widget.SSidePanelInterface;

public class SGalleryClipFragment extends Fragment {
    private static final String TAG = "SGalleryClipFragment";
    private static final boolean DEBUG = false;

    /**
     *private declaration
     */
    private SClipFrame mScfClip;
    private SImageButton mSibConfirm;
    private SImageButton mSibCancel;
    private boolean mConfirmButtonHid;

    /**
     *lifecycle of this fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slib_fragment_gallery_clip, container, false);

        setupViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        /**
         *update views, such as clip frame.
         */
        final SGalleryActivity activity = (SGalleryActivity)getActivity();
        // The cast allows only SGalleryActivity as host; a detached fragment gets null and skips
        // the update.
        if (activity != null) {
            update(activity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     *setup views and click actions. called in onCreateView()
     */
    private void setupViews(View view) {
        final SGalleryActivity activity = (SGalleryActivity)getActivity();
        if (activity == null) {
            return;
        }

        /**
         *1. setup confirm view
         */
        mSibConfirm = view.findViewById(R.id.sib_confirm);
        mSibConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Bitmap bitmap = mScfClip.getBitmap();
                String uriString = activity.getCurUriString();
                log( "uri " + uriString);
                String fileName = SFileManager.getFileName(uriString);
                log("fileName " + fileName);
                // The output name is the source name, then the clip suffix, then .png in the
                // private image directory; for example, if getFileName returns photo and the
                // suffix is _clip, the file is photo_clip.png.
                String filePath = SFileManager.getPrivateImagePath(activity, fileName + activity.getClipSuffix() + ".png");
                log("filePath " + filePath);
                SFileManager.saveImageFile(filePath, bitmap, 90, true);
                // The clip path must be stored before confirm, which puts it in EXTRA_RESULT_CLIP
                // and finishes the activity.
                activity.setClipUriString(filePath);
                activity.confirm();
            }
        });


        /**
         *2. setup cancel view
         */
        mSibCancel = view.findViewById(R.id.sib_cancel);
        mSibCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel goes back through the activity's deferred fragment swap rather than
                // removing this fragment directly.
                activity.startFragment(SGalleryReviewFragment.class);
            }
        });

        /**
         *3. setup clip frame
         */
        mScfClip = view.findViewById(R.id.scf_img_clip);
        mScfClip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the frame toggles both buttons together, and mConfirmButtonHid records
                // which state they are in.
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

        // The buttons start hidden; update in onResume shows them, so they are visible after the
        // first resume.
        mConfirmButtonHid = true;
        mSibConfirm.hide(SSidePanelInterface.HideDirection.END);
        mSibCancel.hide(SSidePanelInterface.HideDirection.START);
    }

    /**
     *update views, called in onResume()
     */
    private void update(final SGalleryActivity activity) {
        String uriString = activity.getCurUriString();
        int clipShape = activity.getClipShape();
        float clipW = activity.getClipW();
        float clipH = activity.getClipH();
        float clipR = activity.getClipR();
        // decodeFile treats the current item string as a file path and returns null when it cannot
        // decode it.
        Bitmap bitmap = BitmapFactory.decodeFile(uriString);
        // Passes height over width as the aspect ratio; for example, W 300 and H 200 give about
        // 0.667.
        mScfClip.setup(bitmap, clipShape, clipH/clipW, clipR);

        String clipNote = activity.getClipNote();
        // activity.findViewById searches the activity's whole view tree, which includes this
        // fragment's view.
        if (clipNote != null) {
            ((TextView)activity.findViewById(R.id.tv_note)).setText(clipNote);
        }

        /**
         *confirm buttons
         */
        mConfirmButtonHid = false;
        // Each resume resets the buttons to visible, keeping mConfirmButtonHid in step.
        mSibConfirm.show();
        mSibCancel.show();
    }

    /**
     * log
     */
    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
