// Part of the backend stand-in (see Backend): checkout and what follows it. doRecharge on every
// channel, the pending-order check, order status, cancellation, the bank update, promo codes and the
// nearby stores and agents.
//
// The member's orders live on the Account (Account.transactions), one JsonObject per order in the
// form of the app's history row (model.history.TransactionHistory), so getHistory hands them out as
// they are and the other answers (status, detail, print) are built from them:
//   transactionId (int), orderNumber ("RB" + transactionId), responseType ("transaction"; "topup" for
//   the wallet top-up category CTAYS), transactionStatus and status ("Successful", "Payment Pending",
//   "Cancelled"), statusColorCode, categoryCode, categoryName, billerId, billerName, p_id,
//   productName, rechargeNumber and idpel (the number bought for), rentebexPrice (list price; a
//   bill's is what its inquiry computed), amount (string: what the member pays after a promo
//   discount), discountedAmount, cashback (paid into the balance once the order succeeds), promoCode,
//   mode / secondaryMode / paymentChannelCode (as the app sent them), appliedWallet and splitAmount
//   (a split payment's wallet and channel parts), paymentCode and transactionExpiryTime (minutes,
//   for a transfer or store), token (Midtrans), createdAt ("yyyy-MM-dd HH:mm:ss", Jakarta),
//   displayDate, displayTime, walletAmount (balance after the order, string), serialNumber,
//   successToken (voucher code), hasDetailsView, failedMessage (why it was cancelled).
// A wallet order is paid at once; every other channel stays "Payment Pending" until a test's own
// call (Backend.markPaid) stands for the bank, store or Midtrans paying it.
package backend;

import static backend.Backend.gson;
import static backend.Backend.ok;
import static backend.Backend.reply;
import static backend.Backend.seed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Prices each checkout from the seed's product data, a bill kept earlier by payable or a processed
 * inquiry, then takes off a promo discount found through offer and refusal, and stores the new
 * order on the account. A wallet order is debited and completed by succeed straight away; any
 * other order takes only its wallet part now and waits for markPaid, or gives that part back
 * through cancel. succeed is the one place that credits a cashback, stamps the serial number and
 * publishes the realtime event, and recharge shapes every answer from the stored order. All of
 * these change the account's walletAmount and orders in place, so a bill's inquiryId must come
 * from payable before the doRecharge that pays it.
 */
final class Payments {

    static final String PAID = "Successful";
    static final String PENDING = "Payment Pending";
    static final String CANCELLED = "Cancelled";
    private static final String WALLET_CHANNEL = "DPASAS";
    private static final String TOP_UP_CATEGORY = "CTAYS";
    private static final String[] MIDTRANS_CHANNELS = {"DPDDGP", "DPKKCC", "DPKKDC", "DPKKDCBNI", "DPDDCIMB", "DPDDMDC"};

    private Payments() {
    }

    static void register() {
        Backend.route("/api/transactions/checkPendingTransactions", Payments::checkPending);
        Backend.route("/api/transactions/doRecharge", Payments::doRecharge);
        Backend.route("/api/transactions/status", call -> {
            Account account = call.account();
            JsonObject order = account == null ? null : find(account, call.param("orderNo"));
            return order == null ? failed("Order not found") : recharge(account, order);
        });
        Backend.route("/cancelTransactionApi1_2", Payments::cancel);
        Backend.route("/api/transactions/updateTransaction", call -> {
            Account account = call.account();
            JsonObject order = account == null ? null : find(account, call.param("orderNo"));
            if (order == null) {
                return reply(404, "Order not found", null);
            }
            order.addProperty("toBankId", call.param("toBank"));
            order.addProperty("fromBankId", call.param("fromBank"));
            order.addProperty("userBankName", call.param("custBankName"));
            return ok(null);
        });
        Backend.route("/api/promos/getUserEligiblePromo", Payments::eligiblePromos);
        Backend.route("/api/promos/checkPromo", Payments::checkPromo);
        Backend.route("/maps/api/place/nearbysearch/json", Payments::nearbyPlaces);
        Backend.route("/getBtpnAgentLocations", Payments::btpnAgents);
    }

