/*
 * Holds two flags for the Alfa recharge and Alfa top-up entries and a logo string for them. Both
 * flags stay false unless they are set.
 */
package com.rentebex.model.others.extradata;

public class AlfaData {
    private boolean showAlfaRecharge;
    private boolean showAlfaTopup;
    private String alfaLogo;

    public boolean isShowAlfaRecharge() {
        return showAlfaRecharge;
    }

    public void setShowAlfaRecharge(boolean showAlfaRecharge) {
        this.showAlfaRecharge = showAlfaRecharge;
    }

    public boolean isShowAlfaTopup() {
        return showAlfaTopup;
    }

    public void setShowAlfaTopup(boolean showAlfaTopup) {
        this.showAlfaTopup = showAlfaTopup;
    }

    public String getAlfaLogo() {
        return alfaLogo;
    }

    public void setAlfaLogo(String alfaLogo) {
        this.alfaLogo = alfaLogo;
    }
}
