/*
 * Turns an incoming Intent into in-app navigation. handleUri checks the URI scheme. Web links open
 * in WebActivity, and links on the app's custom scheme are routed by host. Most routes either pass
 * the Intent to ActivityResultHandler with a numeric code, or start a screen through
 * startActivityWithExtras, which needs a current activity from ActivityLifecycleTracker. The
 * category, inquiry and receipt links all go through openRechargeBiller. Cart links go through
 * openPaymentFlow, which saves a TransactionData to AppPreferences before opening the payment
 * screen.
 */
package com.rentebex.controller.deeplink2;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.rentebex.Landing;
import com.rentebex.R;
import com.rentebex.support.FreshchatSupport;
import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.controller.AppController;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.controller.firebase.SegmentationManager;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.TransactionData;
import com.rentebex.model.others.extradata.segmentation.Program;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.notification.NotificationUpdateRequest;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.CustomerSupportActivity;
import com.rentebex.view.activity.history.DownloadTransactionHistory;
import com.rentebex.view.activity.others.HowToUseActivity;
import com.rentebex.view.activity.payment.PaymentSelectionActivity;
import com.rentebex.view.activity.segmentation.ProgramsActivity;
import com.rentebex.view.activity.webview.WebActivity;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.util.List;

/**
 * Holds no state apart from the shared instance, so every handler method works only on the Intent
 * it is given and on other singletons.
 */
public class DeepLinkHandler {

    /**
     * Created on the first getInstance call and set back to null by clearInstance, so the next
     * getInstance after a clear builds a new object.
     */
    private static DeepLinkHandler instance;

    public static DeepLinkHandler getInstance() {
        if (instance == null) {
            instance = new DeepLinkHandler();
        }
        return instance;
    }

    public void handlePushNotification(Intent intent) {
        // The extra is read as a long and narrowed to int, and a missing extra gives 0. Narrowing
        // keeps the low 32 bits, so 4294967297L becomes 1.
        int pnId = (int) intent.getLongExtra("pnId", 0);
        // The second constructor argument is always null here.
        new NotificationUpdateRequest(pnId, null).execute();
    }

    public void handleUri(Intent intent) {

        // Host and scheme are both read before anything else. The host is only used later for the
        // custom scheme.
        final String host = intent.getData().getHost();
        final String scheme = intent.getData().getScheme();

        // Switching on a null String throws NullPointerException, so an empty or null scheme must
        // return before the switch.
        if (TextUtils.isEmpty(scheme))
            return;

        // Any scheme other than http, https or the custom one falls through with no action.
        switch (scheme) {
            case "http":
            case "https":
                // Both http and https open the whole URI inside WebActivity rather than in an
                // outside browser.
                openWebLink(intent);
                break;
            case "rentebex":
                // For the custom scheme the host names the destination, for example a URI with
                // host "history" reaches openHistory.
                routeHost(host, intent);
                break;
        }
    }

    /**
     * The extras are copied by startActivityWithExtras after title and link are set. If the
     * incoming Intent already has "title" or "link" extras, those values replace these.
     */
    private void openWebLink(Intent intent) {
        Uri data = intent.getData();
        Intent webIntent = new Intent(AppController.getInstance(), WebActivity.class);
        webIntent.putExtra("title", "");
        webIntent.putExtra("link", data.toString());
        startActivityWithExtras(webIntent, intent);
    }

    /**
     * Changes the given Intent and returns the same object. An existing "source" extra is kept
     * ahead of the query parameter. For example, with ?source=banner and no extra, the extra
     * becomes "banner"; if the extra was "push", it stays "push".
     */
    private Intent applySourceParam(Intent intent) {
        if (intent != null && intent.getData() != null) {
            String source = intent.getData().getQueryParameter("source");
            if (!intent.hasExtra("source") && !TextUtils.isEmpty(source))
                intent.putExtra("source", source);
        }
        return intent;
    }

