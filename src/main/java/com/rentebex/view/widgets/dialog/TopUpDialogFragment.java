/*
 * Lets the user enter a top-up amount in a small dialog and hands a checked amount to a
 * TopUpListener. AmountTextWatcher reformats the field as it is typed and enables the proceed
 * button from 100 upward. On proceed, getValidAmount checks in turn the minimum, the wallet
 * balance ceiling and the per-top-up maximum, showing the first failure as a field error and
 * returning 0. Only a positive amount reaches onButtonProceedClicked and closes the dialog. All
 * limits come from AppPreferences, and an approved eKYC status selects the "with KYC" limits.
 */
package com.rentebex.view.widgets.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.model.ekyc.ekycstatus.EKYCStatus;
import com.rentebex.model.others.extradata.ekyc.EkycModuleStatus;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.widgets.CustomInputText;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;

public class TopUpDialogFragment extends DialogFragment {

    private CustomTextView lastTopUpAmountView;
    private LinearLayout lastTopUpContainer;
    private CustomInputText amountInput;
    private CustomTextView cancelButton;
    private CustomTextView proceedButton;
    private String preFilledAmount;

    private TopUpListener listener;

    public static TopUpDialogFragment newInstance() {
        return new TopUpDialogFragment();
    }

    public static TopUpDialogFragment newInstanceWithAmount(String prefilledAmount) {
        TopUpDialogFragment topUpDialogFragment = new TopUpDialogFragment();
        Bundle bundle = new Bundle();
        // Same key that onCreate reads back.
        bundle.putString("pre_filled_amount", prefilledAmount);
        topUpDialogFragment.setArguments(bundle);
        return topUpDialogFragment;
    }

