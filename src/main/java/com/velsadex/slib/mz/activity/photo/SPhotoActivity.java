/*
 * Lets a caller take one photo and read it back after this screen closes. The static starters
 * launch it with an implementation type, and onCreate wires the buttons before reset hooks the
 * camera callback, restores facing and flash from SConfigsBase and enters phase 1. A capture
 * either grabs the preview frame or asks the camera for a picture whose bytes arrive in
 * onPictureTaken. Both paths end in takePicture(Bitmap), which crops the image, stores it in
 * static sBitmap and switches to phase 2. The Back key in phase 2 returns to phase 1 instead of
 * leaving.
 */
package com.velsadex.slib.mz.activity.photo;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.mz.R;
import com.velsadex.slib.mz.aosp.camera.CameraView;
import com.velsadex.slib.mz.aosp.camera.SCameraView;
import com.velsadex.slib.widget.SImageButton;
import com.velsadex.slib.widget.SSidePanelInterface;

/**
 * Full-screen camera screen with two phases. Phase 1 shows the live preview and the capture
 * controls. Phase 2 shows the captured still with confirm and cancel. The caller gets the outcome
 * through the result code and reads the photo through getLastTakenPhoto.
 */
public class SPhotoActivity extends SActivityBase {
    private static final String TAG = "SPhotoActivity";
    private static final boolean DEBUG = false;

    public static final String EXTRA_IMPL_TYPE = "EXTRA_IMPL_TYPE";

    public static final int IMPL_TYPE_CAPTURE_BITMAP = 0;
    public static final int IMPL_TYPE_REAL_CAMERA = 1;
    public static final int IMPL_TYPE_SYSTEM_APP = 2;
    /**
     * Only IMPL_TYPE_CAPTURE_BITMAP is tested, so any other value, IMPL_TYPE_SYSTEM_APP included,
     * takes the camera takePicture path.
     */
    private int mImplType;

    public static final String EXTRA_PHOTO_TAKEN = "EXTRA_PHOTO_TAKEN";

    public static final int RESULT_CODE_CANCEL = 0;
    public static final int RESULT_CODE_CONFIRM = 1;

    /**
     * Static so the photo outlives this activity and the caller can fetch it after finish(); it is
     * cleared in onCreate and replaced by each capture.
     */
    private static Bitmap sBitmap;

    private SCameraView mScvPhoto;
    private SImageButton mSibConfirm, mSibCancel, mSibBack, mSibSwitch,
            mSibFlash, mSibTakePic;
    private ImageView mIvPreview;