    /**
     * Hosts are matched with exact, case-sensitive String comparison, so "ProductDiscovery" or
     * "CARAPAKAI" do nothing. An empty or null host returns at once, which keeps the switch from
     * throwing on null.
     */
    private void routeHost(String host, Intent intent) {
        if (TextUtils.isEmpty(host))
            return;

        // Runs before routing so every destination below can read the "source" extra. The chat and
        // rate routes ignore the Intent.
        final Intent intentWithSource = applySourceParam(intent);

        switch (host) {
            case "home":
                openHome(intentWithSource);
                break;
            case "history":
                openHistory(intentWithSource);
                break;
            case "profile":
                openProfile(intentWithSource);
                break;
            case "topup":
                openTopUp(intentWithSource);
                break;
            case "chat":
                openChat();
                break;
            case "category":
                openCategory(intentWithSource);
                break;
            case "rate":
                openRate();
                break;
            case "inquiry":
                openInquiry(intentWithSource);
                break;
            case "receipt":
                openReceipt(intentWithSource);
                break;
            case "promotion":
                openPromotion(intentWithSource);
                break;
            case "cart":
                openCart(intentWithSource);
                break;
            case "productDiscovery":
                openProductDiscovery(intentWithSource);
                break;
            case "caraPakai":
                openHowToUse(intentWithSource);
                break;
            case "settings":
                openSettings(intentWithSource);
                break;
            case "share":
                openShare(intentWithSource);
                break;
            case "customerSupport":
                openCustomerSupport(intentWithSource);
                break;
            case "landing":
                openLanding(intentWithSource);
                break;
            case "transaction":
                openTransaction(intentWithSource);
                break;
        }
    }

    /**
     * Sends the Intent itself, with its data URI and extras, to ActivityResultHandler under code
     * 1016.
     */
    private void openHome(Intent intent) {
        if (intent != null) {
            ActivityResultHandler.getInstance().dispatchResult(1016, intent);
        }
    }

