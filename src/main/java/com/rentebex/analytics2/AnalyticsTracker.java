/*
 * Wraps one Google Analytics tracker in a lazily created singleton and turns app events into hits
 * on it. Permission results, payment and recharge outcomes, category navigation and support
 * actions become category/action/label events through sendEvent. Add, checkout and purchase become
 * e-commerce screen-view hits, each carrying one Product from buildProduct. Those e-commerce
 * methods first set the screen name and currency on the shared tracker. The library keeps values
 * set on a tracker for later hits, so they carry over to following events. reset drops the static
 * reference, and the next getInstance builds a new tracker.
 */
package com.rentebex.analytics2;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.rentebex.controller.AppController;
import com.rentebex.enums.PaymentType;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.TransactionData;
import com.rentebex.utils.AyoUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

public class AnalyticsTracker {
    /**
     * Holds the shared object. It is null before the first getInstance call and again after reset.
     */
    private static AnalyticsTracker instance;
    private Tracker tracker;
    private GoogleAnalytics googleAnalytics;
    /**
     * Resolved during field initialisation, before the constructor body runs, so
     * initGoogleAnalytics can pass it to the library as the Context.
     */
    private AppController appController = AppController.getInstance();

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * The order is required: initTracker dereferences googleAnalytics, which must already be set
     * by initGoogleAnalytics.
     */
    private AnalyticsTracker() {
        initGoogleAnalytics();
        initTracker();
    }

    private void initGoogleAnalytics() {
        googleAnalytics = GoogleAnalytics.getInstance(appController);
    }

