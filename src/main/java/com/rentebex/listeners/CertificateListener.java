/*
 * Success and error callbacks both receive a CertificateResponse, so error details travel in the
 * same type.
 */
package com.rentebex.listeners;

import com.rentebex.model.certificate.CertificateResponse;

public interface CertificateListener {
    void onSuccessListener(CertificateResponse certificateResponse);

    void onErrorListener(CertificateResponse certificateResponse);
}
