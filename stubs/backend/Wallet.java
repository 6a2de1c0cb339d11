// Part of the backend stand-in (see Backend): the member's wallet beyond paying. eKYC (the ID card
// and selfie images are kept on the account, the submission moves the documents to "submitted"
// until the operator's review decides), one-time passwords for account actions, the wallet
// passcode, cash-out requests (the amount leaves the balance and comes back on cancel) and the
// auto-debit settings per customer number.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;

import static backend.Backend.accounts;
import static backend.Backend.hash;
import static backend.Backend.ok;
import static backend.Backend.phoneKey;
import static backend.Backend.reply;
import static backend.Backend.seed;

public final class Wallet {

    static final int CASH_OUT_MINIMUM = 10000;

    private Wallet() {
    }

    static void register() {
        Backend.route("/api/ekyc/upload", Wallet::ekycUpload);
        Backend.route("/api/ekyc/submit", Wallet::ekycSubmit);
        Backend.route("/api/users/generateOTP", call -> {
            Account account = call.account();
            if (account == null) {
                return Accounts.expired();
            }
            Backend.sendOtp(account.phone);
            return ok(null);
        });
        Backend.route("/api/users/verifyOTP", call -> {
            Account account = call.account();
            if (account == null) {
                return Accounts.expired();
            }
            String otp = String.valueOf(call.param("otp")).trim();
            return otp.equals(Backend.otps.get(account.phone)) ? ok(null) : wrongOtp();
        });
        Backend.route("/api/users/setUserWalletPin", Wallet::setPasscode);
        Backend.route("/api/users/verifyWPasscode", call -> {
            Account account = call.account();
            if (account == null) {
                return Accounts.expired();
            }
            return passcodeMatches(account, call.param("passcode")) ? ok(null) : wrongPasscode();
        });
        Backend.route("/api/users/toggleWSecurityStatus", call -> {
            Account account = call.account();
            if (account == null) {
                return Accounts.expired();
            }
            if (!passcodeMatches(account, call.param("passcode"))) {
                return wrongPasscode();
            }
            account.user.addProperty("passCodeState", Integer.parseInt(call.param("passCodeState")));
            return ok(null);
        });
        Backend.route("/api/users/cashoutInfo", call -> {
            Account account = call.account();
            return account == null ? Accounts.expired() : ok(cashOutData(account));
        });
        Backend.route("/api/users/cashoutRequest", Wallet::cashOut);
        Backend.route("/api/users/cashoutCancelRequest", Wallet::cancelCashOut);
        Backend.route("/api/autodebits/updateStatus", Wallet::updateAutoDebit);
    }

    private static JsonObject wrongOtp() {
        return reply(400, "The verification code is wrong or has expired.", null);
    }

    private static JsonObject wrongPasscode() {
        return reply(400, "Incorrect passcode. Please try again.", null);
    }

