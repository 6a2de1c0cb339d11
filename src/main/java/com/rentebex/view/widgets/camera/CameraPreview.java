package com.rentebex.view.widgets.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rentebex.listeners.BitmapListener;
import com.rentebex.utils.ImageStorage;
import com.rentebex.view.activity.ekyc.CameraActivity;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class CameraPreview extends SurfaceView implements Camera.PictureCallback, SurfaceHolder.Callback
{
    private Context mContext;
    private SurfaceHolder previewSurfaceHolder;
    private BitmapListener imageCapturedListener;
    private final float aspectWidth = 16;
    private final float aspectHeight = 9;
    private final int targetPreviewWidth = 1080;
    private final int targetPictureWidth = 1280;
    private boolean safeToTakePicture = true;
    private byte[] previewBuffer;

    /**
     * Construct a new camera preview
     *
     * @param context the activity context
     * @param camera  the camera object used by the activity
     * @param cameraId id of camera being used, e.g. front/back
     */
    public CameraPreview(Context context, Camera camera, int cameraId)
    {
        super(context);

        mContext = context;

        // get a reference to the surface holder (SurfaceHolder) and
        // register callbacks
        previewSurfaceHolder = getHolder();
        previewSurfaceHolder.addCallback(this);
        // Before API 11 the surface had to be declared as push-buffer type for camera preview;
        // newer platforms set this themselves.
        if (Build.VERSION.SDK_INT < 11)
        {
            previewSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * Configures the camera and starts the preview once the surface exists.
     */
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {

        setupCamera();
        startCameraPreview(surfaceHolder);
    }

    /**
     * Stops the preview, updates the display orientation and restarts the preview.
     */
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h)
    {
        if (previewSurfaceHolder.getSurface() == null)
        {
            Log.e("NiceCameraExample", "surfaceChanged(): surfaceHolder is null, nothing to do.");
            return;
        }

        // The preview is stopped before the orientation changes and restarted afterwards, so the
        // new rotation is applied to a fresh preview.
        stopCameraPreview();
        updateCameraDisplayOrientation();
        startCameraPreview(surfaceHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder)
    {

    }

    /**
     * Sets preview and picture sizes, focus mode, formats and flash, then installs
     * the buffered preview callback.
     */
    private void setupCamera()
    {
        // The context must be a CameraActivity; the camera is fetched from it on every call
        // instead of being kept here.
        android.hardware.Camera camera = ((CameraActivity) getContext()).getCamera();

        if (null == camera)
        {
            Log.e("NiceCameraExample", "setupCamera(): warning, camera is null");
            return;
        }

        android.hardware.Camera.Parameters camParams = camera.getParameters();

        // determine the largest preview size that will be suitable
        android.hardware.Camera.Size optimalPreviewSize = determineBestSize(camParams.getSupportedPreviewSizes(), targetPreviewWidth);
        // determine the largest picture size that will be suitable
        android.hardware.Camera.Size optimalPicSize = determineBestSize(camParams.getSupportedPictureSizes(), targetPictureWidth);

        camParams.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
        camParams.setPictureSize(optimalPicSize.width, optimalPicSize.height);

        if (supportsContinuousFocus(camera))
        {
            camParams.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        camParams.setPreviewFormat(ImageFormat.NV21);
        camParams.setPictureFormat(ImageFormat.JPEG);

        // Some cameras lack flash support, so only turn flash off where a mode is reported.
        try
        {
            if(!TextUtils.isEmpty(camParams.getFlashMode()))
            {
                camParams.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
            }
        }
        catch (NoSuchMethodError nsme)
        {
            Log.e("NiceCameraExample", "setupCamera(): this camera ignored some unsupported settings.", nsme);
        }

        camera.setParameters(camParams);
        int cpw, cph, cppw, cpph;
        cpw = camera.getParameters().getPreviewSize().width;
        cph = camera.getParameters().getPreviewSize().height;
        cppw = camera.getParameters().getPictureSize().width;
        cpph = camera.getParameters().getPictureSize().height;
        // we set up the preview callback
        try
        {
            // Holds one NV21 preview frame: width × height × bits per pixel / 8, e.g. 960x540 at
            // 12 bits is 777,600 bytes. It is sized from the parameters read back after
            // setParameters(), so it matches the size the camera actually applied.
            previewBuffer = new byte[cpw * cph * ImageFormat.getBitsPerPixel(camera.getParameters().getPreviewFormat()) / 8];
            setupPreviewCallback();
        }
        catch (IOException e)
        {
            Log.e("NiceCameraExample", "setupCamera(): error setting camera callback.", e);
        }
    }

    /**
     * Registers a buffered preview callback that passes each frame to
     * processPreviewFrame() and then hands the buffer back to the camera.
     */
    private void setupPreviewCallback() throws IOException
    {
        android.hardware.Camera camera = ((CameraActivity) getContext()).getCamera();

        android.hardware.Camera.PreviewCallback previewCallback;

        // Only this one buffer is ever queued, so the callback's data is this same array. Frames
        // that arrive before it is queued again are dropped by the camera.
        camera.addCallbackBuffer(previewBuffer);
        previewCallback = new android.hardware.Camera.PreviewCallback()
        {
            @Override
            public void onPreviewFrame(byte[] data, android.hardware.Camera camera)
            {
                processPreviewFrame(previewBuffer, camera);
                // The buffer goes back to the camera only after the frame is processed; without
                // this, no further frames are delivered.
                camera.addCallbackBuffer(previewBuffer);
            }
        };
        camera.setPreviewCallbackWithBuffer(previewCallback);
    }

    /**
     * Returns the widest 16:9 size that is not wider than the target width,
     * or the first size if none matches.
     */
    private android.hardware.Camera.Size determineBestSize(List<android.hardware.Camera.Size> sizes, int targetWidth)
    {
        android.hardware.Camera.Size bestSize = null;
        android.hardware.Camera.Size currentSize;
        boolean isDesiredRatio;
        boolean isBetterSize;
        boolean isInBounds;
        for (Iterator<android.hardware.Camera.Size> iterator = sizes.iterator(); iterator.hasNext(); )
        {
            currentSize = iterator.next();
            // This is an exact float comparison, so only exact 16:9 sizes pass; 1280x720 gives 80
            // == 80, while 1280x768 gives 80 vs 85.3.
            isDesiredRatio = (currentSize.width / aspectWidth) == (currentSize.height / aspectHeight);
            isBetterSize = (bestSize == null || currentSize.width > bestSize.width);
            isInBounds = currentSize.width <= targetWidth;
            if (isDesiredRatio && isInBounds && isBetterSize)
            {
                bestSize = currentSize;
            }
        }
        // This fallback ignores both ratio and width, so the first listed size may be wider than
        // the target. An empty list throws here.
        if (bestSize == null)
        {
            bestSize = sizes.get(0);
            Log.e("NiceCameraExample", "determineBestSize(): can't find a good size. Setting to the very first...");
        }
        Log.i("NiceCameraExample", "determineBestSize(): " + "bestSize is " + bestSize.width + "x" + bestSize.height);
        return bestSize;
    }

    /**
     * Attaches the preview to the given surface and starts it.
     *
     * @param surfaceHolder the surface to show the preview on
     */
    private synchronized void startCameraPreview(SurfaceHolder surfaceHolder)
    {
        android.hardware.Camera camera = ((CameraActivity) getContext()).getCamera();
        try
        {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        }
        catch (Exception e)
        {
            Log.e("NiceCameraExample", "startCameraPreview(): error starting camera preview", e);
        }
    }

    /**
     * Stops the preview; a failure is only logged.
     */
    private synchronized void stopCameraPreview()
    {
        android.hardware.Camera camera = ((CameraActivity) getContext()).getCamera();

        try
        {
            camera.stopPreview();
        }
        catch (Exception e)
        {
            Log.i("NiceCameraExample", "stopCameraPreview(): tried to stop a non-running preview, this is not an error");
        }
    }

    /**
     * Rotates the preview so that it matches the display rotation and the
     * orientation in which the camera sensor is mounted.
     */
    private void updateCameraDisplayOrientation()
    {
        CameraActivity cca = (CameraActivity) getContext();
        android.hardware.Camera camera = cca.getCamera();
        int cameraId = cca.getCameraId();

        // This bails out when the camera is null. A camera opened without an id (-1) gets the
        // default orientation below.
        if (null == camera)
        {
            Log.e("NiceCameraExample", "updateCameraDisplayOrientation(): warning, camera is null");
            return;
        }

        int rotation = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation();

        int degrees = 0;

        switch (rotation)
        {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && -1 != cameraId)
        {
            android.hardware.Camera.CameraInfo cameraInfo =
                    new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);

            if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                // front camera: compensate for the mirror
                result = (360 - (cameraInfo.orientation + degrees) % 360) % 360;
            }
            else
            {
                // Example: back sensor at 90, display rotated 90 gives (90 - 90 + 360) % 360 = 0;
                // adding 360 keeps the result non-negative.
                result = ((cameraInfo.orientation - degrees) + 360) % 360;
            }
        }
        else
        {
            // Without camera info, a sensor mounted at 90° is assumed: rotation 0 gives 90, and
            // rotation 90 gives 0.
            result = (Math.abs(degrees - 90));
        }

        camera.setDisplayOrientation(result);
    }

    /**
     * Rotates and stores the captured picture, restarts the preview and
     * notifies the listener.
     */
    @Override
    public void onPictureTaken(byte[] bytes, android.hardware.Camera camera)
    {
        try
        {
            Log.i("NiceCameraExample", "onPictureTaken(): raw image is " + bytes.length + " bytes long");

            // The preview stays stopped while the picture is decoded, rotated and saved, and is
            // restarted only afterwards.
            stopCameraPreview();

            Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            Activity activity = (Activity) getContext();

            int deviceRotation = activity.getWindowManager()
                    .getDefaultDisplay()
                    .getRotation();

            // In natural and upside-down portrait, the decoded JPEG is still in sensor
            // orientation, so it is turned 90° before being stored and handed on.
            if (0 == deviceRotation || Surface.ROTATION_180 == deviceRotation)
            {
                Matrix rotationMatrix = new Matrix();
                rotationMatrix.postRotate(90.0f);

                image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), rotationMatrix, true);
            }

            MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, "NiceCameraExample", "NiceCameraExample test");

            String filePath = ImageStorage.saveBitmap(image);

            Log.i("NiceCameraExample", "filePath(): " + filePath);


            startCameraPreview(previewSurfaceHolder);

            if (imageCapturedListener != null)
                imageCapturedListener.onImageLoaded(image, filePath);

            // The flag is reset on both success and failure, so a failed capture does not block
            // the next one.
            safeToTakePicture = true;
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            startCameraPreview(previewSurfaceHolder);
            safeToTakePicture = true;
        }

    }

    public void setImageCapturedListener(BitmapListener listener)
    {
        imageCapturedListener = listener;
    }

    private void processPreviewFrame(byte[] bytes, android.hardware.Camera camera)
    {

    }

    /**
     * Simple method to determine whether continuous focus is supported.
     */
    private boolean supportsContinuousFocus(android.hardware.Camera camera)
    {
        return camera != null && camera.getParameters().getSupportedFocusModes().contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

    }

    public boolean isSafeToTakePicture()
    {
        return safeToTakePicture;
    }

    public void setSafeToTakePicture(boolean safeToTakePicture)
    {
        this.safeToTakePicture = safeToTakePicture;
    }

}
