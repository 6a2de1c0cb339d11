package com.rentebex.controller.payment;

import com.squareup.a.i;

/**
 * Lazily created singleton. Every caller shares the one instance built with the fixed settings.
 */
public class RequestController extends com.squareup.a.b {
    private static RequestController instance;

    private RequestController(i settings) {
        super(settings);
    }

    public static RequestController getInstance() {
        if (instance == null)
            instance = new RequestController(i.bRq);
        return instance;
    }
}
