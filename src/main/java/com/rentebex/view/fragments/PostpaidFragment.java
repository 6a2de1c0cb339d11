/*
 * Drives one postpaid category's check-bill form on top of BaseRechargeFragment, using its
 * category, biller, inquiry and history fields and its request methods. onCreate resolves the
 * biller before views exist. onCreateView then fills the biller, account number and recent
 * numbers, and onActivityCreated applies any inquiry already in progress. checkBill validates the
 * number and starts one of two base requests, chosen by the biller's inquiry flag. Their results
 * return through the overridden hooks, which end in refreshInquiryView, openBill or
 * showErrorMessage.
 */
package com.rentebex.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import com.rentebex.R;
import com.rentebex.controller.inquiry.InquiryCache;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.listeners.ClickListener;
import com.rentebex.model.RechargeCategoryFragmentState;
import com.rentebex.model.firebase.rechargenumberhistory.RechargeCountData;
import com.rentebex.model.inquiry.Inquiry;
import com.rentebex.model.products.ProductBill;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.ContactHelper;
import com.rentebex.view.widgets.scrollview.HorizontalAccountNumberView;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The bill check form of a postpaid category: the biller (chosen from a list when the category
 * allows it), the customer number and the recent numbers. Billers answered at once load the bill
 * and go to the bill screen; billers answered later create an inquiry whose progress is shown here
 * until it is processed, then the bill screen opens.
 */
public class PostpaidFragment extends BaseRechargeFragment implements View.OnClickListener, ClickListener {

    /**
     * Set in onAttach; a host that does not implement the interface makes attaching throw.
     */
    private OnPostpaidFragmentListener listener;

    private CustomTextView billerText;
    private CustomTextView accountHeaderText;
    private Spinner billerSpinner;
    private EditText accountInput;
    private HorizontalAccountNumberView recentNumbersView;
    private ProgressBar progressBar;
    private CustomTextView statusText;
    private Button checkBillButton;

    /**
     * Guards against opening the bill screen twice, as a processed inquiry can be reported both
     * by the socket and by the inquiry cache.
     */
    private boolean billOpened;

    public interface OnPostpaidFragmentListener {
        /**
         * Called only from openBill. The productBill is null when the bill comes from a processed
         * inquiry.
         */
        void onProductBillNavigation(RechargeCategoryFragmentState state);

        /**
         * Sent for a processed inquiry just before openBill.
         */
        void onBillRequested(RechargeCategory rechargeCategory, Inquiry inquiry);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnPostpaidFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnPostpaidFragmentListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView because setupBillerChoice and checkBill read the resolved
        // biller.
        resolveBiller();
        // A BPJS tab whose other tab is already paid cancels that tab's waiting inquiry.
        if (shouldAutoCancelInquiry) {
            cancelBpjsInquiry();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_postpaid, container, false);
        bindViews(view);
        setupBillerChoice();
        setupAccountInput();
        showRecentNumbers();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the view exists, so a stored inquiry shows its waiting, paid or cancelled
        // state immediately.
        refreshInquiryView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // setListening is on only between onResume and onPause.
        setListening(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setListening(false);
    }

    private void bindViews(View view) {
        billerText = view.findViewById(R.id.tv_biller_screen_postpaid);
        billerSpinner = view.findViewById(R.id.sp_biller_screen_postpaid);
        accountHeaderText = view.findViewById(R.id.tv_account_header_screen_postpaid);
        accountInput = view.findViewById(R.id.et_account_screen_postpaid);
        recentNumbersView = view.findViewById(R.id.recent_numbers_screen_postpaid);
        progressBar = view.findViewById(R.id.progress_screen_postpaid);
        statusText = view.findViewById(R.id.tv_status_screen_postpaid);
        checkBillButton = view.findViewById(R.id.btn_check_bill_screen_postpaid);
        checkBillButton.setOnClickListener(this);
        View pickContactIcon = view.findViewById(R.id.iv_pick_contact_screen_postpaid);
        // The contact picker icon is shown only for mobile postpaid; other categories keep the
        // icon's layout visibility.
        if (rechargeCategory == RechargeCategory.MOBILE_POSTPAID) {
            pickContactIcon.setVisibility(View.VISIBLE);
            pickContactIcon.setOnClickListener(this);
        }
    }

