// Part of the backend stand-in (see Backend): one member's account as the service keeps it.
package backend;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;

final class Account {

    final String phone;
    /** The profile in the form the app's User model reads (userPhone, userName, walletAmount, ...). */
    final JsonObject user = new JsonObject();
    /** SHA-256 of the phone number and the PIN; the PIN itself is not kept. */
    String pinHash;
    /** The devices (deviceId header) that confirmed an OTP for this number. */
    final Set<String> devices = ConcurrentHashMap.newKeySet();
    /** Set by forgotPin; once its OTP is confirmed, resettingPin lets the next verifyPin set a new PIN. */
    boolean resetRequested;
    boolean resettingPin;
    /** The products personalised for this member (personalizeDataApi), from the seed's member. */
    com.google.gson.JsonArray personalizeData = new com.google.gson.JsonArray();
    /** The push token the app last sent. */
    String deviceToken;
    /** Social accounts (login type and access token) linked at registration. */
    String socialToken;
    /**
     * This member's orders, oldest first, each a JsonObject in the form of the app's history row
     * (model.history.TransactionHistory); stubs/backend/Payments.java lists its keys.
     */
    final List<JsonObject> transactions = new CopyOnWriteArrayList<>();
    /** Shipping details stored for a purchase (storeTransactionInfo), by category code. */
    final java.util.Map<String, JsonObject> shipping = new ConcurrentHashMap<>();
    /** The inquiries this member asked billers for (doInquiry), by inquiry id. */
    final java.util.Map<String, JsonObject> inquiries = new ConcurrentHashMap<>();
    /** The bills computed for this member (getProductData), by inquiry id: what Payments charges for them. */
    final java.util.Map<String, JsonObject> bills = new ConcurrentHashMap<>();
    /** Wallet (see Wallet): the passcode's hash, the eKYC submission id and images by document type, cash-out requests, auto-debit per customer number. */
    String passcodeHash;
    int ekycId;
    final java.util.Map<Integer, byte[]> ekycImages = new ConcurrentHashMap<>();
    final java.util.List<com.google.gson.JsonObject> cashOuts = new java.util.concurrent.CopyOnWriteArrayList<>();
    final java.util.Map<String, Boolean> autoDebits = new java.util.LinkedHashMap<>();
    /** Engagement: the members who used this member's referral code, the pushes opened, the verification mails sent. */
    final java.util.List<com.google.gson.JsonObject> referredMembers = new java.util.concurrent.CopyOnWriteArrayList<>();
    final Set<String> openedNotifications = ConcurrentHashMap.newKeySet();
    int verificationMails;

    Account(String phone, int userId) {
        this.phone = phone;
        user.addProperty("userPhone", phone);
        user.addProperty("userId", String.valueOf(userId));
        user.addProperty("userName", "");
        user.addProperty("walletAmount", "0");
        user.addProperty("userLanguage", "en");
        user.addProperty("success", "1");
        user.addProperty("status", 1);
        Wallet.ekyc(this);
    }
}