    private boolean mInPhase2 = false;
    /**
     * True once a tap on the still has slid confirm and cancel away; setPhase2 resets it to false.
     */
    private boolean mConfirmButtonHid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.slib_activity_photo);

        permissionList.add(Manifest.permission.CAMERA);

        allowLaunchAdActivity = false;

        // Without this, a photo from an earlier launch would still be returned when this launch is
        // cancelled.
        sBitmap = null;

        // A missing extra selects capture-bitmap, which grabs the preview frame instead of a full
        // camera shot.
        mImplType = getIntent().getIntExtra(EXTRA_IMPL_TYPE, IMPL_TYPE_CAPTURE_BITMAP);

        mSibConfirm = findViewById(R.id.slib_aph_sib_confirm);
        // Confirm and cancel start invisible; setPhase2 makes them visible before calling show().
        mSibConfirm.setVisibility(View.INVISIBLE);
        mSibCancel = findViewById(R.id.slib_aph_sib_cancel);
        mSibCancel.setVisibility(View.INVISIBLE);
        mSibBack = findViewById(R.id.slib_aph_sib_back);
        mSibSwitch = findViewById(R.id.slib_aph_sib_toggle_camera);
        mSibTakePic = findViewById(R.id.slib_aph_sib_take_pic);
        mSibFlash = findViewById(R.id.slib_aph_sib_toggle_flash);

        mSibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CODE_CANCEL);
                finish();
            }
        });

        mSibTakePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With capture-bitmap the result is handled at once; otherwise the image arrives
                // later through onPictureTaken.
                if (mScvPhoto != null) {
                    if(mImplType == IMPL_TYPE_CAPTURE_BITMAP){
                        takePicture(mScvPhoto.captureBitmap());
                    }else{
                        mScvPhoto.takePicture();
                    }
                }
            }
        });

        mSibConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // takePicture has already stored the photo in sBitmap, so only the result code
                // needs setting.
                setResult(RESULT_CODE_CONFIRM);
                finish();
            }
        });

        mSibCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the live preview; sBitmap keeps the discarded still until the next
                // capture replaces it.
                setPhase1();
            }
        });

        mSibSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mScvPhoto != null) {
                    // 1 = front camera, 0 = back camera
                    if (mScvPhoto.getFacing() == 1) {
                        mScvPhoto.setFacing(0);
                        // The saved choice is read back in reset, so the next launch opens the
                        // same camera.
                        SConfigsBase.setCameraFacingFront(false);
                    } else {
                        mScvPhoto.setFacing(1);
                        SConfigsBase.setCameraFacingFront(true);
                    }
                }
            }
        });

        mSibFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cycle: on(1) -> off(0), auto(3) -> on(1), otherwise -> auto(3)
                int flashlight = SConfigsBase.getCameraFlashlight();
                // Starting from auto, three taps give on, then off, then auto again.
                switch (flashlight){
                    case 1:
                        SConfigsBase.setCameraFlashlight(0);
                        break;
                    case 3:
                        SConfigsBase.setCameraFlashlight(1);
                        break;
                    default:
                        SConfigsBase.setCameraFlashlight(3);
                        break;
                }
                // Pushes the new stored value to both the camera and the button icon.
                setupFlashlight();
            }
        });

        mIvPreview = findViewById(R.id.slib_aph_iv_camera_preview);
        mIvPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps only act in phase 2, toggling the confirm and cancel panels off toward
                // opposite edges and back.
                if(mInPhase2){
                    if(mConfirmButtonHid){
                        mConfirmButtonHid = false;
                        mSibConfirm.show();
                        mSibCancel.show();
                    }else{
                        mConfirmButtonHid = true;
                        mSibConfirm.hide(SSidePanelInterface.HideDirection.END);
                        mSibCancel.hide(SSidePanelInterface.HideDirection.START);
                    }
                }
            }
        });

        // Must run after the buttons are found, because setupFlashlight and setPhase1 use them.
        reset();
    }

    private void reset(){
        mScvPhoto = findViewById(R.id.slib_aph_cv_photo);
        mScvPhoto.addCallback(new CameraView.Callback() {
            @Override
            public void onCameraOpened(CameraView cameraView) {
                Log.d(TAG, "onCameraOpened");
            }

            @Override
            public void onCameraClosed(CameraView cameraView) {
                Log.d(TAG, "onCameraClosed");
            }

            @Override
            public void onPictureTaken(CameraView cameraView, byte[] data) {
                Log.d(TAG, "onPictureTaken " + data.length);
                // Facing is read when the picture arrives, so it reflects the camera that actually
                // took it.
                int facing = mScvPhoto.getFacing();
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (facing == 1 && bitmap != null) {
                    //前置，水平翻转
                    Matrix matrix = new Matrix();
                    // A scale of -1 on x mirrors the image left to right, and the mirrored copy
                    // replaces the decoded bitmap.
                    matrix.setScale(-1f, 1f);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
                }
                // A failed decode passes null here, which takePicture ignores, leaving the screen
                // in phase 1.
                takePicture(bitmap);
            }
        });

        // Restores the facing saved by the switch button.
        if(SConfigsBase.getCameraFacingFront()){
            mScvPhoto.setFacing(1);
        }else{
            mScvPhoto.setFacing(0);
        }
        setupFlashlight();
        setPhase1();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rest is skipped when the inherited isOnResumeFinished flag is set.
        if(isOnResumeFinished)return;
        // In phase 2 the preview stays hidden under the still that onPause let go of.
        mScvPhoto.setVisibility(mInPhase2 ? View.INVISIBLE : View.VISIBLE);
        if (mInPhase2) mIvPreview.setImageBitmap(sBitmap);
        try {
            // A failure to open the camera only shows a toast; the activity stays open.
            mScvPhoto.start();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Can NOT open Camera!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mScvPhoto != null) {
            // Releases the camera while the activity is not in front; onResume starts it again.
            mScvPhoto.stop();
            mScvPhoto.setVisibility(View.INVISIBLE);
        }
        // Only the view's reference is dropped; sBitmap still holds the photo for onResume.
        mIvPreview.setImageBitmap(null);
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_pull_down);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void takePicture(Bitmap bitmap){
        // A null image, from a failed decode or a preview that cannot be captured, is ignored.
        if(bitmap != null){
            mIvPreview.setVisibility(View.VISIBLE);

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // fit in iv view
            float bitmapRatio = (float) mIvPreview.getHeight() /
                    (float) mIvPreview.getWidth();
            // For a 1080x1920 view the ratio is about 1.778; a 1440x1080 image gives
            // 1440*1.778=2560 > 1080, so width becomes 1080/1.778+0.5 = 608, while a 1080x2400
            // image keeps width 1080 and gets height 1920.
            if (width * bitmapRatio > height) {
                width = (int) ((float) height / bitmapRatio + 0.5f);
            } else {
                height = (int) ((float) width * bitmapRatio + 0.5f);
            }

            // The crop is anchored at (0,0), so the kept part is the left or top of the image.
            Bitmap bitmapCropped = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            mIvPreview.setImageBitmap(bitmapCropped);
            if (sBitmap != null) {
                sBitmap = null;
            }
            sBitmap = bitmapCropped;

            setPhase2();
        }
    }

    private void setPhase1(){
        mInPhase2 = false;
        // Only the view's image is cleared; sBitmap stays as it was.
        mIvPreview.setImageBitmap(null);
        mIvPreview.setVisibility(View.INVISIBLE);
        mSibConfirm.hide(SSidePanelInterface.HideDirection.END);
        mSibCancel.hide(SSidePanelInterface.HideDirection.START);
        mSibBack.setVisibility(View.VISIBLE);
        mSibTakePic.setVisibility(View.VISIBLE);
        mSibSwitch.setVisibility(View.VISIBLE);
        mSibFlash.setVisibility(View.VISIBLE);
        mScvPhoto.setVisibility(View.VISIBLE);
    }

    private void setPhase2(){
        mInPhase2 = true;
        mConfirmButtonHid = false;
        mScvPhoto.setVisibility(View.INVISIBLE);
        mSibBack.setVisibility(View.INVISIBLE);
        mSibTakePic.setVisibility(View.INVISIBLE);
        mSibSwitch.setVisibility(View.INVISIBLE);
        mSibFlash.setVisibility(View.INVISIBLE);
        mSibConfirm.setVisibility(View.VISIBLE);
        mSibConfirm.show();
        mSibCancel.setVisibility(View.VISIBLE);
        mSibCancel.show();
    }

    private void setupFlashlight(){
        // 0 = off, 1 = on, anything else = auto (3)
        switch (SConfigsBase.getCameraFlashlight()) {
            case 0:
                mScvPhoto.setFlash(0);
                mSibFlash.setImageResource(R.drawable.btn_flash_off);
                break;
            case 1:
                mScvPhoto.setFlash(1);
                mSibFlash.setImageResource(R.drawable.btn_flash_on);
                break;
            default:
                mScvPhoto.setFlash(3);
                mSibFlash.setImageResource(R.drawable.btn_flash_auto);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In phase 1, Back falls through to the base handler.
            if(mInPhase2){
                setPhase1();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("unused")
    public static void startActivityForResult(SActivityBase parent, int requestCode) {
        // Defaults to capturing the preview frame.
        startActivityForResult(parent, IMPL_TYPE_CAPTURE_BITMAP, requestCode);
    }

    public static void startActivityForResult(SActivityBase parent, int implType, int requestCode) {
        // A null parent launches nothing.
        if(parent != null){
            Intent intent = new Intent(parent, SPhotoActivity.class);
            intent.putExtra(EXTRA_IMPL_TYPE, implType);
            parent.startActivityForResult(intent, requestCode);
            parent.overridePendingTransition(R.anim.anim_activity_pop_up, R.anim.anim_activity_fade_out);
        }
    }

    /**
     * Returns the cropped still of the latest capture, or null if nothing has been captured since
     * the last onCreate.
     */
    public static Bitmap getLastTakenPhoto(){
        return sBitmap;
    }
}
