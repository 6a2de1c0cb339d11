package com.rentebex.controller.session;

import com.rentebex.controller.AppController;
import com.rentebex.utils.AppPreferences;

import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for managing session related data.
 */
public class SessionManager {

  /**
   * Lazily created and not synchronized, so getInstance() is only sound when called from one
   * thread; clearInstance() drops it so the next call builds a fresh one.
   */
  private static SessionManager instance;

  public static SessionManager getInstance() {
    if (instance == null) {
      instance = new SessionManager();
    }
    return instance;
  }


  /******************* Session creation and management ***************/

  /**
   * Sets the timeout for the session. Session timeout is specified in minutes.
   */
  public static void startSessionTimer() {

    if (AppPreferences.getBaseExtraData().getExtraData().getSessionTimeoutInfo() != null) {
      // Set session timeout only if timeout info is available
      Long sessionTimeOut = AppPreferences.getBaseExtraData().getExtraData().getSessionTimeoutInfo().getSessionTimeout();
      // The package name match ignores case and replaces whatever timeout the server sent with 60
      // minutes.
      if (AppController.getInstance().getPackageName().equalsIgnoreCase("com.rentebex.dev")) { // Only for Dev, default session timeout 60 minutes
        sessionTimeOut = 60l;
      }
      // Absolute expiry time in epoch millis, e.g. a 15 minute timeout started at 1,000,000 ms
      // gives 900,000 + 1,000,000 = 1,900,000.
      Long timeoutTime = TimeUnit.MINUTES.toMillis(sessionTimeOut) + System.currentTimeMillis();
      // A zero or negative timeout leaves the stored expiry unchanged, so an earlier session
      // deadline stays in force.
      if (timeoutTime > 0 && sessionTimeOut > 0) {
        AppPreferences.setSessionTimeOutTime(timeoutTime);
      }
    }
  }

  /**
   * Checks, if session is expired or not.
   *
   * @return true, if session is expired, else false.
   */
  public static boolean isSessionExpired() {
    Long nowInMillis = System.currentTimeMillis();
    Long timeoutInMillis = AppPreferences.getSessionTimeOutTime();
    // A stored expiry of 0 or less never counts as expired, and neither does a session with no
    // stored user data.
    return nowInMillis > timeoutInMillis && timeoutInMillis > 0 && AppPreferences.getUserData() != null;
  }

  /**
   * Authentication endpoints do not need a running session.
   */
  public static boolean isSessionRequiredFor(String urlString) {
    // Matching is exact and case sensitive, so a query string or trailing slash makes the URL
    // require a session; a null URL throws NullPointerException.
    switch (urlString) {
      case "https://api.service.example/v1/members/verifyPin":
      case "https://api.service.example/v1/members/forgotPin":
      case "https://api.service.example/v1/members/verifyAccount":
      case "https://payments.example/api/users/generateOTP":
      case "https://api.service.example/v1/members/resendOTP":
      case "https://api.service.example/v1/members/registerAPI":
      case "https://api.service.example/v1/members/verifyAccessToken":
      case "https://api.service.example/v1/members/verifyOTP":
      case "https://billpay.example/loginApi":
      case "https://service.example/logoutApi":
        return false;
      default:
        return true;
    }
  }

  public void clearInstance() {
    instance = null;
  }
}
