/*
 * Application class that publishes itself as a static instance and wires up app-wide services.
 * onCreate only publishes the instance and creates the activity tracker. The heavier setup in init
 * runs later, when the tracker sees the first activity of a launch. The tracker also calls
 * stopSocketConnection when the app goes to the background and shutdownServices when it finishes,
 * while logout tears the user's session down across the same services and then restores the
 * default locale.
 */
package com.rentebex.controller;

import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.rentebex.NetworkChangeReceiver;
import com.rentebex.R;
import com.rentebex.support.CrashReporter;
import com.rentebex.support.FreshchatSupport;
import com.rentebex.analytics.recharge.BranchTracker;
import com.rentebex.controller.firebase.FirebaseManager;
import com.rentebex.controller.deeplink2.LocalNotificationManager;
import com.rentebex.controller.pusher.PusherManager;
import com.rentebex.enums.UserAccountStatus;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.FontManager;
import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginManager;
import com.freshchat.consumer.sdk.Freshchat;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import io.branch.referral.Branch;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.net.ssl.SSLContext;

public class AppController extends MultiDexApplication {

    /**
     * Set in onCreate and null before that, so getInstance must not be used earlier, for example
     * from attachBaseContext.
     */
    private static AppController sInstance;
    /**
     * Replaced on each init call, which registers a new receiver.
     */
    private NetworkChangeReceiver networkChangeReceiver;

    public static AppController getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        // Must come before the tracker is created, because the tracker's constructor calls
        // getInstance to register itself.
        sInstance = this;
        ActivityLifecycleTracker.getInstance();
        // Registers the CleverTap SDK's own lifecycle callback on this application.
        ActivityLifecycleCallback.register(this);
        super.onCreate();
    }

    /**
     * Called from the tracker's onLaunched, so it runs again on each launch within the process.
     * Fonts, crash reporting and support chat come first, then vector drawables, the locale
     * default, Branch attribution, the TLS provider on API levels below 21 and finally the
     * connectivity receiver.
     */
    public void init() {
        initUtils();
        initCore();
        initSession();
        enableVectorDrawables();
        setDefaultLocale();
        initBranchAndTracking();
        // Older devices need an updated security provider for TLS 1.2
        if (Build.VERSION.SDK_INT < 21)
            installTlsProvider();
        registerNetworkReceiver();
    }

    private void registerNetworkReceiver() {
        networkChangeReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkChangeReceiver, filter);
    }

    private void installTlsProvider() {
        try {
            // Asks Google Play services to update the security provider, then builds a TLSv1.2
            // context with the default key managers, trust managers and random source and creates
            // one engine from it. Each failure is only printed, so init carries on with the
            // provider already in place.
            ProviderInstaller.installIfNeeded(this);
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException exception) {
            exception.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException exception) {
            exception.printStackTrace();
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        } catch (KeyManagementException exception) {
            exception.printStackTrace();
        }
    }

    private void initUtils() {
        new FontManager(this);
    }

    private void initCore() {
        CrashReporter.getInstance();
    }

    private void initSession() { FreshchatSupport.getInstance().initFreshchat(); }

    public void startSocketConnection() {
        // Only obtains the PusherManager instance; this method makes no explicit connect call.
        PusherManager.getInstance();
    }

    public void stopSocketConnection() {
        // Unsubscribes everything before disconnecting.
        PusherManager.getInstance().unsubscribeAll();
        PusherManager.getInstance().disconnect();
    }

    public void shutdownServices() {
        // Called from the tracker's onFinished: the socket is closed and Firebase released before
        // the managers are reset.
        AppController.getInstance().stopSocketConnection();
        FirebaseManager.getInstance().release();
    }

    private void enableVectorDrawables() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    private void setDefaultLocale() {
        try {
            // Applies only when no user data is saved. The system language decides: a language
            // that matches the Bahasa resource string, ignoring case, selects Bahasa, and any
            // other language selects English. Any exception is logged to Crashlytics instead of
            // being thrown.
            if (AppPreferences.getUserData() == null) {
                Locale current = Resources.getSystem().getConfiguration().locale;
                if (current.getLanguage().equalsIgnoreCase(getString(R.string.locale_language_bahasa)))
                    AyoUtils.setAppLocale(getString(R.string.locale_language_bahasa));
                else
                    AyoUtils.setAppLocale(getString(R.string.locale_language_english));
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void initBranchAndTracking() {
        Branch.getAutoInstance(AppController.getInstance());
        BranchTracker.getInstance().identifyUser();
        BranchTracker.getInstance().sendAttribution();
    }

    public void cancelAllNotifications() {
        NotificationManager nMgr = (NotificationManager) sInstance.getApplicationContext()
                .getSystemService(sInstance.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    public void logout(String accountStatus) {
        // The current activity may be null, and in that case Freshchat below gets this application
        // as its context.
        ContextWrapper context = ActivityLifecycleTracker.getInstance().getCurrentActivity();

        // The Facebook token is checked before preferences are cleared below, and a failing
        // Facebook logout is logged without stopping the rest of the logout.
        if (!TextUtils.isEmpty(AppPreferences.getFbAccessToken())) {
            try {
                LoginManager.getInstance().logOut();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log("Facebook Logout Exception");
                Crashlytics.logException(e);
            }
        }
        stopSocketConnection();
        cancelAllNotifications();
        AppPreferences.clearAll();

        // Freshchat's push token and user are reset only when the status is not blocked or fraud.
        if (!UserAccountStatus.isBlockedOrFraud(accountStatus)) {
            Freshchat.getInstance(context != null ? context : this).setPushRegistrationToken("");
            FreshchatSupport.getInstance().resetFreshchatUser();
        }

        FirebaseManager.getInstance().signOut();
        BranchTracker.getInstance().logout();
        LocalNotificationManager.getInstance().cancelAllNotifications();
        // Runs after preferences are cleared, so the language falls back to one based on the
        // system locale whenever getUserData then returns null.
        setDefaultLocale();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The application's base context is the one LanguageHelper.wrapContext returns, so
        // application resources follow whatever that wrapper applies.
        super.attachBaseContext(LanguageHelper.wrapContext(base));
    }

}