    /**
     * The listener is a plain field, not an argument, so a fragment re-created by the system has
     * none until it is set again.
     */
    public void setListener(TopUpListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            preFilledAmount = getArguments().getString("pre_filled_amount");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.top_up_dialog, viewGroup, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle bundle) {

        // Sizes the window to wrap its content and asks for the soft keyboard to be visible when
        // the dialog opens.
        Dialog dialog = new Dialog(getActivity(), R.style.BorderlessDialogAnimated);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.copyFrom(dialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(wmlp);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return dialog;
    }

    private void bindViews(View view) {
        amountInput = (CustomInputText) view.findViewById(R.id.cit_amount_top_up_dialog);
        proceedButton = (CustomTextView) view.findViewById(R.id.tv_agree_top_up_dialog);
        cancelButton = (CustomTextView) view.findViewById(R.id.tv_disagree_top_up_dialog);
        lastTopUpAmountView = (CustomTextView) view.findViewById(R.id.tv_last_top_up_amount_top_up_dialog);
        lastTopUpContainer = (LinearLayout) view.findViewById(R.id.ll_last_top_up_container_top_up_dialog);

        // The last top-up row is shown only when stored user data has a last amount above 0.
        if (AppPreferences.getUserData() != null && AppPreferences.getUserData().getLastTopUpData() != null
                && AppPreferences.getUserData().getLastTopUpData().getAmount() > 0) {
            lastTopUpContainer.setVisibility(View.VISIBLE);
            lastTopUpAmountView.setText("+ " + AyoUtils.formatLongAmount(AppPreferences.getUserData().getLastTopUpData().getAmount()));
        } else {
            lastTopUpContainer.setVisibility(View.GONE);
        }

        lastTopUpAmountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only the digits of the displayed "+ amount" into the field; the watcher
                // then reformats them.
                amountInput.getEditText().setText(AyoUtils.stripNonDigits(lastTopUpAmountView.getText().toString()));
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClicked();
                }
                // Cancel always closes the dialog, whether or not a listener is set.
                dismiss();
            }
        });

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long amount = getValidAmount();
                // getValidAmount returns 0 for an invalid amount after setting a field error, so
                // the dialog stays open.
                if (amount > 0) {
                    if (listener != null) {
                        listener.onButtonProceedClicked(amount);
                    }
                    dismiss();
                }
            }
        });

        // The watcher is attached before the prefilled text is set so that text gets formatted
        // too. The explicit updateProceedButton call then sets the button state even when no text
        // was set.
        amountInput.getEditText().addTextChangedListener(new AmountTextWatcher(amountInput.getEditText()));
        amountInput.getEditText().setText(preFilledAmount);
        amountInput.getEditText().requestFocus();
        updateProceedButton(amountInput.getEditText().getText().toString());
    }

    /**
     * Checks run in a fixed order and the first failure wins. For example, 50 fails the minimum of
     * 100. With a wallet of 900000 and a ceiling of 1000000, 200000 makes 1100000 and fails the
     * balance check. Only after both pass is the per-top-up maximum tested.
     */
    private long getValidAmount() {
        long amount = 0;

        amount = AyoUtils.parseAmountToLong(amountInput.getEditText().getText().toString());

        if (AyoUtils.parseAmountToLong(amountInput.getEditText().getText().toString()) < 100L) {
            amountInput.getEditText().requestFocus();
            amountInput.getEditText().setError(AppController.getInstance().getString(R.string.top_up_low_amount_error));
            amount = 0;
        } else if (validateBalanceLimit(amount) != null) {
            amountInput.getEditText().requestFocus();
            amountInput.getEditText().setError(validateBalanceLimit(amount));
            amount = 0;
            // On a balance error, a hidden last-top-up row is switched from GONE to INVISIBLE.
            if (lastTopUpContainer.getVisibility() == View.GONE)
                lastTopUpContainer.setVisibility(View.INVISIBLE);
        } else if (amount > getMaxTopUpAmount()) {
            amountInput.getEditText().requestFocus();
            amountInput.getEditText().setError(formatMaxAmountError(getMaxTopUpAmount()));
            amount = 0;
        }
        return amount;
    }

    private void updateProceedButton(String amount) {
        // Uses the same minimum of 100 as getValidAmount.
        if (AyoUtils.parseAmountToLong(amount) >= 100L) {
            proceedButton.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.dialog_positive_action_enable_user_input));
            proceedButton.setClickable(true);
            proceedButton.setEnabled(true);
        } else {
            proceedButton.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.dialog_positive_action_disable_user_input));
            proceedButton.setClickable(false);
            proceedButton.setEnabled(false);
        }
    }

    private long getMaxTopUpAmount() {
        long maxTopUpAmount = 0L;
        EkycModuleStatus ekycModuleStaus = AppPreferences.getBaseExtraData().getExtraData().getEKYCModuleStaus();
        EKYCStatus ekycData = AppPreferences.getUserData().getUserEKYCData();
        // The status comparison ignores case; the chosen limit string is parsed with
        // Long.parseLong.
        if (ekycData != null && ekycData.getStatus().equalsIgnoreCase("approved")) {
            maxTopUpAmount = Long.parseLong(ekycModuleStaus.getTopupWithKYC());
        } else {
            maxTopUpAmount = Long.parseLong(ekycModuleStaus.getTopupWithoutKYC());
        }
        return maxTopUpAmount;
    }

    private String formatMaxAmountError(long amount) {
        String maxAmount = AppController.getInstance().getString(R.string.top_up_max_amount_error);
        return String.format(maxAmount, AyoUtils.formatLongAmount(amount));
    }

    public String validateBalanceLimit(long amount) {
        EKYCStatus userEKYCData = AppPreferences.getUserData().getUserEKYCData();
        EkycModuleStatus ekycModuleStaus = AppPreferences.getBaseExtraData().getExtraData().getEKYCModuleStaus();
        String validationResponse = null;
        try {
            // Adds the typed amount to the wallet amount, parsed from user data. Any exception in
            // this block is logged to Crashlytics and leaves the result null, which the caller
            // treats as passing.
            long totalBalance = amount + Long.valueOf(AppPreferences.getUserData().getWalletAmount());
            if (userEKYCData != null && "approved".equalsIgnoreCase(userEKYCData.getStatus())) {
                if (totalBalance > ekycModuleStaus.getTpMaxLimitWithKyc()) {
                    validationResponse = String.format(AppController.getInstance().getString(R.string.max_ayosaldo_balance_with_ekyc), AyoUtils.formatLongAmount(ekycModuleStaus.getTpMaxLimitWithKyc()));
                }
            } else if (totalBalance > ekycModuleStaus.getTpMaxLimitWithoutKyc()) {
                validationResponse = String.format(AppController.getInstance().getString(R.string.max_ayosaldo_balance_without_ekyc), AyoUtils.formatLongAmount(ekycModuleStaus.getTpMaxLimitWithoutKyc()));
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return validationResponse;
    }

    public interface TopUpListener {
        void onButtonProceedClicked(long amount);

        void onCancelClicked();
    }

    private class AmountTextWatcher implements TextWatcher {

        /**
         * previousText holds the formatted form of the text before the edit, and previousSelection
         * the cursor position at that moment (-1 until an edit is seen).
         */
        private String previousText = "";
        private int previousSelection = -1;
        private EditText editText;

        public AmountTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateProceedButton(editable.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            String current = s.toString();
            // An empty field leaves the last saved text and cursor unchanged.
            if (!current.equals("")) {
                previousText = AyoUtils.formatAmountDigits(AyoUtils.stripNonDigits(current));
                previousSelection = editText.getSelectionStart();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String current = charSequence.toString();
            // Text that already equals the formatted previous text is left alone.
            if (!current.equals(previousText)) {
                try {
                    String clean = AyoUtils.stripNonDigits(current);
                    String formatted = AyoUtils.formatAmountDigits(clean);
                    // The watcher is detached while the formatted text is written, so this setText
                    // does not call back into the watcher.
                    editText.removeTextChangedListener(this);
                    editText.setText(formatted);
                    editText.setSelection(formatted.length());
                    editText.addTextChangedListener(this);
                    // When the cursor was not at the end, it is shifted by the change in length
                    // and clamped to [0, length]. For example, a cursor at 2 in a 5-character text
                    // that becomes 6 characters moves to 3.
                    if (previousSelection != previousText.length() && previousSelection != -1) {
                        final int diff = formatted.length() - previousText.length();
                        final int selection = Math.max(0, Math.min(formatted.length(), previousSelection + diff));
                        editText.setSelection(selection);
                    }
                } catch (Exception e) {
                }
            }

        }
    }
}
