/*
 * Shows a web page or inline HTML from intent extras in a WebView, with a loading dialog and a
 * toolbar title. Links are kept inside the view, except tel: and mailto:, which go to a dialer or
 * an email intent. When the transaction flag is set, the activity also listens through
 * PusherManager and closes with the parsed result once a transaction event arrives. The listener
 * is added in initData and removed in onDestroy only under that same flag.
 */
package com.rentebex.view.activity.webview;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentebex.R;
import com.rentebex.controller.pusher.PusherManager;
import com.rentebex.model.RechargeResponse;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.gson.Gson;

public class WebActivity extends BaseActivity implements PusherManager.PusherListener {

    private String title;
    private String link;
    private String htmlData;
    private ProgressDialog loadingDialog;
    private WebView webView;
    private ToolbarView toolbarView;
    /**
     * From isBRIePAYTransaction; it controls the extra views, the PusherManager listener and its
     * removal.
     */
    private boolean isBriePayTransaction;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        initData();

        setupToolbar();

        webView = (WebView) findViewById(R.id.webview);
        // JavaScript is on for page scripts and file access is off; history, form data and cache
        // are cleared so each launch starts fresh.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.requestFocus(View.FOCUS_DOWN);
        // The link wins; htmlData loads only when the link is empty or missing, and with neither,
        // nothing is loaded.
        if (!TextUtils.isEmpty(link)) {
            webView.loadUrl(link);
        } else if (!TextUtils.isEmpty(htmlData)) {
            webView.loadData(htmlData, "text/html; charset=utf-8", "UTF-8");
        }
        // Cancelable, so the user can dismiss it if the page never finishes; onPageFinished and
        // onReceivedError also dismiss it.
        loadingDialog = ProgressDialog.show(this, "", "Loading...");
        loadingDialog.setCancelable(true);
        webView.setWebViewClient(new WebPageClient());
    }

    private void initData() {
        title = getIntent().getStringExtra("title");
        link = getIntent().getStringExtra("link");
        htmlData = getIntent().getStringExtra("html_data");
        isBriePayTransaction = getIntent().getBooleanExtra("isBRIePAYTransaction", false);
        // initData runs after setContentView, so these findViewById calls find the layout's views.
        if (isBriePayTransaction) {
            PusherManager.getInstance().addListener(this);

            findViewById(R.id.ctv_do_not_press_back).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_parent_done_toolbar).setVisibility(View.VISIBLE);

            CustomTextView customTextView = (CustomTextView) findViewById(R.id.done_web_activity);
            customTextView.setVisibility(View.VISIBLE);
            customTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }


    private void setupToolbar() {
        toolbarView = (ToolbarView) findViewById(R.id.toolbar_view_web_activity);
        toolbarView.setToolbarTitle(getResources().getString(R.string.settings_title));

        // Without a title extra the toolbar shows a loading label until onPageFinished replaces it
        // with the page title.
        if (TextUtils.isEmpty(title)) {
            toolbarView.setToolbarTitle(getString(R.string.loader_loading));
        } else {
            toolbarView.setToolbarTitle(title);
        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button finishes, and the item still goes to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPusherEvent(String event, String data) {
        // Other event names are ignored. The JSON payload is parsed into RechargeResponse and
        // returned with result code 1021, which the caller must check instead of RESULT_OK.
        if (event.equals("transaction")) {
            Gson gson = new Gson();
            RechargeResponse response = gson.fromJson(data, RechargeResponse.class);
            Intent returnIntent = new Intent();
            returnIntent.putExtra("BRIePAYRechargeResponse", response);
            setResult(1021, returnIntent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors the conditional registration in initData, so the listener is removed only when
        // it was added.
        if (isBriePayTransaction) {
            PusherManager.getInstance().removeListener(this);
        }
        super.onDestroy();
    }

    private class WebPageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;

            // Dial and mail links start an external activity, and the reload keeps the current
            // page shown.
            if (url.startsWith("tel:")) {
                final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                view.reload();
                handled = true;
            } else if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);
                Intent i = createEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                startActivity(i);
                view.reload();
                handled = true;
            } else {
                // Every other URL loads in this same WebView, so navigation never leaves the app.
                view.loadUrl(url);
                handled = true;
            }
            // Always true, since each branch handles the URL itself.
            return handled;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Dismisses on any resource error, including a subresource failure on a page that
            // otherwise loads.
            if (loadingDialog != null)
                loadingDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The page title is used only when no title extra was given and the page reports a
            // non-empty title.
            if (TextUtils.isEmpty(title)
                    && !TextUtils.isEmpty(view.getTitle())) {
                toolbarView.setToolbarTitle(view.getTitle());
            }

            if (loadingDialog != null)
                loadingDialog.dismiss();
        }
    }

    private Intent createEmailIntent(String email, String subject, String body, String cc) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The recipient is wrapped in a one-element array, while the CC string is passed as given
        // and may be null.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_CC, cc);
        emailIntent.setType("message/rfc822");
        return emailIntent;
    }

}
