/*
 * Routes a request code and its result Intent to the single registered RechargeFlowListener
 * through one shared dispatcher reached by getInstance. Most codes map to one listener callback,
 * and many pass the Intent on unchanged. A few codes read extras before dispatching. Code 1007
 * does the most work: it gathers category, subscriber, operator, biller, product and month extras
 * and picks a biller ID before calling onRechargeDataReady. Each callback runs only while a
 * listener is set, so results that arrive before setListener have no effect. clearInstance drops
 * the shared dispatcher so that the next getInstance builds a fresh one with no listener.
 */
package com.rentebex.controller.activityresult;

import android.content.Intent;
import android.text.TextUtils;

import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.listeners.RechargeFlowListener;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.model.inquiry.Inquiry;
import com.rentebex.model.others.extradata.OnBoardingCategory;
import com.rentebex.model.rechargedata.RechargeCategoryData;
import com.google.gson.Gson;

public class ActivityResultHandler {
    /**
     * Lazily created by getInstance with no locking, and set back to null by clearInstance.
     */
    private static ActivityResultHandler instance;
    /**
     * The one receiver of every dispatched callback; setListener replaces it rather than adding a
     * second one, and null turns all callbacks off.
     */
    private RechargeFlowListener listener;

    /**
     * Builds the instance on first use; after clearInstance the next call builds a new one whose
     * listener stays null until setListener is called again.
     */
    public static ActivityResultHandler getInstance() {
        if (instance == null) {
            instance = new ActivityResultHandler();
        }
        return instance;
    }

    public void setListener(RechargeFlowListener listener) {
        this.listener = listener;
    }

