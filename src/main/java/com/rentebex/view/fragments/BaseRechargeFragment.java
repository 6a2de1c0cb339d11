/*
 * Drives a recharge screen by creating, tracking and cancelling inquiries for prepaid products,
 * fetching postpaid bills, checking account numbers and keeping the user's saved recharge numbers
 * in preferences and Firebase. Subclasses draw the screen through the abstract callbacks, which
 * the network listeners call on success or on error. The current inquiry lives in the inquiry
 * field. executeInquiry sets it, cancelRequest clears it once the server confirms, and Pusher
 * events or InquiryCache updates replace it while setListening(true) is in effect. After creation,
 * a timer cancels an inquiry that is still in the requested state.
 */
package com.rentebex.view.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.api.request.inquiry.CancelInquiryTask;
import com.rentebex.api.request.inquiry.CreateInquiryTask;
import com.rentebex.product.InquiryRequest;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.controller.firebase.FirebaseManager;
import com.rentebex.controller.inquiry.InquiryCache;
import com.rentebex.controller.pusher.PusherManager;
import com.rentebex.enums.InquiryStatus;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.listeners.InquiryListener;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.RechargeCategoryFragmentState;
import com.rentebex.model.firebase.rechargenumberhistory.RechargeCountData;
import com.rentebex.model.firebase.rechargenumberhistory.UserRechargeHistoryData;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.model.inquiry.Inquiry;
import com.rentebex.model.inquiry.InquiryData;
import com.rentebex.model.inquiry.InquiryResponse;
import com.rentebex.model.products.ExtraFeaturesData;
import com.rentebex.model.products.ProductBill;
import com.rentebex.model.rechargedata.AyoCategory;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.ClipboardAndTextUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.view.activity.history.DownloadTransactionHistory;
import com.rentebex.view.activity.product.RechargeCategoryActivity;
import com.rentebex.view.widgets.dialog.InputDialog;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.util.List;

/**
 * Implements both listener interfaces so that setListening can register the fragment itself. A
 * call to setListening(false) is what stops the updates.
 */
public abstract class BaseRechargeFragment extends Fragment implements InquiryCache.InquiryUpdateListener, PusherManager.PusherListener {

    /**
     * Filled from the "idpel" argument in loadArguments.
     */
    protected String idpel;

    protected Gson gson = new Gson();

    protected RechargeCategory rechargeCategory;

    protected AyoCategory ayoCategory;

    protected Biller biller;

    protected Biller alternateBiller;

    protected TransactionHistory transactionHistory;

    /**
     * The inquiry this screen works with, or null when there is none. It comes from the arguments,
     * executeInquiry, matching Pusher events and cache updates, and cancelRequest sets it to null
     * after a successful cancel.
     */
    protected Inquiry inquiry;

    protected boolean shouldAutoCancelInquiry;

    /**
     * A new handler is made on each startAutoCancelTimer call, and stopAutoCancel removes the
     * pending task from it.
     */
    protected Handler autoCancelHandler;

    protected Handler handler = new Handler();

    /**
     * Holds -1 until loadArguments reads the position passed by the host.
     */
    protected int viewPagerPosition = -1;

    protected boolean canAutoCancel = true;

    protected String billerId;

    /**
     * The value -1 means no month count. executePostpaidInquiry attaches extra features only when
     * the value differs from -1, and applyBpjsMonth copies the value into bills.
     */
    protected int bpjsMonth = -1;

    protected String source;

    protected String productId;

    /**
     * Called after cancelRequest's server call succeeds, once the inquiry field has been cleared
     * and result 1001 dispatched.
     */
    protected abstract void onCancelSuccess();

    protected abstract void onInquiryCreated();

    /**
     * Called from cancelBpjsInquiry with the cached inquiry it cancelled, which is not the inquiry
     * field.
     */
    protected abstract void onInquiryCancelled(Inquiry inquiry);

    /**
     * Receives the bill after its account number is set and the biller's first product has been
     * priced from it.
     */
    protected abstract void onPostpaidBillLoaded(ProductBill productBill);

    /**
     * Called after the inquiry field has been replaced by a Pusher event or a cache update.
     */
    protected abstract void refreshInquiryView();

