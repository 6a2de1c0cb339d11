// Part of the backend stand-in (see Backend): the catalogue the app shows, read from the seed file
// (categories, billers and prices, Paket Wow packages, property buildings, the flash sale and
// product discovery), the shipping details stored for a purchase, the bill book computed from the
// member's transactions (the bill-book choice is kept by Engagement's updateUserDataApi).
package backend;

import static backend.Backend.ok;
import static backend.Backend.reply;
import static backend.Backend.seed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public final class Catalogue {

    /** The flash sale's start in epoch seconds, fixed when it is scheduled. */
    private static long flashSaleStart;

    private Catalogue() {
    }

    static void register() {
        Backend.route("/api/products/getRechargeData/v4", call -> ok(seed.get("rechargeData")));
        Backend.route("/api/getProductsDiscovery", call -> {
            JsonObject data = new JsonObject();
            data.add("productDiscovery", seed.get("productDiscovery"));
            return ok(data);
        });
        Backend.route("/api/getFlashSalesDetails", call -> ok(flashSale()));
        Backend.route("/api/getProductDetails", call -> {
            JsonElement product = seed.getAsJsonObject("paketWow").get(String.valueOf(call.param("productId")));
            if (product == null) {
                return reply(404, "This product is no longer available.", null);
            }
            boolean outOfStock = product.getAsJsonObject().getAsJsonObject("paketWow").get("isOutOfStock").getAsBoolean();
            return outOfStock ? Backend.reply(200, "This package is out of stock.", product) : ok(product);
        });
        Backend.route("/api/storeTransactionInfo", call -> {
            Account account = call.account();
            if (account == null) {
                return Accounts.expired();
            }
            for (String category : call.json.keySet()) {
                account.shipping.put(category, call.json.getAsJsonObject(category));
            }
            JsonObject data = new JsonObject();
            data.addProperty("inquiryId", Backend.ids.incrementAndGet());
            return ok(data);
        });
        Backend.route("/api/property/getPropertyDetails", call -> {
            JsonElement property = seed.getAsJsonObject("property").get(String.valueOf(call.param("p_id")));
            return property == null ? reply(404, "This property is not served.", null) : ok(property);
        });
        Backend.route("/api/getBillBook", call -> {
            Account account = call.account();
            return account == null ? Accounts.expired() : ok(billBook(account));
        });
    }

    /** The operator schedules the flash sale to start this many seconds from now (negative: it has begun). */
    public static void scheduleFlashSale(long startsInSeconds) {
        flashSaleStart = System.currentTimeMillis() / 1000 + startsInSeconds;
    }

    /** The shipping details of a member's purchase in a category, as the warehouse reads them. */
    public static JsonObject shippingOf(String phone, String categoryCode) {
        return Backend.accounts.get(Backend.phoneKey(phone)).shipping.get(categoryCode);
    }

    /** The seed's sale, its start fixed from now as the backend starts. */
    static void reset() {
        scheduleFlashSale(seed.getAsJsonObject("flashSale").get("startsInSeconds").getAsLong());
    }

    /** The seed's flash sale with its times in epoch seconds, and whether it runs now. */
    private static JsonObject flashSale() {
        JsonObject sale = seed.getAsJsonObject("flashSale").deepCopy();
        long now = System.currentTimeMillis() / 1000;
        long start = flashSaleStart;
        long end = start + sale.remove("lastsSeconds").getAsLong();
        sale.remove("startsInSeconds");
        sale.addProperty("startDateTime", start);
        sale.addProperty("endDateTime", end);
        sale.addProperty("isSaleActive", start <= now && now < end);
        return sale;
    }

    /** A category's biller and product for a product id, from the seed's recharge data. */
    static JsonObject[] product(String pId) {
        for (JsonElement category : seed.getAsJsonObject("rechargeData").getAsJsonArray("categories")) {
            for (JsonElement biller : category.getAsJsonObject().getAsJsonArray("RechargeData")) {
                for (JsonElement product : biller.getAsJsonObject().getAsJsonArray("productDetails")) {
                    if (product.getAsJsonObject().get("pId").getAsString().equals(pId)) {
                        return new JsonObject[]{category.getAsJsonObject(), biller.getAsJsonObject(), product.getAsJsonObject()};
                    }
                }
            }
        }
        return null;
    }

    /** The last six months, each with the total and count of the member's transactions in it. */
    private static JsonObject billBook(Account account) {
        String[] colors = {"#90CAF9", "#64B5F6", "#42A5F5", "#2196F3", "#1E88E5", "#1565C0"};
        LocalDate month = LocalDate.now(ZoneId.of("Asia/Jakarta")).withDayOfMonth(1).minusMonths(5);
        JsonArray months = new JsonArray();
        for (int i = 0; i < 6; i++, month = month.plusMonths(1)) {
            long total = 0;
            int count = 0;
            for (JsonObject transaction : account.transactions) {
                // The member's paid purchases (top-ups of the wallet are not bills), by the month
                // they were made in.
                boolean paid = transaction.has("transactionStatus") && Payments.PAID.equals(transaction.get("transactionStatus").getAsString());
                boolean topUp = transaction.has("responseType") && "topup".equals(transaction.get("responseType").getAsString());
                if (paid && !topUp && transaction.get("createdAt").getAsString().startsWith(month.toString().substring(0, 7))) {
                    total += Long.parseLong(transaction.get("amount").getAsString());
                    count++;
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("month", month.format(DateTimeFormatter.ofPattern("yyyy/MM", Locale.ROOT)));
            entry.addProperty("totalAmount", total);
            entry.addProperty("totalTrx", count);
            entry.addProperty("colorCode", colors[i]);
            months.add(entry);
        }
        JsonObject data = new JsonObject();
        data.add("monthlyTrx", months);
        return data;
    }
}
