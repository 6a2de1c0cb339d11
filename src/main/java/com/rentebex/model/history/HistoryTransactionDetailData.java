/*
 * Models the detail of one history transaction so it can be passed between Android components as a
 * Parcel: a store name, a transaction record, and key-value rows for payments and extra info. Each
 * of the four Parcelable classes reads its fields in its Parcel constructor in exactly the order
 * its writeToParcel writes them. The outer class nests the others through writeParcelable and
 * writeTypedList, using their CREATOR objects. Any field added to one side must be added to the
 * other at the same position, with a matching read and write type.
 */
package com.rentebex.model.history;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentebex.enums.TransactionStatus;

import java.util.ArrayList;
import java.util.List;

public class HistoryTransactionDetailData implements Parcelable {

    /**
     * Android uses CREATOR to rebuild an instance from a Parcel. createFromParcel forwards to the
     * protected constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<HistoryTransactionDetailData> CREATOR = new Creator<HistoryTransactionDetailData>() {
        @Override
        public HistoryTransactionDetailData createFromParcel(Parcel in) {
            return new HistoryTransactionDetailData(in);
        }

        @Override
        public HistoryTransactionDetailData[] newArray(int size) {
            return new HistoryTransactionDetailData[size];
        }
    };
    private String merchantStoreName;
    private TransactionDetailTransaction transaction;
    /**
     * Both lists start empty, but the Parcel constructor replaces them with what
     * createTypedArrayList returns, which is null when a null list was written.
     */
    private List<TransactionDetailPayment> payments = new ArrayList<>();
    private List<TransactionDetailInfo> info = new ArrayList<>();

    /**
     * Reads in write order: a string, a parcelable, then the two typed lists. Swapping the list
     * reads or using the wrong CREATOR would misparse everything after that point, because
     * createTypedArrayList builds each element with the given CREATOR.
     */
    protected HistoryTransactionDetailData(Parcel in) {
        merchantStoreName = in.readString();
        // The class loader lets the Parcel find TransactionDetailTransaction when it unmarshals
        // the nested object. A null transaction is written and read back as null.
        transaction = in.readParcelable(TransactionDetailTransaction.class.getClassLoader());
        payments = in.createTypedArrayList(TransactionDetailPayment.CREATOR);
        info = in.createTypedArrayList(TransactionDetailInfo.CREATOR);
    }

    public String getMerchantStoreName() {
        return merchantStoreName;
    }

    public void setMerchantStoreName(String merchantStoreName) {
        this.merchantStoreName = merchantStoreName;
    }

    public TransactionDetailTransaction getTransaction() {
        return transaction;
    }

    public List<TransactionDetailPayment> getPayments() {
        return payments;
    }

    public List<TransactionDetailInfo> getInfo() {
        return info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(merchantStoreName);
        dest.writeParcelable(transaction, flags);
        dest.writeTypedList(payments);
        dest.writeTypedList(info);
    }

    /**
     * Zero means none of the parceled content holds file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A flat record of one transaction's fields. 27 of its 28 fields travel through the Parcel,
     * while transactionStatus is derived from status.
     */
    public static class TransactionDetailTransaction implements Parcelable {

        public static final Creator<TransactionDetailTransaction> CREATOR = new Creator<TransactionDetailTransaction>() {
            @Override
            public TransactionDetailTransaction createFromParcel(Parcel in) {
                return new TransactionDetailTransaction(in);
            }

            @Override
            public TransactionDetailTransaction[] newArray(int size) {
                return new TransactionDetailTransaction[size];
            }
        };
        /**
         * Not written to the Parcel. A copy read from a Parcel starts with this null, and
         * getTransactionStatus rebuilds it from status on first use.
         */
        private TransactionStatus transactionStatus;
        private String status;
        private String orderNumber;
        private String createdAt;
        private String mode;
        private int rentebexPrice;
        private String productName;
        private String billerName;
        private String billerLogo;
        private String rechargeNumber;
        /**
         * Stored as int flags. isATM() and isInquiry() treat only 1 as true, so 0, 2 or -1 all
         * read as false.
         */
        private int isATM;
        private int isInquiry;
        private String responseType;
        private String splitMode;
        private int splitAmount;
        private int appliedWallet;
        private long walletBalance;
        private String toBankId;
        private String fromBankId;
        private String userBankName;
        private String alfaPayCode;

        private String billerId;
        private String categoryName;
        private int productId;
        private String paymentCode;
        private String finalAmount;
        private int discountedAmount;
        private int transactionExpiryTime;

        /**
         * Reads every parceled field in the same order and with the same type as writeToParcel.
         * For example, walletBalance must stay readLong to match writeLong; reading it as an int
         * would shift every field after it.
         */
        protected TransactionDetailTransaction(Parcel in) {
            status = in.readString();
            orderNumber = in.readString();
            createdAt = in.readString();
            mode = in.readString();
            rentebexPrice = in.readInt();
            productName = in.readString();
            billerName = in.readString();
            billerLogo = in.readString();
            rechargeNumber = in.readString();
            isATM = in.readInt();
            isInquiry = in.readInt();
            responseType = in.readString();
            splitMode = in.readString();
            splitAmount = in.readInt();
            appliedWallet = in.readInt();
            walletBalance = in.readLong();
            toBankId = in.readString();
            fromBankId = in.readString();
            userBankName = in.readString();
            alfaPayCode = in.readString();

            billerId = in.readString();
            categoryName = in.readString();
            productId = in.readInt();
            paymentCode = in.readString();
            finalAmount = in.readString();
            discountedAmount = in.readInt();
            transactionExpiryTime = in.readInt();
        }

