/*
 * Read-only bank record read from data, with getters only and no way to change it in code.
 */
package com.rentebex.model.others.extradata;

/**
 * A bank from the extra data. isRentebex marks the app's own banks; APAccName and APAccNo are the
 * account a transfer to this bank goes to.
 */
public class Bank {
    /**
     * 0 when the data carries no id.
     */
    private int id;
    private String bankName;
    /**
     * A second name string beside bankName; the two are independent, and either may be null.
     */
    private String bankFName;
    private String bankLogo;
    private boolean isRentebex;
    private String code;
    private String APAccName;
    private String APAccNo;

    public int getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankFName() {
        return bankFName;
    }

    public String getBankLogo() {
        return bankLogo;
    }

    /**
     * Named getIsRentebex rather than isRentebex, so bean-style tools see a property called
     * isRentebex.
     */
    public boolean getIsRentebex() {
        return isRentebex;
    }

    public String getCode() {
        return code;
    }

    public String getAPAccName() {
        return APAccName;
    }

    public String getAPAccNo() {
        return APAccNo;
    }
}
