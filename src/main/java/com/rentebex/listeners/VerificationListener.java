/*
 * Two-way contract: four query methods report the verification type and the required, registered
 * and verified flags, while five callbacks report start, result, registration and errors, either
 * as a code or as a message with button text.
 */
package com.rentebex.listeners;

import com.rentebex.enums.UserVerificationType;
import com.rentebex.model.sso.RegistrationInfo;

public interface VerificationListener {

    UserVerificationType getVerificationType();

    boolean isVerificationRequired();

    boolean isRegistered();

    boolean isVerified();

    void onVerificationStarted();

    void onVerificationResult(int type, boolean verificationStatus);

    void onRegistered(int type, RegistrationInfo registrationInfo, boolean registered);

    void onErrorCode(int errorCode);

    void onErrorMessage(String message, String buttonText);
}
