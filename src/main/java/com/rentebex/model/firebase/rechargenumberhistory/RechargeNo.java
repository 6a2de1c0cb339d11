/*
 * Records one recharge number with its display name, a count, the category and biller of the last
 * recharge, and the categories it has been recharged under. Firebase stores it and ignores unknown
 * fields. It also passes between Android components as a Parcelable, and its category list is
 * written and read through the parcel code of RechargeCategory. The full constructor seeds that
 * list with one entry built from the last-recharge values.
 */
package com.rentebex.model.firebase.rechargenumberhistory;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.IgnoreExtraProperties;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@IgnoreExtraProperties
public class RechargeNo implements Parcelable {

    private String rechargeNo, rechargeName;
    private int count;
    private String lastRechargedCategoryCode, lastRechargedBillerId;

    /**
     * The list starts empty, so the shorter constructors still give a usable list, and the getter
     * hands back this same list, so callers can add to it directly.
     */
    @SerializedName("rechargeCategories")
    private List<RechargeCategory> rechargeCategories = new ArrayList<>();

    public RechargeNo() {
    }

    /**
     * Fields are read in the order writeToParcel writes them, and any mismatch would shift every
     * later value.
     */
    protected RechargeNo(Parcel in) {
        rechargeNo = in.readString();
        rechargeName = in.readString();
        count = in.readInt();
        lastRechargedCategoryCode = in.readString();
        lastRechargedBillerId = in.readString();
        rechargeCategories = in.createTypedArrayList(RechargeCategory.CREATOR);
    }

    public static final Creator<RechargeNo> CREATOR = new Creator<RechargeNo>() {
        @Override
        public RechargeNo createFromParcel(Parcel in) {
            return new RechargeNo(in);
        }

        @Override
        public RechargeNo[] newArray(int size) {
            return new RechargeNo[size];
        }
    };

    /**
     * This constructor leaves count at 0, both last-recharged values null and the category list
     * empty.
     */
    public RechargeNo(String rechargeNo, String name) {
        this.rechargeName = name;
        this.rechargeNo = rechargeNo;
    }

    public RechargeNo(String rechargeNo, String name, int count, String categoryCode, String billerId, boolean isMyNumber) {
        this.rechargeName = name;
        this.rechargeNo = rechargeNo;
        this.count = count;
        this.lastRechargedCategoryCode = categoryCode;
        this.lastRechargedBillerId = billerId;
        // The first category entry repeats the biller and code stored as last-recharged, plus the
        // my-number flag, which has no field of its own in this class.
        rechargeCategories.add(new RechargeCategory(billerId, categoryCode, isMyNumber));
    }

    public String getRechargeNo() {
        return rechargeNo;
    }

    public void setRechargeNo(String rechargeNo) {
        this.rechargeNo = rechargeNo;
    }

    public String getRechargeName() {
        return rechargeName;
    }

    public void setRechargeName(String rechargeName) {
        this.rechargeName = rechargeName;
    }

    public int getCount() {
        return count;
    }

    public String getLastRechargedCategoryCode() {
        return lastRechargedCategoryCode;
    }

    public String getLastRechargedBillerId() {
        return lastRechargedBillerId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLastRechargedCategoryCode(String lastRechargedCategoryCode) {
        this.lastRechargedCategoryCode = lastRechargedCategoryCode;
    }

    public void setLastRechargedBillerId(String lastRechargedBillerId) {
        this.lastRechargedBillerId = lastRechargedBillerId;
    }

    public List<RechargeCategory> getRechargeCategories() {
        return rechargeCategories;
    }

    public void setRechargeCategories(ArrayList<RechargeCategory> rechargeCategories) {
        this.rechargeCategories = rechargeCategories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(rechargeNo);
        parcel.writeString(rechargeName);
        parcel.writeInt(count);
        parcel.writeString(lastRechargedCategoryCode);
        parcel.writeString(lastRechargedBillerId);
        // Writes the list size and then each RechargeCategory through its own writeToParcel, and
        // createTypedArrayList in the parcel constructor reverses this.
        parcel.writeTypedList(rechargeCategories);
    }
}
