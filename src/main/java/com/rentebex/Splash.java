/*
 * Routes every launch to the right first screen and then closes itself. The choice rests only on
 * whether a stored user exists, and the certificate request is fired without waiting for its
 * result.
 */
package com.rentebex;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.rentebex.api.request.inquiry.CertificatePinRequest;
import com.rentebex.controller.deeplink2.DeepLinkHandler;
import com.rentebex.listeners.CertificateListener;
import com.rentebex.model.certificate.CertificateResponse;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.HomeActivity;

/**
 * The launcher. Launcher taps, push taps (extras "pnId", "type", "pushData") and deep links all
 * start here: a stored user goes on to HomeActivity with the launch intent's data and extras (a
 * push tap is reported to the server first), otherwise Landing opens. Each start pings for the
 * certificate keys that error reports carry.
 */
public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Both callbacks are empty, so the navigation below never waits on this request or reacts
        // to it.
        new CertificatePinRequest(this, new CertificateListener() {
            @Override
            public void onSuccessListener(CertificateResponse certificateResponse) {
            }

            @Override
            public void onErrorListener(CertificateResponse certificateResponse) {
            }
        }).execute();

        Intent intent;
        if (AppPreferences.getUserData() != null) {
            intent = new Intent(this, HomeActivity.class);
            // Data and all extras are copied, so HomeActivity receives the same deep link and push
            // fields that Splash was started with.
            intent.setData(getIntent().getData());
            if (getIntent().getExtras() != null)
                intent.putExtras(getIntent().getExtras());
            // The push tap is reported before HomeActivity starts; a logged-out user's push tap is
            // not reported.
            if (getIntent().hasExtra("pnId"))
                DeepLinkHandler.getInstance().handlePushNotification(getIntent());
        } else {
            intent = new Intent(this, Landing.class);
            intent.putExtra("landing_source", "AppLaunch");
        }
        startActivity(intent);
        // Finishing keeps Splash out of the back stack, so pressing back on the next screen does
        // not return here.
        finish();
    }
}
