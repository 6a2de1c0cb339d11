package com.rentebex.view.activity.ekyc;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import com.rentebex.R;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.widgets.camera.CameraPreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

import backend.Backend;
import backend.Wallet;

import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.nextStarted;
import static com.rentebex.TestSupport.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * eKYC from the wallet tab's upgrade card: the ID card with the back camera, its fields and submit,
 * then the selfie with the front camera and the final submit, which ends on the success screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EkycTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** The step list's step (one or two) opens the camera once the host grants the permission. */
    private static ActivityController<CameraActivity> openCamera(IdVerificationInfoActivity steps, int step) {
        steps.findViewById(step).performClick();
        steps.onRequestPermissionsResult(114, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(steps).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CameraActivity.class, camera).setup();
    }

    /** A photo taken and sent: the host's camera delivers the picture, a second tap uploads it. */
    private static void takeAndSend(CameraActivity camera) throws InterruptedException {
        camera.findViewById(R.id.iv_take_capture).performClick();
        shadowOf(camera.getCamera()).invokeAutoFocusCallback(true, camera.getCamera());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ViewGroup previewLayout = camera.findViewById(R.id.preview_layout);
        ((CameraPreview) previewLayout.getChildAt(previewLayout.getChildCount() - 1)).onPictureTaken(jpeg.toByteArray(), camera.getCamera());
        camera.findViewById(R.id.iv_take_capture).performClick();
        idleUntil(camera::isFinishing);
    }

    @Test
    public void idCardThenSelfieAreUploadedAndSubmitted() throws Exception {
        HomeActivity home = openHome("081234567890");
        home.findViewById(R.id.action_item_ayosaldo).performClick();
        idleUntil(() -> home.findViewById(R.id.upgrade_ayosaldo_view) != null && home.findViewById(R.id.upgrade_ayosaldo_view).isShown());
        home.findViewById(R.id.ctv_upgrade_ayosaldo_now).performClick();
        Intent open = nextStarted();
        assertEquals(IdVerificationInfoActivity.class.getName(), open.getComponent().getClassName());
        IdVerificationInfoActivity steps = Robolectric.buildActivity(IdVerificationInfoActivity.class, open).setup().get();
        assertEquals(View.GONE, steps.findViewById(R.id.btn_submit_ekyc).getVisibility());

        // The ID card: the fields read from it are shown with submit, which records the document.
        ActivityController<CameraActivity> idCamera = openCamera(steps, R.id.ll_step_one_screen_ekyc);
        // Away from the screen, the camera is let go for other apps; back on it, opened again.
        idCamera.pause();
        assertNull(idCamera.get().getCamera());
        idCamera.resume();
        CameraActivity camera = idCamera.get();
        takeAndSend(camera);
        assertNotNull(Wallet.ekycImage("081234567890", 1));
        shadowOf(steps).receiveResult(new Intent(steps, CameraActivity.class), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idleUntil(() -> steps.findViewById(R.id.btn_submit_ekyc).isEnabled() && steps.findViewById(R.id.btn_submit_ekyc).isShown());
        // The card's picture is as tall as its width and the photo's aspect ratio give.
        float ratio = shadowOf(camera).getResultIntent().getFloatExtra("image_aspect_ratio", 0);
        View[] card = {null};
        idleUntil(() -> (card[0] = steps.findViewById(R.id.iv_id_card_image)) != null && card[0].getWidth() > 0);
        idleUntil(() -> card[0].getHeight() == (int) (card[0].getWidth() / ratio));
        steps.findViewById(R.id.btn_submit_ekyc).performClick();
        idleUntil(() -> AppPreferences.getUserData().getUserEKYCData().getDocumentStatus().size() == 2);
        assertEquals("submitted", AppPreferences.getUserData().getUserEKYCData().getDocumentStatus().get(0).getStatus());

        // The selfie, then the final submit: the success screen with the status under review.
        camera = openCamera(steps, R.id.ll_step_two_screen_ekyc).get();
        takeAndSend(camera);
        assertNotNull(Wallet.ekycImage("081234567890", 2));
        shadowOf(steps).receiveResult(new Intent(steps, CameraActivity.class), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idleUntil(() -> steps.findViewById(R.id.btn_submit_ekyc).isEnabled());
        steps.findViewById(R.id.btn_submit_ekyc).performClick();
        idleUntil(steps::isFinishing);
        Intent success = nextStarted();
        assertEquals(EkycVerificationSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("submitted", success.getStringExtra("ekyc_status"));
        assertEquals("submitted", AppPreferences.getUserData().getUserEKYCData().getStatus());
        assertTrue(Robolectric.buildActivity(EkycVerificationSuccessActivity.class, success).setup().get() != null);
    }
}
