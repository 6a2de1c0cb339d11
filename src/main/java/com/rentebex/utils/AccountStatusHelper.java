/*
 * Reads per-phone verification data kept in AppPreferences to answer two fingerprint-related
 * questions about an account. It also resets that data when a server status code maps to a
 * new-device or deleted-user status. handleStatusResponse turns the response code into a
 * UserAccountStatus and passes it to applyAccountStatus, whose reset makes both checks return
 * false for that phone afterwards.
 */
package com.rentebex.utils;

import android.content.Context;
import android.text.TextUtils;

import com.rentebex.controller.accountstatus.AccountStatusController;
import com.rentebex.enums.UserAccountStatus;
import com.rentebex.model.User;
import com.rentebex.model.sso.DataResponse;
import com.crashlytics.android.Crashlytics;

public class AccountStatusHelper {

    /**
     * Returns false when no user is stored. Otherwise every condition must hold: fingerprint
     * hardware and readiness, the setup-dialog preference, non-empty stored phone info, and a
     * stored phone value of 0 or 2.
     */
    public static boolean isAccountVerified(Context context) {
        boolean verifiedUser = false;
        User userData = AppPreferences.getUserData();
        if (userData == null) {
            return verifiedUser;
        }

        String userPhone = userData.getUserPhone();
        String userPhoneNumberInfo = AppPreferences.getUserPhoneNumberInfo(userPhone);
        int phoneNumberValue = AppPreferences.getPhoneNumberValue(userPhone);
        verifiedUser = AyoUtils.hasFingerprintHardware(context) && AyoUtils.isFingerprintReady(context)
                && AppPreferences.shouldShowSetupFingerprintDialog()
                && !TextUtils.isEmpty(userPhoneNumberInfo) && (phoneNumberValue == 0
                || phoneNumberValue == 2);
        return verifiedUser;
    }

    /**
     * True only when the fingerprint check passes, the stored info for the given phone is
     * non-empty and its stored value is 3.
     */
    public static boolean isNewDeviceAccount(Context context, String userPhoneNo) {
        String userPhoneNumberInfo = AppPreferences.getUserPhoneNumberInfo(userPhoneNo);
        int phoneNumberValue = AppPreferences.getPhoneNumberValue(userPhoneNo);
        return (AyoUtils.isFingerprintReady(context) && AyoUtils.isFingerprintReady(context)
                && !TextUtils.isEmpty(userPhoneNumberInfo)
                && (phoneNumberValue == 3));
    }


    public static void handleStatusResponse(DataResponse response, String userPhone) {
        try {
            UserAccountStatus userStatus = AccountStatusController.getInstance().getAccountStatusByCode(response.getStatus());
            applyAccountStatus(userStatus, userPhone);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * A null status throws inside the switch and is logged like any other failure, so nothing
     * propagates to the caller.
     */
    public static void applyAccountStatus(UserAccountStatus status, String userPhoneNo) {
        try {
            switch (status) {
                case NEW_DEVICE:
                case DELETED_USER:
                    AppPreferences.saveUserPhoneNumberInfo(userPhoneNo, "");
                    AppPreferences.setPhoneNumberValue(userPhoneNo, 0);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
