// Stand-in for Play services auth-api-phone: a started retriever listens for five minutes. An SMS
// that reaches this device (deliver, called by the backend stand-in when it sends one) is broadcast
// as SMS_RETRIEVED_ACTION with its text, once, to a retriever that is listening. As on a phone, the
// SMS arrives a moment after the server sends it, so one sent just before the app starts listening
// is still caught.
package com.google.android.gms.auth.api.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Unlike Play services, which broadcasts a TIMEOUT status when five minutes pass without a
 * message, this stub just stops listening and sends nothing; it also passes on any delivered text
 * without checking it for the app's hash string.
 */
public class SmsRetrieverClient {

    private static final long LISTEN_MS = 5 * 60 * 1000;
    /** An SMS reaches the phone this long after it is sent (after the server's reply to the request that sent it). */
    private static final long ARRIVES_MS = 1000;

    private static Context listener;
    private static long listeningUntil;
    private static String arriving;
    private static long arrivesBy;

    private final Context context;

    SmsRetrieverClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> startSmsRetriever() {
        synchronized (SmsRetrieverClient.class) {
            listener = context;
            listeningUntil = System.currentTimeMillis() + LISTEN_MS;
            if (arriving != null && System.currentTimeMillis() < arrivesBy) {
                broadcast(arriving);
            }
            arriving = null;
        }
        return Tasks.forResult(null);
    }

    /** A new run (the backend stand-in starts again): no app of an earlier run listens, no SMS is on its way. */
    public static synchronized void reset() {
        listener = null;
        arriving = null;
    }

    public static synchronized void deliver(String message) {
        if (listener != null && System.currentTimeMillis() < listeningUntil) {
            broadcast(message);
        } else {
            arriving = message;
            arrivesBy = System.currentTimeMillis() + LISTEN_MS;
        }
    }

    private static void broadcast(String message) {
        final Context target = listener;
        listener = null;
        final Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        intent.putExtra("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(CommonStatusCodes.SUCCESS));
        intent.putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", message);
        new Handler(Looper.getMainLooper()).postDelayed(() -> target.sendBroadcast(intent), ARRIVES_MS);
    }
}
