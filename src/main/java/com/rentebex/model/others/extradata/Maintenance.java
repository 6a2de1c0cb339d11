/*
 * Maintenance notice holding a text read from the maintenance_text key and white-list data. The
 * class has no setters.
 */
package com.rentebex.model.others.extradata;

import com.google.gson.annotations.SerializedName;

public class Maintenance
{
    @SerializedName("maintenance_text")
    private String maintenanceText;
    private WhiteListData whiteListData;

    public WhiteListData getWhiteListData()
    {
        return whiteListData;
    }

    public String getMaintenanceText()
    {
        return maintenanceText;
    }
}