    protected abstract void onRecentNumberUpdated(RechargeCountData rechargeCountData);

    protected abstract void showInquiryError(String error);

    protected abstract void showPostpaidError(String error);

    protected abstract void showErrorMessage(String errorMessage);

    public int getViewPagerPosition() {
        return viewPagerPosition;
    }

    /**
     * Arguments must be loaded before the permission check, because that check reads
     * rechargeCategory.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
        requestAccountPermissionIfNeeded();
    }

    private void loadArguments() {
        inquiry = getArguments().getParcelable(Inquiry.class.getSimpleName());
        idpel = getArguments().getString("idpel");
        ayoCategory = gson.fromJson(getArguments().getString("category_data"), AyoCategory.class);
        rechargeCategory = (RechargeCategory) getArguments().getSerializable("recharge_category");
        transactionHistory = getArguments().getParcelable(TransactionHistory.class.getSimpleName());
        viewPagerPosition = getArguments().getInt("view_pager_position");
        billerId = getArguments().getString("billerId");
        bpjsMonth = getArguments().getInt("bpjsMonth");
        shouldAutoCancelInquiry = getArguments().getBoolean("should_auto_cancel_inquiry");
        source = getArguments().getString("source");
        productId = getArguments().getString("pId");


        // An inquiry passed in while still requested is cancelled straight away, so the screen
        // does not start with a pending one.
        if (inquiry != null && inquiry.getStatus() == InquiryStatus.REQUESTED) {
            cancelRequest();
        }

        // an explicit "month" argument overrides "bpjsMonth"
        if (getArguments().containsKey("month"))
            bpjsMonth = getArguments().getInt("month");
    }

    /**
     * Asks for the accounts and contacts permissions under code 103, but only when no email is
     * stored, GET_ACCOUNTS is not granted and the category asks for it.
     */
    private void requestAccountPermissionIfNeeded() {
        if (TextUtils.isEmpty(AppPreferences.getUserData().getEmail()) && !DeviceUtils.hasPermission(Manifest.permission.GET_ACCOUNTS) && rechargeCategory.shouldAskDynamicPermission()) {
            DeviceUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS}, 103);
        }
    }

    protected boolean isBillerChoiceAvailable() {
        // A biller can be chosen only when the category allows it and no inquiry is active.
        return this.rechargeCategory.isBillerChoiceEnable() && inquiry == null;
    }

    /**
     * Cancels the current inquiry on the server with no loading indicator. On success it marks the
     * cached copy cancelled, clears the field, dispatches result 1001 and calls onCancelSuccess.
     * On error it shows the server's message, or the generic server error when the message is
     * empty. It does nothing when there is no inquiry.
     */
    protected void cancelRequest() {
        if (inquiry == null) {
            return;
        }

        CancelInquiryTask cancelInquiryTask = new CancelInquiryTask(getActivity(), inquiry, new InquiryListener() {
            @Override
            public void onSuccessListener(InquiryData inquiryData) {
                // The field is checked again because other callbacks can change it while the
                // request is running.
                if (inquiry != null) {
                    inquiry.setStatus(InquiryStatus.CANCELLED.toString());
                    InquiryCache.getInstance().updateInquiry(inquiry);
                    inquiry = null;
                }

                ActivityResultHandler.getInstance().dispatchResult(1001, null);
                onCancelSuccess();
            }

            @Override
            public void onErrorListener(InquiryResponse inquiryResponse) {
                // If the response is null or its message is empty, this falls back to the
                // server_error string.
                String msg = inquiryResponse != null && !TextUtils.isEmpty(inquiryResponse.getMessage()) ? inquiryResponse.getMessage() : getString(R.string.server_error);
                showErrorMessage(msg);
            }
        });
        cancelInquiryTask.disableLoading();
        cancelInquiryTask.execute();
    }

    /**
     * Cancels a related cached BPJS inquiry. For BPJS_JT it looks up the BPJS category and biller,
     * and for BPJS_TK it looks up BPJS_KG. For any other category it finds nothing and returns.
     * Unlike cancelRequest, it shows the activity's progress and leaves the inquiry field alone.
     */
    protected void cancelBpjsInquiry() {
        final Inquiry myInquiry;
        if (rechargeCategory == RechargeCategory.BPJS_JT) {
            myInquiry = InquiryCache.getInstance().findByCategoryAndBiller(RechargeCategory.BPJS, RechargeCategory.BPJS.getBillerId());
        } else if (rechargeCategory == RechargeCategory.BPJS_TK) {
            myInquiry = InquiryCache.getInstance().findByCategoryAndBiller(RechargeCategory.BPJS_KG, RechargeCategory.BPJS_KG.getBillerId());
        } else {
            myInquiry = null;
        }
        if (myInquiry == null) {
            return;
        }

        // The cast needs the host activity to be a RechargeCategoryActivity.
        if (getActivity() != null) {
            ((RechargeCategoryActivity) getActivity()).showProgress(null);
        }
        CancelInquiryTask cancelInquiryTask = new CancelInquiryTask(getActivity(), myInquiry, new InquiryListener() {
            @Override
            public void onSuccessListener(InquiryData inquiryData) {
                // The final local makes the callback mark exactly the inquiry that was sent,
                // whatever happens to the field meanwhile.
                myInquiry.setStatus(InquiryStatus.CANCELLED.toString());
                InquiryCache.getInstance().updateInquiry(myInquiry);

                ActivityResultHandler.getInstance().dispatchResult(1001, null);
                onInquiryCancelled(myInquiry);
                if (getActivity() != null) {
                    ((RechargeCategoryActivity) getActivity()).hideProgress();
                }
            }

            @Override
            public void onErrorListener(InquiryResponse inquiryResponse) {
                if (getActivity() != null) {
                    ((RechargeCategoryActivity) getActivity()).hideProgress();
                }
                String msg = inquiryResponse != null && !TextUtils.isEmpty(inquiryResponse.getMessage()) ? inquiryResponse.getMessage() : getString(R.string.server_error);
                showErrorMessage(msg);
            }
        });
        cancelInquiryTask.execute();
    }

    /**
     * Wraps the current bpjsMonth for the postpaid request.
     */
    private ExtraFeaturesData buildExtraFeatures() {
        ExtraFeaturesData extraFeaturesData = new ExtraFeaturesData();
        extraFeaturesData.setBpjsNoOfMonth(bpjsMonth);
        return extraFeaturesData;
    }

    /**
     * Without READ_CONTACTS, this requests both permissions under code 104, and
     * onRequestPermissionsResult calls this method again once the request is granted. With the
     * permission, it opens the picker, and a missing picker app only prints the stack trace.
     */
    protected void pickPhoneContact() {
        if (!DeviceUtils.hasPermission(Manifest.permission.READ_CONTACTS)) {
            DeviceUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS}, 104);
        } else {
            try {
                launchContactPicker();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void launchContactPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        // The picker is started through the activity, so its result for 1003 arrives in the
        // activity's onActivityResult.
        getActivity().startActivityForResult(intent, 1003);
    }

    /**
     * Returns the stored recent numbers for this category and for the biller whose prefix matches
     * the user's own phone. It returns null when no history is stored, or when a
     * NullPointerException is raised along the way and caught.
     */
    protected List<RechargeCountData> fetchRecentRechargeNumbers() {

        try {
            final Biller filteredBiller = AyoUtils.findBillerByPrefix(rechargeCategory, ayoCategory.getRechargeData(), AppPreferences.getUserData().getUserPhone());

            final UserRechargeHistoryData userRechargeHistoryData = AppPreferences.getUserRechargeHistoryData();

            if (userRechargeHistoryData != null) {
                return userRechargeHistoryData.getRecentlyRechargedNumbers(rechargeCategory, filteredBiller);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    protected boolean isNotUserPhone(String phoneNumber) {
        // phoneNumber must not be null, since equals is called on it.
        return !phoneNumber.equals(AppPreferences.getUserData().getUserPhone());
    }

    /**
     * Opens a dialog to name a saved number. The saved name is prefilled only when
     * rechargeCountData is given and the number already exists in the stored history. Otherwise
     * the field starts empty.
     */
    protected void showEditNameDialog(final RechargeCountData rechargeCountData, final String phoneNumber) {

        UserRechargeHistoryData userRechargeHistoryData = AppPreferences.getUserRechargeHistoryData();

        String previousRechargeName = "";

        if (userRechargeHistoryData != null && userRechargeHistoryData.getRechargeNumbers() != null) {

            if (userRechargeHistoryData.isNumberExist(phoneNumber)) {

                previousRechargeName = userRechargeHistoryData.getRechargeNoData(phoneNumber).getRechargeName();
            }
        }

        // A final copy so the anonymous callback can use the history loaded above.
        final UserRechargeHistoryData historyData = userRechargeHistoryData;

        final InputDialog editDialog = InputDialog.newInstanceWithInput(String.format(getString(R.string.enter_name_add_number_dialog), phoneNumber), "", getString(R.string.save), getString(R.string.cancel), true, rechargeCountData != null ? previousRechargeName : "");

        editDialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String text) {

                // Names are capped at 50 characters, so a 60-character entry keeps its first 50.
                if (text.length() > 50) {

                    text = text.substring(0, 50);
                }

                // Without stored history the name is neither saved nor sent to Firebase, and no
                // event is logged.
                if (historyData != null && historyData.getRechargeNumbers() != null) {

                    historyData.updateExistingNumber(phoneNumber, text);

                    AppPreferences.setUserRechargeHistoryData(historyData);

                    onRecentNumberUpdated(rechargeCountData);

                    AnalyticsTracker.getInstance().sendEvent(rechargeCategory.getGaCategoryName(), "Long Pressed LUN", "Saved Name");
                }

                // Syncs only when rechargeCountData and the stored history both exist. The
                // number's entry is synced to Firebase under path type 105, and the current time
                // in milliseconds under type 106.
                if (rechargeCountData != null && historyData != null && historyData.getRechargeNumbers() != null) {
                String path = FirebaseManager.getInstance().getRechargeHistoryPath(105, null, rechargeCountData.getPhoneNumber());

                String path2 = FirebaseManager.getInstance().getRechargeHistoryPath(106, null, null);

                // Reads the history back from preferences after it was saved above, so the entry
                // that was just updated is the one synced.
                FirebaseManager.getInstance().setValueAndListen(path, AppPreferences.getUserRechargeHistoryData().getRechargeNumbers().get(rechargeCountData.getPhoneNumber()), null);

                FirebaseManager.getInstance().setValueAndListen(path2, System.currentTimeMillis(), null);
                }

                editDialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                // Only logs the refusal; the name is not stored.
                AnalyticsTracker.getInstance().sendEvent(rechargeCategory.getGaCategoryName(), "Long Pressed LUN", "Name not saved");
            }

            @Override
            public void onDismiss() {

            }
        });

        editDialog.show(getActivity().getSupportFragmentManager(), DownloadTransactionHistory.class.getSimpleName());
    }

    /**
     * Creates an inquiry for the product. Until the server answers, both its id and its userPhone
     * hold phoneNumber. On success the id becomes the server's inquiry id, the status becomes
     * REQUESTED and the object becomes the current inquiry. The auto-cancel timer then starts
     * before onInquiryCreated.
     */
    protected void executeInquiry(Product product, final String phoneNumber) {
        AnalyticsTracker.getInstance().sendEvent("Inquiry", rechargeCategory.getCategoryName(), "Tapped Inquiry(Success)");

        final Inquiry newInquiry = new Inquiry();

        newInquiry.setId(phoneNumber);
        newInquiry.setUserPhone(phoneNumber);
        newInquiry.setPId(String.valueOf(product.getpId()));

        CreateInquiryTask createInquiryTask = new CreateInquiryTask(getActivity(), newInquiry, new InquiryListener() {

            @Override
            public void onSuccessListener(InquiryData inquiryData) {
                // Tracking reads biller and its first product, so biller must be set with at least
                // one product before this runs.
                CleverTapManager.getInstance().trackProductSelected(rechargeCategory, source, biller, biller.getProductDetails().get(0), phoneNumber, AyoUtils.parseAmountToLong(newInquiry.getAmount()), "Manual", true);
                newInquiry.setCategoryName(ayoCategory.getCategoryName());
                newInquiry.setId(String.valueOf(inquiryData.getInquiryId()));
                newInquiry.setOperatorName(biller.getBillerName());
                newInquiry.setStatus(InquiryStatus.REQUESTED.toString());
                newInquiry.setProcessingFee(String.valueOf(product.getProcessingFee()));

                inquiry = newInquiry;

                startAutoCancelTimer();
                onInquiryCreated();
            }

            @Override
            public void onErrorListener(InquiryResponse inquiryResponse) {
                CleverTapManager.getInstance().trackProductSelected(rechargeCategory, source, biller, biller.getProductDetails().get(0), phoneNumber, 0L, "Manual", false);
                // The message goes to showInquiryError as it arrives, with no fallback text.
                showInquiryError(inquiryResponse.getMessage());
            }
        });

        createInquiryTask.execute();
    }

    /**
     * The delay is the configured auto-cancel time in seconds times 1000, so a setting of 120
     * gives 120000 ms. The handler is bound to the calling thread's looper.
     */
    protected void startAutoCancelTimer() {
        autoCancelHandler = new Handler();
        autoCancelHandler.postDelayed(autoCancelTask, AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getAutoCancelInquiryTime() * 1000);
    }

    /**
     * Removes the pending timer task and then cancels at once instead of waiting for it.
     */
    public void stopAutoCancel() {
        if (autoCancelHandler != null) {
            autoCancelHandler.removeCallbacks(autoCancelTask);
        }
        cancelRequest();
    }

    /*
    Cancels the current inquiry if it is still in the requested state when the timer fires.
     */
    protected Runnable autoCancelTask = new Runnable() {
        @Override
        public void run() {
            // The status check stops the timer from cancelling an inquiry that a Pusher update has
            // already moved past REQUESTED, or one that has been cleared.
            if (inquiry != null && inquiry.getStatus() == InquiryStatus.REQUESTED) {
                cancelRequest();
            }
        }
    };

    /**
     * Fetches the bill for the account through the biller's first product, and returns without a
     * request when there is no biller or it has no products. On success the first product's name
     * becomes the formatted amount and its price the parsed amount, before onPostpaidBillLoaded is
     * called.
     */
    protected void executePostpaidInquiry(final String phoneNumber) {

        if (biller == null || biller.getProductDetails().size() == 0) {
            return;
        }

        InquiryRequest inquiryRequest = new InquiryRequest(phoneNumber, String.valueOf(biller.getProductDetails().get(0).getpId()), new ResponseListener<ProductBill>() {
            @Override
            public void onSuccessfulResponse(ProductBill bill) {
                bill.setAccountNumber(phoneNumber);
                biller.getProductDetails().get(0).setProductName(AyoUtils.formatCurrency(bill.getAmount()));
                biller.getProductDetails().get(0).setRentebexPrice(String.valueOf(AyoUtils.parseAmountToLong(bill.getAmount())));

                AnalyticsTracker.getInstance().sendEvent("Inquiry", rechargeCategory.getCategoryName(), "Tapped Inquiry(Success)");

                CleverTapManager.getInstance().trackProductSelected(rechargeCategory, source, biller, biller.getProductDetails().get(0), phoneNumber, AyoUtils.parseAmountToLong(bill.getAmount()), "Postpaid", true);

                onPostpaidBillLoaded(bill);
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                AnalyticsTracker.getInstance().sendEvent("Inquiry", rechargeCategory.getCategoryName(), "Tapped Inquiry(Failed)");
                CleverTapManager.getInstance().trackProductSelected(rechargeCategory, source, biller, biller.getProductDetails().get(0), phoneNumber, 0L, "Postpaid", true);
                // getString needs the fragment to be attached, so a detached fragment shows an
                // empty message instead of server_error.
                String msg = errorVo != null && !TextUtils.isEmpty(errorVo.getMessage()) ? errorVo.getMessage() : getActivity() != null ? getString(R.string.server_error) : "";
                showPostpaidError(msg);
            }
        });

        // The month count is sent only when bpjsMonth differs from -1.
        if (bpjsMonth != -1) {
            inquiryRequest.setExtraFeatures(buildExtraFeatures());
        }

        inquiryRequest.execute();
    }



    /**
     * Explains why the contact picker is needed. The positive button closes the dialog and then
     * runs the permission check in pickPhoneContact.
     */
    protected void showPickContactDialog() {

        final InputDialog dialog = InputDialog.newInstance(getResources().getString(R.string.dialog_title_pick_phone_number), getResources().getString(R.string.dialog_content_pick_phone_number), getResources().getString(R.string.dialog_title_pick_phone_positive_button), getResources().getString(R.string.dialog_title_pick_phone_negative_button));
        dialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String text) {
                dialog.dismiss();
                pickPhoneContact();
            }

            @Override
            public void onNegativeButtonClicked() {
            }

            @Override
            public void onDismiss() {

            }
        });
        dialog.show(getFragmentManager(), InputDialog.class.getName());

    }

    /**
     * Returns the error text to show, or null when the number is acceptable. Minimum lengths are 6
     * for MOBILE_POSTPAID and TELKOM, 4 for EDUKASI, 3 for PDAM and 6 otherwise, and each case
     * also needs a biller. For example, PDAM rejects "12" but accepts an alphanumeric "A1B".
     */
    protected String validateAccountNumber(final String accountNumber) {

        switch (rechargeCategory) {

            case MOBILE_POSTPAID:
            case TELKOM:

                    if (accountNumber.length() < 6 || biller == null) {
                        return getString(R.string.no_telepone_number);
                    }

                break;

            case EDUKASI:
                if (accountNumber.length() < 4 || biller == null) {
                    return getString(R.string.invalid_account_number);
                }if (rechargeCategory.isAlphaNumericIdpel() && !ClipboardAndTextUtils.isValidIdentifier(accountNumber)) {
                    return getString(R.string.invalid_account_number);
                }

                break;

            case PDAM:
                if (accountNumber.length() < 3 || biller == null) {
                    return getString(R.string.invalid_account_number);
                }if (!ClipboardAndTextUtils.isAlphanumeric(accountNumber)) {
                    return getString(R.string.invalid_account_number);
                }

                break;

            default:

                if (accountNumber.length() < 6 || biller == null) {
                    return getString(R.string.invalid_account_number);
                }
                if (!ClipboardAndTextUtils.isAlphanumeric(accountNumber)) {
                    return getString(R.string.invalid_account_number);
                }

                break;
        }

        // A biller with no products cannot be used later, so the biller is logged to Crashlytics
        // and a generic error is returned.
        if (biller != null && biller.getProductDetails().size() == 0) {
            Crashlytics.logException(new Exception("Biller doesn't have any product:"));
            Crashlytics.log(new Gson().toJson(biller));
            return getString(R.string.error_something_wrong);
        }

        return null;
    }

    /**
     * Caps the name at 50 characters and adds the number only if it is new, so an existing entry
     * keeps its old name. It then saves the history and syncs the entry under path type 105. It
     * does nothing when no history is stored.
     */
    protected void saveRechargeNumber(String phoneNumber, String rechargeName) {


        if (rechargeName.length() > 50) {

            rechargeName = rechargeName.substring(0, 50);
        }

        UserRechargeHistoryData userRechargeHistoryData = AppPreferences.getUserRechargeHistoryData();

        if (userRechargeHistoryData != null && userRechargeHistoryData.getRechargeNumbers() != null) {

            if (!userRechargeHistoryData.isNumberExist(phoneNumber)) {

                userRechargeHistoryData.addNumberToRechargeHistory(phoneNumber, rechargeName);
            }

            AppPreferences.setUserRechargeHistoryData(userRechargeHistoryData);

            String path = FirebaseManager.getInstance().getRechargeHistoryPath(105, null, phoneNumber);

            FirebaseManager.getInstance().setValueAndListen(path, AppPreferences.getUserRechargeHistoryData().getRechargeNumbers().get(phoneNumber), null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 104 comes from pickPhoneContact. grantResults[0] matches the first permission in
        // that request, and pickPhoneContact checks READ_CONTACTS again before opening the picker.
        if (requestCode == 104 && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            pickPhoneContact();
        }
    }

    /**
     * Builds the saved screen state. The bill first gets the current bpjsMonth, and the selected
     * product id comes from rechargeData's first product, so rechargeData must hold at least one
     * product.
     */
    protected RechargeCategoryFragmentState buildFragmentState(RechargeCategory rechargeCategory, ProductBill productBill, String hintAccountNumber, Inquiry inquiry, Biller rechargeData) {
        RechargeCategoryFragmentState fragmentState = new RechargeCategoryFragmentState();
        fragmentState.setRechargeCategory(rechargeCategory);
        fragmentState.setProductBill(applyBpjsMonth(productBill));
        fragmentState.setHintAccountNumber(hintAccountNumber);
        fragmentState.setInquiry(inquiry);
        fragmentState.setRechargeData(rechargeData);
        fragmentState.setSelectedPId(String.valueOf(rechargeData.getProductDetails().get(0).getpId()));

        return fragmentState;
    }

    /**
     * Returns the first index whose biller id equals the selected one, or 0 when none matches. It
     * also returns 0 when any exception is raised, such as a null list or id, which is logged to
     * Crashlytics. For ids [A, B, C], B gives 1 and D gives 0.
     */
    protected int findBillerIndex(final List<Biller> rechargeData, final Biller selectedBiller) {
        try {
            for (int i = 0; i < rechargeData.size(); i++) {
                /*
                match by biller id
                 */
                if (rechargeData.get(i).getBillerId().equals(selectedBiller.getBillerId())) {
                    return i;
                }
            }

        } catch (Exception e) {
            Crashlytics.log(new Gson().toJson(rechargeData));
            Crashlytics.logException(e);
        }
        return 0;
    }

    protected void setListening(boolean listening) {
        // Only inquiry categories register, so for other categories both calls do nothing.
        if (rechargeCategory.isInquiryCategory()) {
            if (listening) {
                PusherManager.getInstance().addListener(this);
                InquiryCache.getInstance().addUpdateListener(this);
            } else {
                PusherManager.getInstance().removeListener(this);
                InquiryCache.getInstance().removeUpdateListener(this);
            }
        }
    }

    /**
     * Applies Pusher "inquiry" events on the UI thread. The fragment's inquiry is replaced only
     * when the event's id matches the current one.
     */
    @Override
    public void onPusherEvent(String event, final String data) {
        if (getActivity() == null) {
            return;
        }
        if (event.equals("inquiry")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Inquiry tempInquiry = gson.fromJson(data, Inquiry.class);
                    // The activity is checked again inside the runnable, because the fragment can
                    // detach before the runnable runs.
                    if (tempInquiry != null && inquiry != null && inquiry.getId().equals(tempInquiry.getId()) && getActivity() != null) {
                        inquiry = tempInquiry;
                        refreshInquiryView();
                    }
                }
            });
        }
    }

    /**
     * Ignores the list it is given and reloads the current inquiry from the cache by its id.
     */
    @Override
    public void onCheckInquiryUpdate(List<Inquiry> inquiries) {
        if (inquiry != null) {
            inquiry = InquiryCache.getInstance().findById(inquiry.getId());
            refreshInquiryView();
        }
    }

    /**
     * Writes bpjsMonth into the bill's extra features, creating them when they are absent. It
     * changes and returns the same object, and a null bill comes back as null.
     */
    public ProductBill applyBpjsMonth(ProductBill productBill) {
        if ((productBill != null && productBill.getExtraFeatures() != null)) {
            productBill.getExtraFeatures().setBpjsNoOfMonth(bpjsMonth);
        } else {
            if ((productBill != null && productBill.getExtraFeatures() == null)) {
                ExtraFeaturesData extraFeaturesData = new ExtraFeaturesData();
                extraFeaturesData.setBpjsNoOfMonth(bpjsMonth);
                productBill.setExtraFeatures(extraFeaturesData);
            }
        }

        return productBill;
    }
}
