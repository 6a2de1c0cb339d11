/*
 * Makes two one-shot reads against the payment node. checkForUpdate compares the remote
 * lastUpdatedTime with the cached PaymentData and answers through a
 * FirebaseManager.DataUpdateListener. fetchPaymentData downloads the whole node, caches it, and
 * notifies both a per-call listener and every registered PaymentDataListener. The singleton keeps
 * the last update listener and reference in fields that the shared lastUpdatedListener reads, so
 * only the most recent checkForUpdate caller hears back.
 */
package com.rentebex.controller.firebase;

import androidx.annotation.NonNull;

import com.rentebex.model.payment.firebase.PaymentData;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.DebugLogger;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the payment channel configuration (payments/dynamicPaymentData) cached in the preferences
 * and tells listeners when it is fetched.
 */
public class PaymentDataManager {

    /**
     * Cleared by clearInstance; the next getInstance builds a fresh manager with no registered
     * listeners.
     */
    private static PaymentDataManager instance;
    /**
     * Copy-on-write, so notifyListeners can keep iterating while a listener adds or removes itself
     * during its callback.
     */
    private List<PaymentDataListener> listeners;
    private DatabaseReference lastUpdatedRef;
    private FirebaseManager.DataUpdateListener listener;

    public interface PaymentDataListener {
        /**
         * data is null when the fetch failed.
         */
        void onPaymentDataUpdated(PaymentData data);
    }

    public PaymentDataManager() {
        listeners = new CopyOnWriteArrayList<>();
    }

    public static PaymentDataManager getInstance() {
        if (instance == null) {
            instance = new PaymentDataManager();
        }
        return instance;
    }

    /**
     * Reads payments/dynamicPaymentData/lastUpdatedTime once and reports whether it differs from
     * the cached data. Nothing happens without a stored user or database.
     */
    public void checkForUpdate(FirebaseManager.DataUpdateListener listener) {
        DatabaseReference paymentDataRef = FirebaseManager.getInstance().getReferenceByName("dynamicPaymentData");
        if (paymentDataRef == null) {
            return;
        }
        lastUpdatedRef = paymentDataRef.child("lastUpdatedTime");
        // keepSynced makes the client keep this value fresh in its local cache, so later single
        // reads can be answered from there.
        lastUpdatedRef.keepSynced(true);
        // The same listener object is reused, so any pending registration is removed before
        // registering again; otherwise one check could be answered twice.
        lastUpdatedRef.removeEventListener(lastUpdatedListener);
        // The previous caller's listener is dropped; only this one is answered.
        this.listener = listener;
        lastUpdatedRef.addListenerForSingleValueEvent(lastUpdatedListener);
    }

    private ValueEventListener lastUpdatedListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            DebugLogger.logWarning(PaymentDataManager.class, "PaymentDataManager onDataChange isPaymentDataUpdated");
            PaymentData cachedData = AppPreferences.getPaymentData();
            // Any missing piece counts as an update: no cache, a cache with time 0, or no remote
            // value all answer true.
            if (cachedData == null || cachedData.getLastUpdatedTime() == 0 || dataSnapshot.getValue() == null) {
                notifyUpdateAvailable(true);
                return;
            }
            try {
                Long updatedTime = dataSnapshot.getValue(Long.class);
                // Example: cached 1700 and remote 1700 give false; remote 1800 gives true, and a
                // non-numeric value throws and also gives true.
                notifyUpdateAvailable(updatedTime == null || updatedTime.longValue() != cachedData.getLastUpdatedTime());
            } catch (Exception e) {
                e.printStackTrace();
                notifyUpdateAvailable(true);
            } finally {
                if (lastUpdatedRef != null) {
                    lastUpdatedRef.removeEventListener(this);
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            // A cancelled read is treated the same as a changed time.
            notifyUpdateAvailable(true);
        }
    };

    private void notifyUpdateAvailable(boolean isUpdateAvailable) {
        if (listener != null) {
            listener.dataUpdateAvailable(isUpdateAvailable);
        }
    }

    /**
     * Reads the node once, stores it with AppPreferences.setPaymentData and tells the given
     * listener (may be null) and the registered ones. A missing reference, a failed read or a
     * parse error gives them null.
     */
    public void fetchPaymentData(String node, final PaymentDataListener paymentDataListener) {
        final DatabaseReference paymentDataRef = FirebaseManager.getInstance().getReferenceByName(node);
        if (paymentDataRef == null) {
            notifyListeners(null, paymentDataListener);
            return;
        }
        paymentDataRef.keepSynced(true);
        paymentDataRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    DebugLogger.logWarning(PaymentDataManager.class, "PaymentDataManager onDataChange fetchPaymentData");
                    // The snapshot's value is turned into JSON and parsed with Gson, so
                    // PaymentData field names must match the node's keys; an empty node parses to
                    // null.
                    PaymentData paymentData = new Gson().fromJson(new Gson().toJson(dataSnapshot.getValue()), PaymentData.class);
                    // A null result is not cached, but listeners still receive null.
                    if (paymentData != null) {
                        AppPreferences.setPaymentData(paymentData);
                    }
                    notifyListeners(paymentData, paymentDataListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    notifyListeners(null, paymentDataListener);
                } finally {
                    // Being in finally, the removal runs after a successful parse and after an
                    // exception alike.
                    paymentDataRef.removeEventListener(this);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                notifyListeners(null, paymentDataListener);
                paymentDataRef.removeEventListener(this);
            }
        });
    }

    private void notifyListeners(PaymentData paymentData, PaymentDataListener paymentDataListener) {
        if (paymentDataListener != null) {
            paymentDataListener.onPaymentDataUpdated(paymentData);
        }
        for (PaymentDataListener registeredListener : listeners) {
            // If the per-call listener is also registered, it is skipped here so it is told only
            // once.
            if (registeredListener != paymentDataListener) {
                registeredListener.onPaymentDataUpdated(paymentData);
            }
        }
    }

    public void addListener(PaymentDataListener paymentDataListener) {
        // Adding the same listener twice has no effect.
        if (!listeners.contains(paymentDataListener)) {
            listeners.add(paymentDataListener);
        }
    }

    public void removeListener(PaymentDataListener paymentDataListener) {
        listeners.remove(paymentDataListener);
    }

    public void clearInstance() {
        // Only drops the static reference; Firebase listeners already registered keep the old
        // instance alive and can still call its listeners.
        instance = null;
    }
}
