package com.rentebex.controller.social;

import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.listeners.AppStateChangedListener;
import com.rentebex.model.User;
import com.rentebex.account.verification.UserDataRequest;
import com.rentebex.utils.AppPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class manages the updated user data across the application and anyone interested to be notified about user data change should register and get notified.
 */
public class UserDataManager implements AppStateChangedListener {

  private static UserDataManager instance;
  /**
   * Copy-on-write so listeners can add or remove themselves while a notification loop is running
   * without a ConcurrentModificationException.
   */
  private List<UserDataListener> listeners = new CopyOnWriteArrayList<>();

  private boolean refreshing = false;

  public static UserDataManager getInstance() {
    if (instance == null) {
      instance = new UserDataManager();
    }
    return instance;
  }

  private UserDataManager() {
    // The manager registers itself for app state changes as soon as it is constructed, and
    // clearInstance() does not unregister it.
    ActivityLifecycleTracker.getInstance().addListener(this);
  }

  /**
   * Adds a listener for user data change. Please follow two points while creating new listener :-
   * 1. Handle onPause() and onResume() of your Activity/Fragment carefully to remove the listener on onPause() and register it back on onResume().
   * 2. If your listener doesn't need to listen onPause()/onResume(), make sure to implement a way to remove the listener when it's of no use.
   *
   * @param listener listener for listening user data change.
   */
  public void addListener(UserDataListener listener) {
    // Duplicates are skipped, so each listener is notified at most once per update.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  /**
   * Removes a listener from all listeners.
   *
   * @param listener listener for listening user data change.
   */
  public void removeListener(UserDataListener listener) {
    if (listeners.size() > 0 && listeners.contains(listener)) {
      listeners.remove(listener);
    }
  }

  /**
   * Marks user data for refresh.
   */
  public void markForRefresh() {
    // The flag is cleared only after a successful fetch; a failed fetch leaves it set.
    refreshing = true;
  }

  /**
   * Fetches user data from Server.
   */
  public void fetchUserDataFromServer() {
    new UserDataRequest(null, new UserDataRequest.UserDataCallback() {
      @Override
      public void onSuccessListener(User userData) {
        // Goes through this manager rather than the static field, which clearInstance() may have
        // cleared before the response arrived.
        UserDataManager.this.notifyUserDataUpdated(userData);
        if (refreshing) {
          refreshing = false;
        }
      }

      @Override
      public void onUserDataFailed() {
        // On failure listeners still get a callback, carrying the stored user data, which may be
        // null.
        for (UserDataListener listener : listeners) {
          listener.onUserDataUpdate(AppPreferences.getUserData());
        }
      }
    }).execute();
  }

  /**
   * Notifies change in user data.
   */
  public void notifyUserDataUpdated(User userData) {
    for (UserDataListener listener : listeners) {
      listener.onUserDataUpdate(userData);
    }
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

  public void clearInstance() {
    instance = null;
  }

  /**
   * Interface to be implemented for any listener interested in listening user data change.
   */
  public interface UserDataListener {
    void onUserDataUpdate(User userData);
  }
}
