/*
 * Carries one bill inquiry as a Parcelable so it can pass between Android components: amount, fee,
 * status, biller, category and period details, plus a payment banner. Fields are filled through
 * setters or by Gson, which maps the p_id key into pId. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, so the two must always change together. getStatus
 * turns the raw status text into an InquiryStatus, and getName trims the stored name before
 * returning it.
 */
package com.rentebex.model.inquiry;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rentebex.enums.InquiryStatus;
import com.rentebex.model.others.extradata.PaymentBanner;
import com.google.gson.annotations.SerializedName;

public class Inquiry implements Parcelable
{
    private String amount;
    private String inquiryId;
    private String status;
    private String name;
    private String userPhone;
    private String processingFee;
    /**
     * Gson fills this from the JSON key p_id, so renaming the Java field does not change the key
     * it reads.
     */
    @SerializedName("p_id")
    private String pId;
    private String categoryName;
    private String operatorName;
    /**
     * Has no setter in this class, so its value comes from deserialized data or from a Parcel.
     */
    private boolean isAlreadyPaid;
    private String message;
    private String periodType;
    private String periodValue;
    private String billerLogo;
    private String updatedAt;
    private String billerId;
    private PaymentBanner paymentBanner;
    private String categoryCode;

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public PaymentBanner getPaymentBanner() {
        return paymentBanner;
    }

    public Inquiry()
    {
    }

    /**
     * Rebuilds an inquiry from a Parcel. Each read must line up with the matching write in
     * writeToParcel, or every later field picks up the wrong value.
     */
    protected Inquiry(Parcel in) {
        amount = in.readString();
        inquiryId = in.readString();
        status = in.readString();
        name = in.readString();
        userPhone = in.readString();
        processingFee = in.readString();
        pId = in.readString();
        categoryName = in.readString();
        operatorName = in.readString();
        // The boolean travels as a byte. writeToParcel writes 1 or 0, and any non-zero byte reads
        // back as true.
        isAlreadyPaid = in.readByte() != 0;
        message = in.readString();
        periodType = in.readString();
        periodValue = in.readString();
        billerLogo = in.readString();
        updatedAt = in.readString();
        billerId = in.readString();
        // Uses PaymentBanner's class loader so the nested Parcelable can be recreated. It sits
        // between billerId and categoryCode, exactly as in writeToParcel.
        paymentBanner = in.readParcelable(PaymentBanner.class.getClassLoader());
        categoryCode = in.readString();
    }

    /**
     * Android looks up this public static final field by name to recreate Inquiry objects and
     * arrays from a Parcel.
     */
    public static final Creator<Inquiry> CREATOR = new Creator<Inquiry>() {
        @Override
        public Inquiry createFromParcel(Parcel in) {
            return new Inquiry(in);
        }

        @Override
        public Inquiry[] newArray(int size) {
            return new Inquiry[size];
        }
    };

    public String getBillerId()
    {
        return billerId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Returns inquiryId; the getter and setter are named getId and setId even though the field is
     * inquiryId.
     */
    public String getId() {
        return inquiryId;
    }

    public void setId(String id) {
        this.inquiryId = id;
    }

    /**
     * Compares the status text, ignoring case, with each InquiryStatus toString. For example,
     * "paid" yields PAID. Text matching none of the four values, such as "failed", falls through
     * to CANCELLED, so unknown states look cancelled to callers.
     */
    public InquiryStatus getStatus()
    {
        if(status.equalsIgnoreCase(InquiryStatus.REQUESTED.toString()))
        {
            return InquiryStatus.REQUESTED;
        }
        else if(status.equalsIgnoreCase(InquiryStatus.PROCESSED.toString()))
        {
            return InquiryStatus.PROCESSED;
        }
        else if(status.equalsIgnoreCase(InquiryStatus.PAID.toString()))
        {
            return InquiryStatus.PAID;
        }
        else if(status.equalsIgnoreCase(InquiryStatus.CANCELLED.toString()))
        {
            return InquiryStatus.CANCELLED;
        }
        return InquiryStatus.CANCELLED;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getName() {
        // A null or empty name is returned unchanged, so null stays null. Otherwise surrounding
        // whitespace is trimmed; for example, "  Home loan " gives "Home loan".
        return (TextUtils.isEmpty(name)) ? name : name.trim();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getProcessingFee() {
        return processingFee;
    }

    public void setProcessingFee(String processingFee) {
        this.processingFee = processingFee;
    }

    public String getPId() {
        return pId;
    }

    public void setPId(String pId) {
        this.pId = pId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public boolean isAlreadyPaid() {
        return isAlreadyPaid;
    }

    public String getMessage() {
        return message;
    }

    public String getPeriodType() {
        return periodType;
    }

    public void setPeriodType(String periodType) {
        this.periodType = periodType;
    }

    public String getPeriodValue() {
        return periodValue;
    }

    public void setPeriodValue(String periodValue) {
        this.periodValue = periodValue;
    }

    public String getBillerLogo() {
        return billerLogo;
    }

    public void setBillerLogo(String billerLogo) {
        this.billerLogo = billerLogo;
    }

    public String getUpdatedAt()
    {
        return updatedAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setUpdatedAt(String updatedAt)
    {
        this.updatedAt = updatedAt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the parcel layout that the Parcel constructor reads back. A new
        // field must go in at the same position in both methods.
        dest.writeString(amount);
        dest.writeString(inquiryId);
        dest.writeString(status);
        dest.writeString(name);
        dest.writeString(userPhone);
        dest.writeString(processingFee);
        dest.writeString(pId);
        dest.writeString(categoryName);
        dest.writeString(operatorName);
        // Stores the flag as 1 for true and 0 for false; the constructor reads any non-zero byte
        // as true.
        dest.writeByte((byte) (isAlreadyPaid ? 1 : 0));
        dest.writeString(message);
        dest.writeString(periodType);
        dest.writeString(periodValue);
        dest.writeString(billerLogo);
        dest.writeString(updatedAt);
        dest.writeString(billerId);
        // Passes the caller's flags on to the nested banner, keeping it between billerId and
        // categoryCode in the layout.
        dest.writeParcelable(paymentBanner, flags);
        dest.writeString(categoryCode);
    }
}
