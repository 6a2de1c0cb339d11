/*
 * Declares a nested interface with no methods inside an otherwise empty interface.
 */
package com.rentebex.utils;

public interface Callbacks {

    interface Callback {
    }

}
