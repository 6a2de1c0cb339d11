/*
 * Runs a single photo capture for the eKYC steps and uploads the result. The "cameraType" extra
 * picks the back camera (step 1, card photo) or the front camera (step 2, selfie with card).
 * openCamera opens the matching device and a CameraPreview shows it. The first tap on the capture
 * button autofocuses and takes a picture, with the preview as the JPEG callback. The preview hands
 * a bitmap and file path to the listener from setupPreviewCallback, which either crops a
 * screenshot to the card window or rotates the image by its EXIF tag. hasCapturedPhoto then turns
 * the same button into a submit button that sends the bitmap through KtpUpload; a verified
 * response returns RESULT_OK. The camera is released on pause, back, close and destroy, and
 * reopened in onResume.
 */
package com.rentebex.view.activity.ekyc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.ekyc.KtpUpload;
import com.rentebex.listeners.BitmapListener;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.User;
import com.rentebex.model.ekyc.ekycstatus.EKYCStatus;
import com.rentebex.model.ekyc.uploadktp.SubmitKtpDocumentResponse;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.BitmapUtils;
import com.rentebex.utils.Callbacks;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.dialog.InputDialog;
import com.rentebex.view.widgets.camera.CameraPreview;
import com.rentebex.view.widgets.linearlayout.CircleOverlayView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * This activity handle camera functions like Open camera, capture photo and submit photo as well as uploading it.
 * The CameraPreview class is created to handle nitty-gritty of this process.
 */

public class CameraActivity extends BaseActivity implements View.OnClickListener {
    /* Attribute for camera  */
    private Camera camera;
    /**
     * -1 means no camera is chosen, so openCamera searches by facing. releaseCamera puts it back
     * to -1, so every reopen searches again.
     */
    private int cameraId = -1;
    /**
     * Stays null when openCamera fails in onCreate; onCreate checks this to decide whether to show
     * the camera-not-available dialog.
     */
    private CameraPreview cameraPreview;

    /* View component for camera preview and camera modes */
    private CustomTextView retakeButton;
    private RelativeLayout cameraActivityContainer;
    private RelativeLayout backCameraOverlayContainer;
    private RelativeLayout frontCameraOverlayContainer;
    private RelativeLayout bottomControllerLayout;
    private LinearLayout icardImageContainer;
    /**
     * ktpImage shows the back-camera frame and icardImage is the card window whose on-screen
     * bounds become the crop rectangle. selfieImage shows the rotated front-camera capture.
     */
    private ImageView ktpImage, selfieImage, takeCaptureButton, icardImage;

    /* Where camera capture mode is on/off */
    private boolean hasCapturedPhoto = false;
    /**
     * Set by the capture listener and uploaded on the second tap; resetCapture leaves it set, but
     * hasCapturedPhoto is then false, so the button takes a new picture instead of uploading it.
     */
    private Bitmap capturedBitmap;

    /* To determine which kind of camera is active: front/back camera */
    private String cameraType;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full screen is requested before setContentView so the layout fills the screen; the
        // back-camera crop uses screen coordinates directly as bitmap offsets.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_camera);

        // Must run before openCamera, which matches each camera's facing against cameraType.
        initData();

        // Create an instance of Camera
        if (openCamera()) {
            cameraPreview = new CameraPreview(this, camera, cameraId);
        } else {
            // finish does not stop this method: cameraPreview stays null, so the else branch below
            // still runs and shows the not-available dialog.
            finish();
        }

        // Set the Preview view as the content of our activity.
        if (cameraPreview != null) {
            ((RelativeLayout) findViewById(R.id.preview_layout)).addView(cameraPreview);

            // Bound before setupLayoutListener, whose layout callback reads this view's height.
            bottomControllerLayout = (RelativeLayout) findViewById(R.id.rl_bottom_camera_controller);

            setupCaptureButton();

            onOrientationChange(getResources().getConfiguration().orientation);

            // Binds the views that updateOverlayVisibility and the capture listener use, so it
            // must come before setupPreviewCallback and initCameraLayout.
            initViews();

            setupPreviewCallback();

            initCameraLayout();

            setupLayoutListener();
        } else {
            showCameraNotAvailableDialog();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // releaseCamera does nothing when the camera is already null, so a later onPause or
        // onDestroy release is harmless.
        releaseCamera();
    }

