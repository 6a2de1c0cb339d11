/*
 * Four constant string keys, implicitly public static final as interface fields, for notification
 * payloads.
 */
package com.rentebex.model.clevertap;

public interface ClevertapNotificationParam {
    String CLEVERTAP_NOTIFICATION_TITLE = "nt";
    String CLEVERTAP_NOTIFICATION_IMAGE_URL = "wzrk_bp";
    String CLEVERTAP_NOTIFICATION_MESSAGE = "nm";
    String CLEVERTAP_NOTIFICATION_CTA = "wzrk_dl";
}
