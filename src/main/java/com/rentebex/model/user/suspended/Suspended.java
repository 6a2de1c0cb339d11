/*
 * Holds the user's suspension state: the overall flag, plus the suspended modules with their codes
 * and messages.
 */
package com.rentebex.model.user.suspended;

import java.util.List;

/**
 * Suspension state of the user and the modules that are suspended.
 */
public class Suspended {

    private boolean status;
    private List<SuspendedModule> moduleData;

    public boolean getStatus() {
        return status;
    }

    /**
     * Null when the data has no module list.
     */
    public List<SuspendedModule> getModuleData() {
        return moduleData;
    }
}
