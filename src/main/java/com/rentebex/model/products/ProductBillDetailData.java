/*
 * Holds one titled section of bill lines, with flags for a detail button and month-wise display,
 * and can sort its lines by startDate. sortBillByDate sorts the stored list with the inner
 * BillComparator. That comparator compares startDate values as integers and falls back to a parse
 * check when either fails.
 */
package com.rentebex.model.products;

import android.os.Parcel;

import com.rentebex.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProductBillDetailData {

    private String title;
    private ArrayList<ProductBillInfo> data;
    private boolean detailButton;
    private boolean showMonthWise;

    public ProductBillDetailData(String title, ArrayList<ProductBillInfo> data, boolean detailButton, boolean showMonthWise) {
        this.title = title;
        this.data = data;
        this.detailButton = detailButton;
        this.showMonthWise = showMonthWise;
    }

    /**
     * Reads only the title from the Parcel, so data stays null and both flags stay false.
     */
    protected ProductBillDetailData(Parcel in) {
        title = in.readString();
    }

    public boolean isShowMonthWise() {
        return showMonthWise;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<ProductBillInfo> getData() {
        return data;
    }

    public boolean isDetailButton() {
        return detailButton;
    }

    /**
     * Sorts the same list getData returns, in place, so anyone holding that list sees the new
     * order. A null list makes Collections.sort throw a NullPointerException.
     */
    public void sortBillByDate() {
        Collections.sort(data, this.new BillComparator());
    }

    /**
     * Any parse failure, including a null or non-numeric startDate, logs both values and places
     * entries with an unparseable startDate after all others, treating them as equal to each other.
     */
    class BillComparator implements Comparator<ProductBillInfo> {
        @Override
        public int compare(ProductBillInfo p1, ProductBillInfo p2) {

            try {
                // Each startDate is parsed up to twice. For "105" against "110" the difference is
                // nonzero and 105 is not greater, so -1 puts p1 first, giving ascending order.
                if ((Integer.parseInt(p1.getStartDate()) - Integer.parseInt(p2.getStartDate())) == 0)
                    return 0;
                else if (Integer.parseInt(p1.getStartDate()) > Integer.parseInt(p2.getStartDate()))
                    return 1;
                else
                    return -1;
            } catch (Exception e) {
                DebugLogger.logWarning(ProductBillDetailData.class, "p1-->" + p1.getStartDate());
                DebugLogger.logWarning(ProductBillDetailData.class, "p2-->" + p2.getStartDate());
                // The arguments are swapped, so parseable values win. If p1 parses and p2 does
                // not, this is compare(false, true) = -1 and p1 sorts first. If neither parses the
                // result is 0.
                return Boolean.compare(parses(p2.getStartDate()), parses(p1.getStartDate()));
            }
        }

        /**
         * Also returns false for null, since Integer.parseInt throws NumberFormatException on a
         * null string.
         */
        private boolean parses(String value) {
            try {
                Integer.parseInt(value);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }
}
