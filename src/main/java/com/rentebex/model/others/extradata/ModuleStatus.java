/*
 * Holds a set of on/off feature switches, each read through a boolean getter. Four of them (chat,
 * split, PIN check and new home screen) can also be changed through setters. Every flag starts
 * false except enableFreshChat, which starts true, so that switch stays on unless something writes
 * it.
 */
package com.rentebex.model.others.extradata;

public class ModuleStatus {

    private boolean enableFlashSale;
    private boolean enableEditInvoice;
    /**
     * This is the only switch that does not default to false. Both isEnableFreshChat and
     * shouldEnableFreshChat return it, so either getter sees the same value.
     */
    private boolean enableFreshChat = true;
    private boolean isSplitEnabled;
    private boolean maintenance;
    private boolean enableFavourite;
    private boolean showBillBookBeta;
    private boolean checkPinForTransactions;
    private boolean educationModule;
    private boolean showLendingBanner;
    private boolean isNewHomeScreen;

    public boolean isEnableFlashSale() {
        return enableFlashSale;
    }

    /**
     * Returns showLendingBanner as stored. No setter exists, so the value only changes when the
     * field itself is written.
     */
    public boolean shouldShowLendingBanner () { return showLendingBanner; }

    public boolean isEnableEditInvoice() {
        return enableEditInvoice;
    }

    public boolean isEnableFreshChat() {
        return enableFreshChat;
    }

    public void setEnableFreshChat(boolean enableFreshChat) {
        this.enableFreshChat = enableFreshChat;
    }

    public boolean isEducationModule() {
        return educationModule;
    }

    public boolean isMaintenance() {
        return maintenance;
    }

    public boolean isSplitEnabled() {
        return isSplitEnabled;
    }

    public void setSplitEnabled(boolean splitEnabled) {
        isSplitEnabled = splitEnabled;
    }

    public boolean shouldEnableFreshChat() {
        return enableFreshChat;
    }

    public boolean isEnableFavourite() {
        return enableFavourite;
    }

    public boolean isShowBillBookBeta() {
        return showBillBookBeta;
    }

    public boolean isCheckPinForTransactions() {
        return checkPinForTransactions;
    }

    public void setCheckPinForTransactions(boolean checkPinForTransactions) {
        this.checkPinForTransactions = checkPinForTransactions;
    }

    public boolean isNewHomeScreen() {
        return isNewHomeScreen;
    }

    public void setNewHomeScreen(boolean newHomeScreen) {
        isNewHomeScreen = newHomeScreen;
    }
}