    /**
     * The biller of the inquiry, of the repeated transaction, of the "billerId" argument or of the
     * category, in that order; the category's first biller when none of them matches.
     */
    private void resolveBiller() {
        // The category's own biller id is the fallback. An inquiry id beats a repeated
        // transaction's id, which beats the billerId argument.
        String selectedBillerId = rechargeCategory.getBillerId();
        if (inquiry != null && !TextUtils.isEmpty(inquiry.getBillerId())) {
            selectedBillerId = inquiry.getBillerId();
        } else if (transactionHistory != null && !TextUtils.isEmpty(transactionHistory.getBillerId())) {
            selectedBillerId = transactionHistory.getBillerId();
        } else if (!TextUtils.isEmpty(billerId)) {
            selectedBillerId = billerId;
        }
        // Without billers the biller is left as it was; setupBillerChoice returns early if it is
        // null.
        if (ayoCategory == null || ayoCategory.getRechargeData() == null || ayoCategory.getRechargeData().isEmpty()) {
            return;
        }
        biller = AyoUtils.findBillerById(ayoCategory, selectedBillerId);
        // A result with no id counts as no match, and the category's first biller is used instead.
        if (biller.getBillerId() == null) {
            biller = ayoCategory.getRechargeData().get(0);
        }
    }

