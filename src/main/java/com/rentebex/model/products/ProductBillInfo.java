/*
 * Describes one line of bill detail with only getters. It holds a key, secondary key and value,
 * display flags such as bold, separator and IDR, a value type, optional extra entries and a start
 * date used for sorting.
 */
package com.rentebex.model.products;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductBillInfo {

    private String key;
    private String secondaryKey;
    private String value;
    private String colorCode;
    /**
     * Gson maps the JSON name isIDR onto isIdr, so the JSON key spelling differs from the field
     * name.
     */
    @SerializedName("isIDR")
    private boolean isIdr;
    private boolean isMandatory;
    private boolean isOption;
    private boolean isBold;
    private boolean hasSeparator;
    private String valueType;
    private ArrayList<BillExtraData> extraData;
    private String startDate;

    public boolean isBold() {
        return isBold;
    }

    public String getColorCode() {
        return colorCode;
    }


    public ArrayList<BillExtraData> getExtraData() {
        return extraData;
    }

    public String getSecondaryKey() {
        return secondaryKey;
    }

    public String getValueType() {
        return valueType;
    }

    public boolean isHasSeparator() {
        return hasSeparator;
    }

    public boolean isOption() {
        return isOption;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isIdr() {
        return isIdr;
    }


    /**
     * Defaults to -1 rather than 0. getTptInquiryId returns -1 when no value has been assigned.
     */
    private int tptInquiryId = -1;

    public int getTptInquiryId() {
        return tptInquiryId;
    }


    public boolean isMandatory() {
        return isMandatory;
    }

    /**
     * ProductBillDetailData's comparator parses this as an integer, so only numeric strings sort
     * by value. Others sort after them.
     */
    public String getStartDate() {
        return startDate;
    }

}
