/*
 * Builds the two-step screen from the user's stored eKYC data. Each document's status, compared
 * without regard to case, sets the step's label and decides whether the step reacts to taps. A tap
 * only records which camera the step needs and asks for the camera permission. The host then reads
 * getCameraType when the permission result comes back.
 */
package com.rentebex.view.fragments;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rentebex.R;
import com.rentebex.model.ekyc.ekycstatus.DocumentStatus;
import com.rentebex.model.ekyc.ekycstatus.EKYCStatus;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.List;

/**
 * The two eKYC steps with the status of each document: the ID card (document 0, back camera) and
 * the selfie (document 1, front camera). Tapping a step that still needs a photo records its camera
 * and asks for the camera permission under request 114; the host activity opens the camera when it
 * is granted and reads the camera through getCameraType.
 */
public class EkycStepFragment extends Fragment implements View.OnClickListener {

    /**
     * Written only in onClick and not saved in any bundle, so it is null again after the fragment
     * is recreated.
     */
    private String cameraType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_ekyc_steps, container, false);
        // Null when the user has no eKYC data; getStatus turns that into pending for both steps.
        List<DocumentStatus> documents = getDocumentStatuses();
        bindStep(view.findViewById(R.id.ll_step_one_screen_ekyc), (CustomTextView) view.findViewById(R.id.tv_step_one_status_screen_ekyc), getStatus(documents, 0));
        bindStep(view.findViewById(R.id.ll_step_two_screen_ekyc), (CustomTextView) view.findViewById(R.id.tv_step_two_status_screen_ekyc), getStatus(documents, 1));
        return view;
    }

    private List<DocumentStatus> getDocumentStatuses() {
        EKYCStatus ekycStatus = AppPreferences.getUserData().getUserEKYCData();
        return ekycStatus != null ? ekycStatus.getDocumentStatus() : null;
    }

    private String getStatus(List<DocumentStatus> documents, int index) {
        // A missing list, a list that is too short or a null status all count as pending. For
        // example, a one-item list gives step two a pending status.
        if (documents != null && documents.size() > index && documents.get(index).getStatus() != null) {
            return documents.get(index).getStatus();
        }
        return EKYCStatus.DOCUMENT_STATUS_PENDING;
    }

    /**
     * A document that is uploaded, being checked or approved cannot be taken again.
     */
    private void bindStep(View stepView, CustomTextView statusText, String status) {
        // Rejected, pending and any unrecognised status leave the step tappable so a new photo can
        // be taken.
        boolean canTakePhoto = true;
        if (status.equalsIgnoreCase(EKYCStatus.DOCUMENT_STATUS_SUBMITTED)) {
            statusText.setText(getString(R.string.screens_ekyc_status_submitted));
            canTakePhoto = false;
        } else if (status.equalsIgnoreCase(EKYCStatus.DOCUMENT_STATUS_INPROGRESS)) {
            statusText.setText(getString(R.string.screens_ekyc_status_inprogress));
            canTakePhoto = false;
        } else if (status.equalsIgnoreCase(EKYCStatus.DOCUMENT_STATUS_APPROVED)) {
            statusText.setText(getString(R.string.screens_ekyc_status_approved));
            canTakePhoto = false;
        } else if (status.equalsIgnoreCase(EKYCStatus.DOCUMENT_STATUS_REJECTED)) {
            statusText.setText(getString(R.string.screens_ekyc_status_rejected));
        } else {
            statusText.setText(getString(R.string.screens_ekyc_status_pending));
        }
        // Locked steps get no listener at all, so tapping them does nothing.
        if (canTakePhoto) {
            stepView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_step_one_screen_ekyc) {
            cameraType = "back_camera";
        } else if (v.getId() == R.id.ll_step_two_screen_ekyc) {
            cameraType = "front_camera";
        } else {
            // Any other view leaves cameraType as it was and asks for no permission.
            return;
        }
        // cameraType is set before the request so it is ready when the host handles the result of
        // request 114.
        DeviceUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 114);
    }

    /**
     * "back_camera" or "front_camera" for the step tapped last; null before any tap.
     */
    public String getCameraType() {
        return cameraType;
    }
}
