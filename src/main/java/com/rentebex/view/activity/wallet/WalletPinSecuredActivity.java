/*
 * Confirms a finished wallet setup with a header that has an emoji formatted into it, then closes
 * itself after 5000 ms unless the user closes it sooner.
 */
package com.rentebex.view.activity.wallet;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.rentebex.R;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.textview.CustomTextView;

public class WalletPinSecuredActivity extends BaseActivity {

    private Handler handler;
    private Runnable finishRunnable=new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_pin_secured);
        CustomTextView header = findViewById(R.id.header_security_setup);
        // U+1F60A smiling face
        String smileyIcon = AyoUtils.codePointToString(128522);
        String text = String.format(getString(R.string.your_wallet_secured), smileyIcon);
        header.setText(text);
        handler = new Handler();
        // Auto-close timer; the same runnable instance is kept so onStop can remove it.
        handler.postDelayed(finishRunnable, 5000);

    }

    /**
     * Public with a single View parameter, the signature an XML onClick handler needs.
     */
    public void onCloseScreenClicked(View view) {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the pending finish means a stopped screen is not closed by the timer; only
        // onCreate schedules it, so it does not restart on return.
        handler.removeCallbacks(finishRunnable);
    }

}