    private void setupBillerChoice() {
        if (biller == null) {
            return;
        }
        billerText.setText(biller.getBillerName());
        final List<Biller> billers = ayoCategory.getRechargeData();
        // The spinner replaces the static name only when choice is allowed and there are at least
        // two billers.
        if (!isBillerChoiceAvailable() || billers.size() < 2) {
            return;
        }
        List<String> billerNames = new ArrayList<>();
        for (Biller item : billers) {
            billerNames.add(item.getBillerName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, billerNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        billerSpinner.setAdapter(adapter);
        billerSpinner.setSelection(findBillerIndex(billers, biller));
        billerSpinner.setVisibility(View.VISIBLE);
        billerText.setVisibility(View.GONE);
        billerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selection writes the biller field directly, and checkBill later uses it for
                // the request.
                biller = billers.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupAccountInput() {
        accountHeaderText.setText(rechargeCategory.getHeaderAccountNumber());
        accountInput.setHint(rechargeCategory.getHintAccountNumber());
        // The number is taken from the inquiry's phone first, then the repeated transaction, then
        // idpel; otherwise the field stays empty.
        if (inquiry != null && !TextUtils.isEmpty(inquiry.getUserPhone())) {
            accountInput.setText(inquiry.getUserPhone());
        } else if (transactionHistory != null && !TextUtils.isEmpty(transactionHistory.getRechargeNumber())) {
            accountInput.setText(transactionHistory.getRechargeNumber());
        } else if (!TextUtils.isEmpty(idpel)) {
            accountInput.setText(idpel);
        }
    }

    /** The tab is shown: the save-number tooltip points at its default recent number, as on the prepaid tabs. */
    @Override
    public void onPageVisible() {
        // Waits one second after the page is shown; the activity check skips the tooltip if the
        // fragment has detached meanwhile.
        new Handler().postDelayed(() -> {
            if (getActivity() != null && recentNumbersView.hasDefaultButton()) {
                recentNumbersView.showSaveNumberTooltip(getActivity());
            }
        }, 1000);
    }

    private void showRecentNumbers() {
        List<RechargeCountData> recentNumbers = fetchRecentRechargeNumbers();
        if (recentNumbers == null || recentNumbers.isEmpty()) {
            return;
        }
        recentNumbersView.setVisibility(View.VISIBLE);
        recentNumbersView.setData(recentNumbers, new HorizontalAccountNumberView.AccountNumberListener() {
            @Override
            public void onAccountNumberItemClick(RechargeCountData rechargeCount) {
                // Ignored while an inquiry exists, so the number being checked is not replaced.
                if (inquiry == null) {
                    accountInput.setText(rechargeCount.getPhoneNumber());
                    AyoUtils.moveCursorToEnd(accountInput);
                }
            }

            @Override
            public void onAccountNumberItemLongClick(RechargeCountData rechargeCount) {
                // Renaming is offered for every number except the user's own.
                if (isNotUserPhone(rechargeCount.getPhoneNumber())) {
                    showEditNameDialog(rechargeCount, rechargeCount.getPhoneNumber());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check_bill_screen_postpaid:
                checkBill();
                break;
            case R.id.iv_pick_contact_screen_postpaid:
                pickPhoneContact();
                break;
        }
    }

    private void checkBill() {
        String accountNumber = accountInput.getText().toString().trim();
        // A non-null result is the validation message; it is shown in the status line and no
        // request is sent.
        String error = validateAccountNumber(accountNumber);
        if (error != null) {
            showMessage(error);
            return;
        }
        AyoUtils.hideKeyboard(getActivity(), accountInput);
        statusText.setVisibility(View.GONE);
        setLoading(true);
        // Billers flagged as inquiry send the first product with the number; all others go through
        // executePostpaidInquiry.
        if (biller.getIsInquiry()) {
            executeInquiry(biller.getProductDetails().get(0), accountNumber);
        } else {
            executePostpaidInquiry(accountNumber);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The contact picker is started from the activity, which forwards its result here.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK && accountInput != null) {
            String phoneNumber = ContactHelper.getContactPhone(getActivity(), data);
            // An empty result from the contact leaves the field untouched.
            if (!TextUtils.isEmpty(phoneNumber)) {
                accountInput.setText(phoneNumber);
                AyoUtils.moveCursorToEnd(accountInput);
            }
        }
    }

    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        checkBillButton.setEnabled(!loading);
        accountInput.setEnabled(!loading);
        // The spinner is disabled too, even when it is hidden, so the biller cannot change
        // mid-request.
        billerSpinner.setEnabled(!loading);
    }

    private void showMessage(String message) {
        statusText.setText(message);
        // An empty message hides the line instead of showing a blank row.
        statusText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    private void openBill(ProductBill productBill) {
        // Later calls do nothing once a bill has been opened.
        if (billOpened || listener == null) {
            return;
        }
        billOpened = true;
        listener.onProductBillNavigation(buildFragmentState(rechargeCategory, productBill, rechargeCategory.getHintAccountNumber(), inquiry, biller));
    }

    @Override
    protected void onPostpaidBillLoaded(ProductBill productBill) {
        // A result that arrives after the view is destroyed is dropped without navigating.
        if (getView() == null) {
            return;
        }
        setLoading(false);
        openBill(productBill);
    }

    @Override
    protected void onInquiryCreated() {
        // The new inquiry is cached before the screen switches to its waiting state.
        InquiryCache.getInstance().updateInquiry(inquiry);
        refreshInquiryView();
    }

    @Override
    protected void onCancelSuccess() {
        refreshInquiryView();
    }

    @Override
    protected void onInquiryCancelled(Inquiry cancelledInquiry) {
        refreshInquiryView();
    }

    /**
     * Shows the current inquiry: waiting while requested, the bill once processed, and the form
     * again with a message when it was cancelled or was already paid.
     */
    @Override
    protected void refreshInquiryView() {
        if (getView() == null) {
            return;
        }
        if (inquiry == null) {
            setLoading(false);
            return;
        }
        switch (inquiry.getStatus()) {
            case REQUESTED:
                // The form stays locked while the inquiry waits, so no second check can be
                // started.
                setLoading(true);
                showMessage(getString(R.string.screens_postpaid_inquiry_requested));
                break;
            case PROCESSED:
                setLoading(false);
                statusText.setVisibility(View.GONE);
                InquiryCache.getInstance().updateInquiry(inquiry);
                if (listener != null) {
                    listener.onBillRequested(rechargeCategory, inquiry);
                }
                // Passing null makes the fragment state rely on the inquiry rather than on a
                // loaded bill.
                openBill(null);
                break;
            case PAID:
                setLoading(false);
                showMessage(TextUtils.isEmpty(inquiry.getMessage()) ? getString(R.string.screens_postpaid_inquiry_paid) : inquiry.getMessage());
                // Clearing the inquiry lets recent-number taps fill the field again, and the next
                // check starts a fresh request.
                inquiry = null;
                break;
            case CANCELLED:
                setLoading(false);
                showMessage(TextUtils.isEmpty(inquiry.getMessage()) ? getString(R.string.screens_postpaid_inquiry_cancelled) : inquiry.getMessage());
                inquiry = null;
                break;
        }
    }

    @Override
    protected void onRecentNumberUpdated(RechargeCountData rechargeCountData) {
        if (recentNumbersView != null && rechargeCountData != null) {
            recentNumbersView.refreshButtonText(rechargeCountData);
        }
    }

    @Override
    protected void showInquiryError(String error) {
        // Inquiry and postpaid errors share one path, which unlocks the form and shows the text.
        showErrorMessage(error);
    }

    @Override
    protected void showPostpaidError(String error) {
        showErrorMessage(error);
    }

    @Override
    protected void showErrorMessage(String errorMessage) {
        if (getView() == null) {
            return;
        }
        setLoading(false);
        // An empty message falls back to the generic server error text.
        showMessage(TextUtils.isEmpty(errorMessage) ? getString(R.string.server_error) : errorMessage);
    }
}
