/*
 * Maps a numeric account status code to its UserAccountStatus constant, using one lazily created
 * shared instance.
 */
package com.rentebex.controller.accountstatus;

import com.rentebex.enums.UserAccountStatus;

import java.util.ArrayList;
import java.util.EnumSet;

public class AccountStatusController {

    private static AccountStatusController instance;

    public static AccountStatusController getInstance() {
        if (instance == null) instance = new AccountStatusController();
        return instance;
    }

    /**
     * Walks every UserAccountStatus constant in declaration order and returns the first whose
     * getUserAccountStatus equals the code, or null when none matches.
     */
    public UserAccountStatus getAccountStatusByCode(int accountCode) {
        ArrayList<UserAccountStatus> allUserStatuses = new ArrayList<>(EnumSet.allOf(UserAccountStatus.class));
        for (UserAccountStatus userAccountStatus : allUserStatuses) {
            if (userAccountStatus.getUserAccountStatus() == accountCode) return userAccountStatus;
        }
        return null;
    }

    public void clearInstance() {
        instance = null;
    }
}
