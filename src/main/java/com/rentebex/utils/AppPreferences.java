/*
 * Stores and restores app state through static accessors over two Android SharedPreferences files.
 * The main file, "shared_prefs", holds nearly everything and is wiped by clearAll. The second,
 * "prefs_name_install_based", holds GAID, per-phone-number entries and initital_branch_data, and
 * clearAll never touches it. Each getter/setter pair shares one literal key: objects are written
 * as Gson JSON (some setters take JSON the caller already built) and read back with Gson, using
 * TypeToken for generic collections. Getters differ on missing or malformed data, returning null,
 * a fresh default instance or an empty collection, and some report to Crashlytics. All writes use
 * apply(), so they reach memory at once and disk later.
 */
package com.rentebex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.model.Program.ProgramProductPriceComparisonResponse;
import com.rentebex.model.TransactionData;
import com.rentebex.model.User;
import com.rentebex.model.billbook.BillBookData;
import com.rentebex.model.certificate.CertificateResponse;
import com.rentebex.model.firebase.notifications.UserNotificationsData;
import com.rentebex.model.firebase.property.PropertyHistoryData;
import com.rentebex.model.firebase.rechargenumberhistory.UserRechargeHistoryData;
import com.rentebex.model.flashsale.FlashSaleResponse;
import com.rentebex.model.history.HistoryResponse;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.model.inquiry.Inquiry;
import com.rentebex.model.others.extradata.BaseExtraData;
import com.rentebex.model.others.extradata.segmentation.BaseSegmentationData;
import com.rentebex.model.payment.firebase.PaymentData;
import com.rentebex.model.rechargedata.AyoCategory;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.safetynet.SafetyNetResponse;
import com.rentebex.model.sso.LoginResponse;
import com.rentebex.model.topup.RequestedTransactionInfo;
import com.rentebex.model.user.UserDefault;
import com.rentebex.model.user.referralprpomo.UserReferralPromoDiscountData;
import com.rentebex.model.user.userpersonalisedata.UserPersonaliseData;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds no state of its own; every call goes through AppController.getInstance() to reach the
 * preference files, so all methods depend on that instance being available.
 */
public class AppPreferences {

    /**
     * The file name "shared_prefs" is repeated as a literal in getAppLanguageFromContext and
     * setAppLanguageToContext, so renaming it here would split the language value across two
     * files.
     */
    private static SharedPreferences getSharedPreferences() {
        return AppController.getInstance().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Kept apart from the main file so that clearAll, which only clears "shared_prefs", leaves
     * these values in place.
     */
    private static SharedPreferences getInstallBasedPreferences() {
        return AppController.getInstance().getSharedPreferences("prefs_name_install_based", Context.MODE_PRIVATE);
    }

    /**
     * Only the main file is cleared; GAID, phone-number entries and initital_branch_data survive.
     * Because apply() is used, the in-memory copy is empty right away while the disk write
     * completes later.
     */
    public static void clearAll() {
        getSharedPreferences().edit().clear().apply();
    }

    public static String getAppLanguage() {
        // Falls back to the string resource locale_language_bahasa when no language has been
        // saved, including right after clearAll.
        return getSharedPreferences().getString("app_language", AppController.getInstance().getString(R.string.locale_language_bahasa));
    }

    public static void setAppLanguage(String lang) {
        getSharedPreferences().edit().putString("app_language", lang).apply();
    }

    /**
     * Reads the same file and key as getAppLanguage but through the given Context instead of
     * AppController, so it works with any Context the caller holds.
     */
    public static String getAppLanguageFromContext(Context context) {
        return context.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).getString("app_language", context.getString(R.string.locale_language_bahasa));
    }

