/*
 * Pairs a category code with a recharge number, and Gson maps each under its own field name.
 */
package com.rentebex.model.firebase.rechargenumberhistory;

import com.google.gson.annotations.SerializedName;

/** class to declare category object to be saved in firebase of recharge number history
 *
 */

public class MyNumberCategory {


    @SerializedName("categoryCode")
    private String categoryCode;
    @SerializedName("rechargeNumber")
    private String rechargeNumber;


    public MyNumberCategory(String categoryCode, String rechargeNumber) {
        this.categoryCode = categoryCode;
        this.rechargeNumber = rechargeNumber;
    }

    /**
     * The no-argument constructor lets Firebase or Gson build an empty instance and fill the
     * fields afterwards, while the two-argument form sets both at once.
     */
    public MyNumberCategory() {
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getRechargeNumber() {
        return rechargeNumber;
    }

    public void setRechargeNumber(String rechargeNumber) {
        this.rechargeNumber = rechargeNumber;
    }
}
