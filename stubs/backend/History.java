// Part of the backend stand-in (see Backend): what the member's orders (Account.transactions, in the
// form Payments describes) look like afterwards. The history pages and the wallet/Profile breakdown
// (getHistory on both hosts), an order's detail (detailV2, checkManualAdvice), the receipt to print
// (transactions/detail) and the e-mailed invoice (sendInvoiceApi).
package backend;

import static backend.Backend.ok;
import static backend.Backend.reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class History {

    static final int PAGE = 10;
    /** The invoices sent, by e-mail address: the order numbers the last one listed. */
    static final Map<String, String> invoices = new ConcurrentHashMap<>();

    private History() {
    }

    static void register() {
        Backend.route("/api/transactions/getHistory", History::history);
        Backend.route("/api/transactions/detailV2", call -> detail(call, call.param("orderNumber")));
        // the member asks for an order's status to be checked: one still waiting for the bank says so
        Backend.route("/api/transactions/checkManualAdvice", call -> {
            Account account = call.account();
            JsonObject order = account == null ? null : Payments.find(account, "RB" + call.param("transactionId"));
            if (order != null && Payments.PENDING.equals(order.get("transactionStatus").getAsString())) {
                JsonObject answer = reply(202, "We have not received the payment for " + order.get("orderNumber").getAsString() + " yet.", null);
                answer.addProperty("success", true);
                return answer;
            }
            return detail(call, "RB" + call.param("transactionId"));
        });
        Backend.route("/api/transactions/detail", History::receipt);
        Backend.route("/sendInvoiceApi", call -> {
            Account account = call.account();
            if (account == null) {
                return Accounts.expired();
            }
            for (String orderNumber : call.param("transactions").split(",")) {
                if (Payments.find(account, orderNumber.trim()) == null) {
                    return Payments.failed("Order " + orderNumber + " not found");
                }
            }
            invoices.put(call.param("email"), call.param("transactions"));
            JsonObject answer = new JsonObject();
            answer.addProperty("success", "1");
            answer.addProperty("message", "The invoice was sent to " + call.param("email"));
            return answer;
        });
    }

    /** Newest first. */
    private static List<JsonObject> newestFirst(Account account) {
        List<JsonObject> orders = new ArrayList<>(account.transactions);
        java.util.Collections.reverse(orders);
        return orders;
    }

    /**
     * The History tab's pages (form: lastTransactionId, lastWalletId, success for download mode: only
     * paid orders), or with shouldBreakDown the wallet/Profile breakdown: top-ups and recharges.
     */
    private static Object history(Backend.Call call) {
        Account account = call.account();
        if (account == null) {
            return Accounts.expired();
        }
        JsonObject data = new JsonObject();
        if (call.param("shouldBreakDown") != null) {
            JsonObject breakdown = new JsonObject();
            JsonArray topUps = new JsonArray();
            JsonArray recharges = new JsonArray();
            for (JsonObject order : newestFirst(account)) {
                ("topup".equals(order.get("responseType").getAsString()) ? topUps : recharges).add(order);
            }
            breakdown.add("topUps", topUps);
            breakdown.add("recharges", recharges);
            breakdown.add("upcomingAutoDebits", Wallet.upcomingAutoDebits(account));
            data.add("breakdownHistory", breakdown);
            return ok(data);
        }
        String last = call.param("lastTransactionId");
        long before = last == null || last.isEmpty() ? 0 : Long.parseLong(last);
        boolean paidOnly = "true".equals(call.param("success"));
        JsonArray page = new JsonArray();
        long lastId = 0;
        for (JsonObject order : newestFirst(account)) {
            long id = order.get("transactionId").getAsLong();
            if ((before == 0 || id < before) && page.size() < PAGE
                    && (!paidOnly || Payments.PAID.equals(order.get("transactionStatus").getAsString()))) {
                page.add(order);
                lastId = id;
            }
        }
        data.add("history", page);
        data.addProperty("lastTransactionId", lastId);
        data.addProperty("lastWalletId", 0);
        return ok(data);
    }

    private static JsonObject row(String key, String value, boolean amount) {
        JsonObject row = new JsonObject();
        row.addProperty("key", key);
        row.addProperty("value", value);
        row.addProperty("isAmount", amount);
        row.addProperty("isIDR", amount);
        row.addProperty("valueType", "");
        return row;
    }

    /** detailV2: the order in the app's TransactionDetailResponse form (details rows and info). */
    private static Object detail(Backend.Call call, String orderNumber) {
        Account account = call.account();
        if (account == null) {
            return Accounts.expired();
        }
        JsonObject order = Payments.find(account, orderNumber);
        if (order == null) {
            return reply(404, "Order not found", null);
        }
        JsonObject info = new JsonObject();
        for (String key : new String[]{"transactionId", "categoryCode", "categoryName", "billerId", "productName", "idpel", "mode",
                "paymentChannelCode", "paymentCode", "transactionExpiryTime", "appliedWallet", "splitAmount", "walletAmount",
                "toBankId", "fromBankId", "userBankName"}) {
            if (order.has(key) && !order.get(key).isJsonNull()) {
                info.addProperty(key, order.get(key).getAsString());
            }
        }
        info.add("productId", order.get("p_id"));
        info.add("status", order.get("transactionStatus"));
        info.add("totalAmount", order.get("amount"));
        info.add("totalPayment", order.get("amount"));
        info.add("walletBalance", order.get("walletAmount"));
        info.add("splitMode", order.get("secondaryMode"));
        info.addProperty("canCancel", Payments.PENDING.equals(order.get("transactionStatus").getAsString()));
        Wallet.withAutoDebit(account, info, order.get("idpel").getAsString());
        JsonArray codes = new JsonArray();
        if (order.has("successToken")) {
            JsonObject code = row("Token", order.get("successToken").getAsString(), false);
            code.addProperty("isTextCopiable", true);
            codes.add(code);
        }
        if (order.has("serialNumber")) {
            JsonObject code = row("SN", order.get("serialNumber").getAsString(), false);
            code.addProperty("isTextCopiable", true);
            codes.add(code);
        }
        info.add("voucherCodes", codes);

        JsonArray rows = new JsonArray();
        rows.add(row("Order number", order.get("orderNumber").getAsString(), false));
        rows.add(row("Date", order.get("createdAt").getAsString(), false));
        rows.add(row("Product", order.get("productName").getAsString(), false));
        rows.add(row("Number", order.get("rechargeNumber").getAsString(), false));
        rows.add(row("Status", order.get("transactionStatus").getAsString(), false));
        rows.add(row("Price", order.get("rentebexPrice").getAsString(), true));
        if (order.get("discountedAmount").getAsLong() > 0) {
            rows.add(row("Promo " + order.get("promoCode").getAsString(), "-" + order.get("discountedAmount").getAsString(), true));
        }
        JsonObject total = row("Total", order.get("amount").getAsString(), true);
        total.addProperty("isBold", true);
        rows.add(total);
        JsonObject details = new JsonObject();
        details.addProperty("title", "Transaction details");
        details.addProperty("isFinal", true);
        details.addProperty("isVertical", false);
        details.add("data", rows);
        JsonArray detailList = new JsonArray();
        detailList.add(details);
        if (Payments.PENDING.equals(order.get("transactionStatus").getAsString())) {
            // a pending order's status row offers to check it (checkManualAdvice)
            JsonObject status = row("Payment status", "Waiting for your payment", false);
            status.addProperty("isManualAdvice", true);
            JsonObject check = new JsonObject();
            check.addProperty("title", "Payment");
            check.addProperty("isFinal", true);
            check.addProperty("isVertical", true);
            check.add("data", new JsonArray());
            check.getAsJsonArray("data").add(status);
            detailList.add(check);
        }

        JsonObject data = new JsonObject();
        data.add("details", detailList);
        data.add("info", info);
        return ok(data);
    }

    /** transactions/detail: the receipt to print, in the app's HistoryTransactionDetailData form. */
    private static Object receipt(Backend.Call call) {
        Account account = call.account();
        if (account == null) {
            return Accounts.expired();
        }
        JsonObject order = Payments.find(account, call.param("orderNumber"));
        if (order == null) {
            return reply(404, "Order not found", null);
        }
        JsonObject transaction = new JsonObject();
        for (String key : new String[]{"orderNumber", "createdAt", "mode", "rentebexPrice", "productName", "billerName", "rechargeNumber",
                "billerId", "categoryName", "paymentCode", "discountedAmount"}) {
            if (order.has(key) && !order.get(key).isJsonNull()) {
                transaction.add(key, order.get(key));
            }
        }
        transaction.add("status", order.get("transactionStatus"));
        transaction.add("productId", order.get("p_id"));
        transaction.add("finalAmount", order.get("amount"));
        transaction.add("responseType", order.get("responseType"));
        JsonArray payments = new JsonArray();
        payments.add(row("Price", order.get("rentebexPrice").getAsString(), true));
        if (order.get("discountedAmount").getAsLong() > 0) {
            payments.add(row("Discount", "-" + order.get("discountedAmount").getAsString(), true));
        }
        JsonArray infos = new JsonArray();
        infos.add(row("Number", order.get("rechargeNumber").getAsString(), false));
        if (order.has("successToken")) {
            infos.add(row("Token", order.get("successToken").getAsString(), false));
        }
        if (order.has("serialNumber")) {
            infos.add(row("SN", order.get("serialNumber").getAsString(), false));
        }
        JsonObject data = new JsonObject();
        data.addProperty("merchantStoreName", account.user.get("userName").getAsString());
        data.add("transaction", transaction);
        data.add("payments", payments);
        data.add("info", infos);
        return ok(data);
    }
}
