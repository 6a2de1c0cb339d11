/*
 * Holds the summary of one transaction: identifiers, amounts and balances kept as strings, bank
 * and payment codes, a status, a colour and logo, two boolean switches, auto-debit details,
 * voucher codes and digital voucher redeem data. It is either created empty by the no-argument
 * constructor and filled through setters or a JSON mapper such as Gson, or rebuilt from a Parcel.
 * writeToParcel and the Parcel constructor cover all thirty-two fields in one fixed order. They
 * hand the nested AutoDebitInfo, the VoucherCodesSnData list and the DigitalVoucherRedeemData to
 * those types' own parcel code.
 */
package com.rentebex.model.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentebex.model.products.AutoDebitInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TransactionDetailInfo implements Parcelable {

    private String logo;
    private String splitAmount;
    private String toBankId;
    private String paymentCode;
    private String productId;
    private String categoryName;
    /**
     * Kept as text rather than a boolean, so whatever string arrives, null included, passes
     * through the parcel unchanged.
     */
    private String isInquiry;
    private String walletBalance;
    private String userBankName;
    private String totalPayment;
    /**
     * Amounts and balances here and in totalAmount, walletBalance and splitAmount are strings, so
     * this class does no arithmetic or rounding on them; any numeric use needs parsing first.
     */
    private String idpel;
    private String totalAmount;
    private String transactionExpiryTime;
    private String billerId;
    private String fromBankId;
    private String splitMode;
    private String appliedWallet;
    private String alfaPayCode;
    private String finalTransfer;
    private String productName;
    /**
     * Gson maps the JSON key status into this field, while the getter and setter use the longer
     * name transactionStatus.
     */
    @SerializedName("status")
    private String transactionStatus;
    private String mode;
    private String paymentChannelCode;
    private String detailsBottomBanner;
    /**
     * The only numeric field in the class. It defaults to 0 when never set, and a 0 travels
     * through the parcel like any other value.
     */
    private long transactionId;
    private String categoryCode;
    private String backgroundColor;
    /**
     * Both booleans travel as one byte each: true writes 1, false writes 0, and reading treats any
     * non-zero byte as true.
     */
    private boolean canCancel;
    private boolean autoDebitSwitch;
    private AutoDebitInfo autoDebitInfo;
    /**
     * Written with writeTypedList and read with createTypedArrayList using
     * VoucherCodesSnData.CREATOR, so no per-element class name enters the parcel. A null list is
     * stored as a count of -1 and comes back null.
     */
    private ArrayList<VoucherCodesSnData> voucherCodes;
    /**
     * Parceled last, after the voucher list. A null value is stored as a null class name, and
     * readParcelable returns null for it.
     */
    private DigitalVoucherRedeemData redeemDigitalVoucherInfo;

    public boolean isAutoDebitSwitch() {
        return autoDebitSwitch;
    }

    public AutoDebitInfo getAutoDebitInfo() {
        return autoDebitInfo;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isCanCancel() {
        return canCancel;
    }

    public long getTransactionId() {
        return transactionId;
    }


    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getIsInquiry() {
        return isInquiry;
    }

    public void setIsInquiry(String isInquiry) {
        this.isInquiry = isInquiry;
    }

    public String getSplitAmount() {
        return splitAmount;
    }

    public void setSplitAmount(String splitAmount) {
        this.splitAmount = splitAmount;
    }

    public String getToBankId() {
        return toBankId;
    }

    public void setToBankId(String toBankId) {
        this.toBankId = toBankId;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getSplitMode() {
        return splitMode;
    }

    public void setSplitMode(String splitMode) {
        this.splitMode = splitMode;
    }

    public String getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(String walletBalance) {
        this.walletBalance = walletBalance;
    }

    public String getUserBankName() {
        return userBankName;
    }

    public void setUserBankName(String userBankName) {
        this.userBankName = userBankName;
    }

    public String getIdpel() {
        return idpel;
    }

    public void setIdpel(String idpel) {
        this.idpel = idpel;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTransactionExpiryTime() {
        return transactionExpiryTime;
    }

    public void setTransactionExpiryTime(String transactionExpiryTime) {
        this.transactionExpiryTime = transactionExpiryTime;
    }

    public String getBillerId() {
        return billerId;
    }

    public void setBillerId(String billerId) {
        this.billerId = billerId;
    }

    public String getFromBankId() {
        return fromBankId;
    }

    public void setFromBankId(String fromBankId) {
        this.fromBankId = fromBankId;
    }

    public String getAppliedWallet() {
        return appliedWallet;
    }

    public void setAppliedWallet(String appliedWallet) {
        this.appliedWallet = appliedWallet;
    }

    public String getAlfaPayCode() {
        return alfaPayCode;
    }

    public void setAlfaPayCode(String alfaPayCode) {
        this.alfaPayCode = alfaPayCode;
    }

    public String getFinalTransfer() {
        return finalTransfer;
    }

    public void setFinalTransfer(String finalTransfer) {
        this.finalTransfer = finalTransfer;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public String getTotalPayment() {
        return totalPayment;
    }

    public void setTotalPayment(String totalPayment) {
        this.totalPayment = totalPayment;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getPaymentChannelCode() {
        return paymentChannelCode;
    }

    public String getDetailsBottomBanner() {
        return detailsBottomBanner;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes through it change this
     * object and what is later parceled.
     */
    public ArrayList<VoucherCodesSnData> getVoucherCodes() {
        return voucherCodes;
    }

    public DigitalVoucherRedeemData getRedeemDigitalVoucherInfo() {
        return redeemDigitalVoucherInfo;
    }

    public void setRedeemDigitalVoucherInfo(DigitalVoucherRedeemData redeemDigitalVoucherInfo) {
        this.redeemDigitalVoucherInfo = redeemDigitalVoucherInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any new field must be written here and read in the Parcel constructor at the same position.
     * If they differ, every later read is misaligned; for example, a string slot would be read by
     * readLong, and the rebuilt object holds wrong values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(logo);
        dest.writeString(isInquiry);
        dest.writeString(splitAmount);
        dest.writeString(toBankId);
        dest.writeString(paymentCode);
        dest.writeString(productId);
        dest.writeString(categoryName);
        dest.writeString(splitMode);
        dest.writeString(walletBalance);
        dest.writeString(userBankName);
        dest.writeString(idpel);
        dest.writeString(totalAmount);
        dest.writeString(transactionExpiryTime);
        dest.writeString(billerId);
        dest.writeString(fromBankId);
        dest.writeString(appliedWallet);
        dest.writeString(alfaPayCode);
        dest.writeString(finalTransfer);
        dest.writeString(productName);
        dest.writeString(transactionStatus);
        dest.writeString(totalPayment);
        dest.writeString(mode);
        dest.writeString(paymentChannelCode);
        dest.writeString(detailsBottomBanner);
        // The long goes out as eight bytes between two strings. It needs readLong at the matching
        // spot in the constructor; a string read there would consume the wrong bytes and misalign
        // everything after it.
        dest.writeLong(transactionId);
        dest.writeString(categoryCode);
        dest.writeString(backgroundColor);
        // For example, canCancel set to true writes byte 1, and the constructor's readByte() != 0
        // turns it back into true.
        dest.writeByte(canCancel ? (byte) 1 : (byte) 0);
        dest.writeByte(autoDebitSwitch ? (byte) 1 : (byte) 0);
        // writeParcelable stores the concrete class name before the object's own data, which is
        // what lets readParcelable find AutoDebitInfo's creator through a class loader.
        dest.writeParcelable(autoDebitInfo, flags);
        dest.writeTypedList(voucherCodes);
        dest.writeParcelable(redeemDigitalVoucherInfo,flags);
    }

    /**
     * Creates an empty instance for setters to fill. Gson also uses a no-argument constructor when
     * the class has one.
     */
    public TransactionDetailInfo() {
    }

    /**
     * Decodes the parcel layout that writeToParcel produced: twenty-four strings, the long id, two
     * more strings, two boolean bytes, then the three nested values.
     */
    protected TransactionDetailInfo(Parcel in) {
        logo = in.readString();
        isInquiry = in.readString();
        splitAmount = in.readString();
        toBankId = in.readString();
        paymentCode = in.readString();
        productId = in.readString();
        categoryName = in.readString();
        splitMode = in.readString();
        walletBalance = in.readString();
        userBankName = in.readString();
        idpel = in.readString();
        totalAmount = in.readString();
        transactionExpiryTime = in.readString();
        billerId = in.readString();
        fromBankId = in.readString();
        appliedWallet = in.readString();
        alfaPayCode = in.readString();
        finalTransfer = in.readString();
        productName = in.readString();
        transactionStatus = in.readString();
        totalPayment = in.readString();
        mode = in.readString();
        paymentChannelCode = in.readString();
        detailsBottomBanner = in.readString();
        transactionId = in.readLong();
        categoryCode = in.readString();
        backgroundColor = in.readString();
        canCancel = in.readByte() != 0;
        autoDebitSwitch = in.readByte() != 0;
        // The class loader given here must be able to load the class name that writeParcelable
        // stored for autoDebitInfo.
        autoDebitInfo = in.readParcelable(AutoDebitInfo.class.getClassLoader());
        voucherCodes = in.createTypedArrayList(VoucherCodesSnData.CREATOR);
        // This is the final read, so anything appended to writeToParcel after
        // redeemDigitalVoucherInfo needs a matching read after this line.
        redeemDigitalVoucherInfo=in.readParcelable(DigitalVoucherRedeemData.class.getClassLoader());

    }

    /**
     * The Parcelable machinery uses this CREATOR to rebuild the object, for example when
     * TransactionData reads its info field with readParcelable.
     */
    public static final Creator<TransactionDetailInfo> CREATOR = new Creator<TransactionDetailInfo>() {
        @Override
        public TransactionDetailInfo createFromParcel(Parcel in) {
            return new TransactionDetailInfo(in);
        }

        @Override
        public TransactionDetailInfo[] newArray(int size) {
            return new TransactionDetailInfo[size];
        }
    };
}
