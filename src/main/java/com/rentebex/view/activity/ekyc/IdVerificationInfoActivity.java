/*
 * Runs a two-view eKYC screen that swaps one container between a KTP verification fragment, shown
 * when the step extra is "step_one", and a step list fragment, and submits the eKYC record from a
 * single button. State comes from the launching intent or from the camera result intent (request
 * 1033), plus the user's eKYC data cached in AppPreferences, which the button checks read again on
 * every call. On a response that carries a status, the step-one path stores the new eKYC data but
 * puts the previously submitted document back at index 1. A "submitted" or "approved" status with
 * both documents submitted opens the success screen and closes this one.
 */
package com.rentebex.view.activity.ekyc;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.rentebex.R;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.ekyc.EkycSubmit;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.User;
import com.rentebex.model.ekyc.ekycstatus.DocumentStatus;
import com.rentebex.model.ekyc.ekycstatus.EKYCStatus;
import com.rentebex.model.ekyc.ekycstatus.EKYCStatusResponse;
import com.rentebex.model.ekyc.uploadktp.SubmitKtpDocumentResponse;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.FontManager;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.fragments.EkycStepFragment;
import com.rentebex.view.fragments.KtpVerificationFragment;
import com.rentebex.view.widgets.SnackbarHelper;
import com.crashlytics.android.Crashlytics;

