/*
 * Represents one entry of a transaction history list, filled from JSON through Gson's field
 * mapping or through setters, and carried between Android components as a Parcelable. Display
 * values such as the month header, the day-month date and the time are derived lazily from
 * createdAt through TimeUtils and cached in their own fields, so the first getter call fixes them.
 * compareTo orders entries by createdAt with the newest first. The Parcel constructor and
 * writeToParcel must handle the fields in exactly the same order, and the nested TransactionInfo
 * rows travel inside the same parcel as a list.
 */
package com.rentebex.model.history;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rentebex.enums.RechargeCategory;
import com.rentebex.enums.TransactionStatus;
import com.rentebex.utils.TimeUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

/**
 * Comparable is implemented only by date, and equals and hashCode are not overridden, so two
 * entries with the same createdAt compare as 0 yet stay unequal.
 */
public class TransactionHistory implements Parcelable, Comparable<TransactionHistory>
{
    /**
     * Set only by Gson or by the Parcel constructor, since no setter exists; hasDetailView returns
     * it.
     */
    private boolean hasDetailsView;

    /**
     * Filled from the JSON key successToken, not from a key named after the field.
     */
    @SerializedName("successToken")
    private String transactionToken;

    /**
     * categoryCode starts as an empty string rather than null, so getHistoryRecordType can call
     * equalsIgnoreCase on an instance whose category was never assigned.
     */
    private String rechargeNumber, billerName, amount, categoryName, createdAt, orderNumber, billerId, p_id, productName, header, displayDate, displayTime, title, paymentCode, statusColorCode, amountColorCode, formattedTransactionDateAndTime, logo, categoryCode = "", responseType, failedMessage, walletAmount, serialNumber, idpel, formattedIdpel;

    /**
     * Raw status text; getTransactionStatus converts it to the TransactionStatus enum on every
     * call, while getTransactionStatusString returns it unchanged.
     */
    private String transactionStatus;

    /**
     * Filled from the JSON key status, kept apart from transactionStatus above.
     */
    @SerializedName("status")
    private String displayStatus;

    /**
     * viewType and headerIndex start at -1 instead of 0, so a value that was never assigned
     * differs from a real index 0; the other ints start at 0.
     */
    private int viewType = -1, transactionStatusColor, progressWheelVisibility, hasDetailVisibility, transferAmountBlockVisibility, headerIndex = -1, transactionExpiryTime, rentebexPrice, amountColor, walletBalance;

    private boolean isHeaderRow;

    /**
     * Key-value rows for the detail view; parcelled with writeList and read back with
     * readArrayList.
     */
    private ArrayList<TransactionInfo> transactionDetails;

    /**
     * Android uses this CREATOR to rebuild instances and arrays from a Parcel; it delegates to the
     * Parcel constructor or allocates an empty array.
     */
    public static final Creator<TransactionHistory> CREATOR = new Creator<TransactionHistory>()
    {
        @Override
        public TransactionHistory createFromParcel(Parcel in)
        {
            return new TransactionHistory(in);
        }

        @Override
        public TransactionHistory[] newArray(int size)
        {
            return new TransactionHistory[size];
        }
    };

    /**
     * Reads each value in the same order writeToParcel writes it: booleans as one byte where
     * non-zero means true, then ints and strings that may come back null, with the detail list in
     * the middle. Adding, removing or reordering a field here without the same change in
     * writeToParcel shifts every later read onto the wrong value.
     */
    public TransactionHistory(Parcel in)
    {
        hasDetailsView = in.readByte() != 0;
        transactionToken = in.readString();
        rechargeNumber = in.readString();
        billerName = in.readString();
        amount = in.readString();
        categoryName = in.readString();
        createdAt = in.readString();
        orderNumber = in.readString();
        billerId = in.readString();
        p_id = in.readString();
        transactionStatus = in.readString();
        displayStatus = in.readString();
        productName = in.readString();
        header = in.readString();
        displayDate = in.readString();
        displayTime = in.readString();
        title = in.readString();
        paymentCode = in.readString();
        statusColorCode = in.readString();
        amountColorCode = in.readString();
        transactionExpiryTime = in.readInt();
        transactionStatusColor = in.readInt();
        amountColor = in.readInt();
        rentebexPrice = in.readInt();
        progressWheelVisibility = in.readInt();
        hasDetailVisibility = in.readInt();
        formattedTransactionDateAndTime = in.readString();
        transferAmountBlockVisibility = in.readInt();
        isHeaderRow = in.readByte() != 0;
        logo = in.readString();
        // Passing TransactionInfo's class loader lets the list's TransactionInfo items load
        // through the app's loader.
        transactionDetails = in.readArrayList(TransactionInfo.class.getClassLoader());
        viewType = in.readInt();
        categoryCode = in.readString();
        responseType = in.readString();
        walletBalance = in.readInt();
        failedMessage = in.readString();
        walletAmount = in.readString();
        serialNumber = in.readString();
        idpel = in.readString();
        formattedIdpel = in.readString();
    }

