/*
 * Response envelope for the agent location list: BaseResponse fields plus a data object holding
 * the BTPNWowAgent entries.
 */
package com.rentebex.model.location.btpnwow;

import com.rentebex.model.BaseResponse;

public class BTPNWowAgentListResponse extends BaseResponse
{
    private BTPNWowAgentResponseData data;

    public BTPNWowAgentResponseData getData()
    {
        return data;
    }

    public void setData(BTPNWowAgentResponseData data)
    {
        this.data = data;
    }
}
