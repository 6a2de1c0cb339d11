/*
 * Holds one upcoming automatic bill payment, with biller, amount, billing date stamp, idpel and
 * category details plus an opt flag, and passes it between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel handle the same ten values in the same order.
 * getFirebaseNameForIdpel is the only method with logic: it resolves a saved contact name for the
 * idpel through the stored recharge history.
 */
package com.rentebex.model.history;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentebex.model.autodebit.AutoDebitTnC;
import com.rentebex.utils.AppPreferences;
import com.crashlytics.android.Crashlytics;

public class UpcomingAutoDebit implements Parcelable
{
    /**
     * Has no setter and is neither written to nor read from the Parcel, so it is not part of the
     * parcelled data.
     */
    private AutoDebitTnC autoDebitTnC;

    private boolean optStatus;

    private String billerId;

    /**
     * Kept as a long and parcelled with writeLong and readLong, so the full 64-bit range survives
     * a round trip.
     */
    private long billAmount;

    private String billingDateStamp;

    private String billerImage;

    private String idpel;

    private String categoryCode;

    private String billerName;

    private String categoryName;

    private String productName;

    /**
     * Reads the ten parcelled values in the order writeToParcel writes them; optStatus comes first
     * as a byte where non-zero means true.
     */
    protected UpcomingAutoDebit(Parcel in)
    {
        optStatus = in.readByte() != 0;
        billerId = in.readString();
        billAmount = in.readLong();
        billingDateStamp = in.readString();
        billerImage = in.readString();
        idpel = in.readString();
        categoryCode = in.readString();
        billerName = in.readString();
        categoryName = in.readString();
        productName = in.readString();
    }

    /**
     * A field added to the parcel must go at the same position here and in the Parcel constructor,
     * or every later read returns the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte((byte) (optStatus ? 1 : 0));
        dest.writeString(billerId);
        dest.writeLong(billAmount);
        dest.writeString(billingDateStamp);
        dest.writeString(billerImage);
        dest.writeString(idpel);
        dest.writeString(categoryCode);
        dest.writeString(billerName);
        dest.writeString(categoryName);
        dest.writeString(productName);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<UpcomingAutoDebit> CREATOR = new Creator<UpcomingAutoDebit>()
    {
        @Override
        public UpcomingAutoDebit createFromParcel(Parcel in)
        {
            return new UpcomingAutoDebit(in);
        }

        @Override
        public UpcomingAutoDebit[] newArray(int size)
        {
            return new UpcomingAutoDebit[size];
        }
    };

    public AutoDebitTnC getAutoDebitTnC()
    {
        return autoDebitTnC;
    }

    public boolean getOptStatus()
    {
        return optStatus;
    }

    public void setOptStatus(boolean optStatus)
    {
        this.optStatus = optStatus;
    }

    public String getBillerId()
    {
        return billerId;
    }

    public void setBillerId(String billerId)
    {
        this.billerId = billerId;
    }

    public long getBillAmount()
    {
        return billAmount;
    }

    public void setBillAmount(long billAmount)
    {
        this.billAmount = billAmount;
    }

    public String getBillingDateStamp()
    {
        return billingDateStamp;
    }

    public void setBillingDateStamp(String billingDateStamp)
    {
        this.billingDateStamp = billingDateStamp;
    }

    public String getBillerImage()
    {
        return billerImage;
    }

    public void setBillerImage(String billerImage)
    {
        this.billerImage = billerImage;
    }

    public String getIdpel()
    {
        return idpel;
    }

    public void setIdpel(String idpel)
    {
        this.idpel = idpel;
    }

    public String getCategoryCode()
    {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode)
    {
        this.categoryCode = categoryCode;
    }

    public String getBillerName()
    {
        return billerName;
    }

    public void setBillerName(String billerName)
    {
        this.billerName = billerName;
    }

    public String getCategoryName()
    {
        return categoryName;
    }

    public void setCategoryName(String categoryName)
    {
        this.categoryName = categoryName;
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
     * Asks the stored recharge history for the favourite contact name saved for idpel. Any
     * exception along the way is reported to Crashlytics and the raw idpel is returned instead of
     * the name.
     */
    public String getFirebaseNameForIdpel()
    {
        try
        {
            return AppPreferences.getUserRechargeHistoryData().getUserFavoriteContactNameWithoutNumber(idpel);
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            return idpel;
        }
    }
}
