// Part of the backend stand-in (see Backend): the account's engagement side. Referral (the members
// who used a member's code and the bonus earned), opened push notifications, profile updates with
// e-mail verification, account deletion after an OTP (sent by Wallet's generateOTP), and the
// program prices.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Backend.accounts;
import static backend.Backend.ok;
import static backend.Backend.phoneKey;
import static backend.Backend.reply;
import static backend.Backend.seed;

public final class Engagement {

    private Engagement() {
    }

    static void register() {
        Backend.route("/api/referral/getReferralList", Engagement::referralList);
        Backend.route("/api/referral/getReferralInstructions", call -> call.account() == null
                ? Accounts.expired() : ok(seed.getAsJsonObject("referralProgram").get("instructions")));
        Backend.route("/api/notifications/update", call -> {
            Account account = call.account();
            if (account == null) {
                return Accounts.expired();
            }
            account.openedNotifications.add(call.param("pnId"));
            return ok(null);
        });
        Backend.route("/updateUserDataApi", Engagement::updateUserData);
        Backend.route("/api/users/resendVerificationEmail", call -> {
            Account account = call.account();
            if (account == null) {
                return Accounts.expired();
            }
            if (account.user.has("isEmailVerified") && account.user.get("isEmailVerified").getAsBoolean()) {
                return reply(400, "Your e-mail address is already verified.", null);
            }
            sendVerificationMail(account);
            return ok(account.user);
        });
        Backend.route("/api/users/deleteAcount", call -> {
            Account account = call.account();
            if (account == null) {
                return Accounts.expired();
            }
            if (!Backend.useOtp(account.phone, call.param("otp"))) {
                return reply(400, "The verification code is wrong or has expired.", null);
            }
            accounts.remove(account.phone);
            Backend.dockets.values().removeIf(account.phone::equals);
            return ok(null);
        });
        Backend.route("/api/program/products/getProgramProductPriceComparison", Engagement::programPrices);
    }

