/*
 * Holds the list of monthly bill-book transactions inside a bill-book response, as a plain getter
 * and setter pair.
 */
package com.rentebex.model.billbook;

import java.util.ArrayList;

public class BillBookData {

    private ArrayList<BillBookTransaction> monthlyTrx;

    public ArrayList<BillBookTransaction> getMonthlyTrx() {
        return monthlyTrx;
    }

    public void setMonthlyTrx(ArrayList<BillBookTransaction> monthlyTrx) {
        this.monthlyTrx = monthlyTrx;
    }
}
