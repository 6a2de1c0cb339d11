// Stand-in for the app's backend, which is not served here: one small HTTPS server on port 443 of a
// loopback address (the JDK's com.sun.net.httpserver). The test JVM's hosts file points every host
// the app names there and its trust store holds this server's certificate (scripts/backend.sh),
// so the app reaches it exactly as it reaches its backend. Each answer is computed from the request
// and the in-memory state (accounts, tokens, one-time passwords, ...), with the catalogue read from
// stubs/backend-seed.json. start() is called by the start command and the tests before Splash; the
// public members below are a test's own calls, standing for the world outside the app (the SMS a
// user reads, a token the operator revokes).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    interface Route {
        Object answer(Call call) throws Exception;
    }

    static final Gson gson = new Gson();
    static final SecureRandom random = new SecureRandom();
    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    private static HttpsServer server;

    static JsonObject seed;
    /** Accounts by phone number ("08..."), the dockets issued at login and the OTPs not yet used. */
    static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    static final Map<String, String> dockets = new ConcurrentHashMap<>();
    static final Map<String, String> otps = new ConcurrentHashMap<>();
    static final Map<String, String> sms = new ConcurrentHashMap<>();
    static final AtomicInteger ids = new AtomicInteger(1000);
    private static volatile String maintenance;

    private Backend() {
    }

    /** Starts the server once per process, and begins every run from the seed with no accounts. */
    public static synchronized void start() throws Exception {
        try (InputStream in = Backend.class.getResourceAsStream("/backend-seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        accounts.clear();
        dockets.clear();
        otps.clear();
        sms.clear();
        AppWide.errorLogs.clear();
        History.invoices.clear();
        maintenance = null;
        com.google.android.gms.auth.api.phone.SmsRetrieverClient.reset();
        Catalogue.reset();
        for (JsonElement member : seed.getAsJsonArray("members")) {
            JsonObject fields = member.getAsJsonObject().deepCopy();
            Account account = new Account(phoneKey(fields.remove("userPhone").getAsString()), ids.incrementAndGet());
            account.pinHash = hash(account.phone, fields.remove("pin").getAsString());
            if (fields.has("personalizeData")) {
                account.personalizeData = fields.remove("personalizeData").getAsJsonArray();
            }
            fields.entrySet().forEach(field -> account.user.add(field.getKey(), field.getValue()));
            accounts.put(account.phone, account);
        }
        if (server != null) {
            return;
        }
        Accounts.register();
        Catalogue.register();
        Payments.register();
        History.register();
        Inquiries.register();
        Wallet.register();
        Engagement.register();
        AppWide.register();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("backend.keystore.password", "backend").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        // the address that the hosts file gives the app's hosts: 443 there, as an https URL names no port
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("service.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", Backend::handle);
        server.start();
    }

    /** The last SMS sent to a phone number, as the user would read it. */
    public static String lastSms(String phone) {
        return sms.get(phoneKey(phone));
    }

    /**
     * This member signed in on this device before: the device is known and a docket is issued. The
     * reply is verifyPin's, with the user and the docket that the app stores.
     */
    public static String signedIn(String phone, String device) {
        Account account = accounts.get(phoneKey(phone));
        account.devices.add(device != null ? device : "");
        return gson.toJson(Accounts.loggedIn(account));
    }

    /**
     * The bank, store or payment gateway (Midtrans) received the money for this pending order: it
     * succeeds (a top-up adds to the wallet) and the realtime "recharge" event tells the app.
     */
    public static void markPaid(String orderNumber) {
        Payments.markPaid(orderNumber);
    }

    /** The order numbers of the last invoice e-mailed to this address, as its reader sees them, or null. */
    public static String lastInvoice(String email) {
        return History.invoices.get(email);
    }

    /** The operator takes the service down for maintenance (a message) or back up (null). */
    public static void setMaintenance(String message) {
        maintenance = message;
    }

    /** The operator revokes every login of this phone number: its dockets are no longer accepted. */
    public static void revokeTokens(String phone) {
        dockets.values().removeIf(phoneKey(phone)::equals);
    }

    static void route(String path, Route route) {
        routes.put(path, route);
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        byte[] reply;
        int status = 200;
        if (exchange.getRequestURI().getPath().endsWith(".png")) {
            // every image the seeds name is the one placeholder picture
            try (InputStream in = Backend.class.getResourceAsStream("/backend-image.png")) {
                reply = in.readAllBytes();
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
            return;
        }
        try {
            Call call = new Call(exchange);
            Route route = routes.get(call.path);
            if (maintenance != null) {
                reply = gson.toJson(reply(221, maintenance, null)).getBytes(StandardCharsets.UTF_8);
            } else if (route == null) {
                System.out.println("Backend: no route for " + call.path);
                reply = gson.toJson(reply(404, "Not found", null)).getBytes(StandardCharsets.UTF_8);
            } else {
                Object answer = route.answer(call);
                reply = (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = gson.toJson(reply(500, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The envelope every reply shares: success flag, status code and message, with the data given. */
    static JsonObject reply(int statusCode, String message, Object data) {
        JsonObject json = new JsonObject();
        json.addProperty("success", statusCode == 200);
        json.addProperty("statusCode", statusCode);
        json.addProperty("message", message);
        if (data != null) {
            json.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        }
        return json;
    }

    static JsonObject ok(Object data) {
        return reply(200, "Success", data);
    }

    /** "+62 812-3456", "62812..." and "0812..." are one number: kept as "0812...". */
    static String phoneKey(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        if (digits.startsWith("62")) {
            digits = digits.substring(2);
        }
        return digits.startsWith("0") ? digits : "0" + digits;
    }

    static String hash(String phone, String secret) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((phoneKey(phone) + ":" + secret).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** Makes a one-time password for this number and sends it by SMS; it is accepted once. */
    static void sendOtp(String phone) {
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(phoneKey(phone), otp);
        // The SMS Retriever API passes the app only messages that contain the app's 11-character
        // hash string, and this text carries none.
        String text = "<#> Your Rentebex verification code is " + otp + ". Do not share it with anyone.";
        sms.put(phoneKey(phone), text);
        System.out.println("SMS to " + phoneKey(phone) + ": " + text);
        com.google.android.gms.auth.api.phone.SmsRetrieverClient.deliver(text);
    }

    /** True once for the OTP last sent to this number. */
    static boolean useOtp(String phone, String otp) {
        return otp != null && otps.remove(phoneKey(phone), otp);
    }

    /** One request: its path, headers, query and body parameters. */
    static final class Call {
        final String path;
        final Map<String, String> params = new HashMap<>();
        final HttpExchange exchange;
        JsonObject json = new JsonObject();
        final byte[] body;

        Call(HttpExchange exchange) throws Exception {
            this.exchange = exchange;
            path = exchange.getRequestURI().getPath();
            parse(exchange.getRequestURI().getRawQuery());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(bytes);
            body = bytes.toByteArray();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (type.contains("json") || text.startsWith("{")) {
                json = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            } else if (type.contains("urlencoded")) {
                parse(text);
            }
        }

        private void parse(String encoded) throws Exception {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** A parameter from the JSON body, the form body or the query, in that order. */
        String param(String name) {
            JsonElement value = json.get(name);
            if (value != null && !value.isJsonNull()) {
                return value.isJsonPrimitive() ? value.getAsString() : value.toString();
            }
            return params.get(name);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The signed-in account whose docket this request carries, or null. */
        Account account() {
            String docket = header("docket");
            String phone = docket == null ? null : dockets.get(docket);
            if (phone == null && header("authToken") != null) {
                phone = dockets.get(header("authToken"));
            }
            return phone == null ? null : accounts.get(phone);
        }
    }
}