    /**
     * Leaves fields at their initial values: viewType and headerIndex -1, categoryCode empty,
     * everything else null, false or 0.
     */
    public TransactionHistory()
    {

    }

    public String getCategoryCode()
    {
        return categoryCode;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Sets the text getHeader returns; a non-empty value here stops getHeader from deriving one
     * from createdAt.
     */
    public void setHeaderText(String headerText)
    {
        this.header = headerText;
    }

    /**
     * Returns the stored header when it is non-empty, or when this is a header row even if it is
     * empty. Otherwise it builds a month and year label from createdAt and stores it, so later
     * calls reuse it without parsing again.
     */
    public String getHeader()
    {
        if (TextUtils.isEmpty(header) && !isHeaderRow)
        {
            Date transactionTime = TimeUtils.parseDateTime(getCreatedAt());
            // Date.getYear counts from 1900 and getMonth from 0, so a createdAt in March 2021
            // gives getYear 121, printed as 2021, and month index 2 passed to
            // TimeUtils.getMonthName.
            header = TimeUtils.getMonthName(transactionTime.getMonth()) + " " + (transactionTime.getYear() + 1900);
        }
        return header;
    }

    public int getHeaderIndex()
    {
        return headerIndex;
    }

    public void setHeaderIndex(int headerIndex)
    {
        this.headerIndex = headerIndex;
    }

    /**
     * Same lazy pattern as getHeader: formats the parsed createdAt once with
     * TimeUtils.formatDayMonth, caches it, and returns the cached text afterwards. Unlike
     * getHeader it does not check isHeaderRow.
     */
    public String getDisplayDate()
    {
        if (TextUtils.isEmpty(displayDate))
            displayDate = TimeUtils.formatDayMonth(TimeUtils.parseDateTime(getCreatedAt()));

        return displayDate;
    }

    /**
     * Lazily formats and caches the time part of createdAt with TimeUtils.formatTime, in the same
     * way as getDisplayDate.
     */
    public String getDisplayTime()
    {
        if (TextUtils.isEmpty(displayTime))
            displayTime = TimeUtils.formatTime(TimeUtils.parseDateTime(getCreatedAt()));

        return displayTime;
    }

    public String getTransactionToken()
    {
        return transactionToken;
    }

    public String getRechargeNumber()
    {
        return rechargeNumber;
    }

    public void setRechargeNumber(String rechargeNumber)
    {
        this.rechargeNumber = rechargeNumber;
    }

    public String getBillerName()
    {
        return billerName;
    }

    public void setBillerName(String billerName)
    {
        this.billerName = billerName;
    }

    public String getAmount()
    {
        return amount;
    }

    public void setAmount(String amount)
    {
        this.amount = amount;
    }

    public String getCategoryName()
    {
        return categoryName;
    }

    public void setCategoryName(String categoryName)
    {
        this.categoryName = categoryName;
    }

    public String getCreatedAt()
    {
        return createdAt;
    }

    public String getOrderNumber()
    {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber)
    {
        this.orderNumber = orderNumber;
    }

    public String getBillerId()
    {
        return billerId;
    }

    public void setBillerId(String billerId)
    {
        this.billerId = billerId;
    }

    public String getP_id()
    {
        return p_id;
    }

    public void setP_id(String p_id)
    {
        this.p_id = p_id;
    }

    public TransactionStatus getTransactionStatus()
    {
        return TransactionStatus.getTransactionStatus(transactionStatus);
    }

    public String getTransactionStatusString()
    {
        return transactionStatus;
    }

    public String getProductName()
    {
        return productName;
    }

    public void setProductName(String productName)
    {
        this.productName = productName;
    }

    /**
     * Compares the argument's date to this one's, the reverse of natural order, so later
     * transactions sort first. With this entry on 1 January and the argument on 1 February the
     * result is positive, and this entry goes after the argument. A null argument, or a createdAt
     * on either side that parses to null, gives 0, so such entries count as equal to anything.
     */
    @Override
    public int compareTo(TransactionHistory transactionHistory)
    {
        if (transactionHistory != null)
        {
            Date transactionDate1 = TimeUtils.parseDateTime(transactionHistory.createdAt);
            Date transactionDate2 = TimeUtils.parseDateTime(this.createdAt);

            if (transactionDate1 != null && transactionDate2 != null) return transactionDate1.compareTo(transactionDate2);
        }
        return 0;
    }

    public boolean hasDetailView()
    {
        return hasDetailsView;
    }

    public int getTransactionExpiryTime()
    {
        return transactionExpiryTime;
    }

    public int getTransactionStatusColor()
    {
        return transactionStatusColor;
    }

    public void setTransactionStatusColor(int transactionStatusColor)
    {
        this.transactionStatusColor = transactionStatusColor;
    }

    public int getProgressWheelVisibility()
    {
        return progressWheelVisibility;
    }

    public void setProgressWheelVisibility(int progressWheelVisibility)
    {
        this.progressWheelVisibility = progressWheelVisibility;
    }

    public int getHasDetailVisibility()
    {
        return hasDetailVisibility;
    }

    public void setHasDetailVisibility(int hasDetailVisibility)
    {
        this.hasDetailVisibility = hasDetailVisibility;
    }

    public String getFormattedTransactionDateAndTime()
    {
        return formattedTransactionDateAndTime;
    }

    public void setFormattedTransactionDateAndTime(String formattedTransactionDateAndTime)
    {
        this.formattedTransactionDateAndTime = formattedTransactionDateAndTime;
    }

    public String getStatusColorCode()
    {
        return statusColorCode;
    }

    public int getRentebexPrice()
    {
        return rentebexPrice;
    }

    public String getDisplayStatus()
    {
        return displayStatus;
    }

    public String getAmountColorCode()
    {
        return amountColorCode;
    }

    public int getAmountColor()
    {
        return amountColor;
    }

    public void setAmountColor(int color)
    {
        this.amountColor = color;
    }

    public boolean isHeaderRow()
    {
        return isHeaderRow;
    }

    public void setHeaderRow(boolean headerRow)
    {
        isHeaderRow = headerRow;
    }

    public String getLogo()
    {
        return logo;
    }

    public ArrayList<TransactionInfo> getTransactionDetails()
    {
        return transactionDetails;
    }

    public void setTransactionDetails(ArrayList<TransactionInfo> transactionDetails)
    {
        this.transactionDetails = transactionDetails;
    }

    public int getViewType()
    {
        return viewType;
    }

    public void setViewType(int viewType)
    {
        this.viewType = viewType;
    }

    public int getWalletBalance()
    {
        return walletBalance;
    }

    /**
     * Only the TOP_UP_RENTEBEX category counts as "wallet", matched without regard to case. Every
     * other code, including an empty one, counts as "transaction".
     */
    public String getHistoryRecordType()
    {
        // Matches against the enum's code, not against categoryName.
        if (categoryCode.equalsIgnoreCase(RechargeCategory.TOP_UP_RENTEBEX.getCode())) return "wallet";
        return "transaction";
    }

    public String getResponseType()
    {
        return responseType;
    }

    public String getFailedMessage()
    {
        return failedMessage;
    }

    public void setFailedMessage(String failedMessage)
    {
        this.failedMessage = failedMessage;
    }

    public String getWalletAmount()
    {
        return walletAmount;
    }

    public void setWalletAmount(String walletAmount)
    {
        this.walletAmount = walletAmount;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public String getIdpel()
    {
        return idpel;
    }

    public String getFormattedIdpel()
    {
        return formattedIdpel;
    }

    public void setFormattedIdpel(String formattedIdpel)
    {
        this.formattedIdpel = formattedIdpel;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes every field in the order the Parcel constructor reads it back. transactionDetails
     * goes through writeList, which stores each TransactionInfo as a Parcelable with its class
     * name so that readArrayList can rebuild it with the given class loader.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Booleans are stored as a single byte, 1 or 0, matching the readByte != 0 checks on the
        // reading side.
        dest.writeByte((byte) (hasDetailsView ? 1 : 0));
        dest.writeString(transactionToken);
        dest.writeString(rechargeNumber);
        dest.writeString(billerName);
        dest.writeString(amount);
        dest.writeString(categoryName);
        dest.writeString(createdAt);
        dest.writeString(orderNumber);
        dest.writeString(billerId);
        dest.writeString(p_id);
        dest.writeString(transactionStatus);
        dest.writeString(displayStatus);
        dest.writeString(productName);
        dest.writeString(header);
        dest.writeString(displayDate);
        dest.writeString(displayTime);
        dest.writeString(title);
        dest.writeString(paymentCode);
        dest.writeString(statusColorCode);
        dest.writeString(amountColorCode);
        dest.writeInt(transactionExpiryTime);
        dest.writeInt(transactionStatusColor);
        dest.writeInt(amountColor);
        dest.writeInt(rentebexPrice);
        dest.writeInt(progressWheelVisibility);
        dest.writeInt(hasDetailVisibility);
        dest.writeString(formattedTransactionDateAndTime);
        dest.writeInt(transferAmountBlockVisibility);
        dest.writeByte((byte) (isHeaderRow ? 1 : 0));
        dest.writeString(logo);
        dest.writeList(transactionDetails);
        dest.writeInt(viewType);
        dest.writeString(categoryCode);
        dest.writeString(responseType);
        dest.writeInt(walletBalance);
        dest.writeString(failedMessage);
        dest.writeString(walletAmount);
        dest.writeString(serialNumber);
        dest.writeString(idpel);
        dest.writeString(formattedIdpel);
    }

    /**
     * TransactionInfo class which holds the transaction details corresponding to each transaction.
     */
    public static class TransactionInfo implements Parcelable
    {
        /**
         * key and value are kept as received; processedValue is held apart from value and changes
         * only through setProcessedValue or the Parcel.
         */
        private String key, value, processedValue;

        private boolean isLogo, isAmount;

        /**
         * Both ints start at 0 and change only through their setters or the Parcel.
         */
        private int logoVisibility, textValueVisibility;

        public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>()
        {
            @Override
            public TransactionInfo createFromParcel(Parcel in)
            {
                return new TransactionInfo(in);
            }

            @Override
            public TransactionInfo[] newArray(int size)
            {
                return new TransactionInfo[size];
            }
        };

        /**
         * Private, so outside code reaches it only through CREATOR; reads the seven values in the
         * order writeToParcel below writes them.
         */
        private TransactionInfo(Parcel in)
        {
            key = in.readString();
            value = in.readString();
            isLogo = in.readByte() != 0;
            isAmount = in.readByte() != 0;
            processedValue = in.readString();
            logoVisibility = in.readInt();
            textValueVisibility = in.readInt();
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        /**
         * Writes key, value, both flags as bytes, processedValue and the two visibility ints in
         * the exact order the Parcel constructor reads them back.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(key);
            dest.writeString(value);
            dest.writeByte((byte) (isLogo ? 1 : 0));
            dest.writeByte((byte) (isAmount ? 1 : 0));
            dest.writeString(processedValue);
            dest.writeInt(logoVisibility);
            dest.writeInt(textValueVisibility);
        }

        public String getKey()
        {
            return key;
        }

        public String getValue()
        {
            return value;
        }

        public boolean isLogo()
        {
            return isLogo;
        }

        public boolean isAmount()
        {
            return isAmount;
        }

        public String getProcessedValue()
        {
            return processedValue;
        }

        public void setProcessedValue(String processedValue)
        {
            this.processedValue = processedValue;
        }

        public int getLogoVisibility()
        {
            return logoVisibility;
        }

        public void setLogoVisibility(int logoVisibility)
        {
            this.logoVisibility = logoVisibility;
        }

        public int getTextValueVisibility()
        {
            return textValueVisibility;
        }

        public void setTextValueVisibility(int textValueVisibility)
        {
            this.textValueVisibility = textValueVisibility;
        }
    }
}
