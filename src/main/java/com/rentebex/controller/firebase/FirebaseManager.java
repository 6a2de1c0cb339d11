/*
 * Wraps Firebase Realtime Database and Firebase Auth in a lazily created singleton. getInstance
 * creates the manager, initFirebase opens the database with disk persistence and caches the auth
 * object and the "users" and "payments" references, and signInWithToken signs in with a custom
 * token. After a successful sign-in through initUserData, loadUserListeners starts the
 * recharge-history, notification, property, payment, extra, user-default and segmentation loads,
 * several of which copy results into AppPreferences. Recharge history is read from the
 * "rechargedNumberHistoryObj" node; when that is empty, a JSON string under
 * "rechargedNumberHistory" is parsed, cleaned and written back. Most helpers key paths by the
 * stored user's phone number, so AppPreferences must hold user data first.
 */
package com.rentebex.controller.firebase;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.rentebex.R;
import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.controller.AppController;
import com.rentebex.listeners.FirebaseDataListener;
import com.rentebex.listeners.FirebaseLoginListener;
import com.rentebex.model.User;
import com.rentebex.model.firebase.notifications.UserNotificationsData;
import com.rentebex.model.firebase.property.PropertyHistoryData;
import com.rentebex.model.firebase.rechargenumberhistory.RechargeNo;
import com.rentebex.model.firebase.rechargenumberhistory.UserRechargeHistoryData;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DebugLogger;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class FirebaseManager {

    /**
     * Shared singleton slot. release and resetInstance set it to null, so the next getInstance
     * call builds a fresh manager whose database, auth and references stay null until initFirebase
     * runs on it.
     */
    private static FirebaseManager instance = null;
    private boolean persistenceEnabled = false;

    /**
     * Creates the manager on first use, initialising the default Firebase app with the application
     * object before construction. Nothing here opens the database, so callers still need
     * initFirebase before the path and listener helpers can do anything.
     */
    public static FirebaseManager getInstance() {
        if (instance == null) {
            FirebaseApp.initializeApp(AppController.getInstance());
            instance = new FirebaseManager();
        }
        return instance;
    }

    private FirebaseDatabase database;
    private FirebaseAuth mAuth;
    /**
     * Cached signed-in user. It is refreshed in initFirebase and after a successful token sign-in;
     * signOut does not clear it.
     */
    private FirebaseUser fireBaseCurrentUser;

    /**
     * Root of the per-user nodes, whose children are keyed by phone number. Null until
     * initFirebase has got a database.
     */
    private DatabaseReference usersReference;
    /**
     * Parent of the shared "dynamicPaymentData" node; like usersReference, it is null until
     * initFirebase succeeds.
     */
    private DatabaseReference paymentsReference;

    public DatabaseReference getUsersReference() {
        return usersReference;
    }

    /**
     * Two separate try blocks let the auth object be fetched even if database setup failed. If
     * database is still null at that point, the getReference calls throw, the exception is logged,
     * and usersReference and paymentsReference stay null, so the path helpers return null.
     */
    public void initFirebase() {
        try {
            database = FirebaseDatabase.getInstance();
            // setPersistenceEnabled must run before the database is otherwise used and only once
            // per instance. The flag belongs to this object, so after release or resetInstance a
            // new manager can call it again; that throws and is logged here, and the database
            // still goes online.
            try {
                if (!persistenceEnabled) {
                    database.setPersistenceEnabled(true);
                    persistenceEnabled = true;
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            goOnline();
            // Keeps the whole database, from the root down, synced into the local cache.
            database.getReference().keepSynced(true);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        try {
            mAuth = FirebaseAuth.getInstance();
            fireBaseCurrentUser = mAuth.getCurrentUser();
            if (fireBaseCurrentUser != null) {
                // Requests the ID token without forcing a refresh; the returned task is not
                // observed here.
                fireBaseCurrentUser.getIdToken(false);
            }
            usersReference = database.getReference("users");
            paymentsReference = database.getReference("payments");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public FirebaseDatabase getDatabase() {
        return database;
    }

    /**
     * Falls back to the Auth instance when initFirebase was never called or failed before setting
     * mAuth.
     */
    public FirebaseAuth getAuth() {
        if (mAuth == null) {
            mAuth = FirebaseAuth.getInstance();
        }
        return mAuth;
    }

    public FirebaseUser getFirebaseUser() {
        return fireBaseCurrentUser;
    }

    public void setCurrentUser(FirebaseUser mFirebaseUser) {
        fireBaseCurrentUser = mFirebaseUser;
    }

    /**
     * Does nothing, and never calls the listener, when mAuth is null or the token is empty. Note
     * that it checks the mAuth field rather than getAuth(), so initFirebase must have run first.
     * Otherwise the listener gets true or false once the sign-in task completes.
     */
    public void signInWithToken(String customToken, final FirebaseLoginListener FirebaseLoginListener) {
        try {
            if (mAuth != null && !TextUtils.isEmpty(customToken)) {

                mAuth.signInWithCustomToken(customToken).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // The cached user is updated before the listener is told, so the
                            // listener can already read getFirebaseUser().
                            setCurrentUser(getAuth().getCurrentUser());
                            if (FirebaseLoginListener != null) {
                                FirebaseLoginListener.onFirebaseUserLoggedIn(true);
                            }
                        } else {
                            if (FirebaseLoginListener != null) {
                                FirebaseLoginListener.onFirebaseUserLoggedIn(false);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log("Firebase Manager signInUserToFirebaseDatabase : \n mAuth:" + mAuth + "\n Exception:" + e);
            Crashlytics.logException(e);
        }
    }

    /**
     * Uses getAuth(), so it works even before initFirebase; the cached fireBaseCurrentUser is left
     * as it was.
     */
    public void signOut() {
        if (getAuth() != null) {
            getAuth().signOut();
        }
    }

    /**
     * Maps a parent and child name pair to users/<phone>/<parent>[/<child>]. For example,
     * "notificationHistory" with "lastUpdatedTime" gives
     * users/<phone>/notificationHistory/lastUpdatedTime. For "data", any child name is appended.
     * Pairs not listed give null, as do a missing stored user and a null users reference.
     */
    DatabaseReference getUserNodeReference(String parentNodeName, String nodeName) {
        DatabaseReference targetReference;

        User user = AppPreferences.getUserData();

        DebugLogger.logWarning(FirebaseManager.class, "parentNodeName--> " + parentNodeName);
        DebugLogger.logWarning(FirebaseManager.class, "nodeName--> " + nodeName);

        try {
            // Re-initialises only while the app is in the background; in the foreground a missing
            // reference just yields null. The call goes through getInstance, so it initialises
            // whichever manager the singleton slot holds. When that is this object, usersReference
            // is set before the check below.
            if (usersReference == null && ActivityLifecycleTracker.getInstance().isInBackground()) {
                FirebaseManager.getInstance().initFirebase();
            }
            if (user != null && usersReference != null) {
                // A String switch on a null name throws NullPointerException, which the catch
                // below turns into a null result.
                switch (parentNodeName) {
                    case "notificationHistory":
                        switch (nodeName) {
                            case "lastUpdatedTime":
                                targetReference = usersReference.child(user.getUserPhone()).child(parentNodeName).child("lastUpdatedTime");
                                break;
                            case "notificationHistoryData":
                                targetReference = usersReference.child(user.getUserPhone()).child(parentNodeName).child("notificationHistoryData");
                                break;
                            default:
                                targetReference = null;
                                break;
                        }
                        break;
                    case "rechargedNumberHistory":
                        switch (nodeName) {
                            case "lastUpdatedTime":
                                targetReference = usersReference.child(user.getUserPhone()).child(parentNodeName).child("lastUpdatedTime");
                                break;
                            case "rechargedNumberHistoryData":
                                targetReference = usersReference.child(user.getUserPhone()).child(parentNodeName).child("rechargedNumberHistoryData");
                                break;
                            default:
                                targetReference = null;
                                break;
                        }
                        break;
                    case "latUpdatedTime":
                        targetReference = usersReference.child(user.getUserPhone()).child(parentNodeName);
                        break;
                    case "propertyHistory":
                        targetReference = usersReference.child(user.getUserPhone()).child(parentNodeName);
                        break;
                    case "rechargedHistoryData":
                        targetReference = usersReference.child(user.getUserPhone()).child(parentNodeName);
                        break;
                    case "data":
                        DatabaseReference databaseReference = usersReference.child(user.getUserPhone()).child(parentNodeName);
                        if (databaseReference != null) {
                            targetReference = databaseReference.child(nodeName);
                        } else {
                            targetReference = null;
                        }
                        break;
                    default:
                        targetReference = null;
                        break;
                }
            } else {
                targetReference = null;
            }

            // Runs after the user switch and overrides its result. "dynamicPaymentData" falls to
            // the default case above (null) and is replaced here with payments/dynamicPaymentData.
            // That path is not under the user, yet it still needs a stored user.
            if (user != null && paymentsReference != null) {
                switch (parentNodeName) {
                    case "dynamicPaymentData":
                        targetReference = paymentsReference.child("dynamicPaymentData");
                        break;
                }
            }
        } catch (NullPointerException ex) {
            Crashlytics.log("nullPointerException getFirebaseNotificationLastUpdatedDatabaseReference");
            Crashlytics.logException(ex);
            targetReference = null;
        }

        return targetReference;
    }


    /**
     * Returns root-level references that do not include the phone number, but it still needs a
     * stored user. Names not listed give null. A null database makes getReference throw, which is
     * logged, and null is returned.
     */
    DatabaseReference getReferenceByName(String referenceName) {
        User user = AppPreferences.getUserData();

        DatabaseReference targetReference = null;
        if (user != null) {
            try {
                switch (referenceName) {
                    case "dynamicPaymentData":
                        if (paymentsReference != null) {
                            targetReference = paymentsReference.child("dynamicPaymentData");
                        }
                        break;
                    case "rechargedata":
                        targetReference = database.getReference("rechargedata");
                        break;
                    case "extraDataApi":
                        targetReference = database.getReference("extraDataApi");
                        break;
                }
            } catch (NullPointerException ex) {
                Crashlytics.log("nullPointerException getFirebaseNotificationLastUpdatedDatabaseReference");
                Crashlytics.logException(ex);
            }
        }
        return targetReference;
    }

    /**
     * Attaches a persistent value listener at an absolute path; it fires for the current value and
     * again on every change. No listener is removed anywhere in this class, so each call adds
     * another one. Cancellation is not passed on to the caller.
     */
    private void listenToPath(String firebasePath, final FirebaseDataListener firebaseDataListener) {
        try {
            if (database != null) {
                DatabaseReference databaseReference = database.getReference(firebasePath);
                databaseReference.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (firebaseDataListener != null) {
                            firebaseDataListener.onFirebaseDataUpdated(dataSnapshot);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Issues the write before attaching the listener and does not observe the write's completion.
     * The listener then reports every value event at that path, and cancellation is passed on as a
     * null object; callers in this class check for null before casting.
     */
    public void setValueAndListen(String firebasePath, Object objectToSet, final FirebaseDataListener firebaseDataListener) {
        try {
            if (database != null) {
                database.getReference(firebasePath).setValue(objectToSet);
                DatabaseReference databaseReference = database.getReference(firebasePath);
                databaseReference.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (firebaseDataListener != null) {
                            firebaseDataListener.onFirebaseDataUpdated(dataSnapshot);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        if (firebaseDataListener != null) {
                            firebaseDataListener.onFirebaseDataUpdated(null);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Deletes the value at the absolute path without waiting for the result; an exception while
     * building the reference is only logged.
     */
    private void removeNode(String firebasePath, final FirebaseDataListener firebaseDataListener) {
        try {
            if (database != null) {
                database.getReference(firebasePath).removeValue();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Builds the database path under the current user's node for the given path type (100-109).
     */
    public String getRechargeHistoryPath(int pathType, String mobileNumber, String mobileUpdatedNumber) {
        // Every code from 100 to 109 dereferences the stored user, so AppPreferences must hold
        // user data or this throws. Code 104 with mobileNumber "N" gives
        // users/<phone>/rechargedNumberHistoryObj/rechargedNumberHistoryData/rechargeNumberData/N.
        // Code 107 is the one path outside rechargedNumberHistoryObj. Any other code returns an
        // empty string without touching preferences.
        switch (pathType) {
            case 100:
                return "users/" + AppPreferences.getUserData().getUserPhone() + "/rechargedNumberHistoryObj";
            case 101:
                return "users/" + AppPreferences.getUserData().getUserPhone() + "/rechargedNumberHistoryObj/rechargedNumberHistoryData";
            case 102:
                return "users/" + AppPreferences.getUserData().getUserPhone() + "/rechargedNumberHistoryObj/rechargedNumberHistoryData/rechargeNumberData";
            case 103:
                return "users/" + AppPreferences.getUserData().getUserPhone() + "/rechargedNumberHistoryObj/rechargedNumberHistoryData/rechargeNumbers";
            case 104:
                return "users/" + AppPreferences.getUserData().getUserPhone() + "/rechargedNumberHistoryObj/rechargedNumberHistoryData/rechargeNumberData/" + mobileNumber;
            case 105:
                return "users/" + AppPreferences.getUserData().getUserPhone() + "/rechargedNumberHistoryObj/rechargedNumberHistoryData/rechargeNumbers/" + mobileUpdatedNumber;
            case 106:
                return "users/" + AppPreferences.getUserData().getUserPhone() + "/rechargedNumberHistoryObj/latUpdatedTime";
            case 107:
                return "users/" + AppPreferences.getUserData().getUserPhone() + "/rechargedNumberHistory/rechargedNumberHistoryData";
            case 108:
                return "users/" + AppPreferences.getUserData().getUserPhone() + "/rechargedNumberHistoryObj/rechargedNumberHistoryData/rechargedCategories";
            case 109:
                return "users/" + AppPreferences.getUserData().getUserPhone() + "/rechargedNumberHistoryObj/rechargedNumberHistoryData/favouriteCategoryData";
        }
        return "";
    }

    /**
     * Chains sign-in and loading: the listeners start only if signInWithToken reaches completion.
     * An early return there (no auth or an empty token) leaves everything unloaded.
     */
    public void initUserData(String signInToken) {
        signInWithToken(signInToken, new FirebaseLoginListener() {
            @Override
            public void onFirebaseUserLoggedIn(boolean isUserLoggedIn) {
                loadUserListeners(isUserLoggedIn);
            }
        });
    }

    /**
     * Starts each load on its own, with no ordering or waiting between them; a failed login does
     * nothing.
     */
    private void loadUserListeners(boolean isUserLoggedIn) {
        if (isUserLoggedIn) {
            loadRechargeHistory();

            // Notification and property results overwrite the cached preference copy only when
            // they are non-null.
            UserNotificationManager.getInstance().fetchNotificationHistory("notificationHistoryData", new FirebaseDataListener<UserNotificationsData>() {
                @Override
                public void onFirebaseDataUpdated(UserNotificationsData notificationsData) {
                    if (notificationsData != null) {
                        AppPreferences.setUserNotificationsData(notificationsData);
                    }
                }
            });
            PropertyHistoryManager.getInstance().fetchPropertyHistory("propertyHistory", new FirebaseDataListener<PropertyHistoryData>() {
                @Override
                public void onFirebaseDataUpdated(PropertyHistoryData propertyHistoryData) {
                    if (propertyHistoryData != null) {
                        AppPreferences.setPropertyHistoryData(propertyHistoryData);
                    }
                }
            });
            // Payment data is fetched only when checkForUpdate reports an update, and with no
            // listener. Extra and segmentation data instead tell their own listeners false when
            // there is no update.
            PaymentDataManager.getInstance().checkForUpdate(new DataUpdateListener() {
                @Override
                public void dataUpdateAvailable(boolean isUpdateAvailable) {
                    if (isUpdateAvailable) {
                        PaymentDataManager.getInstance().fetchPaymentData("dynamicPaymentData", null);
                    }
                }
            });
            ExtraDataManager.getInstance().checkForUpdate(new DataUpdateListener() {
                @Override
                public void dataUpdateAvailable(boolean isUpdateAvailable) {
                    if (isUpdateAvailable) {
                        ExtraDataManager.getInstance().fetchExtraData();
                    } else {
                        ExtraDataManager.getInstance().notifyListeners(false);
                    }
                }
            });
            // User defaults are fetched on every successful login, with no update check.
            UserDefaultManager.getInstance().fetchUserDefaults();
            SegmentationManager.getInstance().checkForUpdate(new DataUpdateListener() {
                @Override
                public void dataUpdateAvailable(boolean isUpdateAvailable) {
                    if (isUpdateAvailable) {
                        SegmentationManager.getInstance().fetchSegmentationData();
                    } else {
                        SegmentationManager.getInstance().notifySegmentationListeners(false);
                    }
                }
            });
        }
    }

    /**
     * Listens on code 101. If that node is absent, getValue gives null and the legacy fallback
     * runs. If the stored shape does not fit UserRechargeHistoryData, the whole code-100 node is
     * removed and an empty history is cached. Every later change at the path repeats this
     * handling, because the listener is persistent.
     */
    public void loadRechargeHistory() {
        try {
            final String rechargePath = FirebaseManager.getInstance().getRechargeHistoryPath(101, null, null);
            final String extraRechargePath = FirebaseManager.getInstance().getRechargeHistoryPath(100, null, null);
            FirebaseManager.getInstance().listenToPath(rechargePath, new FirebaseDataListener() {
                @Override
                public void onFirebaseDataUpdated(Object object) {
                    try {
                        DataSnapshot dataSnapshot = (DataSnapshot) object;
                        if (dataSnapshot.getValue(UserRechargeHistoryData.class) != null) {
                            UserRechargeHistoryData historyData = dataSnapshot.getValue(UserRechargeHistoryData.class);
                            // Makes sure the user's own phone is present with the my_number label
                            // before caching.
                            if (isRechargeNameMissing(historyData)) {
                                historyData.addNumberToRechargeHistory(AppPreferences.getUserData().getUserPhone(), AppController.getInstance().getString(R.string.my_number));
                            }
                            AppPreferences.setUserRechargeHistoryData(historyData);
                        } else {
                            loadRechargeHistoryFallback();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(object.toString());
                        Crashlytics.logException(e);
                        // Only a DatabaseException, which is thrown when the snapshot cannot be
                        // mapped to the class, deletes the parent node. Deleting the parent also
                        // clears the listened child, so this listener can fire again with no value
                        // and go down the fallback branch.
                        if (e instanceof DatabaseException) {
                            FirebaseManager.getInstance().removeNode(extraRechargePath, null);
                        }
                        // Whatever the exception, the cache ends up with an empty history that
                        // holds only the user's own number, so readers of AppPreferences still get
                        // data.
                        saveEmptyRechargeHistory();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Reads the code-107 node as a JSON string and parses it with Gson. If it has recharge
     * numbers, the keys are cleaned and the own-number entry is added. The result is written to
     * code 101, then the current time is written to code 106. If there is nothing usable, it reads
     * code 101 directly and caches that or a default.
     */
    private void loadRechargeHistoryFallback() {
        final String nonLowerCaseRechargePath = FirebaseManager.getInstance().getRechargeHistoryPath(107, null, null);
        final String qualifiedRechargePath = FirebaseManager.getInstance().getRechargeHistoryPath(101, null, null);
        FirebaseManager.getInstance().listenToPath(nonLowerCaseRechargePath, new FirebaseDataListener() {
            @Override
            public void onFirebaseDataUpdated(Object object) {
                try {
                    UserRechargeHistoryData nonLowerCaseRechargeHistoryData = null;
                    if (object != null) {
                        DataSnapshot dataSnapshot = (DataSnapshot) object;
                        // A non-string value makes getValue throw a DatabaseException, which the
                        // outer catch only logs, so nothing is cached. A missing node gives null,
                        // which Gson parses to null, leading to the else branch.
                        String response = dataSnapshot.getValue(String.class);
                        Gson gson = new Gson();
                        nonLowerCaseRechargeHistoryData = gson.fromJson(response, UserRechargeHistoryData.class);
                    }
                    if (nonLowerCaseRechargeHistoryData != null && nonLowerCaseRechargeHistoryData.getRechargeNumbers().size() > 0) {
                        // Both helpers change the parsed object in place and return the same
                        // instance.
                        UserRechargeHistoryData qualifiedRechargeHistoryData = normalizeRechargeData(nonLowerCaseRechargeHistoryData);
                        qualifiedRechargeHistoryData = removeEmptyRechargeNumbers(qualifiedRechargeHistoryData);

                        if (isRechargeNameMissing(qualifiedRechargeHistoryData)) {
                            qualifiedRechargeHistoryData.addNumberToRechargeHistory(AppPreferences.getUserData().getUserPhone(), AppController.getInstance().getString(R.string.my_number));
                        }

                        String lastUpdatedFirebasePath = FirebaseManager.getInstance().getRechargeHistoryPath(106, null, null);
                        FirebaseManager.getInstance().setValueAndListen(qualifiedRechargePath, qualifiedRechargeHistoryData, new FirebaseDataListener() {
                            @Override
                            public void onFirebaseDataUpdated(Object object) {
                                try {
                                    // Runs on every value event at the written path. Each event
                                    // rewrites the time stamp with the current milliseconds and
                                    // attaches one more listener at the time-stamp path.
                                    FirebaseManager.getInstance().setValueAndListen(lastUpdatedFirebasePath, System.currentTimeMillis(), null);
                                    if (object != null && ((DataSnapshot) object).getValue(UserRechargeHistoryData.class) != null) {
                                        AppPreferences.setUserRechargeHistoryData(((DataSnapshot) object).getValue(UserRechargeHistoryData.class));
                                    }
                                } catch (Exception ex) {
                                    Crashlytics.logException(ex);
                                    saveEmptyRechargeHistory();
                                }
                            }
                        });
                    } else {
                        // With no usable legacy data, the current node is read instead; if it is
                        // empty, a new history holding just the user's own number is cached.
                        FirebaseManager.getInstance().listenToPath(qualifiedRechargePath, new FirebaseDataListener() {
                            @Override
                            public void onFirebaseDataUpdated(Object object) {
                                DataSnapshot dataSnapshot = (DataSnapshot) object;
                                try {
                                    if (dataSnapshot.getValue(UserRechargeHistoryData.class) != null) {
                                        UserRechargeHistoryData historyData = dataSnapshot.getValue(UserRechargeHistoryData.class);
                                        if (isRechargeNameMissing(historyData)) {
                                            historyData.addNumberToRechargeHistory(AppPreferences.getUserData().getUserPhone(), AppController.getInstance().getString(R.string.my_number));
                                        }
                                        AppPreferences.setUserRechargeHistoryData(dataSnapshot.getValue(UserRechargeHistoryData.class));
                                    } else {
                                        UserRechargeHistoryData userRechargeHistoryData = new UserRechargeHistoryData();
                                        if (isRechargeNameMissing(userRechargeHistoryData)) {
                                            userRechargeHistoryData.addNumberToRechargeHistory(AppPreferences.getUserData().getUserPhone(), AppController.getInstance().getString(R.string.my_number));
                                        }
                                        AppPreferences.setUserRechargeHistoryData(userRechargeHistoryData);
                                    }
                                } catch (Exception ex) {
                                    Crashlytics.logException(ex);
                                    saveEmptyRechargeHistory();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });
    }

    /**
     * Does nothing without a stored user; otherwise it caches a new history with the own-number
     * entry added, using the same check as the other paths.
     */
    private void saveEmptyRechargeHistory() {
        if (AppPreferences.getUserData() == null) {
            return;
        }
        UserRechargeHistoryData userRechargeHistoryData = new UserRechargeHistoryData();
        if (isRechargeNameMissing(userRechargeHistoryData)) {
            userRechargeHistoryData.addNumberToRechargeHistory(AppPreferences.getUserData().getUserPhone(), AppController.getInstance().getString(R.string.my_number));
        }
        AppPreferences.setUserRechargeHistoryData(userRechargeHistoryData);
    }

    /**
     * Rebuilds rechargeNumberData with keys passed through AyoUtils.capitalize and drops empty
     * keys. Keys that capitalise to the same string collapse into one entry, and which value
     * survives follows the HashMap iteration order. rechargeNumbers keeps its keys unchanged and
     * only loses empty ones. Both maps are cleared and refilled, so the argument itself is
     * changed.
     */
    private UserRechargeHistoryData normalizeRechargeData(UserRechargeHistoryData nonLowerCaseRechargeHistoryData) {
        Map rechargeDataList = new HashMap<>();
        Map<String, RechargeNo> rechargeNoList = new HashMap<>();
        for (Object mapEntry : nonLowerCaseRechargeHistoryData.getRechargeNumberData().entrySet()) {
            Map.Entry pair = (Map.Entry) mapEntry;
            if (!TextUtils.isEmpty(pair.getKey().toString())) {
                rechargeDataList.put(AyoUtils.capitalize(pair.getKey().toString()), nonLowerCaseRechargeHistoryData.getRechargeNumberData().get(pair.getKey()));
            }
        }
        // Copying into a separate map first avoids changing rechargeNumberData while iterating
        // over it.
        nonLowerCaseRechargeHistoryData.getRechargeNumberData().clear();
        nonLowerCaseRechargeHistoryData.getRechargeNumberData().putAll(rechargeDataList);

        for (Object mapEntry : nonLowerCaseRechargeHistoryData.getRechargeNumbers().entrySet()) {
            Map.Entry pair = (Map.Entry) mapEntry;
            if (!TextUtils.isEmpty(pair.getKey().toString())) {
                rechargeNoList.put(pair.getKey().toString(), nonLowerCaseRechargeHistoryData.getRechargeNumbers().get(pair.getKey()));
            }
        }
        nonLowerCaseRechargeHistoryData.getRechargeNumbers().clear();
        nonLowerCaseRechargeHistoryData.getRechargeNumbers().putAll(rechargeNoList);

        return nonLowerCaseRechargeHistoryData;
    }

    /**
     * Drops rechargeNumbers entries whose key is empty, through a temporary map, and refills the
     * original map in place.
     */
    private UserRechargeHistoryData removeEmptyRechargeNumbers(UserRechargeHistoryData qualifiedRechargeHistoryData) {
        Map<String, RechargeNo> rechargeNoList = new HashMap<>();
        for (Object mapEntry : qualifiedRechargeHistoryData.getRechargeNumbers().entrySet()) {
            Map.Entry pair = (Map.Entry) mapEntry;
            if (!TextUtils.isEmpty(pair.getKey().toString())) {
                rechargeNoList.put(pair.getKey().toString(), qualifiedRechargeHistoryData.getRechargeNumbers().get(pair.getKey()));
            }
        }
        qualifiedRechargeHistoryData.getRechargeNumbers().clear();
        qualifiedRechargeHistoryData.getRechargeNumbers().putAll(rechargeNoList);
        return qualifiedRechargeHistoryData;
    }

    /**
     * Disconnects but keeps the database object, so goOnline can reconnect the same instance.
     */
    public void goOffline() {
        if (database != null) {
            database.goOffline();
        }
    }

    /**
     * Does nothing when database is already null. Otherwise it disconnects and clears both the
     * database and the singleton slot, but leaves mAuth, the cached user and the stored references
     * on this object. The next getInstance call returns a new manager, which needs initFirebase
     * again.
     */
    public void release() {
        if (database != null) {
            database.getReference().onDisconnect();
            database.goOffline();
            database = null;
            instance = null;
        }
    }

    public void goOnline() {
        if (database != null) {
            database.goOnline();
        }
    }

    /**
     * True when the user's entry is absent or has an empty name. Any exception, such as a null
     * history or no stored user, is logged and also counts as missing.
     */
    private boolean isRechargeNameMissing(UserRechargeHistoryData historyData) {
        try {
            RechargeNo currentUserNo = historyData.getRechargeNoData(AppPreferences.getUserData().getUserPhone());
            return currentUserNo == null || TextUtils.isEmpty(currentUserNo.getRechargeName());
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            return true;
        }
    }

    /**
     * Clears the singleton slot without taking the database offline, unlike release; the old
     * manager's connection and listeners stay active.
     */
    public void resetInstance() {
        instance = null;
    }

    /**
     * Callback for the checkForUpdate calls in loadUserListeners; true means newer data exists and
     * should be fetched.
     */
    public interface DataUpdateListener {
        void dataUpdateAvailable(boolean isDataUpdateAvailable);
    }
}
