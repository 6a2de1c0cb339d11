/*
 * Lazily creates one RequestManager and, inside it, one started Volley queue that every request is
 * added to. getInstance creates the manager, and the first addToRequestQueue creates the queue.
 * cancelAll cancels what the queue holds. reset stops the queue and forgets the manager, so the
 * next use builds both again.
 */
package com.rentebex.controller.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.rentebex.controller.AppController;

import java.io.File;

/**
 * Process-wide holder of the one Volley request queue every ApiRequest is sent through.
 */
public class RequestManager {

    private static RequestManager instance;
    private RequestQueue requestQueue;

    /**
     * Synchronized so that threads racing on first use still get a single instance.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * The queue is made on first use with the application's cache directory, so it outlives any
     * activity. It is built on HurlStack directly, as Volley.newRequestQueue does on every current
     * Android version, without naming the removed Apache HTTP client.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Responses are cached in a "volley" folder under the application's cache directory.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(AppController.getInstance().getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            // A queue dispatches nothing until it is started. This starts its threads once, when
            // the queue is created.
            requestQueue.start();
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /**
     * Cancels every queued and running request; their listeners check isCanceled and stay silent.
     */
    public void cancelAll() {
        if (requestQueue != null) {
            // The filter accepts every request, so nothing in the queue is spared. If the queue
            // was never created, there is nothing to cancel.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }

    /**
     * Stops the queue's threads and drops the singleton; the next getInstance starts a new queue.
     */
    public void reset() {
        if (requestQueue != null) {
            // Ends this queue's dispatch threads. Requests still waiting in it are not sent.
            requestQueue.stop();
        }
        instance = null;
    }
}
