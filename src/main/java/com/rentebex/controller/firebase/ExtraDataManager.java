/*
 * Loads an extra-data subtree from the Firebase Realtime Database, caches it as JSON in
 * AppPreferences and passes the parsed result to registered listeners. checkForUpdate reads a
 * single timestamp node once and tells one DataUpdateListener whether it differs from the cached
 * timestamp. fetchExtraData then reads the whole subtree once and hands the BaseExtraData to every
 * ExtraDataListener. Both calls return silently unless a user is stored and the database is
 * available. A lazily created shared instance holds the database references and the listener list.
 */
package com.rentebex.controller.firebase;

import androidx.annotation.NonNull;

import com.rentebex.model.User;
import com.rentebex.model.others.extradata.BaseExtraData;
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

public class ExtraDataManager {

  /**
   * Created on first getInstance without synchronization; reset clears it so the next getInstance
   * builds a fresh manager with an empty listener list.
   */
  private static ExtraDataManager instance;
  /**
   * A copy-on-write list lets listeners add or remove themselves while a callback loop is
   * iterating, without a ConcurrentModificationException.
   */
  private List<ExtraDataListener> listeners;
  private DatabaseReference lastUpdatedRef;
  private DatabaseReference extraDataRef;

  public ExtraDataManager() {
    listeners = new CopyOnWriteArrayList<>();
  }

  public static ExtraDataManager getInstance() {
    if (instance == null) {
      instance = new ExtraDataManager();
    }
    return instance;
  }

  /**
   * Only the most recent caller of checkForUpdate gets the answer, because each call replaces this
   * field.
   */
  private FirebaseManager.DataUpdateListener listener;

  public void checkForUpdate(FirebaseManager.DataUpdateListener listener) {
    User userData = AppPreferences.getUserData();
    FirebaseDatabase database = FirebaseManager.getInstance().getDatabase();
    if (userData == null || database == null) {
      return;
    }
    lastUpdatedRef = FirebaseManager.getInstance().getDatabase().getReference("extraDataApi/v2/android/lastUpdatedTime");
    FirebaseManager.getInstance().getDatabase().goOnline();
    lastUpdatedRef.keepSynced(true);
    // Removing before adding keeps repeated checkForUpdate calls from attaching the same listener
    // to the reference twice.
    lastUpdatedRef.removeEventListener(lastUpdatedListener);
    this.listener = listener;
    lastUpdatedRef.addListenerForSingleValueEvent(lastUpdatedListener);
  }

  private ValueEventListener lastUpdatedListener = new ValueEventListener() {
    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
      String TAG = ExtraDataManager.class.getSimpleName();
      DebugLogger.logWarning(ExtraDataManager.class, TAG + " onDataChange isExtraDataUpdated");
      // A missing cache, a cached timestamp of zero or a missing remote value all count as an
      // update, so a first run with nothing cached always reports one.
      if (AppPreferences.getBaseExtraData() == null || AppPreferences.getBaseExtraData().getLastUpdatedTime() == 0 || dataSnapshot.getValue() == null) {
        notifyUpdateAvailable(true);
        return;
      }
      try {
        Long updatedTime = dataSnapshot.getValue(Long.class);
        // For example, cached 1000 and remote 1000 report false, while remote 1200 reports true; a
        // value that fails to convert to Long lands in the catch and reports true.
        notifyUpdateAvailable(updatedTime == null || updatedTime.longValue() != AppPreferences.getBaseExtraData().getLastUpdatedTime());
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
      notifyUpdateAvailable(true);
    }
  };

  private void notifyUpdateAvailable(boolean isUpdateAvailable) {
    if (listener != null) {
      listener.dataUpdateAvailable(isUpdateAvailable);
    }
  }

  private ValueEventListener extraDataListener = new ValueEventListener() {
    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
      try {
        String TAG = ExtraDataManager.class.getSimpleName();
        DebugLogger.logWarning(ExtraDataManager.class, TAG + " onDataChange fetchExtraData");
        // The snapshot's map and list tree is turned back into JSON so the same string can be both
        // parsed and stored unchanged.
        String extraDataString = new Gson().toJson(dataSnapshot.getValue());
        if (extraDataString != null) {
          BaseExtraData baseExtraData = new Gson().fromJson(extraDataString, BaseExtraData.class);
          // This stored JSON is what the timestamp comparison in lastUpdatedListener later reads
          // back through getBaseExtraData.
          AppPreferences.setBaseExtraData(extraDataString);
          for (ExtraDataListener extraDataListener : listeners) {
            extraDataListener.onExtraDataResult(baseExtraData, true);
          }
        } else {
          for (ExtraDataListener extraDataListener : listeners) {
            extraDataListener.onExtraDataResult(null, false);
          }
        }
      } catch (Exception e) {
        // Any failure while parsing or inside a listener callback is reported to all listeners as
        // a failed result (null, false) before it is logged.
        onCancelled(null);
        e.printStackTrace();
        Crashlytics.logException(e);
      } finally {
        if (extraDataRef != null) {
          extraDataRef.removeEventListener(this);
        }
      }
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
      for (ExtraDataListener extraDataListener : listeners) {
        extraDataListener.onExtraDataResult(null, false);
      }
      if (extraDataRef != null) {
        extraDataRef.removeEventListener(this);
      }
    }
  };

  public void fetchExtraData() {
    User userData = AppPreferences.getUserData();
    FirebaseDatabase database = FirebaseManager.getInstance().getDatabase();
    if (userData == null || database == null) {
      return;
    }
    database.goOnline();
    // This is the parent of the lastUpdatedTime node, so the fetched data carries the timestamp
    // that checkForUpdate later compares.
    extraDataRef = FirebaseManager.getInstance().getDatabase().getReference("extraDataApi/v2/android");
    extraDataRef.removeEventListener(extraDataListener);
    extraDataRef.keepSynced(true);
    extraDataRef.addListenerForSingleValueEvent(extraDataListener);
  }

  public void addListener(ExtraDataListener extraDataListener) {
    // Duplicates are ignored, so each listener gets exactly one callback per result.
    if (!listeners.contains(extraDataListener)) {
      listeners.add(extraDataListener);
    }
  }

  public void removeListener(ExtraDataListener extraDataListener) {
    if (listeners.size() > 0 && listeners.contains(extraDataListener)) {
      listeners.remove(extraDataListener);
    }
  }

  /**
   * Sends no data, only the caller-chosen flag, to every registered listener.
   */
  public void notifyListeners(boolean isDataChanged) {
    for (ExtraDataListener listener : listeners) {
      listener.onExtraDataResult(null, isDataChanged);
    }
  }

  /**
   * Only the static reference is dropped; code still holding the old instance keeps its listeners
   * and database references.
   */
  public void reset() {
    instance = null;
  }

  public interface ExtraDataListener {
    void onExtraDataResult(BaseExtraData baseExtraData, boolean isDataChanged);
  }
}
