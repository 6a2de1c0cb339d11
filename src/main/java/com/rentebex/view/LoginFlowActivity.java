/*
 * Runs a sign-in and verification flow as a stack of bottom sheets over whichever screen started
 * it, configured entirely by intent extras. onCreate reads the extras and builds the shared
 * dialogListener. Depending on those extras it may open a login sheet, start Facebook or Google
 * sign-in, re-verify the stored user's phone with the server, or replay a stored account response.
 * Each server or social-login result is reduced to a UserAccountStatus that showSheetForStatus
 * turns into a first sheet, after which dialogListener moves forward and back through sheetStack.
 * The flow ends by finishing with a result, going to home or onboarding after a sync, handing off
 * to Landing, or closing the task with finishAffinity.
 */
package com.rentebex.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.rentebex.Landing;
import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.controller.AppController;
import com.rentebex.controller.accountstatus.AccountStatusController;
import com.rentebex.controller.personalisation.PersonaliseDataManager;
import com.rentebex.controller.social.FacebookLoginManager;
import com.rentebex.account.verification.VerifyAccessTokenRequest;
import com.rentebex.account.verification.VerifyAccountRequest;
import com.rentebex.enums.LoginType;
import com.rentebex.enums.PinVerificationType;
import com.rentebex.enums.UserAccountStatus;
import com.rentebex.enums.UserVerificationType;
import com.rentebex.listeners.ActionCallback;
import com.rentebex.listeners.AppStateChangedListener;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.listeners.UserPersonaliseListener;
import com.rentebex.listeners.VerificationListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.User;
import com.rentebex.model.others.extradata.segmentation.Program;
import com.rentebex.model.sso.DataResponse;
import com.rentebex.model.sso.FBLoginResponse;
import com.rentebex.model.sso.RegistrationInfo;
import com.rentebex.model.sso.VerifyAccessTokenResponse;
import com.rentebex.model.sso.VerifyAccountResponse;
import com.rentebex.model.user.UserAccessTokenInfo;
import com.rentebex.utils.AccountStatusHelper;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.onboarding.FireBaseSyncActivity;
import com.rentebex.view.activity.onboarding.OnBoardingFavoriteCategorySelectionActivity;
import com.rentebex.view.activity.user.LoginViaGoogleActivity;
import com.rentebex.view.dialog.BaseBottomSheetFragment;
import com.rentebex.view.dialog.ConfirmSheetFragment;
import com.rentebex.view.dialog.LoginSheetFragment;
import com.rentebex.view.dialog.FingerprintSetupFragment;
import com.rentebex.view.dialog.PrepareUserFragment;
import com.rentebex.view.dialog.ResultSheetFragment;
import com.rentebex.view.dialog.VerifyOtpFragment;
import com.rentebex.view.widgets.dialog.InputDialog;
import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginResult;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

/**
 * This activity will be used for showing the login flow dialog on
 * session timeout
 */
public class LoginFlowActivity extends BaseLandingActivity implements UserPersonaliseListener {

