/*
 * Holds property history entries with a last-updated timestamp and returns them sorted by
 * last-used value, most recent first. The getter sorts the stored list in place, so every read
 * reorders the same list the setter was given.
 */
package com.rentebex.model.firebase.property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PropertyHistoryData {

    private long lastUpdatedTime;
    private ArrayList<PropertyHistory> propertyHistoryData;

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public ArrayList<PropertyHistory> getPropertyHistoryData() {
        if (propertyHistoryData != null && propertyHistoryData.size() > 1) {
            // Null lists and lists with fewer than two entries are returned untouched.
            Collections.sort(propertyHistoryData, new DateComparator());
        }

        return propertyHistoryData;
    }

    public void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public void setPropertyHistoryData(ArrayList<PropertyHistory> propertyHistoryData) {
        this.propertyHistoryData = propertyHistoryData;
    }

    class DateComparator implements Comparator<PropertyHistory> {
        @Override
        public int compare(PropertyHistory propertyHistory, PropertyHistory t1) {
            if ((propertyHistory.getLastUsed() - t1.getLastUsed()) == 0) {
                return 0;
            } else {
                // This gives descending order: for last-used values 100 and 200 it returns 1, so
                // the 200 entry sorts first.
                return propertyHistory.getLastUsed() < t1.getLastUsed() ? 1 : -1;
            }
        }
    }
}