    /** The order a bank, store or Midtrans has paid succeeds. */
    static void markPaid(String orderNumber) {
        for (Account account : Backend.accounts.values()) {
            JsonObject order = find(account, orderNumber);
            if (order != null && PENDING.equals(order.get("transactionStatus").getAsString())) {
                long balance = balance(account);
                if (TOP_UP_CATEGORY.equals(order.get("categoryCode").getAsString())) {
                    balance += order.get("rentebexPrice").getAsLong();
                }
                succeed(account, order, balance);
            }
        }
    }

    /**
     * The member: by the docket the request carries, or for the calls the app sends without one
     * (cancelTransactionApi1_2, checkPromo) by the userId in their body.
     */
    static Account member(Backend.Call call) {
        Account account = call.account();
        if (account == null && call.param("userId") != null) {
            for (Account candidate : Backend.accounts.values()) {
                if (candidate.user.get("userId").getAsString().equals(call.param("userId"))) {
                    return candidate;
                }
            }
        }
        return account;
    }

    static JsonObject find(Account account, String orderNumber) {
        for (JsonObject order : account.transactions) {
            if (order.get("orderNumber").getAsString().equalsIgnoreCase(String.valueOf(orderNumber))) {
                return order;
            }
        }
        return null;
    }

    static long balance(Account account) {
        return Long.parseLong(account.user.get("walletAmount").getAsString());
    }

    private static void setBalance(Account account, long balance) {
        account.user.addProperty("walletAmount", String.valueOf(balance));
    }

    /** A product of the seed's recharge data, with its category and biller, or null. */
    private static JsonObject product(String productId) {
        for (JsonElement category : seed.getAsJsonObject("rechargeData").getAsJsonArray("categories")) {
            JsonObject c = category.getAsJsonObject();
            for (JsonElement biller : c.getAsJsonArray("RechargeData")) {
                JsonObject b = biller.getAsJsonObject();
                if (!b.has("productDetails")) {
                    continue;
                }
                for (JsonElement product : b.getAsJsonArray("productDetails")) {
                    if (product.getAsJsonObject().get("pId").getAsString().equals(productId)) {
                        JsonObject found = product.getAsJsonObject().deepCopy();
                        found.addProperty("categoryCode", c.get("categoryCode").getAsString());
                        found.addProperty("categoryName", c.get("categoryName").getAsString());
                        found.addProperty("billerId", b.get("billerId").getAsString());
                        found.addProperty("billerName", b.get("billerName").getAsString());
                        return found;
                    }
                }
            }
        }
        return null;
    }