    /**
     * Raw JSON from the "user_account_info" extra; parseUserAccountInfo turns it into
     * dataResponse, and if it is absent or unparsable dataResponse stays null and no stored-status
     * sheet is shown.
     */
    public String userAccountInfoJson;
    private DataResponse dataResponse;
    private LoginType loginType;
    /**
     * When true, onCreate starts a login right away according to loginType; when false, no login
     * sheet or social sign-in is started at launch.
     */
    public boolean loginTypeClicked = false;
    /**
     * Drives several behaviours together: re-verifying the stored account in onCreate, acting on
     * the verify-account reply, disabling back press on the activated confirm sheet, closing the
     * whole task on back or when the sheet stack empties, the listener's isVerified answer, and
     * session-timeout tracking.
     */
    private boolean shouldCallVerifyAccount;
    /**
     * Selects what onErrorMessage does and what isRegistered answers; initData resets it to LOGIN
     * whenever the extra is missing.
     */
    private UserVerificationType verificationType = UserVerificationType.LOGIN;
    /**
     * One listener instance handed to every sheet this activity opens; it must be created by
     * initListener before any sheet is shown, or the sheets receive null.
     */
    public VerificationListener dialogListener;
    /**
     * Read from the "should_notify_aap_maximize_event" extra with a default of true, so the
     * maximized event is sent unless a caller explicitly passes false.
     */
    private boolean shouldNotifyAppMaximize = true;
    /**
     * Forwarded unchanged to both login-sheet variants under "previous_phone_number"; it may be
     * null when the caller did not supply it.
     */
    private String previousPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of these calls matters: the extras must be read before the JSON is parsed, and
        // the listener must exist before any of the following steps can open a sheet. More than
        // one of the later steps can run in a single launch if the extras combine.
        super.onCreate(savedInstanceState);
        DeviceUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent));
        setupWindow();
        initData();
        parseUserAccountInfo();
        initListener();
        handleLoginTypeClicked();
        verifyStoredUserAccount();
        proceedWithStoredResponse();
        trackVerifiedUser();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back press is handled by the parent first; while a stored account is being re-verified,
        // finishAffinity then also closes every activity sharing this task affinity.
        if (shouldCallVerifyAccount) {
            exitFlow();
        }
    }

    /**
     * Replays a status the caller already received, using the default login type and an empty
     * token, so any sheet it opens carries no social-login token.
     */
    private void proceedWithStoredResponse() {
        if (dataResponse != null) {
            UserAccessTokenInfo userAccessTokenInfo = new UserAccessTokenInfo();
            userAccessTokenInfo.setLoginType(LoginType.DEFAULT.getLoginTypeName());
            userAccessTokenInfo.setAccesToken("");
            showSheetForStatus(userAccessTokenInfo, dataResponse);
        }
    }

    private void handleLoginTypeClicked() {
        if (loginTypeClicked) {
            if (loginType != null) {
                // DEFAULT opens the login sheet that cannot be dismissed, while FACEBOOK and
                // GOOGLE start those providers directly; any other LoginType value does nothing.
                switch (loginType) {
                    case DEFAULT:
                        showNonCancelableLoginSheet();
                        break;
                    case FACEBOOK:
                        loginWithFacebook();
                        break;
                    case GOOGLE:
                        loginWithGoogle();
                        break;
                }
            } else {
                // With no login type supplied, the ordinary cancelable login sheet is opened
                // instead.
                showDefaultLoginSheet();
            }
        }
    }

    /**
     * This method will be used for calling verify account api for verifying the stored
     * user account
     */
    private void verifyStoredUserAccount() {
        // Needs both the flag and stored user data; the request uses the stored phone number, an
        // empty access token and the default login type.
        User userData = AppPreferences.getUserData();
        if (shouldCallVerifyAccount && userData != null) {
            verifyAccount(userData.getUserPhone(), "", LoginType.DEFAULT.getLoginTypeName());
        }
    }

    private void setupWindow() {
        // Keeps the screen awake while the flow is open; portrait is forced only below API 26
        // (Android O).
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void initData() {
        // Every extra key read here must match what the launching code puts in, for example
        // launchLandingWithStatus writes "user_account_info" in the same JSON form that is read
        // back here.
        userAccountInfoJson = getIntent().getStringExtra("user_account_info");
        loginType = (LoginType) getIntent().getSerializableExtra("login_type");
        loginTypeClicked = getIntent().getBooleanExtra("login_type_clicked", false);
        shouldCallVerifyAccount = getIntent().getBooleanExtra("should_call_verify_account_api", false);
        verificationType = (UserVerificationType) getIntent().getSerializableExtra("verification_type");
        shouldNotifyAppMaximize = getIntent().getBooleanExtra("should_notify_aap_maximize_event", true);
        previousPhoneNumber = getIntent().getStringExtra("previous_phone_number");
        // A missing or mistyped "verification_type" extra casts to null and falls back to LOGIN,
        // so later switches on verificationType always receive a value.
        if (verificationType == null) {
            verificationType = UserVerificationType.LOGIN;
        }
    }

    private void parseUserAccountInfo() {
        if (userAccountInfoJson != null) {
            try {
                // Any parse failure is printed and swallowed, leaving dataResponse null so
                // proceedWithStoredResponse simply does nothing.
                dataResponse = new Gson().fromJson(userAccountInfoJson, DataResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Facebook callback manager is fed first so a pending Facebook login can complete its
        // callback before this activity's own request codes are examined.
        if (FacebookLoginManager.getInstance().getCallbackManager() != null) {
            FacebookLoginManager.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }

        // Only RESULT_OK and RESULT_CANCELED are handled; any exception from those handlers, such
        // as a missing extra, is logged to Crashlytics rather than crashing the activity.
        try {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    handleActivityOk(requestCode, data);
                    break;
                case Activity.RESULT_CANCELED:
                    handleActivityCancelled(requestCode, data);
                    break;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void handleActivityOk(int requestCode, Intent data) {

        // Request code 1029 is the one loginWithGoogle starts with, and 1031 is the one
        // openFirebaseSync starts with; any other code is ignored.
        switch (requestCode) {
            //Google Login
            case 1029:
                // Tags the returned info as a Google login before verifying it; loginResult is
                // null here because verifyAccessToken only reads it for Facebook.
                UserAccessTokenInfo googleInfo = (UserAccessTokenInfo) data.getParcelableExtra("userGoogleInfo");
                googleInfo.setLoginType(LoginType.GOOGLE.getLoginTypeName());
                verifyAccessToken(null, googleInfo, LoginType.GOOGLE);
                break;

            //Firebase sync
            case 1031:
                // Onboarding is chosen only when the stored user is marked for onboarding, has a
                // current program, and that program's code appears in the stored segmentation
                // programs. The order of the checks matters, because hasCurrentProgram guards the
                // null chain that getCurrentProgramCode walks. Otherwise personalise data is
                // fetched and onUserPersonaliseDataUpdated later goes home.
                if (AppPreferences.getUserData().isOnboarding() && hasCurrentProgram() && isCurrentProgramInList()) {
                    goToOnboarding();
                } else {
                    showProgress(null);
                    PersonaliseDataManager.getInstance().addListener(this);
                    PersonaliseDataManager.getInstance().fetchPersonaliseData();
                }
                break;
        }
    }

    private void handleActivityCancelled(int requestCode, Intent data) {
        // Only a cancelled Google sign-in closes the activity; a cancelled sync leaves it open.
        if (requestCode == 1029) {
            finish();
        }
    }

    /**
     * This method will be used for calling verify account api
     *
     * @param mobileNumber
     */
    private void verifyAccount(String mobileNumber, String accessToken, String loginType) {
        // Shows progress until either callback fires. A successful reply is acted on only while
        // the stored account is being re-verified. On error the server message, or the generic
        // server_error text, is shown in a dialog that closes the flow.
        showProgress(null);
        new VerifyAccountRequest(mobileNumber, loginType, accessToken, new ResponseListener<VerifyAccountResponse>() {
            @Override
            public void onSuccessfulResponse(VerifyAccountResponse verifyAccountResponse) {
                if (shouldCallVerifyAccount) {
                    handleAccountStatus(verifyAccountResponse.getData());
                }
                hideProgress();
            }

            @Override
            public void onErrorResponse(int requestCode, ErrorVo errorVo) {
                if (errorVo != null && errorVo.getMessage() != null) {
                    showErrorDialog(errorVo.getMessage());
                } else {
                    showErrorDialog(getString(R.string.server_error));
                }
                hideProgress();
            }
        }).execute();
    }

    /**
     * This method will be used for checking the account status of the user
     * if it active then we will show the login flow otherwise we will redirect to
     * landing and from there normal flow will be executed
     *
     * @param dataResponse
     */
    private void handleAccountStatus(DataResponse dataResponse) {
        // ACTIVATED keeps the user in this activity with a confirm sheet. Every other listed
        // status logs out and hands off to Landing, and statuses not listed do nothing. For
        // example, BLOCKED goes to launchLandingWithStatus and then applyAccountStatus with the
        // stored phone.
        UserAccountStatus accountStatus = AccountStatusController.getInstance().getAccountStatusByCode(dataResponse.getStatus());
        switch (accountStatus) {
            case ACTIVATED:
                UserAccessTokenInfo userAccessTokenInfo = new UserAccessTokenInfo();
                userAccessTokenInfo.setLoginType(LoginType.DEFAULT.getLoginTypeName());
                userAccessTokenInfo.setAccesToken("");

                //Copy the phone number from the user data
                if (TextUtils.isEmpty(dataResponse.getPhoneNumber())) {
                    // If the server reply has no phone number, the stored user's number is copied
                    // in so the confirm sheet always has one to show.
                    dataResponse.setPhoneNumber(AppPreferences.getUserData().getUserPhone());
                }

                //Launch confirm sheet
                showSheetForStatus(userAccessTokenInfo, dataResponse);
                break;
            case READY_FOR_ONBOARDING:
            case NEW_PHONE:
            case NEW_TO_OTP:
            case VERIFY_ACCOUNT:
            case NEW_DEVICE:
            case SETUP_PIN:
            case READY_TO_HOME:
            case CREATE_USER_PIN:
            case FORGOT_PIN:
            case REDIRECT_TO_OTP:
            case LINK_SOCIAL_MEDIA_ACCOUNT:
            case BLOCKED:
            case FRAUD:
            case LOG_USER_OUT:
            case DELETED_USER:
            case INVALID_API_CALL:
                launchLandingWithStatus(dataResponse, accountStatus);

                // Stored user data is checked for null before its phone is read, since the logout
                // just performed runs first.
                if (AppPreferences.getUserData() != null) {
                    AccountStatusHelper.applyAccountStatus(accountStatus, AppPreferences.getUserData().getUserPhone());
                }
                break;

        }
    }

    /**
     * This method will be used for launching the landing with particular account status
     * as a new, cleared task. In this case we will handle redirection to the landing screens.
     *
     * @param dataResponse
     * @param accountStatus
     */
    private void launchLandingWithStatus(DataResponse dataResponse, UserAccountStatus accountStatus) {

        // Logs out with the status-specific reason, then starts Landing in a new, cleared task.
        // Landing receives the serialized reply, the same reason, and a flag telling it to open
        // this login flow again.
        AppController.getInstance().logout(accountStatus.getLoggedOutReason());

        Intent intent = new Intent(this, Landing.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("user_account_info", new Gson().toJson(dataResponse));
        intent.putExtra("landing_source", accountStatus.getLoggedOutReason());
        intent.putExtra("should_call_login_flow_activity", true);
        startActivity(intent);
    }

    public void loginWithFacebook() {
        dismissAllSheets();
        // A failed or cancelled Facebook login simply finishes this activity; a successful one is
        // verified with the server.
        FacebookLoginManager.getInstance().loginWithFacebook(this, new FacebookLoginManager.LoginCallback() {

            @Override
            public void onLoginSuccess(LoginResult loginResult) {
                verifyAccessToken(loginResult, null, LoginType.FACEBOOK);
            }

            @Override
            public void onLoginFailed() {
                finish();
            }
        });
    }

    public void loginWithGoogle() {
        dismissAllSheets();
        Intent intent = new Intent(this, LoginViaGoogleActivity.class);
        // The result returns through onActivityResult under request code 1029, where RESULT_OK
        // verifies the token and RESULT_CANCELED finishes.
        startActivityForResult(intent, 1029);
    }

    /**
     * This method will be used for showing the default login sheet when the user clicks on login
     */
    public void showDefaultLoginSheet() {
        // Unlike the non-cancelable variant, this neither dismisses existing sheets nor blocks
        // cancel, and it pushes the new sheet on top of whatever sheetStack already holds.
        Bundle bundle = new Bundle();
        loginSheet = new LoginSheetFragment();
        loginSheet.show(getSupportFragmentManager(), numberToWord(1));
        loginSheet.setOnboardingListener(dialogListener);
        bundle.putString("login_type", LoginType.DEFAULT.getLoginTypeName());
        bundle.putString("access_token", "");
        bundle.putString("previous_phone_number", previousPhoneNumber);
        loginSheet.setArguments(bundle);
        sheetStack.push(loginSheet);
    }

    /**
     * This method will be used for showing the non cancelable login sheet
     */
    public void showNonCancelableLoginSheet() {
        // Clears every open sheet first, blocks cancel, and adds "is_called_for_login" so the
        // sheet knows it was opened directly for login.
        dismissAllSheets();
        Bundle bundle = new Bundle();
        loginSheet = new LoginSheetFragment();
        loginSheet.show(getSupportFragmentManager(), numberToWord(1));
        loginSheet.setOnboardingListener(dialogListener);
        loginSheet.setCancelable(false);
        bundle.putString("login_type", LoginType.DEFAULT.getLoginTypeName());
        bundle.putString("access_token", "");
        bundle.putString("previous_phone_number", previousPhoneNumber);
        bundle.putBoolean("is_called_for_login", true);
        loginSheet.setArguments(bundle);
        sheetStack.push(loginSheet);
    }

    /**
     * This method will be used for verifying access token
     **/
    public void verifyAccessToken(LoginResult loginResult, UserAccessTokenInfo userInfo, LoginType login) {
        // Facebook tokens come from loginResult and all other types from userInfo, so a FACEBOOK
        // call needs a non-null loginResult and any other call a non-null userInfo.
        String accessToken;
        if (login == LoginType.FACEBOOK)
            accessToken = loginResult.getAccessToken().getToken();
        else
            accessToken = userInfo.getAccesToken();
        showProgress(null);
        new VerifyAccessTokenRequest(accessToken, login, new ResponseListener<VerifyAccessTokenResponse>() {

            @Override
            public void onSuccessfulResponse(VerifyAccessTokenResponse verifyAccessTokenResponse) {
                hideProgress();
                handleAccessTokenVerified(verifyAccessTokenResponse, loginResult, userInfo, login);
            }

            @Override
            public void onErrorResponse(int requestCode, ErrorVo errorVo) {
                hideProgress();
                // An error message that is null or empty falls back to the generic error text;
                // either way the dialog closes the flow when dismissed.
                if (errorVo != null && !TextUtils.isEmpty(errorVo.getMessage())) {
                    showErrorDialog(errorVo.getMessage());
                } else {
                    showErrorDialog(getString(R.string.error_something_wrong));
                }
            }
        }).execute();
    }

    /**
     * This method will be called when access token has been verified successfully
     *
     * @param response
     */
    public void handleAccessTokenVerified(VerifyAccessTokenResponse response, LoginResult loginResult, UserAccessTokenInfo userInfo, LoginType login) {
        // All sheets are cleared first. Facebook needs a profile fetch before a sheet can be
        // built, Google goes straight to the sheet, and any other login type stops here.
        dismissAllSheets();
        if (login == LoginType.FACEBOOK) {
            fetchFacebookProfile(loginResult, response);
        } else if (login == LoginType.GOOGLE) {
            showSheetForStatus(userInfo, response.getData());
        }
    }

    /**
     * The sync activity's result comes back through onActivityResult under request code 1031,
     * which then chooses between onboarding and home.
     */
    private void openFirebaseSync() {
        //Open firebase sync
        Intent firebaseSyncActivity = new Intent(this, FireBaseSyncActivity.class);
        firebaseSyncActivity.putExtra("user_data", true);
        firebaseSyncActivity.putExtra("should_call_on_activity_result", true);
        startActivityForResult(firebaseSyncActivity, 1031);
    }

    /**
     * Home starts in a new, cleared task and finishAffinity closes this flow's affinity stack,
     * whereas goToOnboarding only finishes this activity.
     */
    private void goToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        finishAffinity();
    }

    private void goToOnboarding() {
        Intent intent = new Intent(this, OnBoardingFavoriteCategorySelectionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        finish();
    }

    /**
     * This method will be used for fetching the Facebook profile if user has been successfully logged in
     *
     * @param loginResult
     * @param verifyAccessTokenResponse
     */
    private void fetchFacebookProfile(LoginResult loginResult, VerifyAccessTokenResponse verifyAccessTokenResponse) {
        // On success the profile is turned into token info and combined with the server's verified
        // status to pick the first sheet; on failure an error dialog ends the flow.
        FacebookLoginManager.getInstance().fetchUserData(loginResult, new FacebookLoginManager.FetchDataCallback() {

            @Override
            public void onFetchDataSuccessfully(FBLoginResponse fbLoginResponse) {
                hideProgress();
                showSheetForStatus(buildFacebookTokenInfo(fbLoginResponse), verifyAccessTokenResponse.getData());
            }

            @Override
            public void onFetchDataFailed() {
                hideProgress();
                showErrorDialog(getString(R.string.error_something_wrong));
            }
        });
    }

    /**
     * Copies the Facebook token and profile fields into the same UserAccessTokenInfo shape the
     * Google path supplies, so showSheetForStatus can treat both alike.
     */
    private UserAccessTokenInfo buildFacebookTokenInfo(FBLoginResponse response) {
        UserAccessTokenInfo userAccessTokenInfo = new UserAccessTokenInfo();
        userAccessTokenInfo.setAccesToken(response.getAccessToken().getToken());
        userAccessTokenInfo.setAge(response.getAgeRange());
        userAccessTokenInfo.setEmailId(response.getEmail());
        userAccessTokenInfo.setName(response.getName());
        userAccessTokenInfo.setFirstName(response.getFirstName());
        userAccessTokenInfo.setLastName(response.getLastName());
        userAccessTokenInfo.setLoginType(LoginType.FACEBOOK.getLoginTypeName());
        return userAccessTokenInfo;
    }

    /**
     * Each handled status follows the same pattern: clear the stack without dismissing its
     * entries, dismiss the previous instance held in the matching field, create and show a new
     * non-cancelable sheet wired to dialogListener, serialize a RegistrationInfo under
     * "data_respose", and push it so the stack holds exactly that one sheet. Statuses not listed
     * open nothing.
     */
    private void showSheetForStatus(UserAccessTokenInfo userAccessTokenInfo, DataResponse dataResponse) {
        UserAccountStatus accountStatus = AccountStatusController.getInstance().getAccountStatusByCode(dataResponse.getStatus());
        Bundle bundle;
        RegistrationInfo registrationInfo;
        switch (accountStatus) {
            case ACTIVATED:
                if (!sheetStack.isEmpty()) {
                    sheetStack.clear();
                }
                if (confirmSheet != null) {
                    confirmSheet.dismissAllowingStateLoss();
                }
                bundle = new Bundle();
                confirmSheet = new ConfirmSheetFragment();
                confirmSheet.show(getSupportFragmentManager(), numberToWord(1));
                confirmSheet.setOnboardingListener(dialogListener);
                registrationInfo = new RegistrationInfo();
                registrationInfo.setPinVerificationType(PinVerificationType.VERIFY_PIN.getVerificationType());
                registrationInfo.setNumber(dataResponse.getPhoneNumber());
                registrationInfo.setAccessToken(userAccessTokenInfo.getAccesToken());
                registrationInfo.setLoginType(userAccessTokenInfo.getLoginType().getLoginTypeName());
                registrationInfo.setStatus(UserAccountStatus.ACTIVATED.getUserAccountStatus());
                // While the stored account is being re-verified, back press is disabled on the
                // confirm sheet, so the user cannot step back out of PIN entry.
                registrationInfo.setDisableBackPress(shouldCallVerifyAccount);
                bundle.putString("data_respose", new Gson().toJson(registrationInfo));
                confirmSheet.setCancelable(false);
                confirmSheet.setArguments(bundle);
                sheetStack.push(confirmSheet);
                break;

            case READY_FOR_ONBOARDING:
                if (!sheetStack.isEmpty()) {
                    sheetStack.clear();
                }
                if (pinSheet != null) {
                    pinSheet.dismissAllowingStateLoss();
                }
                bundle = new Bundle();
                pinSheet = new PrepareUserFragment();
                pinSheet.show(getSupportFragmentManager(), numberToWord(1));
                pinSheet.setOnboardingListener(dialogListener);
                registrationInfo = new RegistrationInfo();
                // Onboarding registration also carries the reply's age range and segments, which
                // the other statuses do not send.
                registrationInfo.setNumber(dataResponse.getPhoneNumber());
                registrationInfo.setLoginType(userAccessTokenInfo.getLoginType().getLoginTypeName());
                registrationInfo.setPinVerificationType(PinVerificationType.REGISTER_USER.getVerificationType());
                registrationInfo.setAccessToken(userAccessTokenInfo.getAccesToken());
                registrationInfo.setAgeRange(dataResponse.getAgeRange());
                registrationInfo.setSegments(dataResponse.getSegments());
                registrationInfo.setStatus(UserAccountStatus.READY_FOR_ONBOARDING.getUserAccountStatus());
                bundle.putString("data_respose", new Gson().toJson(registrationInfo));
                pinSheet.setCancelable(false);
                pinSheet.setArguments(bundle);
                sheetStack.push(pinSheet);
                break;

            case NEW_PHONE:
                if (!sheetStack.isEmpty()) {
                    sheetStack.clear();
                }
                if (loginSheet != null) {
                    loginSheet.dismissAllowingStateLoss();
                }
                bundle = new Bundle();
                loginSheet = new LoginSheetFragment();
                loginSheet.show(getSupportFragmentManager(), numberToWord(1));
                loginSheet.setOnboardingListener(dialogListener);
                loginSheet.setCancelable(false);
                // The NEW_PHONE login sheet keeps the social login type and token, so a Facebook
                // or Google user can attach a phone number to the same token.
                bundle.putString("login_type", userAccessTokenInfo.getLoginType().getLoginTypeName());
                bundle.putString("access_token", userAccessTokenInfo.getAccesToken());
                loginSheet.setArguments(bundle);
                sheetStack.push(loginSheet);
                break;

            // Four statuses share the OTP sheet; the specific status code is written into
            // RegistrationInfo so the sheet can tell the cases apart. For example, NEW_DEVICE with
            // phone P opens an OTP sheet for P tagged with the NEW_DEVICE code.
            case NEW_DEVICE:
            case FORGOT_PIN:
            case REDIRECT_TO_OTP:
            case DELETED_USER:
                if (!sheetStack.isEmpty()) {
                    sheetStack.clear();
                }
                if (otpSheet != null) {
                    otpSheet.dismissAllowingStateLoss();
                }
                bundle = new Bundle();
                otpSheet = new VerifyOtpFragment();
                otpSheet.show(getSupportFragmentManager(), numberToWord(2));
                otpSheet.setOtpListener(dialogListener);
                registrationInfo = new RegistrationInfo();
                registrationInfo.setNumber(dataResponse.getPhoneNumber());
                registrationInfo.setAccessToken(userAccessTokenInfo.getAccesToken());
                registrationInfo.setStatus(accountStatus.getUserAccountStatus());
                registrationInfo.setLoginType(userAccessTokenInfo.getLoginType().getLoginTypeName());
                bundle.putString("data_respose", new Gson().toJson(registrationInfo));
                otpSheet.setCancelable(false);
                otpSheet.setArguments(bundle);
                sheetStack.push(otpSheet);
                break;


            // SETUP_PIN opens a result sheet and records SETUP_PIN as its status.
            case SETUP_PIN:
                if (!sheetStack.isEmpty()) {
                    sheetStack.clear();
                }
                if (otpSheet != null) {
                    otpSheet.dismissAllowingStateLoss();
                }
                bundle = new Bundle();
                resultSheet = new ResultSheetFragment();
                resultSheet.show(getSupportFragmentManager(), numberToWord(2));
                resultSheet.setSheetListener(dialogListener);
                registrationInfo = new RegistrationInfo();
                registrationInfo.setNumber(dataResponse.getPhoneNumber());
                registrationInfo.setAccessToken(userAccessTokenInfo.getAccesToken());
                registrationInfo.setLoginType(userAccessTokenInfo.getLoginType().getLoginTypeName());
                registrationInfo.setStatus(accountStatus.getUserAccountStatus());
                bundle.putString("data_respose", new Gson().toJson(registrationInfo));
                resultSheet.setCancelable(false);
                resultSheet.setArguments(bundle);
                sheetStack.push(resultSheet);
                break;

            // Reuses the confirm sheet, but with the CREATE_USER_PIN verification type in place of
            // VERIFY_PIN, so the sheet creates a PIN rather than checking one.
            case CREATE_USER_PIN:
                if (!sheetStack.isEmpty()) {
                    sheetStack.clear();
                }
                if (confirmSheet != null) {
                    confirmSheet.dismissAllowingStateLoss();
                }
                bundle = new Bundle();
                confirmSheet = new ConfirmSheetFragment();
                confirmSheet.show(getSupportFragmentManager(), numberToWord(1));
                confirmSheet.setOnboardingListener(dialogListener);
                registrationInfo = new RegistrationInfo();
                registrationInfo.setPinVerificationType(PinVerificationType.CREATE_USER_PIN.getVerificationType());
                registrationInfo.setNumber(dataResponse.getPhoneNumber());
                registrationInfo.setAccessToken(userAccessTokenInfo.getAccesToken());
                registrationInfo.setLoginType(userAccessTokenInfo.getLoginType().getLoginTypeName());
                registrationInfo.setStatus(UserAccountStatus.CREATE_USER_PIN.getUserAccountStatus());
                bundle.putString("data_respose", new Gson().toJson(registrationInfo));
                confirmSheet.setCancelable(false);
                confirmSheet.setArguments(bundle);
                sheetStack.push(confirmSheet);
                break;
        }
    }

    public void initListener() {
        // Every sheet calls back into this single listener: forward and back navigation go through
        // sheetStack, and terminal errors decide how the activity ends.
        dialogListener = new VerificationListener() {
            @Override
            public void onRegistered(int status, RegistrationInfo registrationInfo, boolean isBackPressed) {
                showNextSheet(status, registrationInfo, isBackPressed);
            }

            @Override
            public void onVerificationResult(int status, boolean isBackPressed) {
                dismissCurrentSheet(status, isBackPressed);
            }

            @Override
            public void onErrorMessage(String error, String errorCode) {
                // Treated as the end of the sheet flow: all sheets close, then LOGIN runs the
                // sync, the three transaction-style types finish with the error and code placed in
                // the "pin" and "biom" extras, and SESSION_TIME_OUT shows the PIN or fingerprint
                // step and sends the maximized event.
                dismissAllSheets();
                switch (verificationType) {

                    case LOGIN:
                        openFirebaseSync();
                        break;

                    case WALLET_TRANSACTION:
                        finishWithResult(error, errorCode);
                        break;

                    case RESET_PIN:
                        finishWithResult(error, errorCode);
                        break;

                    case CASH_OUT:
                        finishWithResult(error, errorCode);
                        break;

                    case SESSION_TIME_OUT:
                        handleSessionTimeout();
                        notifyAppMaximized();
                        break;
                }
            }

            @Override
            public boolean isVerificationRequired() {
                //Check whether user verification is required
                return shouldCallVerifyAccount && sheetStack.size() == 1;
            }

            @Override
            public boolean isRegistered() {
                // Returns true for the five listed verification types and false for any other
                // value.
                switch (verificationType) {
                    case WALLET_TRANSACTION:
                    case SESSION_TIME_OUT:
                    case LOGIN:
                    case CASH_OUT:
                    case RESET_PIN:
                        return true;
                }
                return false;
            }

            @Override
            public boolean isVerified() {
                return shouldCallVerifyAccount;
            }

            @Override
            public void onVerificationStarted() {
            }

            @Override
            public void onErrorCode(int status) {
                // Only status 1 has an effect, dismissing the login sheet; every other status is
                // ignored.
                if (status == 1) {
                    if (loginSheet != null) {
                        loginSheet.dismissAllowingStateLoss();
                    }
                }
            }

            @Override
            public UserVerificationType getVerificationType() {
                return verificationType;
            }
        };
    }

    /**
     * This method will be used for showing next sheet based on the status
     * and as well as dismissing the existing sheet as per the verification
     * flow.
     *
     * @param status
     * @param registrationInfo
     * @param isBackPressed
     */
    private void showNextSheet(int status, RegistrationInfo registrationInfo, boolean isBackPressed) {
        // The status is mapped to a sheet code and getSheet supplies the sheet. A sheet whose
        // dialog was never created is shown as a new fragment tagged from that code, while a
        // hidden one has its dialog re-shown. For example, SETUP_PIN maps to code 5 and is tagged
        // numberToWord(5).
        if (sheetStack != null) {

            //Get the current top sheet
            BottomSheetDialogFragment currentSheet = (BottomSheetDialogFragment) sheetStack.peek();

            //Get the next sheet using status
            BottomSheetDialogFragment nextSheet = getSheet(mapStatusToSheetType(status), dialogListener, registrationInfo);

            if ((nextSheet != null && nextSheet.getDialog() == null)) {
                nextSheet.show(getSupportFragmentManager(), numberToWord(mapStatusToSheetType(status)));
            } else if (nextSheet != null) {
                nextSheet.getDialog().show();
            }

            //Dismiss the previous sheet
            if (isBackPressed && currentSheet != null) {
                BottomSheetDialogFragment sheet = (BottomSheetDialogFragment) sheetStack.pop();
                sheet.dismissAllowingStateLoss();
            } else if (currentSheet != null && currentSheet.getDialog() != null) {
                currentSheet.getDialog().hide();
            }

            sheetStack.push(nextSheet);
        }
    }

    /**
     * This method will be used for dismissing the current sheet as per the back press
     * requirement.
     *
     * @param status
     * @param isBackPressed
     */
    private void dismissCurrentSheet(int status, boolean isBackPressed) {
        // Pops the top sheet, then re-shows and expands the one beneath it. For example, with a
        // stack of confirm then OTP and a back press, OTP is dismissed, confirm reappears and the
        // activity stays open with one sheet.
        if (sheetStack != null) {

            //Get the current top sheet
            BottomSheetDialogFragment currentSheet = (BottomSheetDialogFragment) sheetStack.pop();

            //Show the previous sheet
            if (!sheetStack.isEmpty()) {
                BottomSheetDialogFragment previousSheet = (BottomSheetDialogFragment) sheetStack.peek();

                //Show previous sheet
                if (previousSheet != null && previousSheet.getDialog() != null) {
                    previousSheet.getDialog().show();
                    ((BaseBottomSheetFragment) previousSheet).expandBottomSheet();
                }
            }

            //Dismiss the whole sheet
            if (isBackPressed) {
                // Without back press the popped sheet is only hidden, not destroyed.
                currentSheet.dismissAllowingStateLoss();
            } else {
                currentSheet.getDialog().hide();
            }

            //Finish the activity, when there is no other sheet
            if (sheetStack != null && sheetStack.isEmpty()) {
                finish();
            }

            //Exit the whole flow when the stored account was being verified
            if (shouldCallVerifyAccount && sheetStack != null && sheetStack.isEmpty()) {
                exitFlow();
            }
        }
    }

    /**
     * This method will be used for mapping the status code to
     * the particular sheet to be shown.
     *
     * @param status
     */
    private int mapStatusToSheetType(int status) {
        // The resulting codes are 2, 3, 4 or 5; for example VERIFY_ACCOUNT gives 2 and ACTIVATED
        // gives 4, and any status not listed also falls back to 2, so the initial 0 is never
        // returned.
        UserAccountStatus accountStatus = AccountStatusController.getInstance().getAccountStatusByCode(status);
        int sheetCode = 0;
        switch (accountStatus) {
            case READY_FOR_ONBOARDING:
                sheetCode = 3;
                break;

            case NEW_PHONE:
            case VERIFY_ACCOUNT:
            case REDIRECT_TO_OTP:
            case NEW_TO_OTP:
            case DELETED_USER:
            case FORGOT_PIN:
            case LINK_SOCIAL_MEDIA_ACCOUNT:
                sheetCode = 2;
                break;

            case SETUP_PIN:
                sheetCode = 5;
                break;

            case CREATE_USER_PIN:
            case RESET_PIN:
            case ACTIVATED:
                sheetCode = 4;
                break;

            default:
                sheetCode = 2;
                break;
        }

        return sheetCode;
    }

    private void dismissAllSheets() {
        try {
            // Hides the soft keyboard, dismisses and nulls each named sheet field, then pops and
            // dismisses everything left on the stack; any failure is logged, not thrown.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            if (loginSheet != null) {
                loginSheet.dismissAllowingStateLoss();
                loginSheet = null;
            }

            if (otpSheet != null) {
                otpSheet.dismissAllowingStateLoss();
                otpSheet = null;
            }

            if (confirmSheet != null) {
                confirmSheet.dismissAllowingStateLoss();
                confirmSheet = null;
            }

            if (pinSheet != null) {
                pinSheet.dismissAllowingStateLoss();
                pinSheet = null;
            }

            if (resultSheet != null) {
                resultSheet.dismissAllowingStateLoss();
                resultSheet = null;
            }

            //Close onboarding sheets
            while (!sheetStack.isEmpty()) {
                // Every stacked entry is cast to BaseBottomSheetFragment, so only sheets of that
                // type may be pushed.
                BaseBottomSheetFragment fragment = (BaseBottomSheetFragment) sheetStack.pop();
                fragment.dismissAllowingStateLoss();
            }

            if (getWindow().getDecorView() != null) {
                AyoUtils.hideKeyboard(this, getWindow().getDecorView());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void exitFlow() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, not just this screen.
        finishAffinity();
    }

    /**
     * This method will be used for showing an error dialog. Whatever the
     * user does with it, the flow will be closed.
     */
    private void showErrorDialog(String message) {
        // All three callbacks, confirm, negative and dismiss, close the flow, so any error shown
        // here always ends it.
        InputDialog errorDialog = InputDialog.newInstance(null, message, getString(R.string.okay), "");
        errorDialog.setCancelable(false);
        errorDialog.setCallback(new InputDialog.InputDialogCallback() {

            @Override
            public void onPositiveButtonClicked(String s) {
                exitFlow();
            }

            @Override
            public void onNegativeButtonClicked() {
                exitFlow();
            }

            @Override
            public void onDismiss() {
                exitFlow();
            }
        });
        errorDialog.show(getSupportFragmentManager(), InputDialog.class.getSimpleName());
    }

    /**
     * This method will be used for showing the number input dialog and if the user is verified then only we will show it.
     */
    private void handleSessionTimeout() {
        // A verified account gets a non-cancelable fingerprint setup sheet after a 1000 ms delay,
        // and dismissing that sheet finishes with empty values. An unverified account finishes
        // immediately with empty values.
        if (AccountStatusHelper.isAccountVerified(this)) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    FingerprintSetupFragment numberInputDialog = new FingerprintSetupFragment();
                    numberInputDialog.show(getSupportFragmentManager(), "");
                    numberInputDialog.setCancelable(false);
                    numberInputDialog.setDismissListener(createPinListener());
                }
            }, 1000);
        } else {
            finishWithResult("", "");
        }
    }

    private void notifyAppMaximized() {
        //Notify app maximized event
        if (shouldNotifyAppMaximize) {
            ActivityLifecycleTracker.getInstance().notifyAllMaximized(AppStateChangedListener.AppState.MAXIMIZED);
        }
    }

    private ActionCallback createPinListener() {
        return new ActionCallback() {
            @Override
            public void onAction() {
                finishWithResult("", "");
            }
        };
    }

    /**
     * On API 19 (KitKat) and below the extras go out as a broadcast instead of a result; on newer
     * versions they are returned with RESULT_OK. Either way the activity then finishes.
     */
    private void finishWithResult(String pin, String isBiom) {
        Intent intent = new Intent();
        intent.putExtra("pin", pin);
        intent.putExtra("biom", isBiom);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            sendPinVerifiedBroadcast(intent);
            finish();
        } else {
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * This method will be used for tracking the session timed out event
     * of the verified user
     */
    private void trackVerifiedUser() {
        // Only fires while the stored account is being re-verified and stored user data exists,
        // using that user's phone number.
        if (shouldCallVerifyAccount && AppPreferences.getUserData() != null) {

            //Track session timed out verified account
            CleverTapManager.getInstance().trackUserSessionTimedOut(AppPreferences.getUserData().getUserPhone());
        }
    }

    /**
     * This method will check whether the user has current program or not, it
     * will be used for checking purpose
     *
     * @return
     */
    private boolean hasCurrentProgram() {
        // Returns true only when segmentation, its programs and its current program are all
        // present; the stored user itself is not checked for null.
        final User user = AppPreferences.getUserData();
        if (user.getSegmentation() != null
                && user.getSegmentation().getPrograms() != null
                && user.getSegmentation().getPrograms().getCurrentProgram() != null) {
            return true;
        }

        return false;
    }

    /**
     * This method will check whether the current program code is
     * in the personalise data
     *
     * @return
     */
    private boolean isCurrentProgramInList() {
        // Scans the stored segmentation programs in order and returns on the first code equal to
        // the current one; an empty list returns false.
        String currentProgramCode = getCurrentProgramCode();
        for (Program program : AppPreferences.getSegmentationData().getSegmentationData().getPrograms()) {
            if (program.getProgramCode().equals(currentProgramCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method will be used for getting the current program code
     *
     * @return
     */
    private String getCurrentProgramCode() {
        // Assumes hasCurrentProgram has already returned true, because it dereferences the whole
        // chain without null checks.
        return AppPreferences.getUserData().getSegmentation().getPrograms().getCurrentProgram().getProgramCode();
    }

    public void sendPinVerifiedBroadcast(Intent intent) {
        // The "actionpinverified" action is how pre-Lollipop callers receive the pin and biom
        // extras in place of an activity result.
        intent.setAction("actionpinverified");
        sendBroadcast(intent);
    }

    @Override
    public void onUserPersonaliseDataUpdated(boolean status) {
        // The listener is removed first so later updates cannot trigger another navigation; the
        // status flag is ignored and the user goes home either way.
        PersonaliseDataManager.getInstance().removeListener(this);
        hideProgress();
        goToHome();
    }

}
