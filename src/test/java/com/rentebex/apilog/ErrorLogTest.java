/*
 * Checks two steps in order in one test. Building Splash triggers a certificate request whose
 * reply is stored as the pinned keys. A request to an address with no listener then produces an
 * error log, whose fields are compared with that stored reply and with the signed-in member.
 */
package com.rentebex.apilog;

import com.rentebex.Splash;
import com.rentebex.TestSupport;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.model.BaseResponse;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.certificate.CertificateResponse;
import com.rentebex.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.AppWide;
import backend.Backend;

import static com.rentebex.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The certificate ping that Splash starts stores the keys the service pins, and a request that fails is reported to
 * appApiErrorLogs with what was sent, what came back, the member's balance and the pinned key.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorLogTest {

    @Before
    public void setUp() throws Exception {
        // signIn reads its reply from the backend, so the backend is started first.
        Backend.start();
        TestSupport.signIn("081234567890");
    }

    @Test
    public void splashsCertificatePingStoresTheKeysAndAFailedRequestIsLogged() throws Exception {
        Robolectric.buildActivity(Splash.class).setup();
        // The certificate reply is stored later, after Splash's request completes, so the test
        // waits for it before reading the keys.
        idleUntil(() -> AppPreferences.getCertificateResponse() != null);
        CertificateResponse pinned = AppPreferences.getCertificateResponse();
        assertTrue(pinned.isSuccess());
        assertEquals(1, pinned.getData().getCertKeys().size());

        HashMap<String, String> params = new HashMap<>();
        params.put("orderNo", "RB1");
        // The service does not answer: nothing listens on this port.
        ApiRequest request = new ApiRequest(getClass());
        request.post("https://backend.example:1/api/transactions/status", params);
        // Both callbacks are empty because the test observes only the error log, not what the
        // callback receives.
        request.setCallback(BaseResponse.class, new ApiRequest.ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccessfulResponse(BaseResponse response) {
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
            }
        });
        request.execute();
        // The connection failure and its log arrive later, so the test waits for the first entry.
        idleUntil(() -> !AppWide.errorLogs().isEmpty());
        Map<String, String> log = AppWide.errorLogs().get(0);
        assertEquals("https://backend.example:1/api/transactions/status", log.get("api_url"));
        assertEquals("POST", log.get("http_method"));
        assertTrue(log.get("details"), log.get("details").contains("NoConnectionError"));
        assertTrue(log.get("params").contains("orderNo=RB1"));
        // extra_data must be this exact JSON text, with the balance as a string.
        assertEquals("{\"wallet_balance\":\"250000\"}", log.get("extra_data"));
        // key1 must equal the single key from the certificate reply stored earlier, which ties the
        // log to the pinned key.
        assertEquals(pinned.getData().getCertKeys().get(0), log.get("key1"));
    }
}
