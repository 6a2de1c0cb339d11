// Part of the backend stand-in (see Backend): the app-wide background calls. The error reports the
// app files (appApiErrorLogs) are kept in order; verifySafetyNet judges the device from the
// attestation verdicts the app read; the certificate ping hands out this server's own public key.
// The push token itself arrives by updateDeviceTokenApi (Accounts).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static backend.Backend.ok;
import static backend.Backend.reply;

public final class AppWide {

    /** The error reports received, oldest first, each as the form fields the app sent. */
    static final List<Map<String, String>> errorLogs = Collections.synchronizedList(new ArrayList<>());

    private AppWide() {
    }

    static void register() {
        Backend.route("/api/logs/appApiErrorLogs", call -> {
            errorLogs.add(call.params);
            return ok(null);
        });
        Backend.route("/api/logs/verifySafetyNet", call -> {
            if (call.account() == null) {
                return Accounts.expired();
            }
            // A device that fails either check may not use the app.
            JsonObject data = new JsonObject();
            data.addProperty("blockDevice", !"true".equals(call.param("basicIntegrity")) || !"true".equals(call.param("ctsProfileMatch")));
            return ok(data);
        });
        Backend.route("/sha256ping", call -> {
            if (isEmpty(call.param("userkey")) || isEmpty(call.param("usersecret"))) {
                return reply(400, "Credentials are missing.", null);
            }
            JsonArray keys = new JsonArray();
            keys.add(publicKey());
            JsonObject data = new JsonObject();
            data.add("certKeys", keys);
            return ok(data);
        });
    }

    /** The error reports the app has filed since the stand-in started. */
    public static List<Map<String, String>> errorLogs() {
        return new ArrayList<>(errorLogs);
    }

    /** The push token the app last sent for this member (updateDeviceTokenApi). */
    public static String deviceToken(String phone) {
        return Backend.accounts.get(Backend.phoneKey(phone)).deviceToken;
    }

    /** This server's public key (DER, hex), the key a client pins. */
    private static String publicKey() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.p12"))) {
            keys.load(in, System.getProperty("backend.keystore.password", "backend").toCharArray());
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : keys.getCertificate(keys.aliases().nextElement()).getPublicKey().getEncoded()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
