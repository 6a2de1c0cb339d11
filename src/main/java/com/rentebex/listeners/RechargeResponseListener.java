/*
 * Outcome callbacks: success gets a RechargeResponse, while error gets only a message string.
 */
package com.rentebex.listeners;

import com.rentebex.model.RechargeResponse;

public interface RechargeResponseListener {

    void onSuccessListener(RechargeResponse rechargeResponse);

    void onErrorListener(String errorMessage);
}