    private void initTracker() {
        // Creates the tracker for the given property id. The three calls below turn on
        // uncaught-exception reporting, automatic screen hits per activity, and advertising-id
        // collection for every hit this tracker sends.
        tracker = googleAnalytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);
        tracker.enableAdvertisingIdCollection(true);
    }

    /**
     * The screen name stays on the tracker after this send. Later events and hits report it until
     * another screen name is set.
     */
    public void sendScreenView(String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * If the static instance was cleared by reset, getInstance builds a new singleton, while this
     * object's own tracker still sends the hit. If this object has no tracker, initTracker creates
     * one first.
     */
    public void sendEvent(String category, String action, String label) {
        if (instance == null) {
            getInstance();
        } else if (tracker == null) {
            initTracker();
        }

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Only the first grant result is read, so multi-permission requests report just that entry. An
     * empty array, a request code not listed, or a result that is neither granted nor denied sends
     * nothing. For example, request code 104 with {PERMISSION_DENIED} sends ("Permission",
     * "Denied", "READ_CONTACTS_HOME_FRAGMENT").
     */
    public void onPermissionResult(int requestCode, int[] grantResults) {
        if (grantResults.length > 0) {
            switch (requestCode) {
            /*Notify all the permission tracking*/
                case 103:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        sendEvent("Permission", "Granted", "GET_ACCOUNTS_RECHARGE_CATEGORY");
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        sendEvent("Permission", "Denied", "GET_ACCOUNTS_RECHARGE_CATEGORY");
                    }
                    break;

                case 107:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        sendEvent("Permission", "Granted", "GET_LOCATION_ALFA_DETAIL");
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        sendEvent("Permission", "Denied", "GET_LOCATION_ALFA_DETAIL");
                    }
                    break;

                case 104:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        sendEvent("Permission", "Granted", "READ_CONTACTS_HOME_FRAGMENT");
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        sendEvent("Permission", "Denied", "READ_CONTACTS_HOME_FRAGMENT");
                    }
                    break;

                case 117:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        sendEvent("Permission", "Granted", "READ_CONTACTS_UPDATE_FAVORITE_CONTACT_FRAGMENT");
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        sendEvent("Permission", "Denied", "READ_CONTACTS_UPDATE_FAVORITE_CONTACT_FRAGMENT");
                    }
                    break;

                case 108:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        sendEvent("Permission", "Granted", "CALL_CONTACT_US");
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        sendEvent("Permission", "Denied", "CALL_CONTACT_US");
                    }
                    break;

            /*For Wow*/
                case 118:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        sendEvent("Permission", "Granted", "INPUT_PAKET_WOW_ADDRESS");
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        sendEvent("Permission", "Denied", "INPUT_PAKET_WOW_ADDRESS");
                    }
                    break;

                case 106:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        sendEvent("Permission", "Granted", "CALL_PHONE_TALK_TIME_BALANCE");
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        sendEvent("Permission", "Denied", "CALL_PHONE_TALK_TIME_BALANCE");
                    }
                    break;

                case 105:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        sendEvent("Permission", "Granted", "CALL_PHONE_DATA_BALANCE");
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        sendEvent("Permission", "Denied", "CALL_PHONE_DATA_BALANCE");
                    }
                    break;

                case 110:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        sendEvent("Permission", "Granted", "READ_EXTERNAL_STORAGE_HOTLINE");
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        sendEvent("Permission", "Denied", "READ_EXTERNAL_STORAGE_HOTLINE");
                    }
                    break;
            }
        }
    }

    /**
     * Maps each payment type to a fixed label under category "Payment". Wallet, card and online
     * types use "Payment Successful"/"Payment Failed" as the action. There is no default branch,
     * so a type not listed sends nothing, and a null paymentType throws NullPointerException at
     * the switch.
     */
    public void sendPaymentEvent(final PaymentType paymentType, boolean isSuccess) {
        switch (paymentType) {
            case WALLET:
                if (isSuccess) {
                    sendEvent("Payment", "Payment Successful", "WALLET");
                } else {
                    sendEvent("Payment", "Payment Failed", "WALLET");
                }
                break;
            case CREDIT_CARD:
                if (isSuccess) {
                    sendEvent("Payment", "Payment Successful", "CREDIT CARD");
                } else {
                    sendEvent("Payment", "Payment Failed", "CREDIT CARD");
                }
                break;
            case DEBIT_CARD:
                if (isSuccess) {
                    sendEvent("Payment", "Payment Successful", "DEBIT CARD");
                } else {
                    sendEvent("Payment", "Payment Failed", "DEBIT CARD");
                }
                break;
            case BNI_DEBIT:
                if (isSuccess) {
                    sendEvent("Payment", "Payment Successful", "BNI DEBIT ONLINE");
                } else {
                    sendEvent("Payment", "Payment Failed", "BNI DEBIT ONLINE");
                }
                break;
            // The ATM types report the outcome as ATM_TRANSACTION_COMPLETED or
            // ATM_TRANSACTION_CANCELLED instead of the success/failed actions.
            case BCA:
                if (isSuccess) {
                    sendEvent("Payment", "ATM_TRANSACTION_COMPLETED", "ATM BCA");
                } else {
                    sendEvent("Payment", "ATM_TRANSACTION_CANCELLED", "ATM BCA");
                }
                break;

            case MANDIRI:
                if (isSuccess) {
                    sendEvent("Payment", "ATM_TRANSACTION_COMPLETED", "ATM MANDIRI");
                } else {
                    sendEvent("Payment", "ATM_TRANSACTION_CANCELLED", "ATM MANDIRI");
                }
                break;

            case BNI:
                if (isSuccess) {
                    sendEvent("Payment", "ATM_TRANSACTION_COMPLETED", "ATM BNI");
                } else {
                    sendEvent("Payment", "ATM_TRANSACTION_CANCELLED", "ATM BNI");
                }
                break;
            case BRI:
                if (isSuccess) {
                    sendEvent("Payment", "ATM_TRANSACTION_COMPLETED", "ATM BRI");
                } else {
                    sendEvent("Payment", "ATM_TRANSACTION_CANCELLED", "ATM BRI");
                }
                break;
            case CIMB:
                if (isSuccess) {
                    sendEvent("Payment", "ATM_TRANSACTION_COMPLETED", "ATM CIMB");
                } else {
                    sendEvent("Payment", "ATM_TRANSACTION_CANCELLED", "ATM CIMB");
                }
                break;
            case E_CASH_MANDIRI:
                if (isSuccess) {
                    sendEvent("Payment", "Payment Successful", "MANDIRI ECASH");
                } else {
                    sendEvent("Payment", "Payment Failed", "MANDIRI ECASH");
                }
                break;
            case MANDIRI_CLICKPAY:
                if (isSuccess) {
                    sendEvent("Payment", "Payment Successful", "MANDIRI CLICKPAY");
                } else {
                    sendEvent("Payment", "Payment Failed", "MANDIRI CLICKPAY");
                }
                break;
            case BRI_EPAY:
                if (isSuccess) {
                    sendEvent("Payment", "Payment Successful", "BRI EPAY");
                } else {
                    sendEvent("Payment", "Payment Failed", "BRI EPAY");
                }
                break;
        }
    }

    /**
     * Handles only five payment types, still under category "Payment" but with "Recharge ..."
     * actions. Every other type falls to the default branch and sends nothing.
     */
    public void sendRechargeEvent(final PaymentType paymentType, boolean isSuccess) {
        switch (paymentType) {
            case WALLET:
                if (isSuccess) {
                    sendEvent("Payment", "Recharge Successful", "WALLET");
                } else {
                    sendEvent("Payment", "Recharge Failed", "WALLET");
                }
                break;
            case CREDIT_CARD:
                if (isSuccess) {
                    sendEvent("Payment", "Recharge Successful", "CREDIT CARD");
                } else {
                    sendEvent("Payment", "Recharge Failed", "CREDIT CARD");
                }
                break;
            case DEBIT_CARD:
                if (isSuccess) {
                    sendEvent("Payment", "Recharge Successful", "DEBIT CARD");
                } else {
                    sendEvent("Payment", "Recharge Failed", "DEBIT CARD");
                }
                break;
            case BNI_DEBIT:
                if (isSuccess) {
                    sendEvent("Payment", "Recharge Successful", "BNI DEBIT ONLINE");
                } else {
                    sendEvent("Payment", "Recharge Failed", "BNI DEBIT ONLINE");
                }
                break;
            case E_CASH_MANDIRI:
                if (isSuccess) {
                    sendEvent("Payment", "Recharge Successful", "MANDIRI ECASH");
                } else {
                    sendEvent("Payment", "Recharge Failed", "MANDIRI ECASH");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The action depends only on isFromHome, and the label is the category's GA name. For example,
     * isFromHome=false sends ("Category", "CATEGORY_BACKPRESSED", label) with no screen view. A
     * null category throws before anything is sent.
     */
    public void sendCategoryEvent(boolean isFromHome, final RechargeCategory category) {
        String action = isFromHome ? "Category_Home" : "CATEGORY_BACKPRESSED";
        String label;
        label = category.getGaCategoryName();

        if (isFromHome) {
            // Sent before the event, so the event that follows carries this "Category ..." screen
            // name.
            sendScreenView("Category " + label);
        }

        sendEvent("Category", action, label);
    }

    /**
     * Puts every support event under one fixed category. The caller supplies the action and label.
     */
    public void sendCustomerSupportEvent(String action, String label) {
        sendEvent("Customer Support", action, label);
    }

    /**
     * Sends a "purchase" action on a screen view. Revenue comes from the transaction price string
     * passed through AyoUtils.stripNonDigits and then Double.parseDouble, which throws
     * NumberFormatException if the result is not numeric. Tax and shipping are fixed at 0. A null
     * or empty coupon is sent as "".
     */
    public void sendTransactionSuccess(TransactionData transactionData, String PaymentMethod, String TransactionId, String couponCode) {
        Product product = buildProduct(transactionData, couponCode);
        ProductAction productAction = new ProductAction("purchase")
                .setTransactionId(TransactionId)
                .setCheckoutOptions(PaymentMethod)
                .setTransactionRevenue(Double.parseDouble(AyoUtils.stripNonDigits(transactionData.getRentebexPrice())))
                .setTransactionTax(0)
                .setTransactionShipping(0)
                .setTransactionCouponCode(TextUtils.isEmpty(couponCode) ? "" : couponCode);
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction);
        // The screen name and the "&cu" currency parameter are set on the tracker, not on the
        // builder. They apply to this hit and persist for later hits.
        tracker.setScreenName("Transaction Success");
        tracker.set("&cu", "IDR");
        tracker.send(builder.build());
    }

    /**
     * Sends a "checkout" action, with checkoutOptions recorded as the checkout option. Unlike the
     * purchase path, the price string goes straight to Double.parseDouble, so any non-numeric
     * character raises NumberFormatException. The coupon reaches the hit only through the product.
     */
    public void sendCheckoutEvent(TransactionData transactionData, String checkoutOptions, String TransactionId, String couponCode) {
        Product product = buildProduct(transactionData, couponCode);
        ProductAction productAction = new ProductAction("checkout")
                .setTransactionId(TransactionId)
                .setCheckoutOptions(checkoutOptions)
                .setTransactionRevenue(Double.parseDouble(transactionData.getRentebexPrice()))
                .setTransactionTax(0)
                .setTransactionShipping(0);
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction);
        tracker.setScreenName("Payment Options");
        tracker.set("&cu", "IDR");
        tracker.send(builder.build());
    }

    /**
     * Sends an "add" action with no transaction fields. The product is built with an empty coupon
     * code.
     */
    public void sendAddToCart(TransactionData transactionData) {
        Product product = buildProduct(transactionData, "");
        ProductAction productAction = new ProductAction("add");
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction);
        tracker.setScreenName("Payment Options");
        tracker.set("&cu", "IDR");


        tracker.send(builder.build());
    }

    /**
     * Reads only the first entry of the network's product details. An empty list throws
     * IndexOutOfBoundsException, and a non-numeric price throws NumberFormatException. Quantity is
     * fixed at 1, so every product hit counts as one unit.
     */
    private Product buildProduct(TransactionData transactionData, String CouponCode) {
        Product product = new Product()
                .setId(String.valueOf(transactionData.getNetwork().getProductDetails().get(0).getpId()))
                .setName(transactionData.getNetwork().getProductDetails().get(0).getProductName())
                .setCategory(transactionData.getRechargeCategory().getGaCategoryName())
                .setBrand(transactionData.getNetwork().getBillerName())
                .setPrice(Double.parseDouble(transactionData.getNetwork().getProductDetails().get(0).getRentebexPrice()))
                .setCouponCode(TextUtils.isEmpty(CouponCode) ? "" : CouponCode)
                .setQuantity(1);
        return product;
    }

    /**
     * Only the static reference is cleared. This object keeps its tracker, and the next
     * getInstance constructs a separate one.
     */
    public void reset() {
        instance = null;
    }
}
