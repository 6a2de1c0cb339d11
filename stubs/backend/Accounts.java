// Part of the backend stand-in (see Backend): signing in and the account itself. A number is
// confirmed by an OTP on each new device; a new number then registers with a PIN, a known one signs
// in with its PIN, which is kept hashed. Every login issues a docket that later calls carry.
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static backend.Backend.accounts;
import static backend.Backend.dockets;
import static backend.Backend.hash;
import static backend.Backend.ok;
import static backend.Backend.phoneKey;
import static backend.Backend.reply;
import static backend.Backend.seed;

final class Accounts {

    // the app's UserAccountStatus codes
    static final int NEW_PHONE = 1001, READY_FOR_ONBOARDING = 1004, ACTIVATED = 2001, SETUP_PIN = 2003,
            CREATE_USER_PIN = 2005, LINK_SOCIAL_MEDIA_ACCOUNT = 2007, RESET_PIN = 2009;

    /** "phone|device" pairs whose OTP was confirmed and not yet used for a registration. */
    static final Set<String> confirmed = ConcurrentHashMap.newKeySet();

    private Accounts() {
    }

    static void register() {
        Backend.route("/v1/members/verifyAccount", Accounts::verifyAccount);
        Backend.route("/v1/members/verifyAccessToken", Accounts::verifyAccessToken);
        Backend.route("/v1/members/verifyOTP", Accounts::verifyOtp);
        Backend.route("/v1/members/resendOTP", call -> {
            Backend.sendOtp(call.param("phoneNumber"));
            return ok(null);
        });
        Backend.route("/v1/members/registerAPI", Accounts::registerUser);
        Backend.route("/v1/members/verifyPin", Accounts::verifyPin);
        Backend.route("/v1/members/forgotPin", Accounts::forgotPin);
        Backend.route("/v1/members/personalizeDataApi", call -> {
            Account account = call.account();
            if (account == null) {
                return expired();
            }
            JsonObject data = new JsonObject();
            data.add("personalizeData", account.personalizeData);
            data.addProperty("count", account.personalizeData.size());
            data.addProperty("updatedTime", seed.get("updatedTime").getAsLong());
            return ok(data);
        });
        Backend.route("/getUserDataApi", call -> {
            Account account = call.account();
            return account == null ? expired() : Wallet.user(account);
        });
        Backend.route("/updateDeviceTokenApi", call -> {
            Account account = call.account();
            if (account == null) {
                return expired();
            }
            account.deviceToken = call.param("device_token");
            JsonObject json = new JsonObject();
            json.addProperty("success", "1");
            return json;
        });
        Backend.route("/api/users/getFirebaseToken", call -> {
            Account account = call.account();
            if (account == null || !account.phone.equals(phoneKey(call.param("idpel")))) {
                return expired();
            }
            JsonObject data = new JsonObject();
            data.addProperty("idpel", account.phone);
            data.addProperty("token", customToken(account.phone));
            return ok(data);
        });
        Backend.route("/logoutApi", call -> {
            dockets.remove(String.valueOf(call.header("docket")));
            return ok(null);
        });
    }

    static JsonObject expired() {
        return reply(401, "Your session has ended. Please log in again.", null);
    }

    /** The device a request comes from (its deviceId header; "" where the device has none). */
    static String device(Backend.Call call) {
        String device = call.header("deviceId");
        return device != null ? device : "";
    }

    private static JsonObject status(int status, String phone) {
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        data.addProperty("phoneNumber", phone);
        if (status == READY_FOR_ONBOARDING) {
            data.add("ageRange", seed.get("ageRange"));
            data.add("segments", seed.get("segments"));
        }
        return ok(data);
    }

    /** The account's next step on this device; a number new here gets an OTP by SMS. */
    private static Object verifyAccount(Backend.Call call) {
        String phone = phoneKey(call.param("phoneNumber"));
        String device = device(call);
        Account account = accounts.get(phone);
        if (account == null) {
            if (confirmed.contains(phone + "|" + device)) {
                return status(READY_FOR_ONBOARDING, phone);
            }
            Backend.sendOtp(phone);
            return status(NEW_PHONE, phone);
        }
        if (!account.devices.contains(device)) {
            if (!confirmed.remove(phone + "|" + device)) {
                Backend.sendOtp(phone);
                return status(SETUP_PIN, phone);
            }
            account.devices.add(device);
        }
        if (account.resettingPin) {
            return status(RESET_PIN, phone);
        }
        String social = social(call);
        if (social != null && !social.equals(account.socialToken)) {
            // a social account joins a number only through an OTP to that number
            Backend.sendOtp(phone);
            return status(LINK_SOCIAL_MEDIA_ACCOUNT, phone);
        }
        return status(account.pinHash == null ? CREATE_USER_PIN : ACTIVATED, phone);
    }

