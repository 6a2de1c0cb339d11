package com.rentebex;

import android.content.Intent;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.rentebex.controller.network.RequestManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the next started screen, bounded waits, and a loopback backend. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper until done holds, for 20 s at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    /**
     * Sends the app's one request queue to a server on 127.0.0.1:port: the request classes name
     * their hosts, so each URL's scheme and host are replaced and its path is kept.
     */
    public static void routeRequestsTo(int port) throws Exception {
        final String local = "http://127.0.0.1:" + port;
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(
                url -> url.replaceFirst("^https?://[^/]+", local))));
        queue.start();
        Field field = RequestManager.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        RequestQueue old = (RequestQueue) field.get(RequestManager.getInstance());
        if (old != null) {
            old.stop();
        }
        field.set(RequestManager.getInstance(), queue);
    }
}
