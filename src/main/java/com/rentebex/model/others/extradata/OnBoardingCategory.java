/*
 * Describes one onboarding category with a name, an id, a code and a priority kept as text.
 * PriorityComparator orders categories by that priority, with the highest number first.
 */
package com.rentebex.model.others.extradata;

import java.util.Comparator;

public class OnBoardingCategory {
    private String name;
    private String priority;
    private String categoryId;
    private String categoryCode;

    public OnBoardingCategory(String name) {
        this.name = name;
    }

    public OnBoardingCategory() {

    }

    public String getName() {
        return name;
    }

    public String getPriority() {
        return priority;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setCategory_id(String category_id) {
        this.categoryId = category_id;
    }

    public void setCategory_code(String category_code) {
        this.categoryCode = category_code;
    }

    /**
     * Parses both priorities as ints on each comparison and returns -1 when the first is larger,
     * so sorting puts bigger numbers first. For example, priorities "5" and "2" give -1, which
     * places the "5" category ahead.
     */
    public static class PriorityComparator implements Comparator<OnBoardingCategory> {
        @Override
        public int compare(OnBoardingCategory o1, OnBoardingCategory o2) {
            try {
                int priority1 = Integer.parseInt(o1.getPriority());
                int priority2 = Integer.parseInt(o2.getPriority());
                return priority1 - priority2 == 0 ? 0 : priority1 > priority2 ? -1 : 1;
            } catch (Exception exception) {
                return 0;
            }
        }
    }

}
