/*
 * Data part of the agent list response, holding the BTPNWowAgent locations. It also extends
 * BaseResponse, and the list stays null until it is set.
 */
package com.rentebex.model.location.btpnwow;

import com.rentebex.model.BaseResponse;

import java.util.ArrayList;

public class BTPNWowAgentResponseData extends BaseResponse
{
    private ArrayList<BTPNWowAgent> locations;

    public ArrayList<BTPNWowAgent> getLocations()
    {
        return locations;
    }

    public void setLocations(ArrayList<BTPNWowAgent> locations)
    {
        this.locations = locations;
    }
}