        public String getPaymentCode() {
            return paymentCode;
        }

        public String getFinalAmount() {
            return finalAmount;
        }

        /**
         * The setters change only the in-memory copy. writeToParcel sends the current values, so
         * changes made before parceling carry over to the rebuilt copy.
         */
        public void setFinalAmount(String finalAmount) {
            this.finalAmount = finalAmount;
        }

        public int getDiscountedAmount() {
            return discountedAmount;
        }

        public String getStatus() {
            return status;
        }

        public TransactionStatus getTransactionStatus() {
            // Converts status through TransactionStatus.getTransactionStatus on first use and
            // caches the result. A null result is worked out again on the next call.
            if (transactionStatus == null)
                transactionStatus = TransactionStatus.getTransactionStatus(status);

            return transactionStatus;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getMode() {
            return mode;
        }

        public int getRentebexPrice() {
            return rentebexPrice;
        }

        public String getProductName() {
            return productName;
        }

        public String getBillerName() {
            return billerName;
        }

        public String getBillerLogo() {
            return billerLogo;
        }

        public String getRechargeNumber() {
            return rechargeNumber;
        }

        public boolean isATM() {
            return isATM == 1;
        }

        public boolean isInquiry() {
            return isInquiry == 1;
        }

        public String getResponseType() {
            return responseType;
        }

        public String getSplitMode() {
            return splitMode;
        }

        public int getSplitAmount() {
            return splitAmount;
        }

        public int getAppliedWallet() {
            return appliedWallet;
        }

        public long getWalletBalance() {
            return walletBalance;
        }

        public String getToBankId() {
            return toBankId;
        }

        public String getFromBankId() {
            return fromBankId;
        }

        public String getUserBankName() {
            return userBankName;
        }

        public String getAlfaPayCode() {
            return alfaPayCode;
        }

        public void setAlfaPayCode(String alfaPayCode) {
            this.alfaPayCode = alfaPayCode;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public String getBillerId() {
            return billerId;
        }

        public void setBillerId(String billerId) {
            this.billerId = billerId;
        }

        public int getProductId() {
            return productId;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public int getTransactionExpiryTime() {
            return transactionExpiryTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(status);
            dest.writeString(orderNumber);
            dest.writeString(createdAt);
            dest.writeString(mode);
            dest.writeInt(rentebexPrice);
            dest.writeString(productName);
            dest.writeString(billerName);
            dest.writeString(billerLogo);
            dest.writeString(rechargeNumber);
            dest.writeInt(isATM);
            dest.writeInt(isInquiry);
            dest.writeString(responseType);
            dest.writeString(splitMode);
            dest.writeInt(splitAmount);
            dest.writeInt(appliedWallet);
            dest.writeLong(walletBalance);
            dest.writeString(toBankId);
            dest.writeString(fromBankId);
            dest.writeString(userBankName);
            dest.writeString(alfaPayCode);

            dest.writeString(billerId);
            dest.writeString(categoryName);
            dest.writeInt(productId);
            dest.writeString(paymentCode);
            dest.writeString(finalAmount);
            dest.writeInt(discountedAmount);
            dest.writeInt(transactionExpiryTime);
        }

    }

    /**
     * One payment row of key, value and color strings, parceled in that order. setValue can
     * overwrite the value, and the change is kept when the row is parceled again.
     */
    public static class TransactionDetailPayment implements Parcelable {

        public static final Creator<TransactionDetailPayment> CREATOR = new Creator<TransactionDetailPayment>() {
            @Override
            public TransactionDetailPayment createFromParcel(Parcel in) {
                return new TransactionDetailPayment(in);
            }

            @Override
            public TransactionDetailPayment[] newArray(int size) {
                return new TransactionDetailPayment[size];
            }
        };
        private String key;
        private String value;
        private String color;

        /**
         * Must read key, value and color in the order writeToParcel writes them.
         */
        protected TransactionDetailPayment(Parcel in) {
            key = in.readString();
            value = in.readString();
            color = in.readString();
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getColor() {
            return color;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(value);
            dest.writeString(color);
        }

        @Override
        public int describeContents() {
            return 0;
        }

    }

    /**
     * One info row of key and value strings. Unlike the payment row, it has no color and no
     * setter, so its contents are fixed once read.
     */
    public static class TransactionDetailInfo implements Parcelable {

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
        private String key;
        private String value;

        /**
         * Reads key then value, matching writeToParcel.
         */
        protected TransactionDetailInfo(Parcel in) {
            key = in.readString();
            value = in.readString();
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(value);
        }
    }
}
