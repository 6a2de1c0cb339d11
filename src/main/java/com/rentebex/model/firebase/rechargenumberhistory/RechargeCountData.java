/*
 * Keeps one number's recharge record for a category: a counter, the time of the last update and,
 * when known, the biller used last. Identity rests on the phone number alone, so any equals-based
 * lookup matches an entry by its number whatever its count or time.
 */
package com.rentebex.model.firebase.rechargenumberhistory;

/**
 * How often and when a number was last recharged in one category, and with which biller. Stored
 * in Firebase under the category and the number.
 */
public class RechargeCountData {

    private long lastUpdatedTime;
    private long count;
    private String phoneNumber;
    private String lastRechargedBillerId;

    /**
     * The public no-argument constructor and the setters let a data mapper create the object and
     * fill it field by field, so keep them public.
     */
    public RechargeCountData() {
    }

    /**
     * Leaves lastRechargedBillerId null, for records that carry no biller.
     */
    public RechargeCountData(long lastUpdatedTime, long count, String phoneNumber) {
        this.lastUpdatedTime = lastUpdatedTime;
        this.count = count;
        this.phoneNumber = phoneNumber;
    }

    public RechargeCountData(long lastUpdatedTime, long count, String phoneNumber, String lastRechargedBillerId) {
        this.lastUpdatedTime = lastUpdatedTime;
        this.count = count;
        this.phoneNumber = phoneNumber;
        this.lastRechargedBillerId = lastRechargedBillerId;
    }

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getLastRechargedBillerId() {
        return lastRechargedBillerId;
    }

    public void setLastRechargedBillerId(String lastRechargedBillerId) {
        this.lastRechargedBillerId = lastRechargedBillerId;
    }

    /** Entries are one number's when their numbers match: the history's lists remove a number by a new entry for it. */
    @Override
    public boolean equals(Object other) {
        // Only phoneNumber is compared: entries for the same number with counts 3 and 7 are equal,
        // and two entries whose numbers are both null are equal too.
        return other instanceof RechargeCountData && java.util.Objects.equals(phoneNumber, ((RechargeCountData) other).phoneNumber);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal entries always share a hash;
        // a null number hashes to 0.
        return java.util.Objects.hashCode(phoneNumber);
    }
}
