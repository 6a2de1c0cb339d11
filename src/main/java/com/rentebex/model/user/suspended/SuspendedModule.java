/*
 * A suspended module's code, used to identify it, and the description shown to the user.
 */
package com.rentebex.model.user.suspended;

/**
 * A suspended module, keyed by its code, with the message shown to the user.
 */
public class SuspendedModule {

    private String code;
    private String description;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
