// Stand-in for the Branch Android SDK (not served on Maven Central): a commerce or content event. The hosted service is not
// rebuilt: logEvent only writes the event to the device log.
package io.branch.referral.util;

import android.content.Context;
import android.util.Log;

import io.branch.indexing.BranchUniversalObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BranchEvent {
    private final String eventName;
    private CurrencyType currency;
    private Double revenue;
    private Double shipping;
    private Double tax;
    private String description;
    private String searchQuery;
    private final HashMap<String, String> customData = new HashMap<>();
    private final List<BranchUniversalObject> contentItems = new ArrayList<>();

    /**
     * Only standard events are accepted; Branch also takes a custom event name as a String.
     */
    public BranchEvent(BRANCH_STANDARD_EVENT event) {
        this.eventName = event.name();
    }

    public BranchEvent setCurrency(CurrencyType currency) {
        this.currency = currency;
        return this;
    }

    public BranchEvent setRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public BranchEvent setShipping(double shipping) {
        this.shipping = shipping;
        return this;
    }

    public BranchEvent setTax(double tax) {
        this.tax = tax;
        return this;
    }

    public BranchEvent setDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchEvent setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
        return this;
    }

    public BranchEvent addCustomDataProperty(String key, String value) {
        customData.put(key, value);
        return this;
    }

    public BranchEvent addContentItems(BranchUniversalObject... items) {
        contentItems.addAll(Arrays.asList(items));
        return this;
    }

    /**
     * Always returns true here, whatever was set.
     */
    public boolean logEvent(Context context) {
        Log.d("Branch", eventName + " " + description + " revenue=" + revenue + " " + currency
                + " data=" + customData + " items=" + contentItems.size());
        return true;
    }
}
