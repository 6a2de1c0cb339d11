/*
 * Shows a payment page in a WebView loaded from the "link" extra, with the toolbar titled from the
 * "title" extra, and watches the URLs the page navigates to. A URL containing the gateway finish
 * path locks back navigation and expands a do-not-press-back notice. A URL that starts with the
 * app's deep-link scheme closes the screen with RESULT_OK. While navigation is locked, back
 * presses are only logged to analytics.
 */
package com.rentebex.view.activity.payment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentebex.R;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.listeners.NavigationBackListener;
import com.rentebex.utils.AnimationHelper;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.appbar.ToolbarView;

public class ECashWebViewActivity extends BaseActivity {
    private String link;
    private String title;
    private WebView webView;

    /**
     * False until the finish page is reached, and it is never reset after that.
     */
    private boolean navigationLocked;
    private ToolbarView toolbarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_screen);
        initData();
        initToolbar();

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Clears history, form data and the cache, including disk files, before the page loads, so
        // no earlier session's data is reused.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.loadUrl(link);
        webView.setWebViewClient(new PaymentWebViewClient());
    }

    private void initData() {
        title = getIntent().getStringExtra("title");
        link = getIntent().getStringExtra("link");
    }

    private void initToolbar() {
        toolbarView = (ToolbarView) findViewById(R.id.toolbar_view_ecash_web_activity);
        toolbarView.setToolbarTitle(title);
    }

    private void lockNavigation() {
        navigationLocked = true;
        // The toolbar back icon logs its own event and then calls onBackPressed, which, while
        // locked, only logs a second event.
        toolbarView.setToolbarViewBackNavigationPressed(new NavigationBackListener() {
            @Override
            public void onNavigationBackIconPressed() {
                AnalyticsTracker.getInstance().sendEvent("Payment", "MandiriECash", "Backpressed nav-bar");
                onBackPressed();
            }
        });
        AnimationHelper.expand(findViewById(R.id.ctv_do_not_press_back), null);
    }

    @Override
    public void onBackPressed() {
        if (!navigationLocked) {
            super.onBackPressed();
        } else {
            AnalyticsTracker.getInstance().sendEvent("Payment", "MandiriECash", "Backpressed default");
        }
    }

    private class PaymentWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView that the app handled the URL, so this explicit load
            // is what keeps navigation inside the view.
            view.loadUrl(url);

            if (url.contains("ecommgateway/finish.html?")) {
                lockNavigation();
                AnalyticsTracker.getInstance().sendEvent("Payment", "MandiriECash", "OTP verified");
            } else if (url.startsWith(getString(R.string.deep_link_schema_rentebex))) {
                AnalyticsTracker.getInstance().sendEvent("Payment", "MandiriECash", "Transaction complete - new");

                Intent navigationResultIntent = new Intent();
                // An empty result intent is returned, so the caller only learns that the payment
                // flow completed.
                setResult(RESULT_OK, navigationResultIntent);
                finish();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }


    }

}