    /**
     * Get extra camera type from Activity intent.
     */
    private void initData() {
        // Null when the extra is missing. isBackCamera, getStepNumber and updateOverlayVisibility
        // then treat it as back camera, step 1. openCamera matches nothing and falls back to the
        // default camera.
        cameraType = getIntent().getStringExtra("cameraType");
    }

    /**
     * These two methods init for taking capture of back camera and front camera
     */
    private void initViews() {
        bindViews();

        setupFrontCameraViews();
    }

    /**
     * Capture button click action.
     */
    private void setupCaptureButton() {
        findViewById(R.id.iv_take_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hasCapturedPhoto) {
                    // The safe flag blocks a second takePicture while one is in progress. It is
                    // cleared here and set again only by resetCapture or onResume.
                    if (cameraPreview != null && cameraPreview.isSafeToTakePicture()) {
                        cameraPreview.setSafeToTakePicture(false);
                        // The picture is taken in the focus callback whatever the focus result,
                        // because the success flag is ignored.
                        camera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean b, Camera focusedCamera) {
                                // Arguments are shutter (none), raw callback, then JPEG callback;
                                // the preview receives the JPEG and reports back through the
                                // listener from setupPreviewCallback.
                                CameraActivity.this.camera.takePicture(null, new Camera.PictureCallback() {
                                    @Override
                                    public void onPictureTaken(byte[] bytes, Camera camera) {
                                        cameraPreview.setSafeToTakePicture(false);
                                    }
                                }, cameraPreview);

                                cameraPreview.setSafeToTakePicture(false);
                            }
                        });
                    }
                } else {
                    // Second tap, after a capture: the button now submits the captured bitmap
                    // instead of taking a new picture.
                    uploadKtpBitmap(capturedBitmap);
                }
            }
        });
    }

    /**
     * View component for front camera - ucapan selfi ktp
     */
    private void setupFrontCameraViews() {
        frontCameraOverlayContainer = (RelativeLayout) findViewById(R.id.rl_front_camera_overlay_container);
        selfieImage = (ImageView) findViewById(R.id.iv_selfy_with_ktp);
        // The selfie close button goes to the same onClick case as the back-camera close button.
        findViewById(R.id.img_close_selfy).setOnClickListener(this);
    }

    private void bindViews() {
        cameraActivityContainer = (RelativeLayout) findViewById(R.id.rl_camera_activity_container);
        icardImage = (ImageView) findViewById(R.id.iv_icard_image);
        ktpImage = (ImageView) findViewById(R.id.iv_ktp_icard_image);
        takeCaptureButton = (ImageView) findViewById(R.id.iv_take_capture);
        backCameraOverlayContainer = (RelativeLayout) findViewById(R.id.rl_back_camera_overlay_container);
        icardImageContainer = (LinearLayout) findViewById(R.id.ll_icard_image_container);
        retakeButton = (CustomTextView) findViewById(R.id.ctv_camera_retake_button);
        retakeButton.setOnClickListener(this);
        findViewById(R.id.img_close).setOnClickListener(this);
        // Needs icardImage already bound by the line above.
        resizeIcardImage();
    }

    private void resizeIcardImage() {
        // calculate new ht for view to make it bit shorter than original
        float newIdHt = DeviceUtils.getScreenWidth() * 11 / 18;
        ViewGroup.LayoutParams params = icardImage.getLayoutParams();
        params.height = (int) newIdHt;
        icardImage.setLayoutParams(params);
    }

    /**
     * Camera preview callback after capture is complete.
     */
    private void setupPreviewCallback() {
        cameraPreview.setImageCapturedListener(new BitmapListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String path) {
                // The back-camera frame is first shown in ktpImage, so the container screenshot
                // contains the frame under the overlay.
                if (isBackCamera()) {
                    ktpImage.setImageBitmap(bitmap);
                    Bitmap screenShot = BitmapUtils.captureView(cameraActivityContainer);

                    // calculating crop co ordinates
                    int[] location = new int[2];
                    // Screen coordinates are used directly as offsets into the container
                    // screenshot, so the crop is correct only while the container starts at the
                    // screen's top-left. Bitmap.createBitmap throws if the rectangle runs past the
                    // screenshot.
                    icardImage.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    int width = icardImage.getWidth();
                    int height = icardImage.getHeight();

                    // do the cropping
                    capturedBitmap = Bitmap.createBitmap(screenShot, x, y, width, height);
                } else {

                    // Front-camera images are turned by the EXIF orientation read from the saved
                    // file before they are shown and kept.
                    capturedBitmap = rotateImageByExif(path, bitmap);
                    selfieImage.setVisibility(View.VISIBLE);
                    selfieImage.setImageBitmap(capturedBitmap);
                }
                // On the first capture this switches the screen into review mode; the upload
                // happens later, on the next tap.
                onPhotoCaptured();
            }
        });
    }

    private void initCameraLayout() {
        DeviceUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.black));
        updateOverlayVisibility();

        // Only the front-camera (selfie) step shows the do-and-don't sheet first.
        if (!isBackCamera()) {
            showDoAndDontDialog();
        }
    }

    private void showDoAndDontDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_ekyc_do_and_dont_view, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        dialog.setContentView(view);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
                // design_bottom_sheet is the Material library's frame that hosts the sheet
                // content.
                FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);

                // Makes the library frame transparent so the inflated layout's own background and
                // shape show.
                bottomSheet.findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                // Opens the sheet fully at once instead of at its collapsed peek height.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        dialog.show();
        // Tapping outside does not close it; the cancel and continue buttons below both just
        // dismiss it.
        dialog.setCanceledOnTouchOutside(false);

        view.findViewById(R.id.iv_ekyc_do_and_dont_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.btn_ekyc_do_and_dont_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void updateOverlayVisibility() {
        // Only the exact "front_camera" value (any case) shows the selfie overlay; null or any
        // other value shows the card overlay.
        if (cameraType != null && cameraType.equalsIgnoreCase("front_camera")) {
            frontCameraOverlayContainer.setVisibility(View.VISIBLE);
            backCameraOverlayContainer.setVisibility(View.GONE);
        } else {
            frontCameraOverlayContainer.setVisibility(View.GONE);
            backCameraOverlayContainer.setVisibility(View.VISIBLE);
        }
    }

    private void setupLayoutListener() {
        if (cameraPreview != null) {
            cameraPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Once, on the first layout pass: the sizes set here would lay the screen out again.
                    cameraPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams params = cameraPreview.getLayoutParams();
                    // The preview images are sized to match the live preview, so a captured frame
                    // covers the same area the user framed.
                    params.height = cameraPreview.getHeight();
                    params.width = cameraPreview.getWidth();
                    ktpImage.setLayoutParams(params);
                    selfieImage.setLayoutParams(params);

                    // calculate ht and wd for ketp
                    RelativeLayout circlePortion = (RelativeLayout) findViewById(R.id.id_selfy_with_ktp_circle_portion);
                    LinearLayout ktpContainer = (LinearLayout) findViewById(R.id.ll_ktp_container);
                    CircleOverlayView circleOverlayView = (CircleOverlayView) findViewById(R.id.cicleOverlay);
                    // Height left for content above the controls. For a 1920-pixel screen and a
                    // 240-pixel controller: 1680, then 1680 / 6 = 280, and the container height is
                    // 280 * 1.3 = 364 pixels.
                    float suggestedContainerHt = (DeviceUtils.getScreenHeight() - bottomControllerLayout.getHeight());
                    double ktpHt = suggestedContainerHt / 6;
                    ViewGroup.LayoutParams ktpContainerParam = ktpContainer.getLayoutParams();
                    ktpContainerParam.height = (int) (ktpHt * 1.3);
                    // Width follows the selfie circle area, which has been laid out by the time
                    // this callback runs.
                    ktpContainerParam.width = circlePortion.getWidth();
                    ktpContainer.setLayoutParams(ktpContainerParam);
                }
            });
        }
    }

    /**
     * Recall camera open for reinitialise camera after onPause()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate the camera is still open, so this returns true at
        // once. After onPause it opens the camera again.
        if (!openCamera()) {
            Log.e("NiceCameraExample", "onResume(): can't reconnect the camera");
            finish();
        }
        // A capture that onPause cut short by releasing the camera can be taken again.
        if (cameraPreview != null && !hasCapturedPhoto)
            cameraPreview.setSafeToTakePicture(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Other apps may use the camera while this screen is away; onResume opens it again.
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also covers exits that skip onBackPressed and the close buttons.
        releaseCamera();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Fires only for configuration changes the manifest tells Android not to handle by
        // recreating the activity.
        onOrientationChange(newConfig.orientation);
    }

    private void onOrientationChange(int orientation) {

    }

    /**
     * Open the camera matching the requested camera type
     *
     * @return false if camera instance is not created and true if opening is successful
     */
    private boolean openCamera() {
        // onResume calls this right after onCreate, so an open camera is kept as it is.
        if (camera != null) {
            Log.i("NiceCameraExample", "setCameraInstance(): camera is already set, nothing to do");
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (cameraId < 0) { // w00t we can choose the camera we want to open, let's choose the first one
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                // Picks the first camera whose facing matches cameraType. A camera that throws
                // because it is locked is logged and skipped, and the search goes on to the next
                // index.
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraType != null && cameraType.equalsIgnoreCase("back_camera") && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        try {
                            camera = Camera.open(i);
                            cameraId = i;
                            return true;
                        } catch (RuntimeException e) {
                            Log.e("NiceCameraExample", "setCameraInstance(): trying to open camera #" + i + " but it's locked", e);
                        }
                    }
                    if (cameraType != null && cameraType.equalsIgnoreCase("front_camera") && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        try {
                            camera = Camera.open(i);
                            cameraId = i;
                            return true;
                        } catch (RuntimeException e) {
                            Log.e("NiceCameraExample", "setCameraInstance(): trying to open camera #" + i + " but it's locked", e);
                        }
                    }

                }
            } else { // ok let's keep this camera !
                // Reopens a remembered camera id; releaseCamera clears the id, so this runs only
                // when an id is set but no camera object is held.
                try {
                    camera = Camera.open(cameraId);
                } catch (RuntimeException e) {
                    Log.e("NiceCameraExample", "setCameraInstance(): trying to re-open camera #" + cameraId + " but it's locked", e);
                }
            }
        }

        // Reached when no camera matched the type, including a null type or a device without that
        // facing. Camera.open() with no id is tried, and cameraId stays -1.
        if (camera == null) { // ok at this point, either we're using Android 2.2- or we tried all of them, let's choose the default one !
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                Log.e("NiceCameraExample", "setCameraInstance(): trying to open default camera but it's locked. The camera is not available for this app at the moment.", e);
                return false;
            }
        }

        Log.i("NiceCameraExample", "setCameraInstance(): successfully set camera #" + cameraId);
        return true;
    }

    /**
     * Release camera objects
     */
    private void releaseCamera() {
        if (camera != null) {
            try {
                // stopPreview can throw if no preview was started; the release continues anyway.
                camera.stopPreview();
            } catch (Exception e) {
                Log.i("NiceCameraExample", "releaseCameraInstance(): tried to stop a non-existent preview, this is not an error");
            }
            // The preview callback is cleared before release so no frames are delivered to a
            // released camera.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            // Resetting the id makes the next openCamera search by facing again.
            cameraId = -1;
            Log.i("NiceCameraExample", "releaseCameraInstance(): camera has been released.");
        }
    }

    /*
        Getters !
    */
    public Camera getCamera() {
        // Null between onPause and onResume, and after the screen closes.
        return camera;
    }

    public int getCameraId() {
        // -1 whenever no camera is open, or after the default-camera fallback.
        return cameraId;
    }


    /* Screen view changes to handle capture photo event - taking photo and submitting photo */
    private void onPhotoCaptured() {
        // First call moves to review mode: retake appears, the button icon changes, and the next
        // tap uploads.
        if (!hasCapturedPhoto) {
            retakeButton.setVisibility(View.VISIBLE);
            takeCaptureButton.setImageResource(R.drawable.svg_camera_image_taken_icon);
            hasCapturedPhoto = true;
        } else {
            uploadKtpBitmap(capturedBitmap);
        }
    }

    private void resetCapture() {
        // Lets the capture button take a picture again and returns the screen to live-preview
        // mode.
        cameraPreview.setSafeToTakePicture(true);
        retakeButton.setVisibility(View.GONE);
        // Resource id 0 clears the drawable, so the preview shows through again.
        icardImage.setImageResource(0);
        ktpImage.setImageResource(0);
        selfieImage.setImageResource(0);
        takeCaptureButton.setImageResource(R.drawable.camera_btn_drawable);
        hasCapturedPhoto = false;
    }

    private void uploadKtpBitmap(Bitmap bitmap) {
        // The bytes are kept both for the upload and for the result intent.
        final byte[] imageBytes = BitmapUtils.toByteArray(bitmap);
        showProgress(null);
        // Step 1 sends the card photo and step 2 sends the selfie, as chosen by cameraType.
        new KtpUpload(getStepNumber(), imageBytes, new ResponseListener<SubmitKtpDocumentResponse>() {
            @Override
            public void onSuccessfulResponse(SubmitKtpDocumentResponse response) {
                handleUploadSuccess(response, imageBytes);
                // Hidden after handleUploadSuccess, which may already have called finish.
                hideProgress();
            }

            @Override
            public void onErrorResponse(int error, ErrorVo errorVo) {
                hideProgress();
                // Uses the server's message when there is one, otherwise a generic server error
                // string.
                String errorMessage = errorVo != null && !TextUtils.isEmpty(errorVo.getMessage()) ? errorVo.getMessage() :
                        CameraActivity.this.getResources().getString(R.string.server_error);
                // The screen stays in review mode, so the user can tap again to resend or tap
                // retake.
                SnackbarHelper.showSnackbar(findViewById(R.id.rl_camera_activity_container),
                        errorMessage, getResources().getString(R.string.okay), null);
            }
        }).execute();
    }

    /**
     * Parse KYC photo submitted response and pass data to next activity.
     *
     * @param response : response from server while submitting photo
     * @param imageBytes    : compressed image bytes
     */
    private void handleUploadSuccess(SubmitKtpDocumentResponse response, byte[] imageBytes) {
        // Only a successful and verified response moves on; otherwise nothing else happens and the
        // user stays on this screen.
        if (response.isSuccess() && response.getData().isVerified()) {
            Intent intent = new Intent(CameraActivity.this, IdVerificationInfoActivity.class);
            intent.putExtra(SubmitKtpDocumentResponse.class.getSimpleName(), response);
            // Step 1 maps to "step_one"; anything else maps to "step_two".
            intent.putExtra("step", getStepNumber() == 1 ? "step_one" : "step_two");
            intent.putExtra("bitmap", imageBytes);
            // Width over height of the card window, so the next screen can size the image the same
            // way.
            intent.putExtra("image_aspect_ratio", getImageAspectRatio());
            // Stored status is updated before the result is set and the screen closes.
            updateEkycStatus(response);
            setResult(Activity.RESULT_OK, intent);
            // Released here too, since finish only schedules the close.
            releaseCamera();
            finish();
        }
    }

    /**
     * Update ekyc status and save in user object
     * @param response : response from server while submititng photo
     */
    private void updateEkycStatus(SubmitKtpDocumentResponse response) {
        // Only the selfie step writes stored status; step 1 leaves preferences unchanged.
        if (getStepNumber() == 2) {
            EKYCStatus ekycData = AppPreferences.getUserData().getUserEKYCData();
            // Entry index 1 of the document status list is marked submitted with the eKYC id from
            // the server.
            ekycData.getDocumentStatus().get(1).seteKYCId(response.getData().geteKYCId());
            ekycData.getDocumentStatus().get(1).setStatus("submitted");
            // The changed EKYC data is put on a User read again from preferences, and that user is
            // saved back.
            User updatedUser = AppPreferences.getUserData();
            updatedUser.seteUserEKYCData(ekycData);
            AppPreferences.setUserData(updatedUser);
        }
    }

    private boolean isBackCamera() {
        // Only "front_camera" (any case) gives false; null or any other value counts as back
        // camera.
        if (cameraType != null && cameraType.equalsIgnoreCase("front_camera")) return false;
        if (cameraType != null && cameraType.equalsIgnoreCase("back_camera")) return true;
        return true;
    }

    private int getStepNumber() {
        // Step 2 only for "front_camera"; everything else is step 1.
        if (cameraType != null && cameraType.equalsIgnoreCase("front_camera")) return 2;
        if (cameraType != null && cameraType.equalsIgnoreCase("back_camera")) return 1;
        return 1;
    }

    private Bitmap rotateImageByExif(String filePath, Bitmap bitmap) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // A missing orientation tag defaults to ROTATE_180 and so gets turned 180 degrees, as
            // does any unlisted value, such as normal orientation.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_180);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    // For example, a tag of ROTATE_90 on a 1280x960 image gives a 960x1280 result.
                    return rotateBitmap(bitmap, 90);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateBitmap(bitmap, 180);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateBitmap(bitmap, 270);
                default:
                    return rotateBitmap(bitmap, 180);
            }
        } catch (Exception e) {
            // If the file cannot be read, the bitmap is returned unrotated.
            return bitmap;
        }
    }

    public Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Makes a new bitmap through the rotation matrix without filtering; 90 and 270 degrees
        // swap width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctv_camera_retake_button:
                resetCapture();
                break;
            case R.id.img_close:
            case R.id.img_close_selfy:
                // finish only schedules the close, so the camera is released straight away; later
                // lifecycle releases do nothing.
                finish();
                releaseCamera();
                break;
            default:
                break;
        }
    }

    private float getImageAspectRatio() {
        // For a 1080x660 window this is about 1.636. Float division gives Infinity if the window
        // has no height yet.
        return (float) icardImage.getWidth() / icardImage.getHeight();
    }

    public void showCameraNotAvailableDialog() {
        final InputDialog inputDialog = InputDialog.newInstance("", getResources().getString(R.string.ekyc_camera_not_available), getResources()
                .getString(R.string.dialog_positive_action_waiting_for_here_back_from_operator), "");
        // Every button and dismiss path closes the activity, because the screen is useless without
        // a camera.
        inputDialog.setCancelable(true);
        inputDialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String inputValue) {
                inputDialog.dismiss();
                CameraActivity.this.finish();
            }

            @Override
            public void onNegativeButtonClicked() {
                inputDialog.dismiss();
                CameraActivity.this.finish();
            }

            @Override
            public void onDismiss() {
                CameraActivity.this.finish();
            }
        });
        inputDialog.show(getSupportFragmentManager(), Callbacks.Callback.class.getSimpleName());
    }
}
