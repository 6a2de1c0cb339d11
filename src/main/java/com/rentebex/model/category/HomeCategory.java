/*
 * Represents one home-screen recharge category with a name, logo, biller id and priority, and
 * links it to a cached Inquiry. The constructor looks up the Inquiry once, from the InquiryCache
 * singleton, by recharge category; a later setRechargeCategory does not refresh it.
 * PriorityComparator sorts categories by priority, highest first.
 */
package com.rentebex.model.category;

import com.rentebex.controller.inquiry.InquiryCache;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.inquiry.Inquiry;

import java.util.Comparator;

public class HomeCategory {

    private String name;
    private String categoryLogo;
    private RechargeCategory rechargeCategory;
    private String billerId;

    private int priority;

    /**
     * This field has no setter, so it keeps whatever the cache returned at construction.
     */
    private Inquiry inquiry;

    public HomeCategory(RechargeCategory rechargeCategory, String logo, String name) {
        this.rechargeCategory = rechargeCategory;
        this.categoryLogo = logo;
        this.name = name;
        // The lookup runs at construction time, so the result reflects the cache contents at that
        // moment.
        this.inquiry = InquiryCache.getInstance().findByCategory(this.rechargeCategory);
    }

    public Inquiry getInquiry() {
        return inquiry;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryLogo() {
        return categoryLogo;
    }

    public void setCategoryLogo(String categoryLogo) {
        this.categoryLogo = categoryLogo;
    }

    public RechargeCategory getRechargeCategory() {
        return rechargeCategory;
    }

    public void setRechargeCategory(RechargeCategory rechargeCategory) {
        this.rechargeCategory = rechargeCategory;
    }

    public String getBillerId() {
        return billerId;
    }

    public void setBillerId(String billerId) {
        this.billerId = billerId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Orders by descending priority. For example, priorities 5 and 2 give -1, so 5 sorts before 2;
     * equal priorities compare as 0.
     */
    public static class PriorityComparator implements Comparator<HomeCategory> {

        @Override
        public int compare(HomeCategory cat1, HomeCategory cat2) {
            // val is only tested for zero, and the sign comes from the direct comparison below. An
            // overflowing subtraction is zero only when the two priorities are equal, so the order
            // cannot flip.
            int val = cat1.getPriority() - cat2.getPriority();
            if (val == 0) {
                return 0;
            } else if (cat1.getPriority() > cat2.getPriority()) {
                return -1;
            } else {
                return 1;
            }
        }
    }
}
