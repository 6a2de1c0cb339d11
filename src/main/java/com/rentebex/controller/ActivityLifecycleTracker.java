/*
 * Tracks whether the app is in the foreground by counting started activities through the
 * platform's activity lifecycle callbacks, and turns those transitions into app-wide states. The
 * first activity created with nothing started runs launch setup. The count going from zero to one
 * dispatches MAXIMIZED, and dropping back to zero schedules MINIMIZED 500 ms later. A destroy with
 * nothing started and no configuration change dispatches FINISHED, which shuts services down and
 * resets the managers. The flags fromCreate, recreating, finishing and launched carry facts from
 * one callback to the next, so they depend on the callbacks arriving in the platform's order, and
 * foreground returns pass through a session-expiry check for each listener.
 */
package com.rentebex.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.rentebex.support.CrashReporter;
import com.rentebex.support.FreshchatSupport;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.analytics.recharge.BranchTracker;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.controller.accountstatus.AccountStatusController;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.controller.biller.CategoryFilterController;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.controller.biller.RechargeDataRepository;
import com.rentebex.controller.bluetooth.BluetoothPrinterController;
import com.rentebex.controller.deeplink.DeepLinkManager;
import com.rentebex.controller.firebase.ExtraDataManager;
import com.rentebex.controller.firebase.FirebaseManager;
import com.rentebex.controller.firebase.PaymentDataManager;
import com.rentebex.controller.firebase.PropertyHistoryManager;
import com.rentebex.controller.firebase.ReferralPromoManager;
import com.rentebex.controller.firebase.SegmentationManager;
import com.rentebex.controller.firebase.UserDefaultManager;
import com.rentebex.controller.firebase.UserNotificationManager;
import com.rentebex.controller.history.HistoryManager;
import com.rentebex.controller.inquiry.InquiryCache;
import com.rentebex.controller.network.NetConnectionManager;
import com.rentebex.controller.network.RequestManager;
import com.rentebex.controller.deeplink2.DeepLinkHandler;
import com.rentebex.controller.deeplink2.LocalNotificationManager;
import com.rentebex.controller.payment.PaymentChannelController;
import com.rentebex.controller.personalisation.PersonaliseDataManager;
import com.rentebex.controller.programprice.ProgramPriceController;
import com.rentebex.controller.promotion.PromotionController;
import com.rentebex.controller.pusher.PusherManager;
import com.rentebex.controller.session.SessionManager;
import com.rentebex.controller.social.FacebookLoginManager;
import com.rentebex.controller.social.UserDataManager;
import com.rentebex.enums.UserVerificationType;
import com.rentebex.listeners.AppStateChangedListener;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.LoginFlowActivity;
import com.rentebex.view.activity.payment.PaymentSelectionActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Bound to the looper of the thread that first calls getInstance, which is the main thread
     * when AppController.onCreate makes that call, so the delayed MINIMIZED task runs on the same
     * thread as the lifecycle callbacks.
     */
    private final Handler handler = new Handler();
    /**
     * Holds the MINIMIZED task last scheduled by onActivityStopped; the task sets it back to null
     * when it runs.
     */
    private Runnable pendingStopTask;
    private Activity currentActivity;
    //how many activities started (but not yet stopped)
    private int startedActivityCount = 0;
    /**
     * Set by onActivityCreated on a launch or a recreation so that the onActivityStarted that
     * follows does not dispatch MAXIMIZED; every start clears it again, so it suppresses a single
     * start.
     */
    private boolean fromCreate;
    /**
     * Set by a FINISHED dispatch and cleared by each stop; a MINIMIZED task that runs after a
     * FINISHED sees it and does nothing.
     */
    private boolean finishing;
    /**
     * Records in onActivityDestroyed whether the destroyed activity was changing configurations,
     * so the next onActivityCreated treats the new instance as a recreation rather than a launch;
     * each create clears it.
     */
    private boolean recreating;
    /**
     * True from onLaunched until onFinished; while it is false, the next create with no started
     * activity runs launch setup again.
     */
    private boolean launched;
    /**
     * Copy-on-write, so dispatch can iterate over a snapshot while listeners add or remove
     * themselves; addListener keeps at most one listener for each concrete class.
     */
    private List<AppStateChangedListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The first call creates the instance, and the constructor registers it for lifecycle
     * callbacks; AppController.onCreate makes that call right after publishing its own instance.
     */
    public static ActivityLifecycleTracker getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Requires AppController.getInstance() to be non-null already, otherwise this registration
     * throws a NullPointerException.
     */
    private ActivityLifecycleTracker() {
        AppController.getInstance().registerActivityLifecycleCallbacks(this);
    }

    /**
     * True while at least one activity is between onStart and onStop.
     */
    public boolean hasStartedActivities() {
        return startedActivityCount > 0;
    }

    public boolean isInBackground() {
        return !hasStartedActivities();
    }

    /**
     * Listeners are matched by concrete class name, so a new instance of an already registered
     * class takes the old one's place at the same index instead of being appended. For example,
     * with [A1, B1] registered, adding A2 gives [A2, B1], and adding C1 then gives [A2, B1, C1].
     */
    public void addListener(AppStateChangedListener listener) {
        if (listeners.size() == 0) {
            listeners.add(listener);
            return;
        }

        int index = -1;
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i).getClass().getName().equals(listener.getClass().getName())) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            listeners.add(listener);
        } else {
            listeners.remove(index);
            listeners.add(index, listener);
        }
    }

    /**
     * Matches by equals, unlike addListener's class-name match, so only the registered instance
     * itself is removed; a listener that is not registered is ignored.
     */
    public void removeListener(AppStateChangedListener listener) {
        if (listeners.size() > 0 && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each resume updates currentActivity as well, so it follows the activity in front.
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // The first create with nothing started, at launch or after FINISHED, calls onLaunched
        // directly, so listeners are not notified of LAUNCHED. An activity recreated for a
        // configuration change goes on with the running app. fromCreate then suppresses MAXIMIZED
        // on the start that follows. An activity created while the app is in the background goes
        // on with it too, and its start dispatches MAXIMIZED.
        if (startedActivityCount == 0 && (recreating || !launched)) {
            fromCreate = true;
            if (!recreating)
                onLaunched();
        }
        recreating = false;
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the step from zero to one started activity counts as a return to the foreground,
        // and neither a configuration change nor the first start after a launch or recreation
        // counts. For example, reopening the app from the background starts an existing activity
        // with fromCreate false, so MAXIMIZED goes out; on a cold launch the create has set
        // fromCreate, so it does not.
        if (++startedActivityCount == 1 && !activity.isChangingConfigurations() && !fromCreate) {
            dispatchState(AppStateChangedListener.AppState.MAXIMIZED);
        }
        fromCreate = false;
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityStopped(Activity activity) {
        finishing = false;
        // MINIMIZED waits 500 ms so that a FINISHED from the destroy that follows can come first.
        // For example, pressing back on the last activity stops it (count 0, task posted,
        // finishing false) and then destroys it (FINISHED, finishing true); when the task runs 500
        // ms later it sees finishing and returns without dispatching.
        if (--startedActivityCount == 0 && !activity.isChangingConfigurations()) {
            pendingStopTask = new Runnable() {
                public void run() {
                    pendingStopTask = null;
                    if (finishing) return;
                    dispatchState(AppStateChangedListener.AppState.MINIMIZED);
                }
            };
            handler.postDelayed(pendingStopTask, 500);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroyed while nothing is started, and not to be recreated: services are shut down and
        // every manager is reset through FINISHED.
        recreating = activity.isChangingConfigurations();
        if (startedActivityCount == 0 && !recreating) {
            finishing = true;
            dispatchState(AppStateChangedListener.AppState.FINISHED);
        }
    }

    /**
     * Runs the tracker's own handling for the state first, then notifies each non-null listener in
     * list order; for MAXIMIZED each listener goes through notifyMaximizedListener, so the session
     * check runs once per listener.
     */
    private void dispatchState(AppStateChangedListener.AppState state) {
        handleStateChange(state);
        for (AppStateChangedListener listener: listeners) {
            if (listener != null) {
                if (state == AppStateChangedListener.AppState.MAXIMIZED) {
                    notifyMaximizedListener(listener, state);
                } else if (state == AppStateChangedListener.AppState.MINIMIZED) {
                    listener.onAppLaunched();
                } else if (state == AppStateChangedListener.AppState.FINISHED) {
                    listener.onAppMaximized();
                }
            }
        }
    }

    /**
     * Maps each state to the tracker's own setup or teardown step.
     */
    private void handleStateChange(AppStateChangedListener.AppState state) {
        switch (state) {
            case LAUNCHED:
                onLaunched();
                break;
            case MINIMIZED:
                onMinimized();
                break;
            case MAXIMIZED:
                onMaximized();
                break;
            case FINISHED:
                onFinished();
                break;
        }
    }

    /**
     * Called once initially after application launch
     */
    private void onLaunched() {
        // Once this is set, onActivityCreated will not run this setup again until onFinished
        // clears the flag.
        launched = true;
        // AppController.init runs here rather than in Application.onCreate, so its setup is
        // repeated on every launch that follows a FINISHED within the same process.
        AppController.getInstance().init();
        FirebaseManager.getInstance().initFirebase();
        AyoUtils.setAppLocale(AppPreferences.getAppLanguage());
        AppPreferences.incrementWalletSecurity();
        AppPreferences.setLastPendingTransactionOrderNumber("");
        // Lifts any session-timeout block left in preferences from an earlier run.
        AppPreferences.setApiBlockedBySessionTimeout(false);
        LocalNotificationManager.getInstance().checkPendingTransactions();
    }

    /**
     * Called when the app comes back to the foreground
     */
    private void onMaximized() {
        // Reapplies the saved language on each return to the foreground, as onLaunched does at
        // launch.
        AyoUtils.setAppLocale(AppPreferences.getAppLanguage());
        FirebaseManager.getInstance().goOnline();
    }

    /**
     * Called 500 ms after the last started activity has stopped
     */
    private void onMinimized() {
        // Closes the socket connection and takes Firebase offline while the app is in the
        // background; onMaximized brings Firebase back with goOnline.
        AppController.getInstance().stopSocketConnection();
        FirebaseManager.getInstance().goOffline();
        AppPreferences.setApiBlockedBySessionTimeout(false);
    }

    /**
     * Called when an activity is destroyed while no activity is started
     */
    private void onFinished() {
        // Clearing launched makes the next activity creation run onLaunched again; services are
        // shut down first, then every manager is reset.
        launched = false;
        AppController.getInstance().shutdownServices();
        resetAllManagers();
    }

    /**
     * Returns the last activity passed to a create, start or resume callback. Nothing clears it,
     * so after the last activity is destroyed it still refers to that activity, and it is null
     * only before the first create.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * True when any registered listener is a PaymentSelectionActivity or a subclass of it.
     */
    public boolean hasPaymentSelectionListener() {
        if (listeners != null && listeners.size() > 0) {
            for (AppStateChangedListener listener: listeners) {
                if(listener instanceof PaymentSelectionActivity){
                    return true;
                }
            }
        }
        return false;
    }

    public int getStartedActivityCount() {
        return startedActivityCount;
    }

    /**
     * Notifies the maximize event to listeners, or asks for verification if the session has expired.
     * @param state Represents the corresponding state of activity
     */
    public void notifyMaximizedListener(AppStateChangedListener listener, AppStateChangedListener.AppState state) {
        // With an expired session and a visible activity, APIs are blocked and the login flow
        // opens for verification, once: for the listeners after the first, APIs are blocked
        // already. It returns before restarting the session timer or notifying the listener.
        if (SessionManager.isSessionExpired() && currentActivity != null) {
            if (AppPreferences.isApiBlockedBySessionTimeout())
                return;
            AppPreferences.setApiBlockedBySessionTimeout(true);
            Intent intent = new Intent(currentActivity, LoginFlowActivity.class);
            intent.putExtra("should_call_verify_account_api", true);
            intent.putExtra("verification_type", UserVerificationType.SESSION_TIME_OUT);
            currentActivity.startActivity(intent);
            return;
        }

        // Reached only when the session has not expired or no activity is known: the block is
        // lifted and the session timer restarts before the listener is told. dispatchState calls
        // this once for each listener, so the timer restarts once per listener.
        AppPreferences.setApiBlockedBySessionTimeout(false);
        SessionManager.startSessionTimer();

        if (listener != null && state == AppStateChangedListener.AppState.MAXIMIZED)
            listener.onAppMinimized();
    }

    /**
     * Notifies every non-null listener through the same callback notifyMaximizedListener uses, but
     * without the session check or the timer restart; any state other than MAXIMIZED notifies
     * nobody.
     */
    public void notifyAllMaximized(AppStateChangedListener.AppState state) {
        for (AppStateChangedListener listener: listeners) {
            if (listener != null && state == AppStateChangedListener.AppState.MAXIMIZED)
                listener.onAppMinimized();
        }
    }

    /**
     * Singleton is thread-safe, initialized on demand.
     */
    private static class SingletonHolder {
        private static final ActivityLifecycleTracker instance = new ActivityLifecycleTracker();
    }

    /**
     * Called only from onFinished; each listed singleton is cleared or reset so the next launch
     * does not reuse state from the finished one.
     */
    private void resetAllManagers(){
        ActivityResultHandler.getInstance().clearInstance();
        CrashReporter.getInstance().clearInstance();
        PusherManager.getInstance().clearInstance();
        CleverTapManager.getInstance().clearInstance();

        AnalyticsTracker.getInstance().reset();
        FirebaseManager.getInstance().resetInstance();

        FreshchatSupport.getInstance().clearInstance();
        BranchTracker.getInstance().clearInstance();
        PromotionController.getInstance().reset();

        HistoryManager.getInstance().resetInstance();

        RechargeDataHelper.getInstance().clearInstance();
        AccountStatusController.getInstance().clearInstance();
        BluetoothPrinterController.getInstance().clearInstance();
        CategoryFilterController.getInstance().clearInstance();
        CategoryFilterController.getInstance().clearInstance();
        RechargeDataRepository.getInstance().clearInstance();
        RechargeDataRepository.getInstance().clearInstance();


        DeepLinkManager.getInstance().reset();

        PaymentDataManager.getInstance().clearInstance();
        PropertyHistoryManager.getInstance().clearInstance();
        SegmentationManager.getInstance().clearInstance();
        UserDefaultManager.getInstance().clearInstance();
        UserNotificationManager.getInstance().resetInstance();
        ReferralPromoManager.getInstance().resetInstance();

        DeepLinkHandler.getInstance().clearInstance();
        NetConnectionManager.getInstance().reset();
        RequestManager.getInstance().reset();
        PaymentChannelController.getInstance().reset();
        ProgramPriceController.getInstance().clearInstance();
        SessionManager.getInstance().clearInstance();
        FacebookLoginManager.getInstance().clearInstance();
        UserDataManager.getInstance().clearInstance();
        PersonaliseDataManager.getInstance().clearInstance();
        ExtraDataManager.getInstance().reset();
        InquiryCache.getInstance().clearInstance();
    }
}
