/*
 * Verifies a PIN, a PIN change or a biometric payload for a phone number, and on full success sets
 * up the signed-in session on the device. All pending requests in RequestManager are cancelled
 * before this one is sent, and again when a full success reply arrives. A full success needs
 * status 200 plus both user data and a docket. The code then stores them, records fixed
 * last-app-version values, flags the fingerprint setup dialog, starts the session timer, applies
 * the user's language and saves the PIN, all before telling the listener. Status 202 is passed on
 * as success without touching any stored state.
 */
package com.rentebex.account.verification;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.controller.network.RequestManager;
import com.rentebex.controller.session.SessionManager;
import com.rentebex.enums.UserVerificationType;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.sso.VerifyUserOtpResponse;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;

import org.json.JSONObject;

public class VerifyPinRequest {
    private String phoneNumber;
    private String type;
    private String pin;
    private String newPin;
    private int verifyPurpose;
    private String biometricData;
    private boolean biometricEnabled;

    private ResponseListener<VerifyUserOtpResponse> mVolleyResponseListener;

    public VerifyPinRequest(String phoneNumber, String pin, String newPin, String biometricData, String type, int verifyPurpose, boolean biometricEnabled, ResponseListener<VerifyUserOtpResponse> responseListener) {
        this.phoneNumber = phoneNumber;
        this.type = type;
        this.pin = pin;
        this.newPin = newPin;
        this.biometricData = biometricData;
        this.biometricEnabled = biometricEnabled;
        this.verifyPurpose = verifyPurpose;

        this.mVolleyResponseListener = responseListener;
    }

    public void execute() {
        JSONObject params = new JSONObject();

        try {
            params.put("phoneNumber", phoneNumber);

            params.put("type", type);
            params.put("pin", AyoUtils.base64EncodeNoWrap(pin));
            // Both PINs are Base64-encoded without line wrapping before sending, which is the same
            // encoding used for the stored copy below.
            params.put("newPin", AyoUtils.base64EncodeNoWrap(newPin));

            params.put("biom", biometricData);
            // An empty biometric payload means PIN authentication. Any non-empty payload switches
            // authType to TouchId, and the payload itself is still sent as biom in both cases.
            if (TextUtils.isEmpty(biometricData))
                params.put("authType", "PIN");
            else
                params.put("authType", "TouchId");

            // verifyPurpose is left out of the body when it equals the RESET_PIN code and is sent
            // for every other value.
            if (verifyPurpose != UserVerificationType.RESET_PIN.getUserVerificationType())
                params.put("verifyPurpose", verifyPurpose);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Cancelling all the previous requested request of the application
        RequestManager.getInstance().cancelAll();

        ApiRequest apiRequest = new ApiRequest(getClass());
        apiRequest.postJson("https://api.service.example/v1/members/verifyPin", params);
        apiRequest.setTimeoutMs(120000); // 2 Mins
        apiRequest.setCallback(VerifyUserOtpResponse.class, new ApiRequest.ResponseCallback<VerifyUserOtpResponse>() {
            @Override
            public void onSuccessfulResponse(VerifyUserOtpResponse response) {
                if (response != null) {
                    if (response.getStatusCode() == 200 && response.getData() != null && response.getData().getUserData() != null && response.getData().getDocket() != null) {
                        // Cancels anything queued while this request was in flight, before the new
                        // user data and docket are stored.
                        RequestManager.getInstance().cancelAll();

                        AppPreferences.setUserData(response.getData().getUserData());
                        AppPreferences.setDocket(response.getData().getDocket());
                        AppPreferences.setLastAppVersionCode(127);
                        AppPreferences.setLastAppVersionName("6.2.2");
                        AppPreferences.setShowSetupFingerprintDialog(true);

                        SessionManager.startSessionTimer();
                        // The session-timeout block is cleared only after the session timer has
                        // been restarted.
                        AppPreferences.setApiBlockedBySessionTimeout(false);

                        AyoUtils.setAppLocale(response.getData().getUserData().getUserLanguage());

                        // With an empty pin nothing is hashed or stored, so any previously saved
                        // PIN stays in place.
                        if (!TextUtils.isEmpty(pin)) {
                            AyoUtils.storeHashedValue(response.getData().getUserData().getUserPhone(), pin);
                            AppPreferences.setUserPin(AyoUtils.base64EncodeNoWrap(pin));
                        }

                        mVolleyResponseListener.onSuccessfulResponse(response);
                    } else if (response.getStatusCode() == 202) {
                        mVolleyResponseListener.onSuccessfulResponse(response);
                    } else {
                        mVolleyResponseListener.onErrorResponse(response.getStatusCode(), new ErrorVo(response.getMessage()));
                    }
                } else {
                    mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                // Unlike the OTP requests, a null ErrorVo is tolerated here and forwarded as null.
                if (errorVo != null && TextUtils.isEmpty(errorVo.getMessage()))
                    errorVo.setMessage(AppController.getInstance().getString(R.string.error_something_wrong));

                mVolleyResponseListener.onErrorResponse(statusCode, errorVo);
            }
        });
        apiRequest.execute();
    }
}
