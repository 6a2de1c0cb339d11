// Part of the backend stand-in (see Backend): one member's account as the service keeps it.
package backend;

import com.google.gson.JsonObject;

import java.util.Set;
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
    /** The push token the app last sent. */
    String deviceToken;
    /** Social accounts (login type and access token) linked at registration. */
    String socialToken;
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
    }
}