    /**
     * A non-empty name parameter is copied into the "name" extra and sent under 1010. Without it,
     * the same Intent goes out under 1026.
     */
    private void openPromotion(Intent intent) {
        String name = intent.getData().getQueryParameter("name");
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra("name", name);
            ActivityResultHandler.getInstance().dispatchResult(1010, intent);
        } else {
            ActivityResultHandler.getInstance().dispatchResult(1026, intent);
        }
    }

    /**
     * The view parameter is compared without regard to case. "Invoice" starts
     * DownloadTransactionHistory, "transactions" or no view dispatches 1005, and any other view
     * value does nothing.
     */
    private void openHistory(Intent intent) {
        String view = intent.getData().getQueryParameter("view");
        if (!TextUtils.isEmpty(view)) {
            if (view.equalsIgnoreCase("transactions")) {
                ActivityResultHandler.getInstance().dispatchResult(1005, intent);
            } else if (view.equalsIgnoreCase("invoice")) {
                Intent historyIntent = new Intent(AppController.getInstance(), DownloadTransactionHistory.class);
                startActivityWithExtras(historyIntent, intent);
            }
        } else {
            ActivityResultHandler.getInstance().dispatchResult(1005, intent);
        }
    }

    /**
     * Two dispatches in a fixed order: first 1017 with the Intent, then 1011 with no Intent.
     */
    private void openProfile(Intent intent) {
        if (intent != null) {
            ActivityResultHandler.getInstance().dispatchResult(1017, intent);
            ActivityResultHandler.getInstance().dispatchResult(1011, null);
        }
    }

    /**
     * The amount is stored as given, so a missing parameter puts a null String under "amount".
     * openRechargeBiller also calls this for TOP_UP_RENTEBEX, so the amount always comes from the
     * same URI.
     */
    private void openTopUp(Intent intent) {
        String amount = intent.getData().getQueryParameter("amount");
        intent.putExtra("amount", amount);
        ActivityResultHandler.getInstance().dispatchResult(1006, intent);
    }

    /**
     * The true flag is always passed, and none of the Intent's data reaches this call.
     */
    private void openChat() {
        FreshchatSupport.getInstance().openHotlineChat(true);
    }

    /**
     * Dispatches 1009 with a null Intent, so nothing from the link reaches the receiver.
     */
    private void openRate() {
        ActivityResultHandler.getInstance().dispatchResult(1009, null);
    }

    /**
     * Here the category is read from the "name" parameter, while inquiry and receipt links read it
     * from "category". Month is always passed as empty.
     */
    private void openCategory(Intent intent) {

        String name = intent.getData().getQueryParameter("name");
        String idpel = intent.getData().getQueryParameter("idpel");
        String operator = intent.getData().getQueryParameter("operator");
        String billerId = intent.getData().getQueryParameter("billerId");
        String categoryCode = intent.getData().getQueryParameter("categoryCode");
        String productId = intent.getData().getQueryParameter("pId");

        openRechargeBiller(intent, name, idpel, operator, billerId, categoryCode, productId, ""/*month*/);
    }

    /**
     * Inquiry links carry no product, so productId is passed as empty. That means an empty "pId"
     * extra rather than a missing one.
     */
    private void openInquiry(Intent intent) {

        String category = intent.getData().getQueryParameter("category");
        String idpel = intent.getData().getQueryParameter("idpel");
        String operator = intent.getData().getQueryParameter("operator");
        String billerId = intent.getData().getQueryParameter("billerId");
        String categoryCode = intent.getData().getQueryParameter("categoryCode");

        openRechargeBiller(intent, category, idpel, operator, billerId, categoryCode, ""/*productId*/, ""/*month*/);
    }

    /**
     * Receipt links carry no operator or biller, so empty strings go through. The month parameter
     * is forwarded as the "month" extra.
     */
    private void openReceipt(Intent intent) {
        String category = intent.getData().getQueryParameter("category");
        String categoryCode = intent.getData().getQueryParameter("categoryCode");
        String idpel = intent.getData().getQueryParameter("idpel");
        String productId = intent.getData().getQueryParameter("pId");
        final String monthYear = intent.getData().getQueryParameter("month");

        openRechargeBiller(intent, category, idpel, ""/*operator*/, ""/*billerId*/, categoryCode, productId, monthYear);
    }

    /**
     * Needs at least a category name or a category code. When both are present, the code wins. For
     * example, categoryCode=X with name=Y looks up only X.
     */
    private void openRechargeBiller(Intent intent, String categoryName, String idpel, String operator, String billerId, String categoryCode, String productId, String monthYear) {

        if (TextUtils.isEmpty(categoryName) && TextUtils.isEmpty(categoryCode)) {
            return;
        }

        // Puts an empty String in place of a missing "source", so receivers never read null for
        // it. An existing value, including one from applySourceParam, is left alone.
        if (intent.getStringExtra("source") == null) {
            intent.putExtra("source", "");
        }

        // These three extras are written before the category lookup, so the Intent is changed even
        // when the lookup fails below and nothing is dispatched.
        intent.putExtra("idpel", idpel);
        intent.putExtra("pId", productId);
        intent.putExtra("month", monthYear);

        // Cannot still be null at the switch. The first check makes sure one of the two inputs is
        // non-empty, and each lookup branch returns on a null result.
        RechargeCategory rechargeCategory = null;

        if (!TextUtils.isEmpty(categoryCode)) {
            rechargeCategory = RechargeDataHelper.getInstance().getRechargeCategoryByCode(categoryCode);
            if (rechargeCategory == null) {
                return;
            }
        } else if (!TextUtils.isEmpty(categoryName)) {
            rechargeCategory = RechargeDataHelper.getInstance().getRechargeCategoryByCleverTapName(categoryName);
            if (rechargeCategory == null) {
                return;
            }
        }

        // Each category is stored under the key "RechargeCategory" (the enum's simple name) and
        // sent under 1007. The cases differ only in how "operator" and "billerId" are filled.
        switch (rechargeCategory) {

            // The four BPJS cases ignore the operator parameter. The operator name is looked up
            // from the category's own code and biller id, while billerId still comes from the
            // link.
            case BPJS:
                intent.putExtra("operator", RechargeDataHelper.getInstance().getBillerNameByCodes(RechargeCategory.BPJS.getCode(), RechargeCategory.BPJS.getBillerId()));
                intent.putExtra("billerId", billerId);
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.BPJS);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;

            case BPJS_KG:
                intent.putExtra("operator", RechargeDataHelper.getInstance().getBillerNameByCodes(RechargeCategory.BPJS_KG.getCode(), RechargeCategory.BPJS_KG.getBillerId()));
                intent.putExtra("billerId", billerId);
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.BPJS_KG);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;

            case BPJS_JT:
                intent.putExtra("operator", RechargeDataHelper.getInstance().getBillerNameByCodes(RechargeCategory.BPJS_JT.getCode(), RechargeCategory.BPJS_JT.getBillerId()));
                intent.putExtra("billerId", billerId);
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.BPJS_JT);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;

            case BPJS_TK:
                intent.putExtra("operator", RechargeDataHelper.getInstance().getBillerNameByCodes(RechargeCategory.BPJS_TK.getCode(), RechargeCategory.BPJS_TK.getBillerId()));
                intent.putExtra("billerId", billerId);
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.BPJS_TK);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;

            // Voucher-style categories pass the operator parameter through unchanged, along with
            // billerId.
            case DIGITAL_VOUCHER:
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.DIGITAL_VOUCHER);
                intent.putExtra("operator", operator);
                intent.putExtra("billerId", billerId);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;

            case AYO_PROGRAM:
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.AYO_PROGRAM);
                intent.putExtra("operator", operator);
                intent.putExtra("billerId", billerId);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            case GIFT_CARD:
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.GIFT_CARD);
                intent.putExtra("operator", operator);
                intent.putExtra("billerId", billerId);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            // TELKOM, ANDROMAX, GAS, BOLT, MOBILE_POSTPAID and LISTRIK_POSTPAID set no operator or
            // billerId extra. Receivers get only the category and the common extras set above.
            case TELKOM:
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.TELKOM);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;

            case GAME_VOUCHER:
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.GAME_VOUCHER);
                intent.putExtra("operator", operator);
                intent.putExtra("billerId", billerId);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            case GOOGLE_PLAY:
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.GOOGLE_PLAY);
                intent.putExtra("operator", operator);
                intent.putExtra("billerId", billerId);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            // For INSURANCE, E_MONEY, PAY_TV, PDAM, MULTI_FINANCE, EDUKASI, PAKET_WOW and
            // PROPERTY, the operator parameter first goes through AyoUtils.resolveBillerName with
            // the category. The resolved name is stored instead of the raw value.
            case INSURANCE:
                intent.putExtra("operator", AyoUtils.resolveBillerName(RechargeCategory.INSURANCE, operator));
                intent.putExtra("billerId", billerId);
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.INSURANCE);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            case ZAKAT:
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.ZAKAT);
                intent.putExtra("operator", operator);
                intent.putExtra("billerId", billerId);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            case E_MONEY:
                intent.putExtra("operator", AyoUtils.resolveBillerName(RechargeCategory.E_MONEY, operator));
                intent.putExtra("billerId", billerId);
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.E_MONEY);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            case PAY_TV:
                intent.putExtra("operator", AyoUtils.resolveBillerName(RechargeCategory.PAY_TV, operator));
                intent.putExtra("billerId", billerId);
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.PAY_TV);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            case ANDROMAX:
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.ANDROMAX);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            case STREAMING:
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.STREAMING);
                intent.putExtra("operator", operator);
                intent.putExtra("billerId", billerId);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            case GAS:
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.GAS);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            case BOLT:
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.BOLT);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            case MOBILE_POSTPAID:
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.MOBILE_POSTPAID);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            case PDAM:
                final String billerName = AyoUtils.resolveBillerName(RechargeCategory.PDAM, operator);
                intent.putExtra("billerId", billerId);
                intent.putExtra("operator", billerName);
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.PDAM);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            case MULTI_FINANCE:
                intent.putExtra("operator", AyoUtils.resolveBillerName(RechargeCategory.MULTI_FINANCE, operator));
                intent.putExtra("billerId", billerId);
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.MULTI_FINANCE);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            case EDUKASI:
                intent.putExtra("operator", AyoUtils.resolveBillerName(RechargeCategory.EDUKASI, operator));
                intent.putExtra("billerId", billerId);
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.EDUKASI);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            case PAKET_WOW:
                intent.putExtra("operator", AyoUtils.resolveBillerName(RechargeCategory.PAKET_WOW, operator));
                intent.putExtra("billerId", billerId);
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.PAKET_WOW);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            // PAKET_DATA, PULSA and LISTRIK_PREPAID forward only billerId. Any operator parameter
            // in the link is dropped.
            case PAKET_DATA:
                intent.putExtra("billerId", billerId);
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.PAKET_DATA);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            case PULSA:
                intent.putExtra("billerId", billerId);
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.PULSA);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            case PROPERTY:
                intent.putExtra("operator", AyoUtils.resolveBillerName(RechargeCategory.PROPERTY, operator));
                intent.putExtra("billerId", billerId);
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.PROPERTY);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            case LISTRIK_PREPAID:
                intent.putExtra("billerId", billerId);
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.LISTRIK_PREPAID);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            case LISTRIK_POSTPAID:
                intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.LISTRIK_POSTPAID);
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
                break;
            // Does not dispatch 1007. It reuses the top-up route, which reads "amount" from the
            // same URI and dispatches 1006.
            case TOP_UP_RENTEBEX:
                openTopUp(intent);
                break;
            // Categories not listed above are found but silently ignored, even though the common
            // extras have already been written.
            default:
                break;
        }
    }

    /**
     * Like openRechargeBiller, the category code wins over the category name. A cart only opens
     * when idpel is non-empty, except for AYO_PROGRAM, which opens without it. For example,
     * categoryCode=X with no idpel does nothing unless X maps to AYO_PROGRAM.
     */
    private void openCart(Intent intent) {
        String category = intent.getData().getQueryParameter("category");
        String idpel = intent.getData().getQueryParameter("idpel");
        String categoryCode = intent.getData().getQueryParameter("categoryCode");
        if (!TextUtils.isEmpty(categoryCode)) {
            RechargeCategory rechargeCategory = RechargeDataHelper.getInstance().getRechargeCategoryByCode(categoryCode);
            if (rechargeCategory == null) {
                return;
            }
            if (!TextUtils.isEmpty(idpel) || rechargeCategory == RechargeCategory.AYO_PROGRAM) {
                openPaymentFlow(rechargeCategory, idpel, intent);
            }
        } else if (!TextUtils.isEmpty(category)) {
            RechargeCategory rechargeCategory = RechargeDataHelper.getInstance().getRechargeCategoryByCleverTapName(category);
            if (rechargeCategory == null) {
                return;
            }
            if (!TextUtils.isEmpty(idpel) || rechargeCategory == RechargeCategory.AYO_PROGRAM) {
                openPaymentFlow(rechargeCategory, idpel, intent);
            }
        }
    }

    /**
     * The new activity gets every extra and the data URI of the incoming Intent, including
     * "source".
     */
    private void openCustomerSupport(Intent intent) {
        startActivityWithExtras(new Intent(AppController.getInstance(), CustomerSupportActivity.class), intent);
    }

    private void openHowToUse(Intent intent) {
        Intent howToUseIntent = new Intent(AppController.getInstance(), HowToUseActivity.class);
        startActivityWithExtras(howToUseIntent, intent);
    }

    /**
     * "landing_source" is set before the incoming extras are copied. An incoming Intent that
     * carries its own "landing_source" replaces "AppLaunch".
     */
    private void openLanding(Intent intent) {
        Intent landingIntent = new Intent(AppController.getInstance(), Landing.class);
        landingIntent.putExtra("landing_source", "AppLaunch");
        startActivityWithExtras(landingIntent, intent);
    }

    /**
     * Forwards the whole Intent under 1035 with no checks on its query.
     */
    private void openProductDiscovery(Intent intent) {
        ActivityResultHandler.getInstance().dispatchResult(1035, intent);
    }

    /**
     * Forwards the whole Intent under 1027 with no checks on its query.
     */
    private void openSettings(Intent intent) {
        ActivityResultHandler.getInstance().dispatchResult(1027, intent);
    }

    /**
     * Sends the "content" parameter to a plain-text chooser. A missing parameter puts null into
     * EXTRA_TEXT.
     */
    private void openShare(Intent intent) {
        final String content = intent.getData().getQueryParameter("content");
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        if (ActivityLifecycleTracker.getInstance().getCurrentActivity() != null)
            ActivityLifecycleTracker.getInstance().getCurrentActivity().startActivity(Intent.createChooser(shareIntent, ActivityLifecycleTracker.getInstance().getCurrentActivity().getResources().getString(R.string.referral_bonus_share_share_title)));
        else if (AppController.getInstance() != null) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-activity Context, so the application-context fallback adds it.
            Intent chooserIntent = Intent.createChooser(shareIntent, AppController.getInstance().getResources().getString(R.string.referral_bonus_share_share_title));
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppController.getInstance().startActivity(chooserIntent);
        } else {
            // Reached only when both contexts are missing. The share sheet is not shown; the count
            // of started activities and the background state are logged instead.
            Crashlytics.log("NotificationManager : getCurrentActivityInstance or AppControllerInstance is null " + ActivityLifecycleTracker.getInstance().getStartedActivityCount() + "::" + ActivityLifecycleTracker.getInstance().isInBackground());
            Crashlytics.logException(new Exception(this.getClass() + "getCurrentActivityInstance null"));
        }
    }

    /**
     * An empty or missing orderNumber does nothing. Otherwise the number is copied into an extra
     * and the Intent is sent under 1036.
     */
    private void openTransaction(Intent intent) {
        final String orderNumber = intent.getData().getQueryParameter("orderNumber");
        if (!TextUtils.isEmpty(orderNumber)) {
            intent.putExtra("orderNumber", orderNumber);
            ActivityResultHandler.getInstance().dispatchResult(1036, intent);
        }
    }

    /**
     * userPhone is the idpel value from openCart. A link without a "product" parameter stops here,
     * before any state is saved.
     */
    private void openPaymentFlow(RechargeCategory category, String userPhone, Intent intent) {
        String productId = intent.getData().getQueryParameter("product");
        String promoCode = intent.getData().getQueryParameter("promo");
        final String ayoPrice = intent.getData().getQueryParameter("rentebexPrice");

        if (TextUtils.isEmpty(productId))
            return;

        String categoryName = "";
        // AYO_PROGRAM always returns in this branch. If a matching program exists,
        // ProgramsActivity gets it as JSON under the Program class name, along with the promo and
        // product. It only starts when a current activity exists; there is no logging fallback.
        if (category == RechargeCategory.AYO_PROGRAM) {
            AppPreferences.getUserData().getUserPhone();
            Program program = SegmentationManager.getInstance().getMatchedUpSellingProgram();
            if (program != null) {
                Intent programIntent = new Intent(AppController.getInstance(), ProgramsActivity.class);
                programIntent.putExtra(Program.class.getName(), new Gson().toJson(program));
                programIntent.putExtra("should_move_to_payment", true);
                programIntent.putExtra("promo_code", promoCode);
                programIntent.putExtra("p_id", productId);
                if (ActivityLifecycleTracker.getInstance().getCurrentActivity() != null)
                    ActivityLifecycleTracker.getInstance().getCurrentActivity().startActivity(programIntent);
            }
            return;
        }

        // For every category except LISTRIK_POSTPAID, the biller is found by
        // AyoUtils.filterBillerToProduct. A null result stops the flow.
        Biller network;
        if (category != RechargeCategory.LISTRIK_POSTPAID) {
            network = AyoUtils.filterBillerToProduct(category, productId);
            if (network == null) {
                return;
            }
        } else {
            // LISTRIK_POSTPAID always takes the first biller in the category's recharge data. The
            // "rentebexPrice" parameter is written onto that biller's first product detail,
            // because the price comes from the link rather than from the product.
            List<Biller> billers = category.getCategoryData().getRechargeData();
            if (billers.size() > 0) {
                network = billers.get(0);
                if (TextUtils.isEmpty(ayoPrice))
                    return;
                else
                    network.getProductDetails().get(0).setRentebexPrice(ayoPrice);
            } else {
                return;
            }
        }

        // The category's display title is the default name. The voucher-style cases below replace
        // it with the biller's name.
        categoryName = category.getDisplayTitle();
        switch (category) {
            case ANDROMAX:
            case BOLT:
            case PULSA:
            case PAKET_DATA:
                // Phone-number categories need userPhone to match one of the network's prefixes,
                // as judged by AyoUtils.hasPrefixMatch. A mismatch ends the flow.
                if (!AyoUtils.hasPrefixMatch(userPhone, network)) {
                    return;
                }
                break;
            case LISTRIK_POSTPAID:
                if (TextUtils.isEmpty(ayoPrice)) {
                    return;
                }
                break;
            case GAME_VOUCHER:
                categoryName = network.getBillerName();
                // Billers whose id starts with this prefix treat userPhone as an account number,
                // where an empty error string means valid. All other game billers require a valid
                // email.
                if (network.getBillerId().startsWith("AYGVCD")) {
                    if (!TextUtils.isEmpty(AyoUtils.getAccountNumberError(userPhone)))
                        return;
                } else {
                    if (!AyoUtils.isValidEmail(userPhone))
                        return;
                }
                break;
            case STREAMING:
            case GIFT_CARD:
            case DIGITAL_VOUCHER:
                categoryName = network.getBillerName();
                // STREAMING, GIFT_CARD and DIGITAL_VOUCHER all require userPhone to be a valid
                // email. Categories not listed in this switch skip any input check.
                if (!AyoUtils.isValidEmail(userPhone))
                    return;
                break;
        }

        // Price and product name always come from the first product detail, so the biller must
        // have at least one. The source is fixed to "PN" whatever the link's "source" parameter
        // says.
        TransactionData transactionData = new TransactionData();
        transactionData.userPhone = userPhone;
        transactionData.rechargeCategory = category;
        transactionData.categoryName = categoryName;
        transactionData.rentebexPrice = network.getProductDetails().get(0).getRentebexPrice();
        transactionData.productName = network.getProductDetails().get(0).getProductName();
        transactionData.network = network;
        transactionData.setSource("PN");
        // Saved as JSON before the payment screen starts. Returning anywhere above leaves the
        // previously saved transaction data untouched.
        AppPreferences.setTransactionData(new Gson().toJson(transactionData));

        // Put on the incoming Intent so that startActivityWithExtras copies it to
        // PaymentSelectionActivity, together with all other extras and the data URI.
        intent.putExtra("promo", promoCode);
        Intent paymentIntent = new Intent(AppController.getInstance(), PaymentSelectionActivity.class);
        startActivityWithExtras(paymentIntent, intent);
    }

    /**
     * Copies every extra and the data URI of the incoming Intent onto the new one, so keys set
     * earlier replace keys set on newIntent. The enter/exit animation is applied right after the
     * start.
     */
    private void startActivityWithExtras(Intent newIntent, Intent extra) {
        if (ActivityLifecycleTracker.getInstance().getCurrentActivity() != null) {
            newIntent.putExtras(extra);
            newIntent.setData(extra.getData());
            ActivityLifecycleTracker.getInstance().getCurrentActivity().startActivity(newIntent);
            ActivityLifecycleTracker.getInstance().getCurrentActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
        } else {
            // With no current activity the screen is never started. The started-activity count and
            // background state are logged, along with an exception so the case is recorded.
            Crashlytics.log("NotificationManager : getCurrentActivityInstance is null " + ActivityLifecycleTracker.getInstance().getStartedActivityCount() + "::" + ActivityLifecycleTracker.getInstance().isInBackground());
            Crashlytics.logException(new Exception(this.getClass() + "getCurrentActivityInstance null"));
        }
    }

    /**
     * Only resets the static reference. Any caller still holding the old object can keep using it,
     * since nothing in it depends on being the current instance.
     */
    public void clearInstance() {
        instance = null;
    }
}
