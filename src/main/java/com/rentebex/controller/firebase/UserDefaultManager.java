/*
 * Reads and writes the user's default flags under the user's data node. Writes go key by key
 * through updateValue or setFavCategoryAndUserType, and each is followed by fetchUserDefaults,
 * which reads the node back and stores its JSON in AppPreferences. Reads elsewhere, such as in
 * markAcquiredIfPaid, use that cached copy rather than the database.
 */
package com.rentebex.controller.firebase;

import com.rentebex.model.User;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.DebugLogger;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

/**
 * The user's defaults (favourite category, user type, acquired and app-rated flags, out-of-stock
 * products) at users/<phone>/data/userDefault, cached as JSON in the preferences. Each change is
 * written to its own key and then the whole node is read back into the cache.
 */
public class UserDefaultManager {

    private static final String USER_DEFAULT_NODE = "userDefault";

    /**
     * Cleared by clearInstance; the manager holds no other state, so a new instance behaves the
     * same.
     */
    private static UserDefaultManager instance;

    public static UserDefaultManager getInstance() {
        if (instance == null) {
            instance = new UserDefaultManager();
        }
        return instance;
    }

    /**
     * Reads the node once and stores it with AppPreferences.setUserDefaultData; a missing node or
     * a failed read leaves the cache as it is.
     */
    public void fetchUserDefaults() {
        final DatabaseReference userDefaultRef = FirebaseManager.getInstance().getUserNodeReference("data", USER_DEFAULT_NODE);
        if (userDefaultRef == null) {
            return;
        }
        userDefaultRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    DebugLogger.logWarning(UserDefaultManager.class, "UserDefaultManager onDataChange userDefaultData");
                    // An empty node is not written, so a previously cached value survives.
                    if (dataSnapshot.getValue() != null) {
                        AppPreferences.setUserDefaultData(new Gson().toJson(dataSnapshot.getValue()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                } finally {
                    userDefaultRef.removeEventListener(this);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read only unregisters; the cache keeps its old value and no one is
                // told.
                userDefaultRef.removeEventListener(this);
            }
        });
    }

    /**
     * Marks the user as acquired once the user has made a paid (top-up) transaction.
     */
    public void markAcquiredIfPaid() {
        User user = AppPreferences.getUserData();
        // Checking the cached flag avoids writing isAcquired again once the cache already shows it
        // as true.
        if (user != null && user.isHasTopupTransaction() && !AppPreferences.getUserDefault().getIsAcquired()) {
            updateValue("isAcquired", true);
        }
    }

    public void setAppRatedByUser(boolean isAppRatedByUser) {
        updateValue("isAppRatedByUser", isAppRatedByUser);
    }

    /**
     * The user type is written only when given.
     */
    public void setFavCategoryAndUserType(String favCategoryCode, String userType) {
        DatabaseReference userDefaultRef = FirebaseManager.getInstance().getUserNodeReference("data", USER_DEFAULT_NODE);
        if (userDefaultRef == null) {
            return;
        }
        // favCategoryCode is written even when null; in Firebase, setValue with null deletes the
        // key.
        userDefaultRef.child("favCategoryCode").setValue(favCategoryCode);
        if (userType != null) {
            userDefaultRef.child("userType").setValue(userType);
        }
        // One read-back after both writes refreshes the cache.
        fetchUserDefaults();
    }

    private void updateValue(String key, Object value) {
        DatabaseReference userDefaultRef = FirebaseManager.getInstance().getUserNodeReference("data", USER_DEFAULT_NODE);
        // Without a reference, nothing is written and no read-back starts.
        if (userDefaultRef == null) {
            return;
        }
        // Only this child changes; other keys in the node keep their values.
        userDefaultRef.child(key).setValue(value);
        // The read-back starts right after the write call, without waiting for the write to
        // complete.
        fetchUserDefaults();
    }

    public void clearInstance() {
        instance = null;
    }
}
