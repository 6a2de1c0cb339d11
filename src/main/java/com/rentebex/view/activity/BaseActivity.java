/*
 * Base for the app's activities. It listens for connectivity changes from onResume until onStop.
 * On disconnect it shows an indefinite "no internet" snackbar; on reconnect it dismisses that
 * snackbar and, for a logged-in user, asks for a user-data refresh when the last one is more than
 * 30 seconds old. It also manages a single progress dialog and applies the stored locale before
 * the context is attached. It forwards Facebook login results and push-click extras to their SDKs,
 * and routes permission results to analytics and the support chat.
 */
package com.rentebex.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.rentebex.R;
import com.rentebex.support.FreshchatSupport;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.controller.LanguageHelper;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.controller.network.NetConnectionManager;
import com.rentebex.controller.social.FacebookLoginManager;
import com.rentebex.network.ApiClient;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.TimeUtils;
import com.rentebex.view.widgets.SnackbarHelper;
import com.clevertap.android.sdk.CleverTapAPI;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;

import java.util.concurrent.TimeUnit;

public class BaseActivity extends AppCompatActivity implements NetConnectionManager.ConnectionListener {

    /**
     * At most one dialog is held at a time; showProgress does not replace one that is still
     * showing.
     */
    private ProgressDialog progressDialog;

    /**
     * Holds the last "no internet" snackbar; it stays null until the first disconnect and is
     * visible to subclasses.
     */
    protected Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero elevation removes the action bar shadow.
        if (getSupportActionBar() != null)
            getSupportActionBar().setElevation(0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        NetConnectionManager.getInstance().removeListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Any error from recording the push click is printed and swallowed, so super.onNewIntent
        // is still reached.
        try {
            CleverTapAPI.getInstance(this).event.pushNotificationClickedEvent(intent.getExtras());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetConnectionManager.getInstance().addListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The custom exit animation is applied after the default back handling has finished the
        // activity.
        BaseActivity.this.overridePendingTransition(R.anim.out, R.anim.exit_inverse);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SnackbarHelper.dismissCurrent();
    }

    public void showProgress(String message) {
        // Nothing is shown once the activity is finishing. A null or empty message falls back to
        // the loader_loading string.
        if (!isFinishing() && (progressDialog == null || !progressDialog.isShowing())) {
            CharSequence messageString = TextUtils.isEmpty(message) ? getString(R.string.loader_loading) : message;
            progressDialog = ProgressDialog.show(this, "", messageString);
        }
    }

    public void hideProgress() {
        // Errors while dismissing are printed and logged to Crashlytics instead of being thrown,
        // so the onDestroy path keeps going.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Starts AppUpdateActivity from whichever activity the lifecycle tracker reports as current,
     * which may not be this one; if none is tracked, nothing happens.
     */
    protected void launchAppUpdate() {
        Intent appUpdateIntent = new Intent(this, AppUpdateActivity.class);
        if (ActivityLifecycleTracker.getInstance().getCurrentActivity() != null) {
            ActivityLifecycleTracker.getInstance().getCurrentActivity().startActivity(appUpdateIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request 1008 goes to the Facebook callback manager, and only when one exists; other
            // request codes just reach super.
            case 1008:
                if (FacebookLoginManager.getInstance().getCallbackManager() != null) {
                    FacebookLoginManager.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results with no grant entries are ignored completely, including the analytics call.
        if (grantResults != null && grantResults.length > 0) {
            AnalyticsTracker.getInstance().onPermissionResult(requestCode, grantResults);
            switch (requestCode) {
                case 110:
                    // Only the first grant result is checked; when it is granted, request 110
                    // opens the support chat.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        FreshchatSupport.getInstance().openHotlineChat(true);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that it does not outlive the activity
        // window.
        hideProgress();
        super.onDestroy();
    }

    public void checkConnectivity() {
        String noInternetMessage = ApiClient.getNetworkStatus(this);
        // The comparison ignores case and works on the status text from ApiClient. Only the
        // no-connection case triggers anything, so a connected result does not call onConnected.
        if (ApiClient.noConnectionMessage.equalsIgnoreCase(noInternetMessage)) {
            onDisconnected();
        }
    }

    @Override
    public void onConnected() {
        if (snackbar != null) {
            snackbar.dismiss();
        }

        // Refresh the user data when the last check is older than 30 seconds
        long lastUserCheckCall = AppPreferences.getLastUserDataCalledTime();
        long currentMillis = TimeUtils.now().getTimeInMillis();
        // Example: a last check at 10,000 ms and now at 45,000 ms gives 35,000 > 30,000, so
        // request 1011 is dispatched if a user is stored; at 35,000 ms the difference is 25,000
        // and nothing happens.
        if (currentMillis - lastUserCheckCall > TimeUnit.SECONDS.toMillis(30)) {
            if (AppPreferences.getUserData() != null)
                ActivityResultHandler.getInstance().dispatchResult(1011, null);
        }
    }

    @Override
    public void onDisconnected() {
        // The visibility check is made now, and the snackbar itself appears 500 ms later on the
        // main thread.
        if (snackbar == null || !snackbar.isShown()) {
            new Handler().postDelayed(this::showNoInternetSnackbar, 500L);
        }
    }

    private void showNoInternetSnackbar() {
        // The snackbar is anchored to the first child of the content frame, which is the root of
        // the layout from setContentView. It is indefinite, so it stays until something dismisses
        // it, such as onConnected.
        snackbar = SnackbarHelper.showWithDuration((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
                getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied to the base context before the activity uses it, so resources load
        // in the chosen language.
        super.attachBaseContext(LanguageHelper.applyLocale(newBase));
    }
}
