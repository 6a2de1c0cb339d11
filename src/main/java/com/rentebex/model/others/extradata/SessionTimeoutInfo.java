/*
 * Keeps a session timeout as text and turns it into a number when read.
 */
package com.rentebex.model.others.extradata;

import com.crashlytics.android.Crashlytics;

public class SessionTimeoutInfo {

    private String sessionTimeout;

    /**
     * Null, non-numeric or beyond-int text is logged and yields Integer.MAX_VALUE instead.
     */
    public long getSessionTimeout() {
        try {
            return Integer.parseInt(sessionTimeout);
        } catch (Exception e) {
            Crashlytics.logException(e);
            return  Integer.MAX_VALUE; //return very large value
        }
    }

    public void setSessionTimeout(String sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

}
