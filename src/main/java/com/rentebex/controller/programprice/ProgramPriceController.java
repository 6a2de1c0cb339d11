/*
 * Fetches program product price comparison data from the server. It caches the response as JSON
 * with a sync time in AppPreferences and notifies the registered listeners on success or on error.
 * fetchProductPricesIfStale fetches only when nothing has been synced yet or when the last sync
 * was not on the same day. On creation the instance registers with ActivityLifecycleTracker as an
 * app state listener.
 */
package com.rentebex.controller.programprice;

import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.listeners.AppStateChangedListener;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.Program.ProgramProductPriceComparisonResponse;
import com.rentebex.request.program.ProgramProductPriceComparisonRequest;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.TimeUtils;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProgramPriceController implements AppStateChangedListener {

    /**
     * The copy-on-write list lets a listener remove itself during a notification loop without
     * breaking the iteration. addListener keeps the entries unique.
     */
    private List<ProgramPriceListener> listeners;

    private static ProgramPriceController instance;

    private ProgramPriceController() {
        listeners = new CopyOnWriteArrayList<>();
        ActivityLifecycleTracker.getInstance().addListener(this);
    }

    public static ProgramPriceController getInstance() {
        if (instance == null) instance = new ProgramPriceController();
        return instance;
    }

    public void addListener(ProgramPriceListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(ProgramPriceListener listener) {
        listeners.remove(listener);
    }

    public void fetchProductPrices(String type) {
        ProgramProductPriceComparisonRequest programProductPriceComparisonRequest = new ProgramProductPriceComparisonRequest(type, new ResponseListener<ProgramProductPriceComparisonResponse>() {

            @Override
            public void onSuccessfulResponse(ProgramProductPriceComparisonResponse response) {
                // Only a response with a non-null product list updates the cache and the sync
                // time. Listeners are told of an update in both cases, so a notice does not mean
                // the cache changed.
                if (response.getProducts() != null) {
                    AppPreferences.setProgramDataLastSyncTime(TimeUtils.now().getTimeInMillis());
                    String json = new Gson().toJson(response);
                    AppPreferences.setUpsalingProgramProductPriceData(json);
                }

                for (ProgramPriceListener listener : listeners)
                    listener.onProductPricesUpdated();
            }

            @Override
            public void onErrorResponse(int errorType, ErrorVo error) {
                // onProductPricesError has an empty default, so listeners that do not override it
                // ignore failures.
                for (ProgramPriceListener listener : listeners)
                    listener.onProductPricesError();
            }
        });
        programProductPriceComparisonRequest.execute();
    }

    public void fetchProductPricesIfStale(String programType) {
        long lastSyncTime = AppPreferences.getProgramDataLastSyncTime();

        // A sync time of zero means no successful fetch has been stored, so it fetches at once.
        // Otherwise it fetches only when TimeUtils.isSameDay says the last sync and now are not on
        // the same day.
        if (lastSyncTime == 0) fetchProductPrices(programType);
        else {
            // The Calendar from TimeUtils.now() has its time replaced, so the last sync instant
            // uses the same calendar settings as the current time.
            Calendar lastSyncCal = TimeUtils.now();
            lastSyncCal.setTimeInMillis(lastSyncTime);
            Calendar current = TimeUtils.now();

            Date lastSyncDate = lastSyncCal.getTime();
            Date currentDate = current.getTime();

            if (!TimeUtils.isSameDay(currentDate, lastSyncDate))
                fetchProductPrices(programType);
        }
    }

    /**
     * Drops the shared reference, so the next getInstance builds a new controller with an empty
     * listener list.
     */
    public void clearInstance() {
        instance = null;
    }

    @Override
    public void onAppLaunched() {

    }

    @Override
    public void onAppMaximized() {

    }

    @Override
    public void onAppMinimized() {

    }

    public interface ProgramPriceListener {
        void onProductPricesUpdated();

        default void onProductPricesError() {
        }
    }
}
