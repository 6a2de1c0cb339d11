/*
 * Runs a Facebook SDK login and turns the signed-in profile into an FBLoginResponse.
 * loginWithFacebook logs out any earlier session, creates the CallbackManager once, and registers
 * a callback that sends success to onLoginSuccess and both cancel and error to onLoginFailed. It
 * then starts the login from the given activity. getCallbackManager exposes that manager so
 * activity results can be passed to it. After success, fetchUserData sends a Graph "me" request
 * and hands the parsed result, or a failure, to FetchDataCallback.
 */
package com.rentebex.controller.social;

import android.app.Activity;
import android.os.Bundle;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.model.sso.FBLoginResponse;
import com.rentebex.utils.TimeUtils;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

public class FacebookLoginManager {

  private static FacebookLoginManager instance;
  /**
   * Read once at construction and used only to load the age-group string array.
   */
  private AppController appController = AppController.getInstance();

  private CallbackManager callbackManager;

  public static FacebookLoginManager getInstance() {
    if (instance == null) {
      instance = new FacebookLoginManager();
    }
    return instance;
  }

  private FacebookLoginManager() {
  }

  public CallbackManager getCallbackManager() {
    return callbackManager;
  }

  /**
   * The manager is created only on first use and reused for later logins; it must exist before
   * registerLoginCallback passes it to LoginManager.
   */
  private void initCallbackManager() {
    if (callbackManager == null) {
      callbackManager = CallbackManager.Factory.create();
    }
  }

  /**
   * Cancel and error both become onLoginFailed, so callers cannot tell a user cancel from an SDK
   * error.
   */
  private void registerLoginCallback(final LoginCallback callback) {
    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        callback.onLoginSuccess(loginResult);
      }

      @Override
      public void onCancel() {
        callback.onLoginFailed();
      }

      @Override
      public void onError(FacebookException error) {
        callback.onLoginFailed();
      }
    });
  }

  public void loginWithFacebook(Activity activity, LoginCallback callback) {
    // Logging out first drops any session the SDK already holds, so the login that follows starts
    // fresh.
    LoginManager.getInstance().logOut();
    initCallbackManager();
    registerLoginCallback(callback);
    LoginManager.getInstance().logInWithReadPermissions(activity, null);
  }

  public void fetchUserData(final LoginResult loginResult, final FetchDataCallback fetchCallback) {
    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
      @Override
      public void onCompleted(JSONObject object, GraphResponse response) {
        // A null object yields onFetchDataFailed, as does a null result from parseFacebookData.
        if (object != null) {
          FBLoginResponse fbLoginResponse = parseFacebookData(loginResult, object);
          if (fbLoginResponse != null) {
            fetchCallback.onFetchDataSuccessfully(fbLoginResponse);
          } else {
            fetchCallback.onFetchDataFailed();
          }

        } else {
          fetchCallback.onFetchDataFailed();
        }
      }
    });
    Bundle parameters = new Bundle();
    // Only these fields are requested, and parseFacebookData copies each one only when it is
    // present, so any of them may stay unset.
    parameters.putString("fields", "name,first_name,last_name,email,birthday");
    request.setParameters(parameters);
    request.executeAsync();
  }

  private FBLoginResponse parseFacebookData(LoginResult loginResult, JSONObject object) {
    FBLoginResponse fbLoginResponse = new FBLoginResponse();
    fbLoginResponse.setAccessToken(loginResult.getAccessToken());
    try {
      if (object.has("name")) {
        fbLoginResponse.setName(object.getString("name"));
      }
      if (object.has("email")) {
        fbLoginResponse.setEmail(object.getString("email"));
      }
      if (object.has("first_name")) {
        fbLoginResponse.setFirstName(object.getString("first_name"));
      }
      if (object.has("last_name")) {
        fbLoginResponse.setLastName(object.getString("last_name"));
      }
      if (object.has("birthday")) {
        // The birthday is parsed with the MM-dd-yyyy pattern; an age of 0 leaves the age range
        // unset.
        int age = TimeUtils.getAge(object.getString("birthday"), "MM-dd-yyyy");
        if (age != 0) {
          fbLoginResponse.setAgeRange(getAgeRange(age));
        }
      }
      return fbLoginResponse;
    } catch (Exception e) {
      Crashlytics.log("Error while getFacebookData : \n" + object);
      Crashlytics.logException(e);
      e.printStackTrace();
      Crashlytics.log("Error while getFacebookData : \n" + object);
      Crashlytics.logException(new Exception("Error while getFacebookData"));
      return null;
    }
  }

  /**
   * Picks one of six entries in age_group_array using the inclusive upper bounds 19, 24, 32, 45
   * and 60. For example, age 25 fails the 24 check and passes the 32 check, giving index 2, while
   * any age over 60 gives index 5.
   */
  private String getAgeRange(int age) {
    return age <= 19 ? appController.getResources().getStringArray(R.array.age_group_array)[0] :
            age <= 24 ? appController.getResources().getStringArray(R.array.age_group_array)[1] :
                    age <= 32 ? appController.getResources().getStringArray(R.array.age_group_array)[2] :
                            age <= 45 ? appController.getResources().getStringArray(R.array.age_group_array)[3] :
                                    age <= 60 ? appController.getResources().getStringArray(R.array.age_group_array)[4] :
                                            appController.getResources().getStringArray(R.array.age_group_array)[5];
  }

  /**
   * Only the static field is cleared; the next getInstance builds a new manager whose
   * callbackManager starts out null.
   */
  public void clearInstance() {
    instance = null;
  }

  public interface LoginCallback {

    void onLoginSuccess(LoginResult loginResult);

    void onLoginFailed();
  }

  public interface FetchDataCallback {

    void onFetchDataSuccessfully(FBLoginResponse fbLoginResponse);

    void onFetchDataFailed();
  }
}
