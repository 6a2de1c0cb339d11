/*
 * Reads the signed-in user's referral promo discount node (the user's phone node, then
 * data/referralDiscountPromoCode under the users reference) from Firebase Realtime Database. It
 * stores the node in AppPreferences as JSON and then tells every registered listener. The value
 * listener removes itself after its first callback, so each fetchReferralPromo call performs one
 * read. Listeners are told on success and on failure alike, so they read the result from
 * AppPreferences rather than from the callback.
 */
package com.rentebex.controller.firebase;

import com.rentebex.model.User;
import com.rentebex.model.user.referralprpomo.UserReferralPromoDiscountData;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.DebugLogger;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReferralPromoManager
{
    private static ReferralPromoManager instance;
    /**
     * A CopyOnWriteArrayList lets the Firebase callbacks loop over listeners while other code adds
     * or removes them, without a ConcurrentModificationException.
     */
    private List<ReferralPromoListener> listeners;

    /**
     * PromoListener : to notify on change of promo discount value.
     */
    public interface ReferralPromoListener
    {
        void onPromoUpdated();
    }

    public static ReferralPromoManager getInstance()
    {
        if (instance == null)
        {
            instance = new ReferralPromoManager();
        }
        return instance;
    }

    /**
     * Referral Promo constructor.
     */
    public ReferralPromoManager()
    {
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Fetches the referral promo data from the firebase.
     *
     * @return void
     */
    public void fetchReferralPromo()
    {
        User user = AppPreferences.getUserData();
        FirebaseDatabase firebaseDatabase = FirebaseManager.getInstance().getDatabase();
        // With no stored user or no database, the method returns without notifying any listener.
        if (user == null || firebaseDatabase == null) return;
        DatabaseReference databaseReference = FirebaseManager.getInstance().getUsersReference();
        DatabaseReference referralPromoDiscountRef = null;
        DatabaseReference dataRef = null;
        DatabaseReference userRef = databaseReference.child(user.getUserPhone());
        if (userRef != null)
        {dataRef = userRef.child("data");}
        if (dataRef != null)
        { referralPromoDiscountRef = dataRef.child("referralDiscountPromoCode");}
            final DatabaseReference ref = referralPromoDiscountRef;
            if (referralPromoDiscountRef != null)
            {
                // keepSynced(true) keeps this path cached locally and synced even after the
                // listener below is removed.
                referralPromoDiscountRef.keepSynced(true);
                // addValueEventListener fires first with the current value. The finally block then
                // removes the listener, so the read behaves as a one-time fetch.
                referralPromoDiscountRef.addValueEventListener(new ValueEventListener()
                {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot)
                    {
                        try {
                            String userDefaultData = ReferralPromoManager.class.getSimpleName();
                            DebugLogger.logWarning(ReferralPromoManager.class, userDefaultData + " onDataChange userDefaultData");
                            // A missing node gives a null value, which Gson writes as the string
                            // "null" rather than Java null. The check below then passes, fromJson
                            // returns null, and "null" is what gets stored.
                            String referralPromoData = new Gson().toJson(dataSnapshot.getValue());
                            if (referralPromoData != null)
                            {
                                // The map-to-JSON-to-model-to-JSON round trip keeps only the
                                // fields that UserReferralPromoDiscountData declares.
                                UserReferralPromoDiscountData promoData = new Gson().fromJson(referralPromoData, UserReferralPromoDiscountData.class);
                                final String userReferralPromoData = new Gson().toJson(promoData);
                                AppPreferences.setUserReferralPromoDiscountData(userReferralPromoData);
                            }
                            for (ReferralPromoListener listener : listeners)
                            {
                                listener.onPromoUpdated();
                            }
                        } catch (Exception e)
                        {
                            // Routes any exception through onCancelled so that listeners are still
                            // notified when parsing or storing fails.
                            onCancelled(null);
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        } finally {
                            //remove the reference listeners
                            ref.removeEventListener(this);
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError)
                    {
                        // notify listeners even when the fetch failed
                        for (ReferralPromoListener listener : listeners)
                        {
                            listener.onPromoUpdated();
                        }
                    }
                });

            }
    }

    /**
     * Adds the listener to notify on change of promo value.
     *
     * @param listener PromoListener
     * @return void
     */
        public void addListener (ReferralPromoListener listener)
        {
            // Duplicates, judged by equals, are ignored, so a listener is called at most once per
            // update.
            if (!listeners.contains(listener))
            {
                listeners.add(listener);
            }
        }

        /**
         * Removes the listener that was added previously to notify on change of promo value.
         *
         * @param listener PromoListener
         * @return void
         */
        public void removeListener (ReferralPromoListener listener)
        {
            if (listeners.size() > 0 && listeners.contains(listener))
            {
                listeners.remove(listener);
            }
        }

        /**
         * Clears the singleton instance.
         *
         * @return void
         */
        public void resetInstance ()
        {
            // Drops the singleton, so the next getInstance builds a new object with an empty
            // listener list. Firebase listeners that are already attached keep using the old
            // instance's list.
            instance = null;
        }
    }
