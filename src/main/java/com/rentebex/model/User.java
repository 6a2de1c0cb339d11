/*
 * Holds a user's profile, wallet, verification, suspension and passcode data. Most members are
 * plain accessors, but a few getters add logic: getEmail blanks a placeholder address,
 * getPassCodeState turns a stored int into an enum, isSuccess reads a "1" string flag, and
 * isUserAyosaldoSuspended checks the suspension map. The nested TopUpData exposes getters only.
 */
package com.rentebex.model;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.enums.WalletPassCodeState;
import com.rentebex.model.ekyc.ekycstatus.EKYCStatus;
import com.rentebex.model.user.ReferralData;
import com.rentebex.model.user.segment.Segmentation;
import com.rentebex.model.user.suspended.Suspended;
import com.rentebex.model.user.suspended.SuspendedModule;

import java.util.HashMap;

public class User {
    private String CC;
    private String unverifiedEmail;
    private String Email;
    private boolean isEmailVerified;
    private String primaryEmail;
    private String walletAmount;
    private String usersBank;
    private String usersBankName;
    private String userPhone;
    private String userName;
    private String userId;
    private String userLanguage;
    private String userCCToken;
    private String success;
    private int billBookOptStatus;
    /**
     * Starts at -1 rather than 0 and keeps that value until setBankId or deserialization changes
     * it.
     */
    private int bankId = -1;
    private String paymentMode;
    private int status;
    private String ageRange;
    private EKYCStatus eKYC;
    private ReferralData referral;
    private Suspended suspended;
    /**
     * Created empty so that isUserAyosaldoSuspended works before any map is set;
     * setSuspendedModuleHashMap replaces this instance rather than merging into it.
     */
    private HashMap<String, SuspendedModule> suspendedModuleHashMap = new HashMap<>();
    private String paymentChannelCode;
    private boolean hasTopupTransaction;
    private boolean onboarding;

    private TopUpData lastTopupData;
    // Passcode Verification
    private int passCodeState = 0;
    private Segmentation segmentation;
    private int registrationEntityCount;

    public Segmentation getSegmentation() {
        return segmentation;
    }

    public void setSegmentation(Segmentation segmentation) {
        this.segmentation = segmentation;
    }

    public int getRegistrationEntityCount() { return registrationEntityCount; }

    public String getPaymentChannelCode() {
        return paymentChannelCode;
    }

    public TopUpData getLastTopUpData() {
        return lastTopupData;
    }

    /**
     * For example, a stored 2 returns DISABLE, while 0 or 7 both fall to the default branch and
     * return NONE.
     */
    public WalletPassCodeState getPassCodeState() {
        switch (passCodeState) {
            case 1:
                return WalletPassCodeState.ENABLE;
            case 2:
                return WalletPassCodeState.DISABLE;
            default:
                return WalletPassCodeState.NONE;
        }
    }