    private static Object checkPending(Backend.Call call) {
        Account account = call.account();
        if (account == null) {
            return Accounts.expired();
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        JsonObject data = new JsonObject();
        for (JsonObject order : account.transactions) {
            if (PENDING.equals(order.get("transactionStatus").getAsString())
                    && order.get("paymentChannelCode").getAsString().equals(call.param("paymentChannelCode"))) {
                answer.addProperty("statusCode", 200);
                answer.addProperty("message", "Pending payment");
                data.addProperty("orderNo", order.get("orderNumber").getAsString());
                data.addProperty("title", "You have a pending payment");
                data.addProperty("desc", "Order " + order.get("orderNumber").getAsString() + " for " + order.get("productName").getAsString()
                        + " is still waiting for your payment.");
                data.addProperty("goToDetails", true);
                answer.add("data", data);
                return answer;
            }
        }
        answer.addProperty("statusCode", 201);
        answer.addProperty("message", "No pending payment");
        answer.add("data", data);
        return answer;
    }

    /** doRecharge: a RechargeResponse (flat, success "1"/"0"), the order kept on the account. */
    private static Object doRecharge(Backend.Call call) throws Exception {
        Account account = call.account();
        if (account == null) {
            return Accounts.expired();
        }
        JsonObject product = product(call.param("p_id"));
        if (product == null) {
            return failed("Product not found");
        }
        String channel = String.valueOf(call.param("paymentChannelCode"));
        boolean split = "split".equalsIgnoreCase(call.param("mode"));
        // A top-up's price is the amount the member chose; a bill's, what its inquiry computed.
        Long bill = product.has("rentebexPrice") ? null : billAmount(account, call);
        if (bill == null && !product.has("rentebexPrice") && !TOP_UP_CATEGORY.equals(product.get("categoryCode").getAsString())) {
            return failed("Please check the bill again before paying it.");
        }
        long price = bill != null ? bill : Long.parseLong((TOP_UP_CATEGORY.equals(product.get("categoryCode").getAsString()) ? call.json.get("productPrice") : product.get("rentebexPrice")).getAsString());
        long discount = 0;
        String promoCode = call.param("promoCode");
        long cashback = 0;
        if (promoCode != null) {
            JsonObject promo = offer(promoCode);
            String refused = promo == null ? "Promo code not found" : refusal(promo, call.param("p_id"));
            if (refused != null) {
                return failed(refused);
            }
            discount = "DISCOUNT".equals(promo.get("type").getAsString()) ? Math.min(price, promo.get("value").getAsLong()) : 0;
            cashback = "CASHBACK".equals(promo.get("type").getAsString()) ? promo.get("value").getAsLong() : 0;
        }
        long amount = price - discount;
        long balance = balance(account);
        boolean wallet = WALLET_CHANNEL.equals(channel) && !split;
        // With the wallet passcode on (see Wallet), a payment from the wallet needs the PIN, or the fingerprint.
        String biom = call.param("biom");
        if ((wallet || split) && "1".equals(String.valueOf(account.user.get("passCodeState")))
                && !Wallet.pinMatches(account, call.param("passcode"), biom)) {
            return failed("Incorrect passcode. Please try again.");
        }
        long appliedWallet = split ? Long.parseLong(call.param("appliedWallet")) : 0;
        if (wallet && balance < amount) {
            return failed("Your Rentebex balance is not enough for this payment. Please top up or choose another payment method.");
        }
        if (split && (appliedWallet > balance || appliedWallet + Long.parseLong(call.param("splitAmount")) != amount)) {
            return failed("The split amounts do not add up to the price of " + amount);
        }

        int id = Backend.ids.incrementAndGet();
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Jakarta"));
        JsonObject order = new JsonObject();
        order.addProperty("transactionId", id);
        order.addProperty("orderNumber", "RB" + id);
        order.addProperty("responseType", TOP_UP_CATEGORY.equals(product.get("categoryCode").getAsString()) ? "topup" : "transaction");
        for (String key : new String[]{"categoryCode", "categoryName", "billerId", "billerName", "productName"}) {
            order.add(key, product.get(key));
        }
        order.addProperty("p_id", call.param("p_id"));
        order.addProperty("rechargeNumber", call.param("userPhone"));
        order.addProperty("idpel", call.param("userPhone"));
        order.addProperty("rentebexPrice", price);
        order.addProperty("amount", String.valueOf(amount));
        order.addProperty("discountedAmount", discount);
        order.addProperty("cashback", cashback);
        order.addProperty("promoCode", promoCode);
        order.addProperty("mode", call.param("mode"));
        order.addProperty("secondaryMode", call.param("secondaryMode"));
        order.addProperty("paymentChannelCode", channel);
        order.addProperty("appliedWallet", appliedWallet);
        order.addProperty("splitAmount", split ? amount - appliedWallet : 0);
        order.addProperty("createdAt", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        order.addProperty("displayDate", now.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)));
        order.addProperty("displayTime", now.format(DateTimeFormatter.ofPattern("HH:mm")));
        order.addProperty("hasDetailsView", true);
        order.addProperty("amountColorCode", "#333333");
        account.transactions.add(order);

        if (wallet) {
            succeed(account, order, balance - amount);
        } else {
            setBalance(account, balance - appliedWallet);
            order.addProperty("transactionStatus", PENDING);
            order.addProperty("status", PENDING);
            order.addProperty("statusColorCode", "#FF9800");
            order.addProperty("walletAmount", String.valueOf(balance - appliedWallet));
            order.addProperty("paymentCode", String.format("8808%08d", id));
            order.addProperty("transactionExpiryTime", 180);
            for (String midtrans : MIDTRANS_CHANNELS) {
                if (midtrans.equals(channel)) {
                    order.addProperty("token", "snap-" + Backend.token());
                }
            }
            order.addProperty("redirectURL", "https://app.example/pay/" + order.get("orderNumber").getAsString());
        }
        return recharge(account, order);
    }

