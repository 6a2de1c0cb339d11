/*
 * Represents one bill or product quote. It holds the name, amount, duration, status texts, account
 * data, payment limits, bill details, extra features, banner, inquiry id and auto debit state. As
 * a Parcelable, its Parcel constructor and writeToParcel keep a fixed field order, and nested
 * Parcelables go through their own parcel code. getName trims on read, and getExtraFeatures
 * replaces a null value with a default.
 */
package com.rentebex.model.products;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rentebex.model.firebase.property.PropertyHistory;
import com.rentebex.model.others.extradata.PaymentBanner;

public class ProductBill implements Parcelable {

    private String name;
    private String amount;
    private String duration;
    private String success;
    private String error;
    private String accountNumber;
    private String branchName;
    private long minPayment;
    private long maxPayment;
    private ProductBillDetail details;
    /**
     * Starts as an empty default, but the Parcel constructor or setExtraFeatures can replace it
     * with null. getExtraFeatures covers that case.
     */
    private ExtraFeaturesData extraFeatures = new ExtraFeaturesData();
    private PaymentBanner paymentBanner;
    private int inquiryId;
    private PropertyHistory propertyHistory;
    private boolean autoDebitSwitch;
    private AutoDebitInfo autoDebitInfo;

    /**
     * Reads seven strings, two longs, the banner, the extra features, the inquiry id, the auto
     * debit byte and the auto debit info, in the order writeToParcel writes them. details and
     * propertyHistory are not read, so an unparcelled copy has both as null.
     */
    protected ProductBill(Parcel in) {
        name = in.readString();
        amount = in.readString();
        duration = in.readString();
        success = in.readString();
        error = in.readString();
        accountNumber = in.readString();
        branchName = in.readString();
        minPayment = in.readLong();
        maxPayment = in.readLong();
        paymentBanner = in.readParcelable(PaymentBanner.class.getClassLoader());
        // Overwrites the field initializer and can yield null if null was written.
        // getExtraFeatures replaces that null with a default on first access.
        extraFeatures = in.readParcelable(ExtraFeaturesData.class.getClassLoader());
        inquiryId = in.readInt();
        autoDebitSwitch = in.readByte() != 0;
        autoDebitInfo = in.readParcelable(AutoDebitInfo.class.getClassLoader());
    }

    public static final Creator<ProductBill> CREATOR = new Creator<ProductBill>() {
        @Override
        public ProductBill createFromParcel(Parcel in) {
            return new ProductBill(in);
        }

        @Override
        public ProductBill[] newArray(int size) {
            return new ProductBill[size];
        }
    };

    public boolean isAutoDebitSwitch() {
        return autoDebitSwitch;
    }

    public AutoDebitInfo getAutoDebitInfo() {
        return autoDebitInfo;
    }

    public PropertyHistory getPropertyHistory() {
        return propertyHistory;
    }

    public void setPropertyHistory(PropertyHistory propertyHistory) {
        this.propertyHistory = propertyHistory;
    }

    public PaymentBanner getPaymentBanner() {
        return paymentBanner;
    }

    public long getMinPayment() {
        return minPayment;
    }

    public long getMaxPayment() {
        return maxPayment;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Returns the name trimmed when it is non-empty, and returns null or an empty name as is. For
     * example, "  Water Bill " becomes "Water Bill", and a name of only spaces becomes "".
     */
    public String getName() {
        if (!TextUtils.isEmpty(this.name)) {
            return this.name.trim();
        } else {
            return this.name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public ProductBillDetail getBillDetails() {
        return details;
    }

    public ExtraFeaturesData getExtraFeatures() {
        // Assigns a new default when the field is null, so this never returns null and later calls
        // get the same object. After setExtraFeatures(null), the next call creates and keeps an
        // empty ExtraFeaturesData.
        return extraFeatures == null ? (extraFeatures = new ExtraFeaturesData()) : extraFeatures;
    }

    public void setExtraFeatures(ExtraFeaturesData extraFeatures) {
        this.extraFeatures = extraFeatures;
    }

    public int getInquiryId() {
        return inquiryId;
    }

    public void setInquiryId(int inquiryId) {
        this.inquiryId = inquiryId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field. Each nested
        // Parcelable receives the same flags.
        dest.writeString(name);
        dest.writeString(amount);
        dest.writeString(duration);
        dest.writeString(success);
        dest.writeString(error);
        dest.writeString(accountNumber);
        dest.writeString(branchName);
        dest.writeLong(minPayment);
        dest.writeLong(maxPayment);
        dest.writeParcelable(paymentBanner, flags);
        dest.writeParcelable(extraFeatures, flags);
        dest.writeInt(inquiryId);
        dest.writeByte((byte) (autoDebitSwitch ? 1 : 0));
        dest.writeParcelable(autoDebitInfo, flags);
    }
}
