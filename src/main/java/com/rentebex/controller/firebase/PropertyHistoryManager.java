/*
 * Reads and writes the user's property payment history. fetchPropertyHistory pulls the stored list
 * into AppPreferences and a listener, while addPropertyHistory edits the cached copy and pushes
 * the whole object back to the database. Both go through FirebaseManager.getUserNodeReference.
 * addPropertyHistory starts from the AppPreferences cache, so it works on whatever was last
 * fetched or saved.
 */
package com.rentebex.controller.firebase;

import com.rentebex.listeners.FirebaseDataListener;
import com.rentebex.model.firebase.property.PropertyHistory;
import com.rentebex.model.firebase.property.PropertyHistoryData;
import com.rentebex.utils.AppPreferences;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The user's recently paid property units, kept at users/<phone>/propertyHistory and cached in
 * the preferences.
 */
public class PropertyHistoryManager {

    private static PropertyHistoryManager instance;

    public static PropertyHistoryManager getInstance() {
        if (instance == null) {
            instance = new PropertyHistoryManager();
        }
        return instance;
    }

    /**
     * Reads the history once, caches it and hands it to the listener; a failed read or parse gives
     * the listener null. Nothing is read without a stored user or database.
     */
    public void fetchPropertyHistory(String node, final FirebaseDataListener<PropertyHistoryData> listener) {
        // The child name is fixed and only the parent node comes from the caller, while
        // addPropertyHistory always writes under propertyHistory.
        DatabaseReference propertyHistoryRef = FirebaseManager.getInstance().getUserNodeReference(node, "propertyHistoryData");
        if (propertyHistoryRef == null) {
            // Without a reference, the listener is never called.
            return;
        }
        propertyHistoryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // An empty node gives null, which is passed to the listener without touching
                    // the cache.
                    PropertyHistoryData propertyHistoryData = new Gson().fromJson(new Gson().toJson(dataSnapshot.getValue()), PropertyHistoryData.class);
                    if (propertyHistoryData != null) {
                        AppPreferences.setPropertyHistoryData(propertyHistoryData);
                    }
                    if (listener != null) {
                        listener.onFirebaseDataUpdated(propertyHistoryData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    // A parse failure goes through the same path as a cancelled read, so the
                    // listener sees null either way.
                    onCancelled(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (listener != null) {
                    listener.onFirebaseDataUpdated(null);
                }
            }
        });
    }

    /**
     * Puts the unit at the top of the cached history (an older entry for the same property unit
     * is replaced), stamps it with the current time and writes the whole history back.
     */
    public void addPropertyHistory(PropertyHistory propertyHistory) {
        PropertyHistoryData propertyHistoryData = AppPreferences.getPropertyHistoryData();
        ArrayList<PropertyHistory> histories = propertyHistoryData.getPropertyHistoryData();
        if (histories == null) {
            histories = new ArrayList<>();
            propertyHistoryData.setPropertyHistoryData(histories);
        }
        Iterator<PropertyHistory> iterator = histories.iterator();
        while (iterator.hasNext()) {
            PropertyHistory history = iterator.next();
            // Any entry matching both the property id and the unit id is dropped, so after the add
            // the list holds exactly one entry for this unit.
            if (history.getP_id() == propertyHistory.getP_id() && history.getUnitId() == propertyHistory.getUnitId()) {
                iterator.remove();
            }
        }
        long now = System.currentTimeMillis();
        propertyHistory.setLastUsed(now);
        // The new entry is appended to the end of the list, after the remaining entries.
        histories.add(propertyHistory);
        // The entry and the history share one timestamp, so the history's lastUpdatedTime equals
        // its newest entry's lastUsed.
        propertyHistoryData.setLastUpdatedTime(now);
        // The cache is saved before the database write, so it is updated even when no reference is
        // available.
        AppPreferences.setPropertyHistoryData(propertyHistoryData);

        DatabaseReference propertyHistoryRef = FirebaseManager.getInstance().getUserNodeReference("propertyHistory", "propertyHistoryData");
        if (propertyHistoryRef != null) {
            try {
                // setValue replaces the whole node with this object, not just the new entry.
                propertyHistoryRef.setValue(propertyHistoryData);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    public void clearInstance() {
        instance = null;
    }
}