public class IdVerificationInfoActivity extends BaseActivity implements View.OnClickListener {
    private String stepName;
    private SubmitKtpDocumentResponse submitResponse;
    private byte[] bitmapBytes;
    private float imageAspectRatio;
    private Button submitButton;
    /**
     * True while the verification fragment fills the container; onBackPressed and updateView use
     * it to decide whether to swap back to the step list.
     */
    private boolean isVerificationShown = false;
    private EKYCStatus ekycData;
    /**
     * Last step fragment created; getCameraType reads the camera choice from it.
     */
    private EkycStepFragment stepFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_verification_step_one);

        // Extras must be read before showCurrentStep, because stepName picks the fragment;
        // setupViews must also come first, because showCurrentStep uses submitButton.
        readIntentExtras(getIntent());
        setupViews();
        showCurrentStep();
    }

    @Override
    public void onBackPressed() {
        // Back from the verification view returns to the step list and recomputes the button
        // instead of leaving the screen.
        if (isVerificationShown) {
            refreshSubmitEnabled();
            showStepFragment();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for the camera request started in onRequestPermissionsResult
        // brings new step, bitmap and parse-response extras; any other result leaves the screen
        // unchanged.
        if (RESULT_OK != resultCode || 1033 != requestCode) {
            return;
        }

        try {
            readIntentExtras(data);
            showCurrentStep();
        } catch (Exception e) {
            // Any exception from reading the result extras or swapping fragments is logged instead
            // of propagating, and the current view stays.
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera opens only when the grant array is non-empty with no denial and the request
        // code is 114; it is launched with the same 1033 code that onActivityResult checks.
        if ((allPermissionsGranted(grantResults)) && (requestCode == 114)) {
            Intent cameraIntent = new Intent(IdVerificationInfoActivity.this, CameraActivity.class);
            cameraIntent.putExtra("cameraType", getCameraType());
            startActivityForResult(cameraIntent, 1033);
        }
    }

    // INTERNAL METHODS
    private void readIntentExtras(Intent intent) {
        submitResponse = intent.getParcelableExtra(SubmitKtpDocumentResponse.class.getSimpleName());
        stepName = intent.getStringExtra("step");
        bitmapBytes = intent.getByteArrayExtra("bitmap");
        // A missing aspect ratio becomes 0.0.
        imageAspectRatio = intent.getFloatExtra("image_aspect_ratio", 0.0F);

        ekycData = AppPreferences.getUserData().getUserEKYCData();
    }

    private void setupViews() {
        bindSubmitButton();
    }

    private void bindSubmitButton() {
        submitButton = findViewById(R.id.btn_submit_ekyc);
        submitButton.setOnClickListener(this);
        submitButton.setTypeface(FontManager.robotoBold);
    }

    private void showCurrentStep() {
        // The step name is matched case-insensitively; in step one the button is forced visible
        // and enabled whatever the stored documents say.
        if ((stepName != null) && (stepName.equalsIgnoreCase("step_one"))) {
            submitButton.setEnabled(true);
            submitButton.setVisibility(View.VISIBLE);
            showVerificationFragment();
        } else {
            // Any other or missing step shows the step list, and the button follows the stored
            // document states.
            showStepFragment();
            refreshSubmitEnabled();
        }
    }

    private void showVerificationFragment() {
        isVerificationShown = true;
        KtpVerificationFragment verificationFragment = new KtpVerificationFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SubmitKtpDocumentResponse.class.getSimpleName(), submitResponse);
        bundle.putByteArray("bitmap", bitmapBytes);
        bundle.putFloat("image_aspect_ratio", imageAspectRatio);
        verificationFragment.setArguments(bundle);
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace leaves only this fragment in the container.
        fragmentTransaction.replace(R.id.frm_fragment_container, verificationFragment);
        fragmentTransaction.commit();
    }

    private void showStepFragment() {
        isVerificationShown = false;
        stepFragment = new EkycStepFragment();
        Bundle bundle = new Bundle();
        bundle.putString("step", stepName);
        stepFragment.setArguments(bundle);
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frm_fragment_container, stepFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit_ekyc) {
            submitEkyc();
        }
    }

    private void submitEkyc() {
        showProgress(null);
        // The id is chosen before the request is sent; the progress indicator stays up until
        // either callback hides it.
        new EkycSubmit(getEkycId(), new ResponseListener<EKYCStatusResponse>() {
            @Override
            public void onSuccessfulResponse(EKYCStatusResponse response) {
                hideProgress();
                handleSubmitResponse(response);
            }

            @Override
            public void onErrorResponse(int responseCode, ErrorVo errorVo) {
                hideProgress();
                // Shows the server's message when present and non-empty, otherwise the generic
                // server_error text.
                SnackbarHelper.showSnackbar(findViewById(R.id.activity_container_layout), ((errorVo != null) && (!TextUtils.isEmpty(errorVo.getMessage())) ? errorVo.getMessage() : getResources().getString(R.string.server_error)), getResources().getString(R.string.okay), null);
            }
        }).execute();
    }

    private void handleSubmitResponse(EKYCStatusResponse response) {
        // Document 1 is captured from storage before the response overwrites it, and only when it
        // is already "submitted".
        DocumentStatus documentStatus = isSubmitted(1) ? AppPreferences.getUserData().getUserEKYCData().getDocumentStatus().get(1) : null;
        if (response.getEkycStatus() != null) {
            if ((stepName != null) && (stepName.equalsIgnoreCase("step_one"))) {
                User user = AppPreferences.getUserData();
                user.seteUserEKYCData(response.getEkycStatus());
                AppPreferences.setUserData(user);
                // Puts the captured document back at index 1 and saves again. Example: the
                // response holds [submitted, pending] and stored document 1 was submitted, so the
                // saved list becomes [submitted, stored document 1].
                if (documentStatus != null) {
                    user.getUserEKYCData().getDocumentStatus().remove(1);
                    user.getUserEKYCData().getDocumentStatus().add(1, documentStatus);
                    AppPreferences.setUserData(user);
                }
                showStepFragment();
            }
        }
        // Runs for every successful response, including non-step-one steps and responses without a
        // status.
        refreshSubmitEnabled();

        if (response.getEkycStatus() != null
                && (response.getEkycStatus().getStatus().equalsIgnoreCase("submitted") || response.getEkycStatus().getStatus().equalsIgnoreCase("approved"))) {
            // navigateToSuccess checks again that both stored documents are submitted, so this
            // status alone does not leave the screen.
            navigateToSuccess(response);
        }
    }

    /**
     * Submit is enabled only when documents 0 and 1 are both "submitted"; a missing entry counts
     * as not submitted.
     */
    private void refreshSubmitEnabled() {
        ekycData = AppPreferences.getUserData().getUserEKYCData();
        if (isSubmitted(0) && isSubmitted(1)) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
        refreshSubmitVisibility();
    }

    private void refreshSubmitVisibility() {
        ekycData = AppPreferences.getUserData().getUserEKYCData();
        // Visibility needs only one submitted document, while enabling needs both. Example:
        // document 0 is submitted and document 1 is pending, so the button is visible but
        // disabled.
        if (isSubmitted(0) || isSubmitted(1)) {
            submitButton.setVisibility(View.VISIBLE);
        } else {
            submitButton.setVisibility(View.GONE);
        }
    }

    private void navigateToSuccess(EKYCStatusResponse response) {
        EKYCStatus ekycStatus = AppPreferences.getUserData().getUserEKYCData();
        if (isSubmitted(0) && isSubmitted(1)) {

            // Dispatches 1011 here and 1028 in saveEkycStatus before the success screen starts and
            // this one finishes.
            ActivityResultHandler.getInstance().dispatchResult(1011, null);

            Intent intent = new Intent(IdVerificationInfoActivity.this, EkycVerificationSuccessActivity.class);
            intent.putExtra("ekyc_status", response.getEkycStatus().getStatus());
            saveEkycStatus(response);
            startActivity(intent);
            finish();
        }
    }

    private void saveEkycStatus(EKYCStatusResponse response) {
        User user = AppPreferences.getUserData();
        user.seteUserEKYCData(response.getEkycStatus());
        AppPreferences.setUserData(user);

        ActivityResultHandler.getInstance().dispatchResult(1028, null);
    }

    private int getEkycId() {
        EKYCStatus ekycStatus = AppPreferences.getUserData().getUserEKYCData();
        // With both documents submitted, the id comes from stored document 1; otherwise it comes
        // from the submit response in the intent extras.
        if (isSubmitted(0) && isSubmitted(1)) {
            return ekycStatus.getDocumentStatus().get(1).geteKYCId();
        } else {
            return submitResponse.getData().geteKYCId();
        }
    }

    /**
     * Whether the stored document at this index is "submitted"; a user starts with no documents.
     */
    private boolean isSubmitted(int index) {
        EKYCStatus status = AppPreferences.getUserData().getUserEKYCData();
        // The size check keeps a short list from throwing, and comparing from the literal side
        // keeps a null status false. Example: with one stored document, isSubmitted(1) is false.
        return status != null && status.getDocumentStatus().size() > index
                && "submitted".equalsIgnoreCase(status.getDocumentStatus().get(index).getStatus());
    }

    private boolean allPermissionsGranted(int[] grantResults) {
        // A null or empty grant array counts as not granted. Example: [GRANTED, DENIED] gives
        // false.
        if ((grantResults != null) && (grantResults.length > 0)) {
            boolean allGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    allGranted = false;
                }
            }
            return allGranted;
        }
        return false;
    }

    private String getCameraType() {
        // Uses "back_camera" when no step fragment exists yet or it reports no camera type.
        if (stepFragment == null) {
            return "back_camera";
        } else if (stepFragment != null && stepFragment.getCameraType() == null) {
            return "back_camera";
        }
        return stepFragment.getCameraType();
    }


    public void updateView() {
        // Acts only while the verification view is shown and then does the same as a back press;
        // from the step list it does nothing.
        if (isVerificationShown) {
            refreshSubmitEnabled();
            showStepFragment();
        }
    }
}
