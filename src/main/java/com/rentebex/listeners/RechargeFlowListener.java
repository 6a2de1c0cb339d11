/*
 * Callback surface for the recharge flow, with its events grouped by payload. Flow-state events
 * such as started, completed, failed, retried, returned, confirmed, submitted, inquiry cancelled,
 * show profile and pending transaction start or completion each carry an Intent. Navigation
 * requests such as contacts, products, payment, inquiry list, history, receipt, help, terms,
 * summary and home take no arguments, while a few pass one value: a phone number, an order number,
 * a source string or an OnBoardingCategory. onRechargeDataReady bundles the category, title,
 * subtitle, inquiry, history entry, server category name and category data in one call.
 */
package com.rentebex.listeners;

import android.content.Intent;

import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.model.inquiry.Inquiry;
import com.rentebex.model.others.extradata.OnBoardingCategory;
import com.rentebex.model.rechargedata.RechargeCategoryData;

/**
 * Listener to notify events of the recharge flow.
 */

@SuppressWarnings("unused")
public interface RechargeFlowListener {
    void onRechargeStarted(Intent intent);

    void onRechargeCompleted(Intent intent);

    void onRechargeFailed(Intent intent);

    void onShowProfile(Intent intent);

    void onRechargeRetried(Intent intent);

    void onRechargeReturned(Intent intent);
    
    void onRechargeConfirmed(Intent intent);

    void onRechargeSubmitted(Intent intent);

    void onRechargeDataReady(RechargeCategory rechargeCategory, String title, String subTitle,
                             Inquiry inquiry, TransactionHistory history, String newServerCategory,
                             RechargeCategoryData rechargeCategoryData);

    void onPhoneNumberChanged(String number);

    void onTransactionDetailRequested(String orderNumber);

    void onProductDiscoveryRequested(String source);


    void onShowContacts();

    void onShowProducts();

    void onAccountUpdated();

    void onShowPayment();

    void onShowInquiryList();

    void onShowHistory();

    void onShowReceipt();

    void onShowHelp();

    void onShowTerms();

    void onShowSummary();

    void onShowHome();

    void onBoardingCategorySelected(OnBoardingCategory newCategory);

    void onInquiryCancelled(Intent intent);

    void onPendingTransactionComplete(Intent intent);

    void onPendingTransactionStarted(Intent intent);

}
