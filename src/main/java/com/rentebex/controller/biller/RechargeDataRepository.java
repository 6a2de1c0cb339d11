/*
 * Fetches recharge data from the server through a singleton and tells registered listeners how it
 * went. On success it saves the category JSON and timestamps to AppPreferences, then runs
 * RechargeDataSyncTask on the thread pool. Listeners get onRechargeDataUpdate only after that task
 * reports the categories saved; a failed request or a response without data gives
 * onRechargeDataError. The repository registers itself with ActivityLifecycleTracker when it is
 * first created.
 */
package com.rentebex.controller.biller;

import android.os.AsyncTask;

import com.rentebex.product.RechargeDataSyncTask;
import com.rentebex.d.a.recharge.RechargeDataRequest;
import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.listeners.AppStateChangedListener;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.rechargedata.RechargeDataResponse;
import com.rentebex.utils.AppPreferences;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RechargeDataRepository
        implements
        AppStateChangedListener {

    private static RechargeDataRepository instance;

    /**
     * A copy-on-write list lets a listener add or remove itself while a notification loop is
     * running; each loop iterates over a snapshot.
     */
    private List<RechargeDataListener> listeners;

    private RechargeDataRepository() {
        listeners = new CopyOnWriteArrayList<>();
        // Each new instance registers itself with the tracker, including one created after
        // clearInstance.
        ActivityLifecycleTracker.getInstance().addListener(this);
    }

    public static RechargeDataRepository getInstance() {
        if (instance == null) {
            instance = new RechargeDataRepository();
        }

        return instance;
    }

    /**
     * Duplicates, judged by equals, are ignored, so a listener is notified at most once per event.
     */
    public void addListener(RechargeDataListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RechargeDataListener listener) {
        if (listeners.size() > 0 && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void fetchRechargeData() {
        RechargeDataRequest rechargeDataRequest = new RechargeDataRequest(new ResponseListener<RechargeDataResponse>() {
            @Override
            public void onSuccessfulResponse(RechargeDataResponse response) {
                // Left at its initial value if the try block throws before isDataValid runs, and
                // sent in the catch branch.
                boolean isUpdated = false;
                // A response without data is told to the listeners as an error.
                if (response.getData() == null) {
                    for (RechargeDataListener listener : listeners) {
                        listener.onRechargeDataError();
                    }
                    return;
                }

                // Category JSON is saved before the sync task starts, so it is stored even when
                // the later steps fail.
                AppPreferences.setAyoCategoriesData(new Gson().toJson(response.getData().getCategories()));

                try {
                    isUpdated = isDataValid(response);
                    // Records the server's update time and the local call time, both stored before
                    // the sync task runs.
                    AppPreferences.setRechargedDataLastChangedTime(response.getData().getUpdatedTime());
                    AppPreferences.setRechargeDataLastCalledTime(System.currentTimeMillis());
                    if (response.getData() != null && response.getData().getCategories() != null) {
                        // Listeners are notified only once the sync task finishes. When the
                        // response has no categories, no listener hears about the success at all.
                        RechargeDataSyncTask dataSyncTask
                                = new RechargeDataSyncTask(response.getData().getCategories(), new RechargeDataSyncTask.CategoryJsonCallback() {
                            @Override
                            public void onCategoriesSaved() {
                                boolean isValidNow = isDataValid(response);
                                for (RechargeDataListener listener : listeners) {
                                    listener.onRechargeDataUpdate(isValidNow);
                                }
                            }
                        });
                        // Runs on the thread pool rather than the default serial executor, so it
                        // does not queue behind other serial tasks.
                        dataSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();

                    // Handle exception
                    Crashlytics.log(response.getMessage());
                    Crashlytics.logException(new Exception(AppPreferences.class.getSimpleName() + " :: " + response.getMessage()));

                    // On a parse error listeners still get an update call, carrying whatever
                    // isUpdated held when the exception was thrown.
                    for (RechargeDataListener listener : listeners) {
                        listener.onRechargeDataUpdate(isUpdated);
                    }
                } finally {
                    // The flag is set whether or not parsing failed; an early return for a missing
                    // data object skips this block, since it is outside the try.
                    AppPreferences.setBooleanPref("get_recharge_data", true);
                }
            }

            // Every listener gets the error callback, whatever the status code.
            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                for (RechargeDataListener listener : listeners) {
                    listener.onRechargeDataError();
                }
            }
        });
        rechargeDataRequest.execute();
    }

    /**
     * The next getInstance call creates a new repository with an empty listener list, so callers
     * must register again.
     */
    public void clearInstance() {
        instance = null;
    }

    private boolean isDataValid(RechargeDataResponse response) {
        return true;
    }

    @Override
    public void onAppLaunched() {

    }

    @Override
    public void onAppMinimized() {

    }

    @Override
    public void onAppMaximized() {

    }

    public interface RechargeDataListener {
        void onRechargeDataUpdate(boolean updated);

        /**
         * A default empty body lets listeners that do not care about errors implement only
         * onRechargeDataUpdate.
         */
        default void onRechargeDataError() {
        }
    }
}