    /** A bill computed for the member (ProductBill form): kept by a new inquiry id, which the app sends back in billInfo. */
    static JsonObject payable(Account account, JsonObject productBill) {
        if (account != null) {
            int id = Backend.ids.incrementAndGet();
            productBill.addProperty("inquiryId", id);
            account.bills.put(String.valueOf(id), productBill);
        }
        return productBill;
    }

    /**
     * What the bill being paid comes to: the computed bill's amount, the sum of the rows the member
     * picked (tptInquiryIds) or the instalment the member chose; else the biller's answer to the
     * member's inquiry for this number (doInquiry), with its processing fee; null for a bill that was
     * never asked for.
     */
    private static Long billAmount(Account account, Backend.Call call) {
        JsonElement info = call.json.get("billInfo");
        JsonObject bill = info != null && info.isJsonObject() ? account.bills.get(info.getAsJsonObject().get("inquiryId").getAsString()) : null;
        // (a bill without rows to pick sends an empty list)
        if (bill != null && info.getAsJsonObject().has("tptInquiryIds") && info.getAsJsonObject().getAsJsonArray("tptInquiryIds").size() > 0) {
            long sum = 0;
            for (JsonElement row : bill.getAsJsonObject("details").getAsJsonObject("billDetail").getAsJsonArray("data")) {
                JsonObject r = row.getAsJsonObject();
                if (r.has("tptInquiryId") && info.getAsJsonObject().getAsJsonArray("tptInquiryIds").contains(r.get("tptInquiryId"))) {
                    sum += r.get("value").getAsLong();
                }
            }
            return sum;
        } else if (bill != null) {
            // an instalment's amount is the member's to choose, within its limits
            return bill.has("minPayment") ? Long.parseLong(call.param("productPrice")) : bill.get("amount").getAsLong();
        }
        for (JsonObject inquiry : account.inquiries.values()) {
            if ("PROCESSED".equals(inquiry.get("status").getAsString()) && inquiry.get("p_id").getAsString().equals(call.param("p_id"))
                    && inquiry.get("userPhone").getAsString().equals(call.param("userPhone"))) {
                return inquiry.get("amount").getAsLong() + inquiry.get("processingFee").getAsLong();
            }
        }
        return null;
    }

    /** The order succeeds, and the realtime "recharge" event tells the app. */
    private static void succeed(Account account, JsonObject order, long balance) {
        // a cashback promo pays its cashback into the balance once the order succeeds
        balance += order.has("cashback") ? order.get("cashback").getAsLong() : 0;
        setBalance(account, balance);
        order.addProperty("transactionStatus", PAID);
        order.addProperty("status", PAID);
        order.addProperty("statusColorCode", "#4CAF50");
        order.addProperty("walletAmount", String.valueOf(balance));
        order.addProperty("serialNumber", String.format("SN%010d", order.get("transactionId").getAsInt()));
        if ("CTAYLPR".equals(order.get("categoryCode").getAsString())) {
            order.addProperty("successToken", String.format("%020d", 31415926L * order.get("transactionId").getAsInt()).replaceAll("(\\d{4})(?!$)", "$1-"));
        }
        JsonArray event = new JsonArray();
        event.add(order);
        com.rentebex.controller.pusher.PusherManager.getInstance().publish("recharge", event.toString());
    }

