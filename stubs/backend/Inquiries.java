// Part of the backend stand-in (see Backend): bill inquiries. A customer number's bill is computed
// from the seed's "bills" (period, amount, months, BPJS members and unpaid months, instalment
// limits, a property unit's unique key) and a PLN meter from "plnMeters". getProductData answers at
// once; doInquiry asks the biller, who answers a moment later: the inquiry turns PROCESSED and the
// "inquiry" event reaches the app through its realtime channel; a cancelled one is forgotten. An
// unknown or already paid number gets the error.
package backend;

import static backend.Backend.gson;
import static backend.Backend.ok;
import static backend.Backend.reply;
import static backend.Backend.seed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class Inquiries {

    static final String UNKNOWN = "The customer number was not found.";
    static final String PAID = "The bill for this customer number has already been paid.";
    private static final ScheduledExecutorService biller = Executors.newSingleThreadScheduledExecutor();

    private Inquiries() {
    }

    static void register() {
        Backend.route("/api/transactions/getProductData", Inquiries::productData);
        Backend.route("/api/inquiry/doInquiry", Inquiries::doInquiry);
        Backend.route("/api/inquiry/checkInquiry", call -> {
            Account account = member(call);
            if (account == null) {
                return Accounts.expired();
            }
            JsonArray open = new JsonArray();
            account.inquiries.values().stream().filter(inquiry -> !"CANCELLED".equals(inquiry.get("status").getAsString()))
                    .forEach(open::add);
            JsonObject data = new JsonObject();
            data.add("inquiry", open);
            return ok(data);
        });
        Backend.route("/api/inquiry/cancelInquiry", call -> {
            Account account = member(call);
            JsonObject inquiry = account == null ? null : account.inquiries.get(String.valueOf(call.param("inquiryId")));
            if (inquiry == null) {
                return reply(404, "This inquiry was not found.", null);
            }
            inquiry.addProperty("status", "CANCELLED");
            account.inquiries.remove(String.valueOf(call.param("inquiryId")));
            JsonObject data = new JsonObject();
            data.addProperty("inquiryId", inquiry.get("inquiryId").getAsInt());
            return ok(data);
        });
        Backend.route("/api/getPrivateData", call -> {
            JsonObject bill = bill(call.param("p_id"), unit(call));
            boolean keyGiven = Boolean.parseBoolean(call.param("hasUniqueKey")) || Boolean.parseBoolean(call.param("hasOTP"));
            if (bill == null || !keyGiven || !bill.get("uniqueKey").getAsString().equalsIgnoreCase(String.valueOf(call.param("OTP")))) {
                return reply(400, "The unique key is wrong.", null);
            }
            JsonObject data = new JsonObject();
            data.addProperty("success", "1");
            data.add("productData", Payments.payable(member(call), productBill(bill, 1, false)));
            return ok(data);
        });
    }

    /** The inquiries a member has open with the billers. */
    public static java.util.Collection<JsonObject> open(String phone) {
        return Backend.accounts.get(Backend.phoneKey(phone)).inquiries.values();
    }

    /** The member a request is for: by its docket, or by the userId it carries (the raw JSON calls send no docket). */
    private static Account member(Backend.Call call) {
        Account account = call.account();
        if (account == null && call.param("userId") != null) {
            account = Backend.accounts.values().stream()
                    .filter(a -> call.param("userId").equals(a.user.get("userId").getAsString())).findFirst().orElse(null);
        }
        return account;
    }

    /** A property bill is looked up by its unit id, every other bill by the customer number. */
    private static String unit(Backend.Call call) {
        JsonElement property = call.json.get("property");
        return property != null && property.isJsonObject() ? property.getAsJsonObject().get("unitId").getAsString() : call.param("userPhone");
    }

    private static JsonObject bill(String pId, String idpel) {
        for (JsonElement bill : seed.getAsJsonArray("bills")) {
            JsonObject b = bill.getAsJsonObject();
            if (b.get("p_id").getAsString().equals(pId) && b.get("idpel").getAsString().equals(idpel)) {
                return b;
            }
        }
        return null;
    }

    private static JsonObject failed(String error) {
        JsonObject json = new JsonObject();
        json.addProperty("success", "0");
        json.addProperty("error", error);
        return json;
    }

    private static Object productData(Backend.Call call) {
        if (member(call) == null) {
            return Accounts.expired();
        }
        String pId = call.param("p_id");
        JsonObject[] product = Catalogue.product(String.valueOf(pId));
        if (product != null && "CTAYLPR".equals(product[0].get("categoryCode").getAsString())) {
            for (JsonElement meter : seed.getAsJsonArray("plnMeters")) {
                if (meter.getAsJsonObject().get("idpel").getAsString().equals(call.param("userPhone"))) {
                    JsonObject json = new JsonObject();
                    json.addProperty("success", "1");
                    json.addProperty("name", meter.getAsJsonObject().get("name").getAsString());
                    json.addProperty("duration", meter.getAsJsonObject().get("power").getAsString());
                    json.addProperty("amount", product[2].get("rentebexPrice").getAsString());
                    return json;
                }
            }
            return failed("The meter number was not found.");
        }
        JsonObject bill = bill(pId, unit(call));
        if (bill == null) {
            return failed(UNKNOWN);
        }
        if (bill.has("paid")) {
            return failed(PAID);
        }
        int months = 0;
        JsonElement extra = call.json.get("extraFeatures");
        if (extra != null && extra.isJsonObject() && extra.getAsJsonObject().has("bpjsNoOfMonth")) {
            months = extra.getAsJsonObject().get("bpjsNoOfMonth").getAsInt();
        }
        return Wallet.withAutoDebit(call.account(), Payments.payable(member(call), productBill(bill, months, bill.has("uniqueKey"))), bill.get("idpel").getAsString());
    }

    private static JsonObject row(String key, String value, boolean idr) {
        JsonObject row = new JsonObject();
        row.addProperty("key", key);
        row.addProperty("value", value);
        row.addProperty("isIDR", idr);
        row.addProperty("valueType", "");
        return row;
    }

    private static JsonObject section(String title, JsonArray rows) {
        JsonObject section = new JsonObject();
        section.addProperty("title", title);
        section.add("data", rows);
        return section;
    }

    /**
     * The bill in the form of the app's ProductBill: customer rows, then the bill rows (one
     * selectable row per unpaid month; for BPJS one selectable month of the members' contribution
     * each, month by month from the first unpaid one, as many as asked for or else the unpaid ones;
     * or the period and amount); a property bill stays hidden until its unit's unique key is given.
     */
    static JsonObject productBill(JsonObject bill, int months, boolean hidden) {
        JsonArray customer = new JsonArray();
        customer.add(row("Name", bill.get("name").getAsString(), false));
        customer.add(row("Customer number", bill.get("idpel").getAsString(), false));
        JsonArray rows = new JsonArray();
        long amount;
        if (bill.has("months")) {
            amount = 0;
            for (JsonElement month : bill.getAsJsonArray("months")) {
                JsonObject row = row(month.getAsJsonObject().get("period").getAsString(), month.getAsJsonObject().get("amount").getAsString(), true);
                row.addProperty("isOption", true);
                row.addProperty("tptInquiryId", Backend.ids.incrementAndGet());
                rows.add(row);
                amount += month.getAsJsonObject().get("amount").getAsLong();
            }
        } else if (bill.has("monthly")) {
            long each = bill.get("monthly").getAsLong() * bill.get("members").getAsInt();
            JsonArray unpaid = bill.getAsJsonArray("unpaidMonths");
            java.time.YearMonth month = java.time.YearMonth.parse(unpaid.get(0).getAsString());
            int count = months > 0 ? months : unpaid.size();
            amount = each * count;
            for (int i = 0; i < count; i++, month = month.plusMonths(1)) {
                JsonObject row = row("Contribution, " + bill.get("members").getAsString() + " members", String.valueOf(each), true);
                row.addProperty("isOption", true);
                row.addProperty("tptInquiryId", Backend.ids.incrementAndGet());
                row.addProperty("startDate", month.toString().replace("-", "") + "01");
                rows.add(row);
            }
        } else {
            amount = bill.get("amount").getAsLong();
            rows.add(row("Period", bill.get("period").getAsString(), false));
            rows.add(row("Amount", String.valueOf(amount), true));
        }
        JsonObject details = new JsonObject();
        details.addProperty("hasDetails", true);
        details.add("customerDetail", section("Customer", customer));
        details.add("billDetail", section("Bill", rows));
        details.getAsJsonObject("billDetail").addProperty("showMonthWise", bill.has("monthly"));
        JsonObject json = new JsonObject();
        json.addProperty("success", "1");
        json.addProperty("name", bill.get("name").getAsString());
        json.addProperty("amount", String.valueOf(amount));
        json.addProperty("accountNumber", bill.get("idpel").getAsString());
        if (bill.has("period")) {
            json.addProperty("duration", bill.get("period").getAsString());
        }
        if (bill.has("minPayment")) {
            json.addProperty("minPayment", bill.get("minPayment").getAsLong());
            json.addProperty("maxPayment", bill.get("maxPayment").getAsLong());
        }
        json.add("details", details);
        JsonObject extra = new JsonObject();
        extra.addProperty("blurBillDetails", hidden);
        extra.addProperty("shouldShowMinMax", true);
        if (hidden) {
            extra.addProperty("uniqueKeyText", "Enter the unit's unique key from your building management");
        }
        json.add("extraFeatures", extra);
        return json;
    }

    private static Object doInquiry(Backend.Call call) {
        Account account = member(call);
        if (account == null) {
            return Accounts.expired();
        }
        String pId = String.valueOf(call.param("p_id"));
        String idpel = call.param("userPhone");
        JsonObject bill = bill(pId, idpel);
        JsonObject[] product = Catalogue.product(pId);
        if (bill == null || product == null) {
            return reply(404, UNKNOWN, null);
        }
        if (bill.has("paid")) {
            return reply(400, PAID, null);
        }
        int id = Backend.ids.incrementAndGet();
        JsonObject inquiry = new JsonObject();
        inquiry.addProperty("inquiryId", String.valueOf(id));
        inquiry.addProperty("status", "REQUESTED");
        inquiry.addProperty("userPhone", idpel);
        inquiry.addProperty("p_id", pId);
        inquiry.addProperty("categoryName", product[0].get("categoryName").getAsString());
        inquiry.addProperty("categoryCode", product[0].get("categoryCode").getAsString());
        inquiry.addProperty("operatorName", product[1].get("billerName").getAsString());
        inquiry.addProperty("billerId", product[1].get("billerId").getAsString());
        inquiry.addProperty("processingFee", product[2].has("processingFee") ? product[2].get("processingFee").getAsString() : "0");
        inquiry.addProperty("message", "Checking the " + product[1].get("billerName").getAsString() + " bill for " + idpel + "...");
        account.inquiries.put(String.valueOf(id), inquiry);
        biller.schedule(() -> answer(inquiry, bill), 1, TimeUnit.SECONDS);
        JsonObject data = new JsonObject();
        data.addProperty("inquiryId", id);
        return ok(data);
    }

    /** The biller's answer: the inquiry carries the bill, and the app hears of it on its realtime channel. */
    private static void answer(JsonObject inquiry, JsonObject bill) {
        if (!"REQUESTED".equals(inquiry.get("status").getAsString())) {
            return;
        }
        inquiry.addProperty("status", "PROCESSED");
        inquiry.addProperty("name", bill.get("name").getAsString());
        inquiry.addProperty("amount", bill.get("amount").getAsString());
        inquiry.addProperty("periodType", "Period");
        inquiry.addProperty("periodValue", bill.get("period").getAsString());
        inquiry.addProperty("updatedAt", String.valueOf(System.currentTimeMillis()));
        inquiry.remove("message");
        com.rentebex.controller.pusher.PusherManager.getInstance().publish("inquiry", gson.toJson(inquiry));
    }
}