    /** The Google or Facebook account a request names ("gmail:<token>"), or null for a phone login. */
    private static String social(Backend.Call call) {
        return "default".equals(call.param("loginType")) || isEmpty(call.param("accessToken")) ? null
                : call.param("loginType") + ":" + call.param("accessToken");
    }

    /** A social account linked to a number goes on to its PIN; an unknown one is asked for its number. */
    private static Object verifyAccessToken(Backend.Call call) {
        String social = social(call);
        for (Account account : accounts.values()) {
            if (social != null && social.equals(account.socialToken)) {
                return status(ACTIVATED, account.phone);
            }
        }
        return status(NEW_PHONE, "");
    }

    private static Object verifyOtp(Backend.Call call) {
        String phone = phoneKey(call.param("phoneNumber"));
        String otp = new String(Base64.getDecoder().decode(String.valueOf(call.param("OTP")).trim()), StandardCharsets.UTF_8);
        if (!Backend.useOtp(phone, otp)) {
            return reply(400, "The verification code is wrong or has expired.", null);
        }
        confirmed.add(phone + "|" + device(call));
        Account account = accounts.get(phone);
        if (account != null && account.resetRequested) {
            account.resetRequested = false;
            account.resettingPin = true;
        }
        if (account != null && social(call) != null) {
            account.socialToken = social(call);
        }
        return ok(new JsonObject());
    }

    private static Object registerUser(Backend.Call call) throws Exception {
        String phone = phoneKey(call.param("phoneNumber"));
        String device = device(call);
        if (accounts.containsKey(phone) || !confirmed.remove(phone + "|" + device)) {
            return reply(400, "Please verify your phone number first.", null);
        }
        Account account = new Account(phone, Backend.ids.incrementAndGet());
        account.pinHash = hash(phone, decode(call.param("newPin")));
        account.devices.add(device);
        account.user.addProperty("ageRange", call.param("ageRange"));
        account.user.addProperty("unverifiedEmail", call.param("email"));
        account.user.addProperty("userLanguage", call.param("language"));
        account.user.addProperty("onboarding", false);
        account.socialToken = social(call);
        accounts.put(phone, account);
        return loggedIn(account);
    }

    /**
     * Checks the PIN, or sets a new one after forgotPin and its OTP (type RESET_PIN) or where the
     * account has none (CREATE_USER_PIN). A device that has not confirmed an OTP gets 202 and an OTP.
     */
    private static Object verifyPin(Backend.Call call) throws Exception {
        String phone = phoneKey(call.param("phoneNumber"));
        Account account = accounts.get(phone);
        if (account == null) {
            return reply(404, "This phone number is not registered.", null);
        }
        String newPin = decode(call.param("newPin"));
        if (!newPin.isEmpty()) {
            if (!account.resettingPin && account.pinHash != null) {
                return reply(400, "Please verify your phone number first.", null);
            }
            account.pinHash = hash(phone, newPin);
            account.resettingPin = false;
        } else if ("TouchId".equals(call.param("authType")) ? !Wallet.biometricMatches(account, call.param("biom"))
                : !hash(phone, decode(call.param("pin"))).equals(account.pinHash)) {
            return reply(400, "Incorrect PIN. Please try again.", null);
        }
        if (!account.devices.contains(device(call))) {
            Backend.sendOtp(phone);
            return reply(202, "Please confirm this device with the code we sent by SMS.", new JsonObject());
        }
        return loggedIn(account);
    }

    private static Object forgotPin(Backend.Call call) {
        String phone = phoneKey(call.param("phoneNumber"));
        Account account = accounts.get(phone);
        if (account == null) {
            return reply(404, "This phone number is not registered.", null);
        }
        account.resetRequested = true;
        Backend.sendOtp(phone);
        return ok(new JsonObject());
    }

    /** A new docket for the account: the reply verifyPin and registerAPI give. */
    static JsonObject loggedIn(Account account) {
        String docket = Backend.token();
        dockets.put(docket, account.phone);
        JsonObject data = new JsonObject();
        data.add("userData", account.user);
        data.addProperty("docket", docket);
        return ok(data);
    }

    /** A Firebase custom token (an unsigned JWT here) whose uid is the phone number. */
    private static String customToken(String phone) {
        // A Firebase custom token that Firebase Authentication accepts is signed with RS256 by a
        // service account and carries iss, sub, aud and exp claims besides uid and iat. This one
        // has only uid and iat, and its third part is a random token rather than a signature.
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        JsonObject claims = new JsonObject();
        claims.addProperty("uid", phone);
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + "." + Backend.token();
    }

    private static String decode(String base64) {
        return isEmpty(base64) ? "" : new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