    /**
     * Stores the constant's ordinal, its position in the WalletPassCodeState declaration, which
     * getPassCodeState later reads through the 1 and 2 cases; a null argument throws
     * NullPointerException.
     */
    public void setPassCodeState(WalletPassCodeState passCodeState) {
        this.passCodeState = passCodeState.ordinal();
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
    
    public String getUserPhone() {
        return userPhone;
    }
    
    public String getUsersBankName() {
        return usersBankName;
    }
    
    public void setUsersBankName(String usersBankName) {
        this.usersBankName = usersBankName;
    }
    
    /**
     * Treats the address held in the app string resource default_mail_id as no email, so a match,
     * ignoring case, makes this return an empty string; null and empty values are returned
     * unchanged.
     */
    public String getEmail() {
        if (!TextUtils.isEmpty(Email)) {
            if (Email.equalsIgnoreCase(AppController.getInstance().getString(R.string.default_mail_id))) {
                // Overwrites the field itself, so the placeholder is gone for later reads too, not
                // just for this call.
                Email = "";
            }
        }
        return Email;
    }
    
    public void setEmail(String email) {
        Email = email;
    }
    
    public String getWalletAmount() {
        return walletAmount;
    }
    
    public void setWalletAmount(String walletAmount) {
        this.walletAmount = walletAmount;
    }
    
    public String getCC() {
        return CC;
    }
    
    public void setCC(String CC) {
        this.CC = CC;
    }
    
    public String getUserCCToken() {
        return userCCToken;
    }
    
    public void setUserCCToken(String userCCToken) {
        this.userCCToken = userCCToken;
    }

    public String getUnverifiedEmail() { return unverifiedEmail; }

    public void setUnverifiedEmail(String unverifiedEmail) { this.unverifiedEmail = unverifiedEmail; }

    public boolean isEmailVerified() {
        return isEmailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        isEmailVerified = emailVerified;
    }

    public String getPrimaryEmail() { return primaryEmail; }

    public void setPrimaryEmail(String primaryEmail) { this.primaryEmail = primaryEmail; }

    public String getUserLanguage() {
        return userLanguage;
    }
    
    public void setUserLanguage(String userLanguage) {
        this.userLanguage = userLanguage;
    }
    
    public String getUsersBank() {
        return usersBank;
    }
    
    public void setUsersBank(String usersBank) {
        this.usersBank = usersBank;
    }
    
    public String getPaymentMode() {
        return paymentMode;
    }
    
    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    /**
     * True only when success equals "1"; success must be set first, because a null value makes
     * equalsIgnoreCase throw NullPointerException.
     */
    public boolean isSuccess() {
        if (success.equalsIgnoreCase("1"))
            return true;
        else
            return false;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public int getBillBookOptStatus() {
        return billBookOptStatus;
    }

    public void setBillBookOptStatus(int billBookOptStatus) {
        this.billBookOptStatus = billBookOptStatus;
    }
    
    public int getBankId() {
        return bankId;
    }
    
    public void setBankId(int bankId) {
        this.bankId = bankId;
    }
    
    public ReferralData getReferral() {
        return referral;
    }
    
    public boolean isHasTopupTransaction() {
        return hasTopupTransaction;
    }
    
    public void setHasTopupTransaction(boolean hasTopupTransaction) {
        this.hasTopupTransaction = hasTopupTransaction;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public EKYCStatus getUserEKYCData() {
        return eKYC;
    }

    /**
     * This is the setter for the eKYC field that getUserEKYCData returns, despite the different
     * spelling.
     */
    public void seteUserEKYCData(EKYCStatus eKYC) {
        this.eKYC = eKYC;
    }
    
    public int getStatus() {
        return status;
    }
    
    public void setStatus(int status) {
        this.status = status;
    }
    
    public Suspended getSuspended() {
        return suspended;
    }

    public void setSuspended(Suspended suspended) {
        this.suspended = suspended;
    }

    public HashMap<String, SuspendedModule> getSuspendedModuleHashMap() {
        return suspendedModuleHashMap;
    }

    /**
     * Passing null here makes later calls to isUserAyosaldoSuspended throw NullPointerException,
     * since that method reads the map without a check.
     */
    public void setSuspendedModuleHashMap(HashMap<String, SuspendedModule> suspendedModuleHashMap) {
        this.suspendedModuleHashMap = suspendedModuleHashMap;
    }

    /**
     * The user counts as suspended for this module when the map has a key equal to the
     * TOP_UP_RENTEBEX category code, whatever value is stored under that key.
     */
    public boolean isUserAyosaldoSuspended() {
        return suspendedModuleHashMap.containsKey(RechargeCategory.TOP_UP_RENTEBEX.getCode());
    }

    public boolean isOnboarding() {
        return onboarding;
    }

    public void setOnboarding(boolean onboarding) {
        this.onboarding = onboarding;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing User; it offers getters
     * only and no constructor that takes values, so nothing in this class writes its fields.
     */
    public class TopUpData {
        private String mode;
        private long amount;
        private String date;

        public String getMode() {
            return mode;
        }

        public long getAmount() {
            return amount;
        }

        public String getDate() {
            return date;
        }
    }
}
