package com.rentebex.model.payment.firebase;

import java.util.List;

/**
 * Describes how a channel's processing fee is computed: as a percentage, a fixed value, or a
 * tiered table of ranges. The type string picks the mode, and calculateAccordingToRange resolves a
 * fee for a price against the range list.
 */
public class PaymentFee {

    public static final String FEE_TYPE_PERCENTAGE = "percentage";

    public static final String FEE_TYPE_FIXED_VALUE = "fixedValue";

    public static final String FEE_TYPE_RANGE = "range";

    private float value;

    private String type;

    private List<Range> range = null;

    private boolean isFeePerProduct;

    public List<Range> getRange() {
        return range;
    }

    public void setRange(List<Range> range) {
        this.range = range;
    }

    /**
     * The type must be non-null; any unrecognised string falls back to FIXED_VALUE.
     */
    public PaymentFeeType getType () {
        if (type.equalsIgnoreCase(FEE_TYPE_PERCENTAGE)) {
            return PaymentFeeType.PERCENTAGE;
        } else if (type.equalsIgnoreCase(FEE_TYPE_RANGE)) {
            return PaymentFeeType.RANGE;
        }
        return PaymentFeeType.FIXED_VALUE;
    }

    public void setType (String type) {
        this.type = type;
    }

    public float getValue () {
        return value;
    }

    public void setValue (float value) {
        this.value = value;
    }

    public Boolean isFeePerProduct () {
        return isFeePerProduct;
    }

    /**
     * The Boolean is unboxed into the primitive field, so the argument must not be null.
     */
    public void setIsFeePerProduct (Boolean feePerProduct) {
        isFeePerProduct = feePerProduct;
    }

    /**
     * Assumes the ranges are in ascending order and that there is at least one range. Example with
     * [1000-5000, fixed 500] and [10000-50000, 2%]: price 3000 returns 500; price 7000 fails range
     * one (last becomes 5000, fee 500), then falls in the gap before 10000 and returns 500; price
     * 60000 ends the loop with 2% of 60000, which is 1200; price 500 ends the loop with 10, but is
     * below 1000, so it returns range one's raw fee of 500.
     */
    public long calculateAccordingToRange (long price) {
        long processingFee = 0;
        long last = 0;
        for (Range range : range) {
            if (price >= range.getFrom() && price <= range.getTo()) {
                if (range.isValue()) {
                    return range.getFee();
                } else {
                    // Percentage tiers take fee / 100 × price, truncated toward zero by the long
                    // cast.
                    return (long) ((double) range.getFee() / 100.0 * (double) price);
                }
            } else if (last != 0 && price > last && price < range.getFrom()) {
                return processingFee;
            } else {
                last = range.getTo();
                if (range.isValue()) {
                    processingFee = range.getFee();
                } else {
                    processingFee = (long) ((double) range.getFee() / 100.0 * (double) price);
                }
            }
        }
        // Below the first range, the first range's raw fee value is used whether or not that tier
        // is a percentage.
        if (price < this.range.get(0).getFrom()) {
            processingFee = this.range.get(0).getFee();
        }
        return processingFee;
    }

    public enum PaymentFeeType {
        PERCENTAGE,
        FIXED_VALUE,
        RANGE,
    }
}
