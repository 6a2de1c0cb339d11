/*
 * Holds a verification result, with both the status and the success flag kept as strings.
 * verification_status is exposed through camel-case accessors.
 */
package com.rentebex.model.sso;

public class VerifyResponse {
    private String verification_status;
    private String success;

    public String getVerificationStatus() {
        return verification_status;
    }

    public void setVerificationStatus(String verificationStatus) {
        this.verification_status = verificationStatus;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }
}
