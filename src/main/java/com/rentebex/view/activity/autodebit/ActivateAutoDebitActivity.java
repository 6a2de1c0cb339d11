/*
 * Shows a consent bottom sheet for switching on one auto debit, then sends the activation request.
 * onCreate reads the customer id, status flag and terms object from the launching intent. It then
 * builds a BottomSheetDialog whose title and description come from those terms, whose activate
 * button follows the agree box, and whose terms link opens a web page. The sheet's behavior is
 * captured only when the dialog shows. Hiding the sheet returns RESULT_CANCELED and finishes, a
 * successful request returns RESULT_OK with the server's status data, and any dismissal finishes
 * the activity.
 */
package com.rentebex.view.activity.autodebit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.controller.history.HistoryManager;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.autodebit.AutoDebitStatusData;
import com.rentebex.model.autodebit.AutoDebitStatusResponse;
import com.rentebex.model.autodebit.AutoDebitTnC;
import com.rentebex.request.autodebit.AutoDebitStatusRequest;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.webview.WebActivity;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ActivateAutoDebitActivity extends BaseActivity {

    private String idpel;
    private boolean activated;
    private BottomSheetDialog bottomSheetDialog;
    private BottomSheetBehavior<FrameLayout> behavior;
    private View dialogView;
    private Button activateButton;
    private CustomTextView headerText;
    private CustomTextView messageText;
    private CheckBox agreeCheckBox;
    private CustomTextView termsText;
    private AutoDebitTnC autoDebitTnC;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);

        // Portrait is forced only below Android O; from O up the orientation is left alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_transaparent_global);

        // initData must run first: bindData inside showBottomSheet dereferences autoDebitTnC, so
        // the intent has to carry the terms extra.
        initData();
        showBottomSheet();
    }

    private void initData() {
        idpel = getIntent().getStringExtra("idpel");
        // Defaults to false when absent and is sent unchanged as the requested status in
        // activateAutoDebit.
        activated = getIntent().getBooleanExtra("status", false);
        autoDebitTnC = getIntent().getParcelableExtra(AutoDebitTnC.class.getName());
    }

    public void showBottomSheet() {
        DeviceUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent));
        dialogView = LayoutInflater.from(this).inflate(R.layout.activate_auto_debit, null);
        bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        bottomSheetDialog.setContentView(dialogView);
        bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        activateButton = dialogView.findViewById(R.id.btn_activate_auto_debit);
        headerText = dialogView.findViewById(R.id.tv_header_activate_auto_debit);
        messageText = dialogView.findViewById(R.id.tv_message_auto_debit_activate);
        agreeCheckBox = dialogView.findViewById(R.id.cb_agree_to_activate);
        termsText = dialogView.findViewById(R.id.tv_terms_and_conditions);

        // Back press cancels the dialog, and hideSheet turns that into a hide so the sheet
        // callback sets the cancelled result; this relies on behavior having been set by
        // onSheetShown.
        bottomSheetDialog.setOnCancelListener(dialog -> hideSheet(dialog));

        // Finishing here keeps the empty transparent activity from outliving its sheet; the result
        // stays whatever was set before, RESULT_CANCELED by default.
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        bottomSheetDialog.setOnShowListener(dialog -> onSheetShown(dialog));

        bindListeners();
        bindData();

        // Outside taps don't cancel, so the close icon, back, a drag down or a successful request
        // are the only exits.
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.show();
    }

    private void hideSheet(DialogInterface dialog) {
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * The dialog's internal design_bottom_sheet frame is made transparent so the inflated layout's
     * own background shows, then it is expanded and wired to the state callback; any exception is
     * printed and swallowed, leaving behavior unset.
     */
    private void onSheetShown(DialogInterface dialog) {
        try {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
            FrameLayout frameLayout = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            // Looking up the same id inside the frame resolves to the frame itself, since a view's
            // findViewById checks its own id first.
            frameLayout.findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
            behavior = BottomSheetBehavior.from(frameLayout);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            attachSheetCallback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void attachSheetCallback() {
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // Only the hidden state matters; the close icon, back press and dragging away all
                // end here.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    private void bindListeners() {
        dialogView.findViewById(R.id.iv_close_dialog).setOnClickListener(this::onCloseClicked);
        activateButton.setOnClickListener(this::onActivateClicked);
        agreeCheckBox.setOnCheckedChangeListener(this::onAgreeChecked);
    }

    private void onCloseClicked(View view) {
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void onActivateClicked(View view) {
        activateAutoDebit();
    }

    /**
     * Each checkbox change sets the button's enabled state to match, so unticking disables
     * activation again.
     */
    private void onAgreeChecked(CompoundButton button, boolean isChecked) {
        activateButton.setEnabled(isChecked);
    }

    private void bindData() {
        headerText.setHtmlText(autoDebitTnC.getTitle());
        messageText.setHtmlText(autoDebitTnC.getDescription());
        setupTermsLink();
    }

    /**
     * The link runs from the first occurrence of the tnc_auto_debit_from text to one position
     * before the tnc_auto_debit_to text (exclusive), or to the end when that text is missing or at
     * position 0; with from at 10 and to at 25 the span covers indices 10 to 23. The from text
     * must occur in the string for the span start to be valid.
     */
    private void setupTermsLink() {
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.tnc_auto_debit));

        int endIndex = spannableString.toString().indexOf(getString(R.string.tnc_auto_debit_to));
        if (endIndex > 0) {
            endIndex--;
        } else {
            endIndex = spannableString.toString().length();
        }

        spannableString.setSpan(termsClickableSpan, spannableString.toString().indexOf(getString(R.string.tnc_auto_debit_from)), endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.setText(spannableString);
        // LinkMovementMethod is what routes taps to the ClickableSpan; the transparent highlight
        // removes the tap flash over the link.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setHighlightColor(Color.TRANSPARENT);
    }

    private ClickableSpan termsClickableSpan = new ClickableSpan() {

        @Override
        public void onClick(View textView) {

            Intent intent = new Intent(ActivateAutoDebitActivity.this, WebActivity.class);
            // The page address comes from the terms object, with the generic terms string as
            // title.
            intent.putExtra("link", autoDebitTnC.getTncUrl());
            intent.putExtra("title", getString(R.string.terms));
            startActivity(intent);
        }

        @Override
        public void updateDrawState(final TextPaint textPaint) {
            // The default link style is applied first, then overridden to underlined bold blue
            // text.
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(true);
            textPaint.setTypeface(FontManager.robotoBold);
            textPaint.setColor(ContextCompat.getColor(ActivateAutoDebitActivity.this, R.color.blue_4a90e2));
        }
    };

    /**
     * Sends the stored customer id with the status from the intent, showing progress until either
     * callback runs.
     */
    private void activateAutoDebit() {
        showProgress(null);
        new AutoDebitStatusRequest(idpel, activated, new ResponseListener<AutoDebitStatusResponse>() {
            @Override
            public void onSuccessfulResponse(AutoDebitStatusResponse response) {
                hideProgress();
                Toast.makeText(ActivateAutoDebitActivity.this, "BPJS autodebit has been activated.", Toast.LENGTH_SHORT).show();
                // The shared history cache is refreshed before the data is handed back under the
                // AutoDebitStatusData class name.
                HistoryManager.getInstance().updateBreakdownAutoDebits(response.getData().getUpcomingAutoDebits());
                Intent intent = new Intent();
                intent.putExtra(AutoDebitStatusData.class.getName(), response.getData());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onErrorResponse(int errorType, ErrorVo error) {
                // On error the sheet stays open with the server message, so the user can try
                // again.
                hideProgress();
                Toast.makeText(ActivateAutoDebitActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }
}