    /** The order in the app's RechargeResponse form. */
    static JsonObject recharge(Account account, JsonObject order) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", "1");
        answer.addProperty("statusCode", 200);
        answer.addProperty("Transaction Id", order.get("transactionId").getAsInt());
        answer.add("Product Name", order.get("productName"));
        for (String key : new String[]{"orderNumber", "transactionStatus", "paymentCode", "transactionExpiryTime", "createdAt",
                "token", "redirectURL", "appliedWallet", "splitAmount", "rentebexPrice", "serialNumber",
                "idpel", "categoryCode", "billerId"}) {
            if (order.has(key)) {
                answer.add(key, order.get(key));
            }
        }
        // a store takes the payment code; a transfer is of what is left to pay after the promo and the wallet part
        answer.add("alfaPayCode", order.get("paymentCode"));
        answer.addProperty("discountedAmount", order.get("amount").getAsLong() - order.get("appliedWallet").getAsLong());
        answer.addProperty("hasDetailView", true);
        answer.addProperty("walletAmount", String.valueOf(balance(account)));
        return answer;
    }

    static JsonObject failed(String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", "0");
        answer.addProperty("statusCode", 400);
        answer.addProperty("error", error);
        answer.addProperty("message", error);
        return answer;
    }

    /** cancelTransactionApi1_2: a pending order is cancelled and the wallet part of it comes back. */
    private static Object cancel(Backend.Call call) {
        Account account = member(call);
        if (account == null) {
            return Accounts.expired();
        }
        JsonObject order = find(account, "RB" + call.param("transactionId"));
        if (order == null || !PENDING.equals(order.get("transactionStatus").getAsString())) {
            return failed("This order can no longer be cancelled");
        }
        setBalance(account, balance(account) + order.get("appliedWallet").getAsLong());
        order.addProperty("transactionStatus", CANCELLED);
        order.addProperty("status", CANCELLED);
        order.addProperty("statusColorCode", "#F44336");
        order.addProperty("failedMessage", call.param("reason"));
        order.addProperty("walletAmount", String.valueOf(balance(account)));
        return recharge(account, order);
    }

    private static JsonObject promo(String code) {
        for (JsonElement promo : seed.getAsJsonArray("promos")) {
            if (promo.getAsJsonObject().get("promoCode").getAsString().equalsIgnoreCase(code)) {
                return promo.getAsJsonObject();
            }
        }
        return null;
    }

    /** The promo a code gives: the seed's promo, or for a member's referral code the referral program's. */
    private static JsonObject offer(String code) {
        JsonObject promo = promo(code);
        return promo == null && Engagement.referralCodeOwner(code) != null
                ? promo(seed.getAsJsonObject("referralProgram").get("promoCode").getAsString()) : promo;
    }

    /** Why this promo does not apply to this product today, or null when it does. */
    private static String refusal(JsonObject promo, String productId) {
        if (LocalDate.now(ZoneId.of("Asia/Jakarta")).isAfter(LocalDate.parse(promo.get("validUntil").getAsString()))) {
            return "Promo code " + promo.get("promoCode").getAsString() + " has expired";
        }
        JsonArray products = promo.getAsJsonArray("productIds");
        if (products != null && !products.contains(new com.google.gson.JsonPrimitive(Integer.parseInt(productId)))) {
            return "Promo code " + promo.get("promoCode").getAsString() + " is not valid for this product";
        }
        return null;
    }

    private static Object eligiblePromos(Backend.Call call) {
        JsonArray promos = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("promos")) {
            JsonObject promo = element.getAsJsonObject();
            if (refusal(promo, call.param("productId")) == null) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"promoId", "promoCode", "title", "description"}) {
                    item.add(key, promo.get(key));
                }
                item.addProperty("canApply", true);
                promos.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("promos", promos);
        return ok(data);
    }

    /** checkPromo (both hosts): the discount or cashback and the new price, or why the code is refused. */
    private static Object checkPromo(Backend.Call call) {
        Account account = member(call);
        if (account == null) {
            return Accounts.expired();
        }
        JsonObject promo = offer(call.param("promoCode"));
        // a member's referral code gives the referral program's promo
        boolean memberCode = promo(call.param("promoCode")) == null && promo != null;
        if (promo == null) {
            return reply(404, "Promo code " + call.param("promoCode") + " was not found", null);
        }
        String refused = refusal(promo, call.param("productId"));
        if (refused != null) {
            return reply(400, refused, null);
        }
        if (promo.has("referral") && !account.user.has("primaryEmail")) {
            JsonObject data = new JsonObject();
            data.addProperty("title", "Add your e-mail");
            data.addProperty("desc", "A referral promo needs your e-mail address. Enter it to use " + call.param("promoCode") + ".");
            JsonObject answer = reply(201, "E-mail needed", data);
            answer.addProperty("success", true);
            return answer;
        }
        if (memberCode && !Engagement.memberUsedReferralCode(account.phone, call.param("promoCode"))) {
            return reply(400, "You cannot use your own referral code", null);
        }
        long price = Long.parseLong(call.param("productPrice"));
        long value = promo.get("value").getAsLong();
        boolean isDiscount = "DISCOUNT".equals(promo.get("type").getAsString());
        JsonObject answer = ok(null);
        // what the applied code's row says under the code
        answer.addProperty("message", String.format(Locale.GERMANY, isDiscount ? "You get <b>Rp%,d</b> off" : "You get <b>Rp%,d</b> cashback to your balance",
                isDiscount ? Math.min(value, price) : value));
        answer.add("type", promo.get("type"));
        answer.add("name", promo.get("title"));
        answer.add("promoCampaign", promo.get("promoCampaign"));
        answer.addProperty("value", isDiscount ? Math.min(value, price) : value);
        answer.addProperty("newPrice", String.valueOf(isDiscount ? Math.max(0, price - value) : price));
        answer.add("excludedChannels", new JsonArray());
        return answer;
    }

    /** Metres between two points (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Google Places nearbysearch: the seed's places within the radius whose name holds the keyword, nearest first. */
    private static Object nearbyPlaces(Backend.Call call) {
        // A missing location or radius makes this method throw, whereas Google Places answers such
        // a request with the status INVALID_REQUEST. No API key is asked for, and no radius limit
        // is applied.
        String[] location = call.param("location").split(",");
        double lat = Double.parseDouble(location[0]);
        double lng = Double.parseDouble(location[1]);
        double radius = Double.parseDouble(call.param("radius"));
        // Only the place's name is matched against the keyword here, whereas Google Places also
        // matches a keyword against other indexed content of a place, such as its type and
        // address.
        String keyword = String.valueOf(call.param("keyword")).toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            JsonObject at = place.getAsJsonObject("geometry").getAsJsonObject("location");
            if (place.get("name").getAsString().toLowerCase(Locale.ROOT).contains(keyword)
                    && distance(lat, lng, at.get("lat").getAsDouble(), at.get("lng").getAsDouble()) <= radius) {
                found.add(place);
            }
        }
        // The results come back nearest first, whereas Google Places ranks by prominence when a
        // radius is given and sorts by distance only for rankby=distance, which takes no radius.
        // All matches are returned at once, with no page limit and no next_page_token.
        found.sort(Comparator.comparingDouble(place -> {
            JsonObject at = place.getAsJsonObject("geometry").getAsJsonObject("location");
            return distance(lat, lng, at.get("lat").getAsDouble(), at.get("lng").getAsDouble());
        }));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        answer.add("results", gson.toJsonTree(found));
        return answer;
    }

    /** getBtpnAgentLocations: the seed's agents within 10 km, nearest first, with their distance in metres. */
    private static Object btpnAgents(Backend.Call call) {
        double lat = Double.parseDouble(call.param("latitude"));
        double lng = Double.parseDouble(call.param("longitude"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("btpnAgents")) {
            JsonObject agent = element.getAsJsonObject().deepCopy();
            double metres = distance(lat, lng, agent.get("latitude").getAsDouble(), agent.get("longitude").getAsDouble());
            if (metres <= 10000) {
                agent.addProperty("distance", String.valueOf(Math.round(metres)));
                agent.addProperty("metres", metres);
                found.add(agent);
            }
        }
        found.sort(Comparator.comparingDouble(agent -> agent.get("metres").getAsDouble()));
        JsonObject data = new JsonObject();
        data.add("locations", gson.toJsonTree(found));
        return ok(data);
    }
}