    private static String decode(String base64) {
        return base64 == null || base64.trim().isEmpty() ? "" : new String(Base64.getMimeDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
    }

    static boolean passcodeMatches(Account account, String base64) throws Exception {
        return account.passcodeHash != null && account.passcodeHash.equals(hash(account.phone, "wallet:" + decode(base64)));
    }

    /**
     * A fingerprint token (biom): the app keeps the phone number, its device id and the secret it
     * stored last (the PIN of its last PIN login, or the wallet passcode once one is set), base64,
     * and sends that once the fingerprint is read.
     */
    static boolean biometricMatches(Account account, String biom) throws Exception {
        String token = decode(biom);
        String secret = token.length() >= 6 ? token.substring(token.length() - 6) : "";
        return token.startsWith(account.phone) && (hash(account.phone, secret).equals(account.pinHash)
                || hash(account.phone, "wallet:" + secret).equals(account.passcodeHash));
    }

    /**
     * The PIN a wallet payment (doRecharge) or a cash out carries: the app asks for it on
     * LoginFlowActivity's PIN sheet, which checks the login PIN (verifyPin), or sends the
     * fingerprint token (biom) instead.
     */
    static boolean pinMatches(Account account, String base64, String biom) throws Exception {
        return biom == null || biom.isEmpty() ? hash(account.phone, decode(base64)).equals(account.pinHash) : biometricMatches(account, biom);
    }

    /** The first passcode is set as it is; changing one needs the OTP last sent to the member. */
    private static Object setPasscode(Backend.Call call) throws Exception {
        Account account = call.account();
        if (account == null) {
            return Accounts.expired();
        }
        String passcode = decode(call.param("passcode"));
        if (!passcode.matches("\\d{6}")) {
            return reply(400, "The passcode must be 6 digits.", null);
        }
        if (account.passcodeHash != null && !Backend.useOtp(account.phone, call.param("otp"))) {
            return wrongOtp();
        }
        account.passcodeHash = hash(account.phone, "wallet:" + passcode);
        account.user.addProperty("passCodeState", 1);
        return ok(null);
    }

    /** The member's user data as getUserDataApi sends it: hasTopupTransaction once the member has made a top-up. */
    static JsonObject user(Account account) {
        for (JsonObject order : account.transactions) {
            if ("topup".equals(order.get("responseType").getAsString())) {
                account.user.addProperty("hasTopupTransaction", true);
            }
        }
        return account.user;
    }

    // ---------------------------------------------------------------- eKYC

    /** The eKYC state in the User model's form (status, documentStatus); a member starts "pending" with no documents. */
    static JsonObject ekyc(Account account) {
        if (!account.user.has("eKYC")) {
            JsonObject ekyc = new JsonObject();
            ekyc.addProperty("status", "pending");
            ekyc.add("documentStatus", new JsonArray());
            account.user.add("eKYC", ekyc);
        }
        return account.user.getAsJsonObject("eKYC");
    }

    /** The file part of a multipart body (or the whole body when it is not multipart). */
    private static byte[] filePart(Backend.Call call) {
        String type = String.valueOf(call.header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return call.body;
        }
        String text = new String(call.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + 9).trim();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            if (part.contains("name=\"file\"") && start >= 0) {
                String content = part.substring(start + 4);
                return content.substring(0, content.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return new byte[0];
    }

    /** Keeps the image of document type 1 (ID card) or 2 (selfie) and reads the card's fields. */
    private static Object ekycUpload(Backend.Call call) {
        Account account = call.account();
        if (account == null) {
            return Accounts.expired();
        }
        int type = "2".equals(call.param("type")) ? 2 : 1;
        byte[] image = filePart(call);
        if (image.length == 0) {
            return reply(400, "The photo could not be read. Please take it again.", null);
        }
        account.ekycImages.put(type, image);
        if (account.ekycId == 0) {
            account.ekycId = Backend.ids.incrementAndGet();
        }
        JsonArray fields = new JsonArray();
        if (type == 1) {
            fields.add(field("NIK", "3171" + account.phone.substring(account.phone.length() - 8) + "0001"));
            fields.add(field("Nama", account.user.get("userName").getAsString()));
        }
        JsonObject data = new JsonObject();
        data.add("eKYCData", fields);
        data.addProperty("eKYCId", account.ekycId);
        data.addProperty("isVerified", true);
        return ok(data);
    }

    private static JsonObject field(String key, String value) {
        JsonObject field = new JsonObject();
        field.addProperty("key", key);
        field.addProperty("value", value);
        return field;
    }

    /** Each uploaded document becomes "submitted"; with both, the whole request waits for review. */
    private static Object ekycSubmit(Backend.Call call) {
        Account account = call.account();
        if (account == null) {
            return Accounts.expired();
        }
        if (account.ekycId == 0 || !String.valueOf(account.ekycId).equals(call.param("eKYCId"))) {
            return reply(404, "No uploaded document was found. Please take the photo again.", null);
        }
        JsonObject ekyc = ekyc(account);
        JsonArray documents = new JsonArray();
        for (int type = 1; type <= 2; type++) {
            JsonObject document = new JsonObject();
            document.addProperty("status", account.ekycImages.containsKey(type) ? "submitted" : "pending");
            document.addProperty("eKYCId", account.ekycId);
            documents.add(document);
        }
        ekyc.add("documentStatus", documents);
        ekyc.addProperty("status", account.ekycImages.size() == 2 ? "submitted" : "pending");
        return ok(ekyc);
    }

    /** The operator's review approves the member's submitted ID card and selfie. */
    public static void approveEkyc(String phone) {
        JsonObject ekyc = ekyc(accounts.get(phoneKey(phone)));
        ekyc.addProperty("status", "approved");
        for (JsonElement document : ekyc.getAsJsonArray("documentStatus")) {
            document.getAsJsonObject().addProperty("status", "approved");
        }
    }

    /** The images the member uploaded for document type 1 (ID card) or 2 (selfie), or null. */
    public static byte[] ekycImage(String phone, int type) {
        byte[] image = accounts.get(phoneKey(phone)).ekycImages.get(type);
        return image == null ? null : Arrays.copyOf(image, image.length);
    }

    // ---------------------------------------------------------------- cash out

    static long balance(Account account) {
        return Long.parseLong(account.user.get("walletAmount").getAsString());
    }

    private static JsonObject openCashOut(Account account) {
        for (JsonObject cashOut : account.cashOuts) {
            if ("Processing".equals(cashOut.get("status").getAsString())) {
                return cashOut;
            }
        }
        return null;
    }

    /** The CashOutData the screen shows: the limits, and the open request once there is one. */
    private static JsonObject cashOutData(Account account) {
        long balance = balance(account);
        JsonObject cashOut = openCashOut(account);
        JsonObject data = new JsonObject();
        data.addProperty("walletAmount", String.valueOf(balance));
        data.addProperty("minAmount", CASH_OUT_MINIMUM);
        data.addProperty("maxAmount", balance);
        data.addProperty("isProcessed", cashOut != null);
        data.addProperty("isEligibleForCashout", balance >= CASH_OUT_MINIMUM);
        if (cashOut != null) {
            data.add("cashout", cashOut);
        }
        return data;
    }

    private static Object cashOut(Backend.Call call) throws Exception {
        Account account = call.account();
        if (account == null) {
            return Accounts.expired();
        }
        if ("1".equals(String.valueOf(account.user.get("passCodeState"))) && !pinMatches(account, call.param("passcode"), call.param("biom"))) {
            return reply(400, "Incorrect PIN. Please try again.", null);
        }
        long amount = Long.parseLong(call.param("amount").replaceAll("\\D", ""));
        JsonObject bank = bank(call.param("bankId"));
        if (openCashOut(account) != null) {
            return reply(400, "You already have a cash out request in process.", null);
        }
        if (amount < CASH_OUT_MINIMUM || amount > balance(account)) {
            return reply(400, "The amount is more than your balance or below the minimum.", null);
        }
        if (bank == null) {
            return reply(400, "Please choose a bank.", null);
        }
        int id = Backend.ids.incrementAndGet();
        JsonObject cashOut = new JsonObject();
        cashOut.addProperty("id", id);
        cashOut.addProperty("cashoutId", "CO" + id);
        cashOut.addProperty("amount", amount);
        cashOut.addProperty("reason", call.param("reason"));
        cashOut.addProperty("status", "Processing");
        cashOut.addProperty("note", bank.get("bankName").getAsString() + " " + call.param("bankAccountNumber") + " a.n. " + call.param("userBankName"));
        cashOut.addProperty("createdAt", LocalDateTime.now(ZoneId.of("Asia/Jakarta")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        cashOut.addProperty("logo", bank.get("bankLogo").getAsString());
        cashOut.addProperty("displayMessage", "The money is sent to " + cashOut.get("note").getAsString() + " within 3 working days.");
        account.cashOuts.add(cashOut);
        account.user.addProperty("walletAmount", String.valueOf(balance(account) - amount));
        return ok(cashOutData(account));
    }

    /** A bank of the app's bank list (the Firebase data's extraData banks), by id. */
    private static JsonObject bank(String id) {
        for (JsonElement bank : seed.getAsJsonArray("banks")) {
            if (bank.getAsJsonObject().get("id").getAsString().equals(id)) {
                return bank.getAsJsonObject();
            }
        }
        return null;
    }

    /** A request still processing is cancelled and its amount goes back to the balance. */
    private static Object cancelCashOut(Backend.Call call) {
        Account account = call.account();
        if (account == null) {
            return Accounts.expired();
        }
        JsonObject cashOut = openCashOut(account);
        if (cashOut == null || !cashOut.get("cashoutId").getAsString().equals(call.param("cashoutId"))) {
            return reply(400, "This request can no longer be cancelled.", null);
        }
        cashOut.addProperty("status", "Cancelled");
        account.user.addProperty("walletAmount", String.valueOf(balance(account) + cashOut.get("amount").getAsLong()));
        JsonObject data = cashOutData(account);
        data.add("cashout", cashOut);
        return ok(data);
    }

    // ---------------------------------------------------------------- auto-debit

    /** Turns a customer number's auto-debit on or off; the reply lists the member's upcoming debits. */
    private static Object updateAutoDebit(Backend.Call call) {
        Account account = call.account();
        if (account == null) {
            return Accounts.expired();
        }
        String idpel = call.param("idpel");
        if (idpel == null || !seed.getAsJsonObject("autoDebitBills").has(idpel)) {
            return reply(400, "Auto debit is not available for this customer number.", null);
        }
        account.autoDebits.put(idpel, Boolean.parseBoolean(call.param("optStatus")));
        JsonObject data = new JsonObject();
        data.add("upcomingAutoDebits", upcomingAutoDebits(account));
        return ok(data);
    }

    /**
     * The auto-debit offer on a bill or a transaction (autoDebitSwitch, autoDebitInfo) for a
     * customer number that has one: registered (1) once it is on, offered (0) otherwise.
     */
    static JsonObject withAutoDebit(Account account, JsonObject target, String idpel) {
        if (account != null && idpel != null && seed.getAsJsonObject("autoDebitBills").has(idpel)) {
            JsonObject info = new JsonObject();
            info.addProperty("registeredStatus", Boolean.TRUE.equals(account.autoDebits.get(idpel)) ? 1 : 0);
            info.addProperty("descTitle", "Never miss this bill");
            info.addProperty("description", seed.getAsJsonObject("autoDebitTnC").get("description").getAsString());
            info.addProperty("questionText", "Pay " + idpel + " automatically every month?");
            info.addProperty("bgColor", "#E3F2FD");
            info.add("autoDebitTnC", seed.get("autoDebitTnC"));
            target.addProperty("autoDebitSwitch", true);
            target.add("autoDebitInfo", info);
        }
        return target;
    }

    /** The member's customer numbers with auto-debit, in the UpcomingAutoDebit form (for the history breakdown too). */
    static JsonArray upcomingAutoDebits(Account account) {
        JsonArray list = new JsonArray();
        account.autoDebits.forEach((idpel, on) -> {
            JsonObject bill = seed.getAsJsonObject("autoDebitBills").getAsJsonObject(idpel).deepCopy();
            bill.addProperty("idpel", idpel);
            java.time.LocalDate due = java.time.LocalDate.now().plusMonths(1).withDayOfMonth(bill.remove("billingDay").getAsInt());
            bill.addProperty("billingDateStamp", String.valueOf(due.atStartOfDay(java.time.ZoneId.of("Asia/Jakarta")).toEpochSecond()));
            bill.addProperty("optStatus", on);
            bill.add("autoDebitTnC", seed.get("autoDebitTnC"));
            list.add(bill);
        });
        return list;
    }
}