    /**
     * Chooses the callback by requestCode alone, and an unmatched code leaves the switch with no
     * effect. Most codes pass data through as it is, even when null, but 1024, 1010 and 1036 read
     * extras from it directly and so expect a non-null Intent.
     */
    public void dispatchResult(int requestCode, Intent data) {
        switch (requestCode) {
            case 1004:
                if (listener != null) {
                    listener.onShowHome();
                }
                break;

            case 1009:
                if (listener != null) {
                    listener.onShowProducts();
                }
                break;

            case 1011:
                if (listener != null) {
                    listener.onShowSummary();
                }
                break;

            case 1012:
                if (listener != null) {
                    listener.onShowInquiryList();
                }
                break;

            case 1018:
                if (listener != null) {
                    listener.onShowPayment();
                }
                break;

            case 1028:
                if (listener != null) {
                    listener.onAccountUpdated();
                }
                break;

            case 1029:
                if (listener != null) {
                    listener.onShowHistory();
                }
                break;

            // Falls through on purpose, so 1030 calls onShowReceipt and then onShowSummary, in that
            // order.
            case 1030:
                if (listener != null) {
                    listener.onShowReceipt();
                }
                // no break: this result also runs the 1031 handler

            case 1031:
                if (listener != null) {
                    listener.onShowSummary();
                }
                break;

            case 1033:
                if (listener != null) {
                    listener.onShowContacts();
                }
                break;

            // Calls the same summary callback as 1011 and 1031.
            case 1034:
                if (listener != null) {
                    listener.onShowSummary();
                }
                break;

            case 1005:
                if (listener != null) {
                    listener.onRechargeReturned(data);
                }
                break;

            case 1006:
                if (listener != null) {
                    listener.onRechargeCompleted(data);
                }
                break;

            case 1019:
                if (listener != null) {
                    listener.onPendingTransactionStarted(data);
                }
                break;

            case 1020:
                if (listener != null) {
                    listener.onPendingTransactionComplete(data);
                }
                break;

            case 1007:
                // Needs both a listener and an Intent; if either is missing, the result is
                // ignored.
                if (listener != null && data != null) {

                    RechargeCategoryData rechargeCategoryData = new RechargeCategoryData();
                    // Accepts the source under either the "source" or the "Source" key and prefers
                    // the lowercase one when it is present; if both are absent, source stays null.
                    String source = data.hasExtra("source") ? data.getStringExtra("source") : data.getStringExtra("Source");
                    // The Inquiry and TransactionHistory extras are looked up under their class
                    // simple names, so senders must use the same keys.
                    Inquiry inquiry = data.getParcelableExtra(Inquiry.class.getSimpleName());

                    RechargeCategory category = (RechargeCategory) data.getSerializableExtra(RechargeCategory.class.getSimpleName());
                    String subscriberId = data.getStringExtra("idpel");
                    String operator = data.getStringExtra("operator");
                    String billerId = data.getStringExtra("billerId");

                    // productId and month reach the listener inside rechargeCategoryData rather
                    // than as separate arguments, and either may be null.
                    String productId = data.getStringExtra("pId");
                    String month = data.getStringExtra("month");

                    rechargeCategoryData.setProductId(productId);
                    rechargeCategoryData.setMonth(month);

                    TransactionHistory transaction = data.getParcelableExtra(TransactionHistory.class.getSimpleName());

                    // A category takes priority: when both a category and an inquiry are present,
                    // only the category path runs and the inquiry is not passed on.
                    if(category != null) {
                        // A switch on a null String throws NullPointerException, so a missing
                        // source becomes "" and lands in the default branch.
                        if (source == null) {
                            source = "";
                        }
                        switch (source) {
                            // Passes billerId as received, even when empty, and never consults
                            // operator.
                            case "Home Category":
                                listener.onRechargeDataReady(category, subscriberId, billerId, null, transaction, "Home Category", rechargeCategoryData);
                                break;

                            case "Featured":
                                // Keeps the supplied billerId when it is non-empty or when
                                // operator is empty. Only an empty billerId together with a named
                                // operator asks RechargeDataHelper to derive one from category and
                                // operator. Example: billerId "" with operator "X" calls
                                // getBillerId(category, "X"), while billerId "" with operator ""
                                // passes "" through.
                                if (!TextUtils.isEmpty(billerId) || TextUtils.isEmpty(operator)) {
                                    listener.onRechargeDataReady(category, subscriberId, billerId, null, transaction, source, rechargeCategoryData);
                                }
                                else {
                                    listener.onRechargeDataReady(category,
                                            subscriberId,
                                            RechargeDataHelper.getInstance().getBillerId(category, operator),
                                            null,
                                            transaction,
                                            source,
                                            rechargeCategoryData);
                                }
                                break;

                            // This case, like "PN" and "Yellow Bar" below, repeats the "Featured"
                            // biller choice and differs only in the source string handed back.
                            case "Product Discovery":
                                if (!TextUtils.isEmpty(billerId) || TextUtils.isEmpty(operator)) {
                                    listener.onRechargeDataReady(category, subscriberId, billerId, null, transaction, source, rechargeCategoryData);
                                }
                                else {
                                    listener.onRechargeDataReady(category,
                                            subscriberId,
                                            RechargeDataHelper.getInstance().getBillerId(category, operator),
                                            null,
                                            transaction,
                                            source,
                                            rechargeCategoryData);
                                }
                                break;

                            case "PN":
                                if (!TextUtils.isEmpty(billerId) || TextUtils.isEmpty(operator)) {
                                    listener.onRechargeDataReady(category, subscriberId, billerId, null, transaction, source, rechargeCategoryData);
                                }
                                else {
                                    listener.onRechargeDataReady(category,
                                            subscriberId,
                                            RechargeDataHelper.getInstance().getBillerId(category, operator),
                                            null,
                                            transaction,
                                            source,
                                            rechargeCategoryData);
                                }
                                break;

                            case "Yellow Bar":
                                if (!TextUtils.isEmpty(billerId) || TextUtils.isEmpty(operator)) {
                                    listener.onRechargeDataReady(category, subscriberId, billerId, null, transaction, source, rechargeCategoryData);
                                }
                                else {
                                    listener.onRechargeDataReady(category,
                                            subscriberId,
                                            RechargeDataHelper.getInstance().getBillerId(category, operator),
                                            null,
                                            transaction,
                                            source,
                                            rechargeCategoryData);
                                }
                                break;

                            // "Home QuickLinks", any unlisted source and the "" that replaces a
                            // missing source all share this branch and its "Featured"-style biller
                            // choice.
                            case "Home QuickLinks":
                            default:
                                if (!TextUtils.isEmpty(billerId) || TextUtils.isEmpty(operator)) {
                                    listener.onRechargeDataReady(category, subscriberId, billerId, null, transaction, source, rechargeCategoryData);
                                }
                                else {
                                    listener.onRechargeDataReady(category, subscriberId, RechargeDataHelper.getInstance().getBillerId(category, operator), null, transaction, source, rechargeCategoryData);
                                }
                                break;

                        }
                    } else if (inquiry != null) {
                        // With no category, forwards the inquiry with empty subscriber and biller
                        // IDs and no transaction; with neither a category nor an inquiry, nothing
                        // is called.
                        listener.onRechargeDataReady(null, "", "", inquiry, null, source, rechargeCategoryData);
                    }
                }
                break;

            case 1024:
                if (listener != null) {
                    // The category arrives as a JSON string keyed by the fully qualified class
                    // name, not the simple name that 1007 uses, and is parsed with Gson before
                    // dispatch.
                    OnBoardingCategory product = new Gson().fromJson(data.getStringExtra(OnBoardingCategory.class.getName()), OnBoardingCategory.class);
                    listener.onBoardingCategorySelected(product);
                }
                break;

            case 1016:
                if (listener != null) {
                    listener.onRechargeStarted(data);
                }
                break;

            case 1017:
                if (listener != null) {
                    listener.onShowProfile(data);
                }
                break;

            case 1021:
                if (listener != null) {
                    listener.onRechargeFailed(data);
                }
                break;

            case 1001:
                if (listener != null) {
                    listener.onInquiryCancelled(data);
                }
                break;

            case 1010:
                if (listener != null) {
                    // The phone number is read from the "name" extra.
                    String phoneNumber = data.getStringExtra("name");
                    listener.onPhoneNumberChanged(phoneNumber);
                }
                break;

            case 1035:
                // Reads the "source" extra into productId. A null Intent, or a missing or empty
                // value, falls back to "PN". Example: no Intent results in
                // onProductDiscoveryRequested("PN").
                String productId = "";
                if (data != null) {
                    productId = data.getStringExtra("source");
                }
                if (TextUtils.isEmpty(productId)) {
                    productId = "PN";
                }
                if (listener != null) {
                    listener.onProductDiscoveryRequested(productId);
                }
                break;

            case 1023:
                if (listener != null) {
                    listener.onRechargeRetried(data);
                }
                break;

            case 1026:
                if (listener != null) {
                    listener.onRechargeConfirmed(data);
                }
                break;

            case 1027:
                if (listener != null) {
                    listener.onRechargeSubmitted(data);
                }
                break;

            case 1036:
                // Reads "orderNumber" from data before checking for a listener.
                String orderNumber = data.getStringExtra("orderNumber");

                if (listener != null) {
                    listener.onTransactionDetailRequested(orderNumber);
                }
                break;
        }
    }

    /**
     * Builds an otherwise empty Intent that carries only the "source" extra, the same key that
     * codes 1007 and 1035 read back.
     */
    public Intent createSourceIntent(String source) {
        Intent intent = new Intent();
        intent.putExtra("source", source);
        return intent;
    }

    /**
     * Only clears the static reference; the old object keeps its listener, and callers still
     * holding it keep dispatching through it.
     */
    public void clearInstance() {
        instance = null;
    }
}
