/*
 * Plain data holder for the eKYC module settings: an active flag, plus two top-up strings and two
 * integer top-up maximums, one of each for users with KYC and one for users without. Every method
 * is a bare getter or setter with no checks, so an unset int reads as 0 and an unset string as
 * null.
 */
package com.rentebex.model.others.extradata.ekyc;

public class EkycModuleStatus {

    private boolean active;

    private String topupWithKYC;

    public int getTpMaxLimitWithKyc() {
        return tpMaxLimitWithKyc;
    }

    public void setTpMaxLimitWithKyc(int tpMaxLimitWithKyc) {
        this.tpMaxLimitWithKyc = tpMaxLimitWithKyc;
    }

    public int getTpMaxLimitWithoutKyc() {
        return tpMaxLimitWithoutKyc;
    }

    public void setTpMaxLimitWithoutKyc(int tpMaxLimitWithoutKyc) {
        this.tpMaxLimitWithoutKyc = tpMaxLimitWithoutKyc;
    }

    /**
     * Nothing in this class ties these int maximums to the two top-up strings; each value is
     * stored and returned on its own.
     */
    private int tpMaxLimitWithKyc;
    private int tpMaxLimitWithoutKyc;
    private String topupWithoutKYC;


    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getTopupWithKYC() {
        return topupWithKYC;
    }

    public void setTopupWithKYC(String topupWithKYC) {
        this.topupWithKYC = topupWithKYC;
    }

    public String getTopupWithoutKYC() {
        return topupWithoutKYC;
    }

    public void setTopupWithoutKYC(String topupWithoutKYC) {
        this.topupWithoutKYC = topupWithoutKYC;
    }

}
