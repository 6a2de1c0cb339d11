/*
 * Shows the result of a KTP document upload: the captured card image with rounded corners, sized
 * to the image's aspect ratio, and one key/value row for each field in the response. Arguments are
 * read in onCreate, before onCreateView builds the views that use them. Tapping the camera icon
 * opens the back camera from the host activity with request code 1033 and asks the host to update
 * its view.
 */
package com.rentebex.view.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.model.ekyc.uploadktp.EKYCData;
import com.rentebex.model.ekyc.uploadktp.SubmitKtpDocumentResponse;
import com.rentebex.view.activity.ekyc.CameraActivity;
import com.rentebex.view.activity.ekyc.IdVerificationInfoActivity;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;

public class KtpVerificationFragment extends Fragment implements View.OnClickListener {
    private float imageAspectRatio;
    private NetworkImageView idCardImage;
    private SubmitKtpDocumentResponse ktpResponse;
    /**
     * Required argument: decoding reads its length, so a missing "bitmap" array fails in onCreate.
     */
    private byte[] imageBytes;
    private Bitmap cardBitmap;
    private LinearLayout responseRowContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.layout_ekyc_verification_step_one, container, false);
        bindViews(view);
        adjustImageAspectRatio();
        setupCardImage();
        return view;
    }

    private void initData() {
        Bundle bundle = getArguments();
        ktpResponse = bundle.getParcelable(SubmitKtpDocumentResponse.class.getSimpleName());
        imageBytes = bundle.getByteArray("bitmap");
        imageAspectRatio = bundle.getFloat("image_aspect_ratio");
        // Decoded once in onCreate, so recreating the view reuses the same bitmap.
        cardBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }

    private void bindViews(View view) {
        idCardImage = view.findViewById(R.id.iv_id_card_image);
        responseRowContainer = view.findViewById(R.id.ll_id_verification_respoce_row_container);
        view.findViewById(R.id.ctv_camera_icon).setOnClickListener(this);
    }

    private void setupCardImage() {
        RoundedBitmapDrawable roundBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), cardBitmap);
        // The radius is given in pixels.
        roundBitmapDrawable.setCornerRadius(15.0F);
        idCardImage.setImageDrawable(roundBitmapDrawable);
        populateKtpRows();
    }

    private void adjustImageAspectRatio() {
        // Runs once the image view is bound. The height then follows the width divided
        // by the aspect ratio, for example width 600 with ratio 1.5 gives height 400.
        if (idCardImage != null) {
            idCardImage.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Set once: setting the height lays the view out again.
                            idCardImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            float loadedImageHeight = idCardImage.getWidth() / imageAspectRatio;
                            ViewGroup.LayoutParams params = idCardImage.getLayoutParams();
                            params.height = (int) loadedImageHeight;
                            idCardImage.setLayoutParams(params);
                        }
                    });
        }
    }

    /**
     * Inflates one row for each field and adds it to the container. Any exception, such as a null
     * response or list, is logged and stops the loop, and rows already added stay.
     */
    private void populateKtpRows() {
        try {
            for (EKYCData data : ktpResponse.getData().geteKYCData()) {
                if (ktpResponse.getData().geteKYCData() != null && ktpResponse.getData().geteKYCData().size() > 0) {
                    LayoutInflater inflater = (LayoutInflater) AppController.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The row is inflated with no parent, so its root layout parameters are not
                    // applied until addView gives it the container's defaults.
                    final View view = inflater.inflate(R.layout.layout_ekyc_verification_row_step_one, null, false);

                    CustomTextView ctvKey = view.findViewById(R.id.ctv_id_verification_row_key);
                    CustomTextView ctvValue = view.findViewById(R.id.ctv_id_verification_row_value);

                    ctvKey.setText(data.getKey());
                    ctvValue.setText(data.getValue());

                    responseRowContainer.addView(view);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctv_camera_icon:
                final Intent intent = new Intent(getActivity(), CameraActivity.class);
                intent.putExtra("cameraType", "back_camera");
                // The result for 1033 goes to the activity, whose class must be
                // IdVerificationInfoActivity for the cast below.
                getActivity().startActivityForResult(intent, 1033);
                ((IdVerificationInfoActivity) getActivity()).updateView();
                break;
        }
    }
}
