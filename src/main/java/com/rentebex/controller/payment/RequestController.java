/*
 * Provides one shared Otto event bus, created on first use with ThreadEnforcer.ANY, so events can
 * be posted and handlers registered from any thread.
 */
package com.rentebex.controller.payment;

import com.squareup.otto.ThreadEnforcer;

public class RequestController extends com.squareup.otto.Bus {
    private static RequestController instance;

    private RequestController(ThreadEnforcer settings) {
        super(settings);
    }

    public static RequestController getInstance() {
        if (instance == null)
            instance = new RequestController(ThreadEnforcer.ANY);
        return instance;
    }
}