    /**
     * Writes the same key that getAppLanguage reads, so a value set here is returned there as
     * well.
     */
    public static void setAppLanguageToContext(Context context, String lang) {
        context.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).edit().putString("app_language", lang).apply();
    }

    public static LoginResponse getLoginResponse() {
        String json = getSharedPreferences().getString("loginResponse", null);
        // Returns null when the key is absent; a non-null but malformed string is handed to Gson
        // without a catch, so its JsonSyntaxException reaches the caller.
        return (json != null) ? new Gson().fromJson(json, LoginResponse.class) : null;
    }

    public static boolean hasBaseExtraData() {
        // Uses the same emptiness test as getBaseExtraData, so when this returns false the getter
        // yields a freshly built default rather than stored data.
        return !(TextUtils.isEmpty(getSharedPreferences().getString("BaseExtraData", null)));
    }

    /**
     * Never returns null: an absent or empty string, stored JSON that Gson maps to null, or any
     * parse exception all produce new BaseExtraData(); exceptions are also reported to
     * Crashlytics.
     */
    public static BaseExtraData getBaseExtraData() {
        try {
            String json = getSharedPreferences().getString("BaseExtraData", null);
            BaseExtraData baseExtraData = null;
            if (!TextUtils.isEmpty(json))
                baseExtraData = new Gson().fromJson(json, BaseExtraData.class);
            return (baseExtraData == null) ? new BaseExtraData() : baseExtraData;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return new BaseExtraData();
        }
    }

    public static void setBaseExtraData(String json) {
        // Stores the caller's JSON text as is; it is only validated when getBaseExtraData parses
        // it.
        getSharedPreferences().edit().putString("BaseExtraData", json).apply();
    }

    public static long getLastPromoUpdateTime() {
        // -1 means no promo update time was ever stored, which sets it apart from any real
        // epoch-millisecond value.
        return getSharedPreferences().getLong("last_updated_promo_time", -1);
    }

    public static void setLastPromoUpdateTime(long currentTimeInMillis) {
        getSharedPreferences().edit().putLong("last_updated_promo_time", currentTimeInMillis).apply();
    }

    public static String getStringValue(String key) {
        // Generic string read from the main file with "" as the default, so an absent key and an
        // empty stored value look the same.
        return getSharedPreferences().getString(key, "");
    }

    public static String getDeviceToken() {
        // DEVICE_TOKEN and SERVER_DEVICE_TOKEN are separate keys; both return null when never set.
        return getSharedPreferences().getString("DEVICE_TOKEN", null);
    }

    public static void setDeviceToken(String deviceToken) {
        getSharedPreferences().edit().putString("DEVICE_TOKEN", deviceToken).apply();
    }

    public static String getServerDeviceToken() {
        return getSharedPreferences().getString("SERVER_DEVICE_TOKEN", null);
    }

    public static void setServerDeviceToken(String deviceToken) {
        getSharedPreferences().edit().putString("SERVER_DEVICE_TOKEN", deviceToken).apply();
    }

    public static User getUserData() {
        String json = getSharedPreferences().getString("USERDATA", "");
        // Gson returns null for an empty string, so this yields null when no user is stored;
        // incrementWalletSecurity relies on that null. Malformed JSON is not caught.
        return new Gson().fromJson(json, User.class);
    }

    public static void setUserData(User userData) {
        // The language is written first so the app_language key follows the user's language;
        // userData must be non-null because getUserLanguage() is called before anything is stored.
        setAppLanguage(userData.getUserLanguage());
        String json = new Gson().toJson(userData);
        getSharedPreferences().edit().putString("USERDATA", json).apply();
    }

    public static TransactionData getTransactionData() {
        // Same empty-string rule as getUserData: nothing stored gives null, not a default object.
        String json = getSharedPreferences().getString("TransactionData", "");
        return new Gson().fromJson(json, TransactionData.class);
    }

    public static void setTransactionData(String transactionData) {
        // Takes a JSON string the caller already serialized, unlike setUserData, which serializes
        // the object itself.
        getSharedPreferences().edit().putString("TransactionData", transactionData).apply();
    }

    public static UserRechargeHistoryData getUserRechargeHistoryData() {
        String json = getSharedPreferences().getString("user_recharge_history_data", "");
        // Returns null when nothing is stored; malformed JSON propagates from Gson.
        return new Gson().fromJson(json, UserRechargeHistoryData.class);
    }

    public static void setUserRechargeHistoryData(UserRechargeHistoryData userRechargeHistoryData) {
        String json = new Gson().toJson(userRechargeHistoryData);
        getSharedPreferences().edit().putString("user_recharge_history_data", json).apply();
    }

    public static UserNotificationsData getUserNotificationsData() {
        String json = getSharedPreferences().getString("user_notificatios_data", "");
        // The key is spelled user_notificatios_data and must stay exactly so, or values already
        // saved would no longer be found.
        return new Gson().fromJson(json, UserNotificationsData.class);
    }

    public static void setUserNotificationsData(UserNotificationsData userNotificationsData) {
        String json = new Gson().toJson(userNotificationsData);
        getSharedPreferences().edit().putString("user_notificatios_data", json).apply();
    }

    public static PropertyHistoryData getPropertyHistoryData() {
        String json = getSharedPreferences().getString("property_history_data", "");
        PropertyHistoryData propertyHistoryData = new Gson().fromJson(json, PropertyHistoryData.class);
        // An empty string parses to null and is replaced with a new PropertyHistoryData, so a
        // missing value never yields null; malformed JSON still throws.
        return (propertyHistoryData != null) ? propertyHistoryData : new PropertyHistoryData();
    }

    public static void setPropertyHistoryData(PropertyHistoryData propertyHistoryData) {
        String json = new Gson().toJson(propertyHistoryData);
        getSharedPreferences().edit().putString("property_history_data", json).apply();
    }

    /**
     * Has two null outcomes: an empty string parses to null without an exception, and a parse
     * failure is caught, reported to Crashlytics together with the raw stored string, and also
     * gives null.
     */
    public static PaymentData getPaymentData() {
        try {
            String json = getSharedPreferences().getString("payment_data", "");
            return new Gson().fromJson(json, PaymentData.class);
        } catch (Exception exception) {
            exception.printStackTrace();
            Crashlytics.logException(exception);
            Crashlytics.log(getSharedPreferences().getString("payment_data", ""));
            return null;
        }
    }

    public static void setPaymentData(PaymentData paymentData) {
        String json = new Gson().toJson(paymentData);
        getSharedPreferences().edit().putString("payment_data", json).apply();
    }

    public static List<Inquiry> getInquiries() {
        String json = getSharedPreferences().getString("inquiries", "");
        // The empty check returns a new mutable list, so callers can add to the result even before
        // anything has been saved.
        if (TextUtils.isEmpty(json))
            return new ArrayList<>();
        else {
            // The anonymous TypeToken subclass captures the generic type ArrayList<Inquiry>, which
            // a plain class literal cannot express, so Gson builds Inquiry objects rather than
            // generic maps.
            Type listType = new TypeToken<ArrayList<Inquiry>>() {
            }.getType();
            return new Gson().fromJson(json, listType);
        }
    }

    public static void setInquiries(List<Inquiry> inquiries) {
        // Passing null puts a null string, which SharedPreferences treats as removing the key;
        // getInquiries then returns an empty list.
        getSharedPreferences().edit().putString("inquiries", inquiries == null ? null : new Gson().toJson(inquiries)).apply();
    }

    public static String getLastOrderId() {
        return getSharedPreferences().getString("last_order_id", "");
    }

    public static void setLastOrderId(String orderId) {
        getSharedPreferences().edit().putString("last_order_id", orderId).apply();
    }

    public static HashMap<String, Boolean> getClosedInquiries() {
        String json = getSharedPreferences().getString("closed_inquiries", "");
        Type type = new TypeToken<HashMap<String, Boolean>>() {
        }.getType();
        // An empty string parses to null and falls through to the new empty map below, so this
        // never returns null for a missing value.
        HashMap<String, Boolean> hashMap = new Gson().fromJson(json, type);
        if (hashMap != null) return hashMap;
        return new HashMap<>();
    }

    public static void setClosedInquiries(HashMap<String, Boolean> closedInquiries) {
        // A null map removes the key, the same convention as setInquiries.
        getSharedPreferences().edit().putString("closed_inquiries", closedInquiries == null ? null : new Gson().toJson(closedInquiries)).apply();
    }

    public static HashMap<String, Inquiry> getReadInquiries() {
        String json = getSharedPreferences().getString("read_inquiries", "");
        Type type = new TypeToken<HashMap<String, Inquiry>>() {
        }.getType();
        // Same null-to-empty-map rule as getClosedInquiries, with Inquiry objects as values
        // instead of flags.
        HashMap<String, Inquiry> hashMap = new Gson().fromJson(json, type);
        if (hashMap != null) return hashMap;
        return new HashMap<>();
    }

    public static void setReadInquiries(HashMap<String, Inquiry> lastInquiries) {
        getSharedPreferences().edit().putString("read_inquiries", lastInquiries == null ? null : new Gson().toJson(lastInquiries)).apply();
    }

    public static String getGaid() {
        // Read from the install-based file, so the value survives clearAll; "" when never set.
        return getInstallBasedPreferences().getString("GAID", "");
    }

    public static void setGaid(String gaid) {
        getInstallBasedPreferences().edit().putString("GAID", gaid).apply();
    }

    /**
     * The number is normalised through Long.parseLong, so leading zeros and a leading plus sign
     * are dropped: "0812" and "812" both map to key user_phone_number_info_812. Non-numeric, null
     * or over-long input throws NumberFormatException, which is logged, and nothing is saved.
     */
    public static void saveUserPhoneNumberInfo(String phoneNumber, String json) {
        try {
            long mPhoneNumber = Long.parseLong(phoneNumber);
            getInstallBasedPreferences().edit().putString("user_phone_number_info_" + String.valueOf(mPhoneNumber), json).apply();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Uses the same normalisation as saveUserPhoneNumberInfo, so either spelling of a number finds
     * the entry. Returns "" when nothing was saved and null when the number cannot be parsed,
     * letting callers tell the two apart.
     */
    public static String getUserPhoneNumberInfo(String phoneNumber) {
        try {
            long mPhoneNumber = Long.parseLong(phoneNumber);
            String json = getInstallBasedPreferences().getString("user_phone_number_info_" + String.valueOf(mPhoneNumber), "");
            return json;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return null;
        }
    }

    /**
     * The key is the bare normalised number with no prefix, e.g. "0812" is stored under "812", in
     * the same install-based file as the other keys; unparseable input is logged and nothing is
     * written.
     */
    public static void setPhoneNumberValue(String mobileNumber, int value) {
        try {
            long mPhoneNumber = Long.parseLong(mobileNumber);
            getInstallBasedPreferences().edit().putInt(String.valueOf(mPhoneNumber), value).apply();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns 0 both when no value was stored and when the number cannot be parsed, so those two
     * cases cannot be told apart.
     */
    public static int getPhoneNumberValue(String mobileNumber) {
        try {
            long mPhoneNumber = Long.parseLong(mobileNumber);
            return getInstallBasedPreferences().getInt(String.valueOf(mPhoneNumber), 0);
        } catch (Exception e) {
            Crashlytics.logException(e);
            return 0;
        }
    }


    /**
     * LinkedHashMap keeps the key order of the stored JSON object, so iteration follows the order
     * in which the categories were serialized.
     */
    public static LinkedHashMap<String, AyoCategory> getHashedCategoryData() {
        String json = getSharedPreferences().getString("hashed_category_data", "");
        if (TextUtils.isEmpty(json))
            return new LinkedHashMap<>();
        else {
            LinkedHashMap<String, AyoCategory> hashMap;
            Type type = new TypeToken<LinkedHashMap<String, AyoCategory>>() {
            }.getType();
            // Only JsonSyntaxException is caught; the raw JSON is sent to Crashlytics both as a
            // log line and inside the message of a new exception before the empty map is returned.
            try {
                hashMap = new Gson().fromJson(json, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Crashlytics.log(json);
                Crashlytics.logException(new Exception(AppPreferences.class.getSimpleName() + " :: " + json));
                return new LinkedHashMap<>();
            }

            // Covers stored JSON that Gson maps to null, keeping the promise that this method
            // never returns null.
            if (hashMap != null) return hashMap;
            return new LinkedHashMap<>();
        }
    }

    public static void setHashedCategoryData(String categoryData) {
        // Stores raw JSON; an invalid string is only detected, and then discarded as an empty map,
        // when getHashedCategoryData reads it.
        getSharedPreferences().edit().putString("hashed_category_data", categoryData).apply();
    }

    /**
     * Same parse-and-fallback pattern as getHashedCategoryData, with Biller values under
     * hashed_billers_data.
     */
    public static LinkedHashMap<String, Biller> getHashedBillersData() {
        String json = getSharedPreferences().getString("hashed_billers_data", "");
        if (TextUtils.isEmpty(json))
            return new LinkedHashMap<>();
        else {
            LinkedHashMap<String, Biller> hashMap;
            Type type = new TypeToken<LinkedHashMap<String, Biller>>() {
            }.getType();
            try {
                hashMap = new Gson().fromJson(json, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Crashlytics.log(json);
                Crashlytics.logException(new Exception(AppPreferences.class.getSimpleName() + " :: " + json));
                return new LinkedHashMap<>();
            }

            if (hashMap != null) return hashMap;
            return new LinkedHashMap<>();
        }
    }

    public static void setHashedBillersData(String billersData) {
        getSharedPreferences().edit().putString("hashed_billers_data", billersData).apply();
    }

    public static void markVersionReviewed() {
        // Writes the literal 127 under last_reviewed_version on every call; no argument or stored
        // value affects it.
        getSharedPreferences().edit().putInt("last_reviewed_version", 127).apply();
    }

    /**
     * Returns null when nothing is stored or when parsing fails; failures only print a stack trace
     * and are not sent to Crashlytics.
     */
    public static HistoryResponse getHistoryResponse() {
        String json = getSharedPreferences().getString("history_response", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                return new Gson().fromJson(json, HistoryResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static void setHistoryResponse(HistoryResponse historyResponse) {
        // A null argument is serialized by Gson as the text null, which getHistoryResponse reads
        // back as null.
        getSharedPreferences().edit().putString("history_response", new Gson().toJson(historyResponse)).apply();
    }

    public static void setLatestHistoryTransaction(TransactionHistory transaction) {
        // Kept under its own key, separate from five_latest_history_transaction; writing one does
        // not update the other.
        getSharedPreferences().edit().putString("latest_history_transaction", new Gson().toJson(transaction)).apply();
    }

    public static void setFiveLatestHistoryTransactions(List<TransactionHistory> transactions) {
        // The list is stored as given; its length is not checked here.
        getSharedPreferences().edit().putString("five_latest_history_transaction", new Gson().toJson(transactions)).apply();
    }

    public static List<TransactionHistory> getFiveLatestHistoryTransactions() {
        String jsonString = getSharedPreferences().getString("five_latest_history_transaction", "");
        Type type = new TypeToken<List<TransactionHistory>>() {
        }.getType();
        // An empty string parses to null and is swapped for an empty list below; malformed JSON is
        // not caught.
        List<TransactionHistory> list = new Gson().fromJson(jsonString, type);
        return (list == null) ? new ArrayList<TransactionHistory>() : list;
    }

    public static void setCoachMarkInvoiceHistoryShown(boolean shown) {
        getSharedPreferences().edit().putBoolean("coach_mark_invoice_history", shown).apply();
    }

    public static int getLastAppVersionCode() {
        // -1 appears when no version code was ever stored or after clearAll, so callers can tell
        // that case from any real version code.
        return getSharedPreferences().getInt("last_app_version_code", -1);
    }


    public static void setLastAppVersionCode(int lastAppVersionCode) {
        getSharedPreferences().edit().putInt("last_app_version_code", lastAppVersionCode).apply();
    }

    public static void setLastAppVersionName(String versionName) {
        getSharedPreferences().edit().putString("last_app_version_name", versionName).apply();
    }

    public static String getLastAppVersionName() {
        return getSharedPreferences().getString("last_app_version_name", "");
    }

    public static String getFbAccessToken() {
        // Returns "" when no token is stored.
        return getSharedPreferences().getString("fb_access_token", "");
    }

    public static int getLastRegisteredUserCount() {
        // 0 when no count has been stored.
        return getSharedPreferences().getInt("last_number_of_registered_user", 0);
    }

    public static void setLastRegisteredUserCount(int lastUserCount) {
        getSharedPreferences().edit().putInt("last_number_of_registered_user", lastUserCount).apply();
    }

    /**
     * An empty or malformed string silently yields a new SafetyNetResponse without logging; stored
     * text null, as written by setSafetyNetResponse(null), parses to null and is returned as is.
     */
    public static SafetyNetResponse getSafetyNetResponse() {
        String json = getSharedPreferences().getString("safety_net_verified", "");
        if (TextUtils.isEmpty(json)) {
            return new SafetyNetResponse();
        }
        try {
            return new Gson().fromJson(json, SafetyNetResponse.class);
        } catch (Exception e) {
            return new SafetyNetResponse();
        }
    }


    public static void setSafetyNetResponse(SafetyNetResponse response) {
        String json = new Gson().toJson(response);
        getSharedPreferences().edit().putString("safety_net_verified", json).apply();
    }

    /**
     * Only counts while getUserData() returns a user, so nothing is recorded when USERDATA is
     * empty. The counter is read and rewritten in two steps and starts from 0 when absent.
     */
    public static void incrementWalletSecurity() {
        if (getUserData() != null) {
            getSharedPreferences().edit().putInt("wallet_security", (getSharedPreferences().getInt("wallet_security", 0) + 1)).apply();
        }
    }

    public static boolean isNotificationRead() {
        return getSharedPreferences().getBoolean("is_notification_read", false);
    }

    public static void setNotificationRead(boolean isNotificationRead) {
        getSharedPreferences().edit().putBoolean("is_notification_read", isNotificationRead).apply();
    }

    public static boolean shouldGetRechargeData() {
        // Delegates to getBooleanPref, so the flag is false until
        // setBooleanPref("get_recharge_data", true) is called.
        return getBooleanPref("get_recharge_data");
    }

    public static boolean getBooleanPref(String key) {
        // Any key in the main file can be read this way, including keys that the named accessors
        // also use; false when the key is absent.
        return getSharedPreferences().getBoolean(key, false);
    }

    public static void setBooleanPref(String key, boolean value) {
        // General-purpose flag setter writing into the same key space as the named accessors.
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public static String getLastPendingTransactionOrderNumber() {
        // "" when no pending order number is stored.
        return getSharedPreferences().getString("last_pending_transaction_order_number", "");
    }

    public static void setLastPendingTransactionOrderNumber(String orderNumber) {
        getSharedPreferences()
                .edit()
                .putString("last_pending_transaction_order_number", orderNumber)
                .apply();
    }

    /**
     * Returns null both when nothing is stored and when parsing fails; the exception only prints a
     * stack trace.
     */
    public static RequestedTransactionInfo getLastTopUpRequestInfo() {
        String jsonInfo = getSharedPreferences().getString("last_top_up_request_info", "");
        try {
            if (!TextUtils.isEmpty(jsonInfo)) {
                return new Gson().fromJson(jsonInfo, RequestedTransactionInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setLastTopUpRequestInfo(RequestedTransactionInfo info) {
        // Kept under last_top_up_request_info, separate from last_recharge_request_info, so the
        // two request kinds never overwrite each other.
        getSharedPreferences()
                .edit()
                .putString("last_top_up_request_info", new Gson().toJson(info))
                .apply();
    }

    /**
     * Same null-on-empty and null-on-error rule as getLastTopUpRequestInfo, using its own key.
     */
    public static RequestedTransactionInfo getLastRechargeRequestInfo() {
        String jsonInfo = getSharedPreferences().getString("last_recharge_request_info", "");
        try {
            if (!TextUtils.isEmpty(jsonInfo)) {
                return new Gson().fromJson(jsonInfo, RequestedTransactionInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setLastRechargeRequestInfo(RequestedTransactionInfo info) {
        getSharedPreferences()
                .edit()
                .putString("last_recharge_request_info", new Gson().toJson(info))
                .apply();
    }

    public static boolean shouldShowSaveNumberCase() {
        // Defaults to true, unlike most flags here, so the showcase counts as due until
        // setShowSaveNumberCase(false) is stored.
        return getSharedPreferences().getBoolean("show_case_save_number", true);
    }

    public static void setShowSaveNumberCase(boolean showSaveNumberCase) {
        getSharedPreferences().edit().putBoolean("show_case_save_number", showSaveNumberCase).apply();
    }

    public static long getLastUserDataCalledTime() {
        // 0L when never set, so elapsed-time checks against the current time treat the data as
        // very old.
        return getSharedPreferences().getLong("last_user_data_called_time", 0L);
    }

    public static void setLastUserDataCalledTime(long time) {
        getSharedPreferences().edit().putLong("last_user_data_called_time", time).apply();
    }

    public static boolean isDownloadHistoryClicked() {
        // false until setDownloadHistoryClicked stores a value.
        return getSharedPreferences().getBoolean("is_download_history_clicked", false);
    }

    public static void setDownloadHistoryClicked(boolean isFirstTimeCliked) {
        getSharedPreferences().edit().putBoolean("is_download_history_clicked", isFirstTimeCliked).apply();
    }

    public static boolean isToolTipShown() {
        // false until setToolTipShown stores a value.
        return getSharedPreferences().getBoolean("is_tool_tip_shown", false);
    }

    public static void setToolTipShown(boolean isToolTipShown) {
        getSharedPreferences().edit().putBoolean("is_tool_tip_shown", isToolTipShown).apply();
    }

    /**
     * Amounts are stored oldest-first and reversed here, so callers get the most recent first;
     * empty or absent data gives a new empty list.
     */
    public static ArrayList<String> getEditInvoiceAmounts() {
        String json = getSharedPreferences().getString("edit_invoice_amounts", null);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        ArrayList<String> result = new Gson().fromJson(json, type);
        Collections.reverse(result);
        return result;
    }

    /**
     * Reverses back to stored order before appending so new amounts go to the end. Example: stored
     * ["10","20"] is read as ["20","10"], reversed to ["10","20"], "30" is appended and
     * ["10","20","30"] is saved, so the next read returns ["30","20","10"]. A repeated amount is
     * skipped and keeps its old position; the list has no size limit.
     */
    public static void addEditInvoiceAmount(String amount) {
        ArrayList<String> amounts = getEditInvoiceAmounts();
        Collections.reverse(amounts);
        if (!amounts.contains(amount))
            amounts.add(amount);
        getSharedPreferences().edit().putString("edit_invoice_amounts", new Gson().toJson(amounts)).apply();
    }

    public static String getEditInvoiceMerchantStore() {
        // "" when no store name has been saved.
        return getSharedPreferences().getString("edit_invoice_merchant_store", "");
    }

    public static void setEditInvoiceMerchantStore(String name) {
        getSharedPreferences().edit().putString("edit_invoice_merchant_store", name).apply();
    }

    public static boolean isReferralTutorialShown() {
        // false until setReferralTutorialShown stores a value.
        return getSharedPreferences().getBoolean("is_referral_screen_tutorial_screen_shown", false);
    }

    public static void setReferralTutorialShown(boolean referralTutorialShown) {
        getSharedPreferences().edit().putBoolean("is_referral_screen_tutorial_screen_shown", referralTutorialShown).apply();
    }

    public static boolean isSuccessDone() {
        // false until setSuccessDone stores a value.
        return getSharedPreferences().getBoolean("is_success_done", false);
    }

    public static void setSuccessDone(boolean isSuccessDone) {
        getSharedPreferences().edit().putBoolean("is_success_done", isSuccessDone).apply();
    }


    /**
     * The key is spelled recharge_data_lat_called_time; it must stay exactly so, or previously
     * saved times would read back as the 0L default.
     */
    public static long getRechargeDataLastCalledTime() {
        return getSharedPreferences().getLong("recharge_data_lat_called_time", 0L);
    }

    public static void setRechargeDataLastCalledTime(long rechargeDataLastCalledTime) {
        getSharedPreferences().edit().putLong("recharge_data_lat_called_time", rechargeDataLastCalledTime).apply();
    }

    /**
     * Same parse pattern as getHashedCategoryData but produces a list; on a syntax error only the
     * raw JSON is logged, with no exception reported.
     */
    public static List<AyoCategory> getAyoCategories() {
        String json = getSharedPreferences().getString("ayo_categories_data", "");
        if (TextUtils.isEmpty(json))
            return new ArrayList<>();
        else {
            List<AyoCategory> list;
            Type type = new TypeToken<ArrayList<AyoCategory>>() {
            }.getType();
            try {
                list = new Gson().fromJson(json, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Crashlytics.log(json);
                return new ArrayList<>();
            }

            if (list != null) return list;
            return new ArrayList<>();
        }
    }

    public static void setAyoCategoriesData(String categoryData) {
        // Stores caller-built JSON; validity is only checked when getAyoCategories parses it.
        getSharedPreferences().edit().putString("ayo_categories_data", categoryData).apply();
    }

    /**
     * Returns null when nothing is stored; non-empty text is parsed without a catch, so malformed
     * JSON throws to the caller.
     */
    public static ProgramProductPriceComparisonResponse getUpsalingProgramProductPriceData() {
        String json = getSharedPreferences().getString("upsaling_program_product_price_data", "");
        if (TextUtils.isEmpty(json))
            return null;

        return new Gson().fromJson(json, ProgramProductPriceComparisonResponse.class);
    }

    public static void setUpsalingProgramProductPriceData(String categoryData) {
        // Stores caller-built JSON under upsaling_program_product_price_data, the same literal key
        // the getter reads.
        getSharedPreferences().edit().putString("upsaling_program_product_price_data", categoryData).apply();
    }

    /**
     * An absent, empty or null-valued entry yields a new UserDefault, but malformed JSON is not
     * caught and throws.
     */
    public static UserDefault getUserDefault() {
        String json = getSharedPreferences().getString("user_default_data", null);
        UserDefault result = null;

        if (!TextUtils.isEmpty(json)) {
            result = new Gson().fromJson(json, UserDefault.class);
        }

        return (result == null) ? new UserDefault() : result;
    }

    public static void setUserDefaultData(String data) {
        getSharedPreferences().edit().putString("user_default_data", data).apply();
    }

    /**
     * Same never-null-for-missing rule as getUserDefault, with no catch for malformed JSON.
     */
    public static UserReferralPromoDiscountData getUserReferralPromoDiscountData() {
        String json = getSharedPreferences().getString("user_referral_promo_code_data", null);
        UserReferralPromoDiscountData result = null;

        if (!TextUtils.isEmpty(json)) {
            result = new Gson().fromJson(json, UserReferralPromoDiscountData.class);
        }

        return (result == null) ? new UserReferralPromoDiscountData() : result;
    }

    public static void setUserReferralPromoDiscountData(String data) {
        // Stores caller-built JSON under user_referral_promo_code_data.
        getSharedPreferences().edit().putString("user_referral_promo_code_data", data).apply();
    }

    public static String getInitialBranchData() {
        // Read from the install-based file so it survives clearAll; the key initital_branch_data
        // must keep that exact spelling. null when never set.
        return getInstallBasedPreferences().getString("initital_branch_data", null);
    }

    public static void setInitialBranchData(String branchData) {
        getInstallBasedPreferences().edit().putString("initital_branch_data", branchData).apply();
    }

    public static FlashSaleResponse.FlashSaleData getFlashSaleData() {
        String json = getSharedPreferences().getString("flash_sale_data", "");
        // An empty string parses to null, so this returns null until setFlashSaleData has run.
        return new Gson().fromJson(json, FlashSaleResponse.FlashSaleData.class);
    }

    public static void setFlashSaleData(FlashSaleResponse.FlashSaleData flashSaleData) {
        String json = new Gson().toJson(flashSaleData);
        getSharedPreferences().edit().putString("flash_sale_data", json).apply();
    }

    public static boolean isPaketWowAnimationShown() {
        // false until setPaketWowAnimationShown stores a value.
        return getSharedPreferences().getBoolean("should_show_paket_wow_animation_shown", false);
    }

    public static void setPaketWowAnimationShown(boolean isShown) {
        getSharedPreferences().edit().putBoolean("should_show_paket_wow_animation_shown", isShown).apply();
    }

    public static boolean isChatAnimationShown() {
        // false until setChatAnimationShown stores a value.
        return getSharedPreferences().getBoolean("should_show_chat_animation_shown", false);
    }

    public static void setChatAnimationShown(boolean isShown) {
        getSharedPreferences().edit().putBoolean("should_show_chat_animation_shown", isShown).apply();
    }

    public static void setBooleanTrue(String key) {
        // Same effect as setBooleanPref(key, true).
        getSharedPreferences().edit().putBoolean(key, true).apply();
    }

    public static boolean getBooleanFlag(String key) {
        // Behaves exactly like getBooleanPref: the same file, the same false default.
        return getSharedPreferences().getBoolean(key, false);
    }

    public static void setBillBookData(BillBookData billBookData) {
        // A null argument is stored as the JSON text null, which getBillBookData reads back as
        // null.
        getSharedPreferences().edit().putString("bill_book_data", new Gson().toJson(billBookData)).apply();
    }

    public static BillBookData getBillBookData() {
        String json = getSharedPreferences().getString("bill_book_data", null);
        // With no stored value the string is null, and Gson returns null for a null string, so
        // this returns null until setBillBookData has run.
        return new Gson().fromJson(json, BillBookData.class);
    }

    public static String getDocket() {
        // null when no docket is stored.
        return getSharedPreferences().getString("docket", null);
    }

    public static void setDocket(String docket) {
        getSharedPreferences().edit().putString("docket", docket).apply();
    }

    public static long getSessionTimeOutTime() {
        // -1L means no session timeout time has been stored.
        return getSharedPreferences().getLong("session_time_out_time", -1L);
    }

    /**
     * The boxed argument is unboxed for putLong, so it must be non-null or a NullPointerException
     * is thrown before anything is written.
     */
    public static void setSessionTimeOutTime(Long sessionTimeOutValue) {
        getSharedPreferences().edit().putLong("session_time_out_time", sessionTimeOutValue).apply();
    }

    public static boolean shouldShowSetupFingerprintDialog() {
        // false until setShowSetupFingerprintDialog stores a value.
        return getSharedPreferences().getBoolean("should_show_setup_fingerprint_dialog", false);
    }

    public static void setShowSetupFingerprintDialog(boolean shouldShowSetupFingerprintDialog) {
        getSharedPreferences().edit().putBoolean("should_show_setup_fingerprint_dialog", shouldShowSetupFingerprintDialog).apply();
    }

    public static void setApiBlockedBySessionTimeout(boolean isApiBlockedBySessionTimeout) {
        getSharedPreferences().edit().putBoolean("is_api_blocked_by_session_timeout", isApiBlockedBySessionTimeout).apply();
    }

    /**
     * Paired with setApiBlockedBySessionTimeout on the same key; false until set.
     */
    public static boolean isApiBlockedBySessionTimeout() {
        return getSharedPreferences().getBoolean("is_api_blocked_by_session_timeout", false);
    }

    /**
     * Same never-null pattern as getBaseExtraData: absent, empty, null-valued or unparseable data
     * yields new BaseSegmentationData(), and exceptions are reported to Crashlytics.
     */
    public static BaseSegmentationData getSegmentationData() {
        try {
            String json = getSharedPreferences().getString("segmentation_data", null);
            BaseSegmentationData segmentationData = null;
            if (!TextUtils.isEmpty(json))
                segmentationData = new Gson().fromJson(json, BaseSegmentationData.class);
            return (segmentationData == null) ? new BaseSegmentationData() : segmentationData;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return new BaseSegmentationData();
        }
    }

    public static void setSegmentationData(String segmentationData) {
        getSharedPreferences().edit().putString("segmentation_data", segmentationData).apply();
    }

    public static void setProgramDataLastSyncTime(long lastSyncTime) {
        getSharedPreferences().edit().putLong("program_data_last_sync_time", lastSyncTime).apply();
    }

    public static long getProgramDataLastSyncTime() {
        // 0L when program data has never been synced, so any real sync time compares as later.
        return getSharedPreferences().getLong("program_data_last_sync_time", 0L);
    }

    /**
     * Never returns null; parse exceptions are reported to Crashlytics and replaced by a default
     * CertificateResponse.
     */
    public static CertificateResponse getCertificateResponse() {
        try {
            String json = getSharedPreferences().getString("certificate_response", null);
            CertificateResponse certificateResponse = null;
            if (!TextUtils.isEmpty(json))
                certificateResponse = new Gson().fromJson(json, CertificateResponse.class);
            return (certificateResponse == null) ? new CertificateResponse() : certificateResponse;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return new CertificateResponse();
        }
    }

    public static void setCertificateResponse(String certificateResponse) {
        getSharedPreferences().edit().putString("certificate_response", certificateResponse).apply();
    }

    public static void setUserPin(String inputStr) {
        // Stored as a plain string in the main file, so clearAll removes it; getUserPin returns ""
        // when none is stored.
        getSharedPreferences()
                .edit()
                .putString("user_pin", inputStr)
                .apply();
    }

    public static String getUserPin() {
        return getSharedPreferences().getString("user_pin", "");
    }

    /**
     * Values are deserialized as Integer through the TypeToken; an empty string gives an empty
     * map, and a syntax error is logged with the raw JSON before an empty map is returned.
     */
    public static HashMap<String, Integer> getPendingTransactions() {
        String json = getSharedPreferences().getString("pending_transactions", "");
        if (TextUtils.isEmpty(json))
            return new HashMap<>();
        else {
            HashMap<String, Integer> hashMap;
            Type type = new TypeToken<HashMap<String, Integer>>() {
            }.getType();
            try {
                hashMap = new Gson().fromJson(json, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Crashlytics.log(json);
                Crashlytics.logException(new Exception(AppPreferences.class.getSimpleName() + " :: " + json));
                return new HashMap<>();
            }

            // Guards against stored JSON that Gson maps to null, so callers always receive a map.
            if (hashMap != null) return hashMap;
            return new HashMap<>();
        }
    }

    public static void setPendingTransactions(String inputStr) {
        getSharedPreferences()
                .edit()
                .putString("pending_transactions", inputStr)
                .apply();
    }

    /**
     * Same never-null pattern as the other object getters; parse exceptions are reported to
     * Crashlytics and replaced by new UserPersonaliseData().
     */
    public static UserPersonaliseData getUserPersonaliseData() {
        try {
            String json = getSharedPreferences().getString("users_personalise_data", null);
            UserPersonaliseData userPersonaliseData = null;
            if (!TextUtils.isEmpty(json))
                userPersonaliseData = new Gson().fromJson(json, UserPersonaliseData.class);
            return (userPersonaliseData == null) ? new UserPersonaliseData() : userPersonaliseData;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return new UserPersonaliseData();
        }
    }

    public static void setUserPersonaliseData(String userPersonaliseDataStr) {
        getSharedPreferences().edit().putString("users_personalise_data", userPersonaliseDataStr).apply();
    }

    /**
     * Uses recharged_data_last_changed_time, a different key from recharge_data_lat_called_time
     * used by setRechargeDataLastCalledTime.
     */
    public static void setRechargedDataLastChangedTime(long lastSyncTime) {
        getSharedPreferences().edit().putLong("recharged_data_last_changed_time", lastSyncTime).apply();
    }

    /**
     * Same parse-and-fallback logic as getAyoCategories, reading the separate key
     * labeled_ayocategory.
     */
    public static List<AyoCategory> getLabeledAyoCategories() {
        String json = getSharedPreferences().getString("labeled_ayocategory", "");
        if (TextUtils.isEmpty(json))
            return new ArrayList<>();
        else {
            List<AyoCategory> list;
            Type type = new TypeToken<ArrayList<AyoCategory>>() {
            }.getType();
            try {
                list = new Gson().fromJson(json, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Crashlytics.log(json);
                return new ArrayList<>();
            }

            if (list != null) return list;
            return new ArrayList<>();
        }
    }
    public static void setLabeledAyoCategories(String ayoCategories) {
        getSharedPreferences().edit().putString("labeled_ayocategory", ayoCategories).apply();
    }
    /**
     * Reads through getSuccessCounter, which defaults to 0, so the first call stores 1. The read
     * and the write are separate steps.
     */
    public static void incrementSuccessCounter() {
        int successCounter = getSuccessCounter();
        successCounter = successCounter + 1;
        getSharedPreferences().edit().putInt("success_counter",successCounter).apply();

    }
    public static int  getSuccessCounter() {
          return getSharedPreferences().getInt("success_counter",0);
    }

}
