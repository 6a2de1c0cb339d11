/*
 * Base fragment that takes transaction history updates from the shared HistoryManager and passes
 * them to abstract hooks that subclasses implement, and that also drives the top-up flow and the
 * transaction detail screen. It registers itself as a history listener in onActivityCreated and
 * removes itself in onDestroy. A top-up goes from the amount dialog, through a terms dialog for
 * users who have never topped up, into a TransactionData saved as JSON in preferences, and then to
 * payment selection. Histories processed in the background are split by response type into top-ups
 * and recharges. Pending entries in either list start the app's socket connection.
 */
package com.rentebex.view.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.controller.AppController;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.controller.history.HistoryManager;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.enums.WalletPassCodeState;
import com.rentebex.listeners.TransactionHistoryListener;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.TransactionData;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.model.history.UpcomingAutoDebit;
import com.rentebex.model.others.extradata.HomePageLink;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.transaction.TransactionDetailResponse;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.api.request.transaction.HistoryProcessor;
import com.rentebex.api.request.transaction.TransactionDetailTask;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.favoritecontact.UserFavoriteContactListActivity;
import com.rentebex.view.activity.payment.PaymentSelectionActivity;
import com.rentebex.view.activity.transaction.TransactionDetailActivity;
import com.rentebex.view.activity.user.SettingActivity;
import com.rentebex.view.activity.wallet.SetUpWalletSecurityActivity;
import com.rentebex.view.activity.webview.WebActivity;
import com.rentebex.view.widgets.dialog.InputDialog;
import com.rentebex.view.widgets.dialog.TopUpDialogFragment;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class BaseTransactionFragment extends Fragment implements HistoryManager.HistoryListener {
    /**
     * Static, so one flag is shared by every instance of every subclass; setActive writes it.
     */
    protected static boolean isActive;
    /**
     * Set in onAttach. The host must be a BaseActivity, because both onAttach overloads cast to it
     * unchecked.
     */
    protected BaseActivity baseActivity;
    /**
     * Must be non-null before showAmountInputDialog runs, since that method calls equalsIgnoreCase
     * on it.
     */
    protected String source;

    class TopUpAmountListener implements TopUpDialogFragment.TopUpListener {
        TopUpAmountListener() {
        }

        @Override
        public void onCancelClicked() {
        }

        @Override
        public void onButtonProceedClicked(long j) {
            // Users who already have a top-up transaction skip the terms dialog and go straight to
            // payment preparation.
            if (AppPreferences.getUserData().isHasTopupTransaction()) {
                BaseTransactionFragment.this.proceedTopUp(j);
            } else {
                BaseTransactionFragment.this.showTopUpTerms(j);
            }
        }
    }

    class TermsLinkClickListener implements View.OnClickListener {
        TermsLinkClickListener() {
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(BaseTransactionFragment.this.getActivity(), WebActivity.class);
            // The same URL string is used as the href inside the terms dialog's HTML description
            // built in showTopUpTerms.
            intent.putExtra("link", BaseTransactionFragment.this.getString(R.string.dialog_content_line_two_read_topup_terms_and_condition_url));
            BaseTransactionFragment.this.startActivity(intent);
        }
    }

    class TransactionDetailResponseListener implements ResponseListener<TransactionDetailResponse> {
        /**
         * Kept so that a successful response can be passed to the detail screen together with the
         * order it was requested for.
         */
        final String orderId;

        TransactionDetailResponseListener(String str) {
            this.orderId = str;
        }

        @Override
        public void onSuccessfulResponse(TransactionDetailResponse transactionDetailResponse) {
            // The instanceof test is also false when baseActivity is null, so a detached fragment
            // skips hiding the progress.
            if (BaseTransactionFragment.this.baseActivity instanceof BaseActivity) {
                BaseTransactionFragment.this.baseActivity.hideProgress();
            }
            // A null response only hides the progress and opens nothing.
            if (transactionDetailResponse != null) {
                BaseTransactionFragment.this.openTransactionDetail(this.orderId, transactionDetailResponse);
            }
        }

        @Override
        public void onErrorResponse(int i, ErrorVo errorVo) {
            if (BaseTransactionFragment.this.baseActivity instanceof BaseActivity) {
                BaseTransactionFragment.this.baseActivity.hideProgress();
            }
            // A failed detail request is reported as result code 1004 with no data through
            // ActivityResultHandler, not shown here.
            ActivityResultHandler.getInstance().dispatchResult(1004, null);
        }
    }

    class HistoryProcessedListener implements TransactionHistoryListener {
        HistoryProcessedListener() {
        }

        @Override
        public void onDataProcessed(ArrayList<TransactionHistory> transactionHistories) {
            // Runs when HistoryProcessor finishes, and hands the processed list to the splitting
            // step.
            BaseTransactionFragment.this.splitAndMergeHistory(transactionHistories);
        }
    }

    /**
     * The boolean is true when the list comes from splitAndMergeHistory and false when it comes
     * straight from a HistoryManager callback.
     */
    protected abstract void applyAutoDebits(List<UpcomingAutoDebit> list, boolean z);

    protected abstract void applyRecharges(List<TransactionHistory> list, boolean z);

    protected abstract void applyTopUps(List<TransactionHistory> list, boolean z);

    @Override
    public void onHistoryUpdate(List<TransactionHistory> list) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with removeListener in onDestroy, so the manager holds this fragment only between
        // these two callbacks.
        HistoryManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HistoryManager.getInstance().removeListener(this);
    }

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike the Activity overload below, this one assigns the field only after checking for
        // an Activity, but both cast to BaseActivity.
        if (context instanceof Activity) {
            this.baseActivity = (BaseActivity) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.baseActivity = (BaseActivity) activity;
    }

    protected void openSecurityOrSettings() {
        // With no wallet passcode set, the security setup screen opens for result 1015. Otherwise
        // settings opens with no result expected. This method does not null-check baseActivity,
        // unlike its siblings.
        if (AppPreferences.getUserData().getPassCodeState() == WalletPassCodeState.NONE) {
            startActivityForResult(new Intent(this.baseActivity, SetUpWalletSecurityActivity.class), 1015);
        } else {
            startActivity(new Intent(this.baseActivity, SettingActivity.class));
        }
        this.baseActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    protected void openSettings() {
        if (this.baseActivity != null) {
            startActivity(new Intent(this.baseActivity, SettingActivity.class));
            this.baseActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    protected void openFavoriteContacts() {
        if (this.baseActivity != null) {
            Intent intent = new Intent(getActivity(), UserFavoriteContactListActivity.class);
            // Transition animations are cleared before the start here, whereas the other
            // navigation methods apply enter/exit after starting.
            getActivity().overridePendingTransition(0, 0);
            startActivity(intent);
        }
    }

    protected void openPaymentSelection() {
        if (this.baseActivity != null) {
            // Request code 1001 identifies the payment selection result in this fragment's
            // onActivityResult handling.
            startActivityForResult(new Intent(this.baseActivity, PaymentSelectionActivity.class), 1001);
            this.baseActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    protected void dispatchPendingResult() {
        // Broadcasts result code 1005 with no data to whatever is registered with
        // ActivityResultHandler.
        ActivityResultHandler.getInstance().dispatchResult(1005, null);
    }

    private void openTransactionDetail(String str, TransactionDetailResponse transactionDetailResponse) {
        Intent intent = new Intent(this.baseActivity, TransactionDetailActivity.class);
        intent.putExtra("orderId", str);
        // The response is stored under its class's simple name, so the detail screen must read it
        // with that same key.
        intent.putExtra(TransactionDetailResponse.class.getSimpleName(), transactionDetailResponse);
        this.baseActivity.startActivity(intent);
        this.baseActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    public void showAmountInputDialog(String str) {
        if (this.baseActivity != null) {
            TopUpDialogFragment amountDialog;
            // A null or empty amount opens a blank dialog, and any other string opens it
            // prefilled.
            if (TextUtils.isEmpty(str)) {
                amountDialog = TopUpDialogFragment.newInstance();
            } else {
                amountDialog = TopUpDialogFragment.newInstanceWithAmount(str);
            }
            amountDialog.setCancelable(true);
            amountDialog.setListener(new TopUpAmountListener());
            amountDialog.show(this.baseActivity.getSupportFragmentManager(), TopUpDialogFragment.class.getSimpleName());
            // The source "Tabbar", matched without regard to case, is reported as "AyoSaldo Tab".
            // Any other source is reported as it is, along with the parsed amount.
            CleverTapManager.getInstance().trackTopupInitiated(this.source.equalsIgnoreCase("Tabbar") ? "AyoSaldo Tab" : this.source, AyoUtils.parseAmountToLong(str));
        }
    }

    public void showTopUpTerms(long j) {
        if (this.baseActivity != null) {
            final InputDialog dialog = InputDialog.newInstance("", getString(R.string.dialog_content_line_one_read_topup_terms_and_condition), getString(R.string.dialog_positive_action_read_topup_terms_and_condition), getString(R.string.dialog_negative_action_read_topup_terms_and_condition));
            dialog.setCallback(new InputDialog.InputDialogCallback() {
                @Override
                public void onPositiveButtonClicked(String str) {
                    // Only the positive button continues to proceedTopUp with the amount captured
                    // from the outer call. Negative and dismiss end the flow silently.
                    dialog.dismiss();
                    BaseTransactionFragment.this.proceedTopUp(j);
                }

                @Override
                public void onNegativeButtonClicked() {
                }

                @Override
                public void onDismiss() {
                }
            });
            dialog.setDescriptionClickListener(new TermsLinkClickListener());
            // The description is rebuilt as HTML: line one followed by a bold link whose text is
            // line two. Clicks on it are handled by TermsLinkClickListener, which opens the URL in
            // WebActivity.
            dialog.setSpannedDescription(Html.fromHtml(getString(R.string.dialog_content_line_one_read_topup_terms_and_condition) + " <b><a href=" + getString(R.string.dialog_content_line_two_read_topup_terms_and_condition_url) + ">" + getString(R.string.dialog_content_line_two_read_topup_terms_and_condition) + "</a>"));
            dialog.show(this.baseActivity.getSupportFragmentManager(), InputDialog.class.getName());
        }
    }

    public void proceedTopUp(long j) {
        // Payment selection opens only when a top-up biller was found and the transaction data was
        // saved.
        if (prepareTopUpTransaction(j)) {
            openPaymentSelection();
        }
    }

    protected boolean prepareTopUpTransaction(long j) {
        // The biller is looked up by the top-up category's code and biller id from
        // RechargeDataHelper's cached data.
        Biller biller = RechargeDataHelper.getInstance().findBiller(RechargeCategory.TOP_UP_RENTEBEX.getCode(), RechargeCategory.TOP_UP_RENTEBEX.getBillerId());
        if (biller == null) {
            // Before the error toast, the category server name and the stored categories,
            // serialized to JSON, are logged to Crashlytics to help diagnose the missing biller.
            Crashlytics.log(BaseTransactionFragment.class.getSimpleName() + "::Top Up Biller not found " + RechargeCategory.TOP_UP_RENTEBEX.getServerName() + ":" + new Gson().toJson(AppPreferences.getAyoCategories()));
            Crashlytics.logException(new Exception("Top Up Biller not found"));
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this.baseActivity, getString(R.string.server_error), 0).show();
            return false;
        }
        TransactionData transactionData = new TransactionData();
        transactionData.categoryName = RechargeCategory.TOP_UP_RENTEBEX.getCategoryName();
        transactionData.network = biller;
        transactionData.userPhone = AppPreferences.getUserData().getUserPhone();
        transactionData.rechargeCategory = RechargeCategory.TOP_UP_RENTEBEX;
        // The amount is stored as a plain decimal string, so 50000 becomes "50000".
        transactionData.rentebexPrice = String.valueOf(j);
        // The transaction data is saved in preferences as JSON rather than passed in the Intent,
        // replacing any earlier saved value.
        AppPreferences.setTransactionData(new Gson().toJson(transactionData));
        return true;
    }

    // Entries with an order number already present are replaced by the new ones, then the list is re-sorted.
    protected ArrayList<TransactionHistory> mergeTransactionHistories(List<TransactionHistory> list, ArrayList<TransactionHistory> arrayList) {
        // Each new entry is matched by order number with a linear scan, and only the first match
        // is removed. For example, existing [A, B] merged with new [B2, C], where B2 has B's order
        // number, becomes [A, B2, C] before sorting. The passed ArrayList is changed in place and
        // also returned.
        for (TransactionHistory transactionHistory : list) {
            int i = -1;
            for (int i2 = 0; i2 < arrayList.size(); i2++) {
                if (arrayList.get(i2).getOrderNumber().equals(transactionHistory.getOrderNumber())) {
                    i = i2;
                    break;
                }
                i = -1;
            }
            if (i > -1) {
                arrayList.remove(i);
            }
        }
        arrayList.addAll(list);
        // Header text, the header flag and transaction details are reset on every entry before the
        // sort puts them in TransactionHistory's natural order.
        clearHeaders(arrayList);
        Collections.sort(arrayList);
        return arrayList;
    }

    protected void clearHeaders(List<TransactionHistory> list) {
        for (TransactionHistory transactionHistory : list) {
            // Every entry is treated as a plain row afterwards, and its attached details are
            // dropped by setting them to null.
            transactionHistory.setHeaderText("");
            transactionHistory.setHeaderRow(false);
            transactionHistory.setTransactionDetails(null);
        }
    }

    protected void loadTransactionDetail(String str) {
        // An empty order id or a detached fragment does nothing. Otherwise the progress shown here
        // stays until TransactionDetailResponseListener hides it.
        if (this.baseActivity != null && !TextUtils.isEmpty(str)) {
            this.baseActivity.showProgress(null);
            new TransactionDetailTask(str, new TransactionDetailResponseListener(str)).execute();
        }
    }

    private boolean hasPendingTransaction(List<TransactionHistory> list) {
        for (TransactionHistory transactionHistory : list) {
            if (transactionHistory != null) {
                // Null entries are skipped. The scan returns true at the first PENDING, PROCESSING
                // or PROCESSING_TRANSACTION status, and otherwise returns false after the whole
                // list.
                switch (transactionHistory.getTransactionStatus()) {
                    case PENDING:
                    case PROCESSING:
                    case PROCESSING_TRANSACTION:
                        return true;
                    default:
                        break;
                }
            }
        }
        return false;
    }

    public void processTransactionHistories(List<TransactionHistory> list) {
        if (this.baseActivity != null && list != null && list.size() > 0) {
            // A null or empty list does no work. The thread pool executor lets this task run
            // alongside other AsyncTasks instead of waiting in the default serial queue.
            new HistoryProcessor(list, false, new HistoryProcessedListener()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    private void splitAndMergeHistory(ArrayList<TransactionHistory> arrayList) {
        ArrayList<TransactionHistory> arrayList2 = new ArrayList<>();
        ArrayList<TransactionHistory> arrayList3 = new ArrayList<>();
        Iterator<TransactionHistory> it = arrayList.iterator();
        while (it.hasNext()) {
            TransactionHistory transactionHistory = it.next();
            // Only a response type exactly equal to "transaction" counts as a recharge, and every
            // other type goes to the top-up list. For example, types [transaction, topup,
            // transaction] give two recharges and one top-up.
            if (transactionHistory.getResponseType().equals("transaction")) {
                arrayList3.add(transactionHistory);
            } else {
                arrayList2.add(transactionHistory);
            }
        }
        // A hook is called only when its group is non-empty, so a batch of recharges alone never
        // calls applyTopUps.
        if (arrayList2.size() > 0) {
            applyTopUps(arrayList2, true);
        }
        if (arrayList3.size() > 0) {
            applyRecharges(arrayList3, true);
        }
    }

    @Override
    public void onRechargesUpdate(List<TransactionHistory> list) {
        applyRecharges(list, false);
        // After the subclass has applied the list, any entry that is still pending or processing
        // starts the socket connection through AppController.
        if (hasPendingTransaction(list)) {
            AppController.getInstance().startSocketConnection();
        }
    }

    @Override
    public void onTopUpsUpdate(List<TransactionHistory> list) {
        applyTopUps(list, false);
        if (hasPendingTransaction(list)) {
            AppController.getInstance().startSocketConnection();
        }
    }

    @Override
    public void onUpcomingAutoDebitUpdate(List<UpcomingAutoDebit> list) {
        applyAutoDebits(list, false);
    }

    protected boolean isCarapakaiLink(HomePageLink homePageLink) {
        // A case-sensitive substring test on the deep link. It returns true for any link that
        // contains "caraPakai" anywhere.
        return homePageLink.getDeepLink().contains("caraPakai");
    }

    protected boolean isCustomerSupportLink(HomePageLink homePageLink) {
        // Same substring test as above, for "customerSupport".
        return homePageLink.getDeepLink().contains("customerSupport");
    }

    public void setActive(boolean z) {
        // Writes the static flag, so it changes the value seen by every instance, not only this
        // one.
        isActive = z;
    }
}