    /** The members who used this account's referral code, one page ({page, per_page}) at a time. */
    private static Object referralList(Backend.Call call) {
        Account account = call.account();
        if (account == null) {
            return Accounts.expired();
        }
        int perPage = Integer.parseInt(call.param("per_page"));
        int from = (Integer.parseInt(call.param("page")) - 1) * perPage;
        JsonArray members = new JsonArray();
        for (int i = from; i < Math.min(from + perPage, account.referredMembers.size()); i++) {
            members.add(account.referredMembers.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("numberOfReferral", account.referredMembers.size());
        long bonus = account.user.getAsJsonObject("referral").get("totalBonusAmount").getAsLong();
        data.addProperty("totalBonusAmount", bonus);
        data.addProperty("totalBonusText", "Rp " + String.format("%,d", bonus).replace(',', '.'));
        data.add("members", members);
        if (account.referredMembers.isEmpty()) {
            JsonObject none = reply(204, "Nobody has used your referral code yet.", data);
            none.addProperty("success", true);
            return none;
        }
        return ok(data);
    }

    /**
     * Another member entered this referral code at checkout on their own phone (checkPromo's
     * referral case): they join the code owner's list and the owner earns the program's bonus.
     * A member counts once. Returns false when no member holds the code or it is the member's own.
     * (The member may have signed up elsewhere, so it need not be an account here.)
     */
    public static boolean memberUsedReferralCode(String memberPhone, String code) {
        Account member = accounts.get(phoneKey(memberPhone));
        Account owner = referralCodeOwner(code);
        if (owner == null || owner == member) {
            return false;
        }
        for (JsonObject used : owner.referredMembers) {
            if (used.get("memberPhone").getAsString().equals(phoneKey(memberPhone))) {
                return true;
            }
        }
        long bonus = seed.getAsJsonObject("referralProgram").get("bonusAmount").getAsLong();
        String name = member != null ? member.user.get("userName").getAsString() : "";
        name = name.isEmpty() ? phoneKey(memberPhone) : name;
        JsonObject used = new JsonObject();
        // shown masked to the code owner
        used.addProperty("name", name.length() > 6 ? name.substring(0, 4) + "****" + name.substring(name.length() - 2) : name);
        used.addProperty("iconText", name.substring(0, 1).toUpperCase());
        used.addProperty("amount", bonus);
        used.addProperty("amountColor", "#4CAF50");
        used.addProperty("memberPhone", phoneKey(memberPhone));
        owner.referredMembers.add(used);
        JsonObject referral = owner.user.getAsJsonObject("referral");
        referral.addProperty("totalBonusAmount", referral.get("totalBonusAmount").getAsLong() + bonus);
        return true;
    }

    /** The member whose referral code this is, or null. */
    static Account referralCodeOwner(String code) {
        for (Account owner : accounts.values()) {
            JsonObject referral = owner.user.getAsJsonObject("referral");
            if (referral != null && referral.get("referralCode").getAsString().equalsIgnoreCase(String.valueOf(code))) {
                return owner;
            }
        }
        return null;
    }

    /** Name, language, user type, bill-book choice and e-mail; a new e-mail is kept unverified and a link is mailed. */
    private static Object updateUserData(Backend.Call call) {
        Account account = call.account();
        if (account == null) {
            return Accounts.expired();
        }
        // "name" is the member's name; checkout sends the transfer's sender name in it too
        String[][] fields = {{"name", "userName"}, {"name", "usersBankName"}, {"userLanguage", "userLanguage"}, {"userType", "userType"},
                {"favCategoryCode", "favCategoryCode"}};
        for (String[] field : fields) {
            if (call.param(field[0]) != null) {
                account.user.addProperty(field[1], call.param(field[0]));
            }
        }
        if (call.param("billBookOptStatus") != null) {
            account.user.addProperty("billBookOptStatus", Integer.parseInt(call.param("billBookOptStatus")));
        }
        String email = call.param("primaryEmail") != null ? call.param("primaryEmail") : call.param("userEmail");
        if (email != null && !email.equalsIgnoreCase(String.valueOf(account.user.get("primaryEmail")).replace("\"", ""))) {
            account.user.addProperty("Email", email);
            account.user.addProperty("primaryEmail", email);
            account.user.addProperty("isEmailVerified", false);
            sendVerificationMail(account);
        }
        return account.user;
    }

    private static void sendVerificationMail(Account account) {
        account.verificationMails++;
        System.out.println("Mail to " + account.user.get("primaryEmail") + ": verify your e-mail address");
    }

    /** How many verification mails this member was sent. */
    public static int verificationMailsSent(String phone) {
        return accounts.get(phoneKey(phone)).verificationMails;
    }

    /** The member opens the link in the verification mail: the e-mail address is verified. */
    public static void openVerificationLink(String phone) {
        accounts.get(phoneKey(phone)).user.addProperty("isEmailVerified", true);
    }

    /** The push notifications (pnId) this member opened. */
    public static boolean notificationOpened(String phone, String pnId) {
        Account account = accounts.get(phoneKey(phone));
        return account != null && account.openedNotifications.contains(pnId);
    }

    /**
     * The program's price for each catalogue product that it discounts: the seed's program gives
     * the discount in percent and the product groups it compares, in order.
     */
    private static Object programPrices(Backend.Call call) {
        if (call.account() == null) {
            return Accounts.expired();
        }
        JsonObject program = seed.getAsJsonObject("programs").getAsJsonObject(String.valueOf(call.param("programCode")));
        if (program == null) {
            return reply(404, "This program is not available.", null);
        }
        int discount = program.get("discountPercent").getAsInt();
        JsonObject products = new JsonObject();
        for (JsonElement category : seed.getAsJsonObject("rechargeData").getAsJsonArray("categories")) {
            JsonArray billers = category.getAsJsonObject().getAsJsonArray("RechargeData");
            for (int b = 0; billers != null && b < billers.size(); b++) {
                JsonElement biller = billers.get(b);
                JsonArray details = biller.getAsJsonObject().getAsJsonArray("productDetails");
                for (int i = 0; details != null && i < details.size(); i++) {
                    JsonObject product = details.get(i).getAsJsonObject();
                    if (!product.has("rentebexPrice") || !product.has("pId")) {
                        continue; // a bill's price comes from its inquiry
                    }
                    long price = Long.parseLong(product.get("rentebexPrice").getAsString().replaceAll("\\D", ""));
                    JsonObject comparison = new JsonObject();
                    comparison.addProperty("programPrice", String.valueOf(price * (100 - discount) / 100));
                    comparison.addProperty("splashPrice", String.valueOf(price));
                    products.add(product.get("pId").getAsString(), comparison);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("comparisonProductGroupIds", program.get("comparisonProductGroupIds"));
        data.add("products", products);
        return ok(data);
    }
}
