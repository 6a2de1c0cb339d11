/*
 * Fetches flash sale details with an empty JSON body. On success it sorts the products, stores the
 * data in preferences and then notifies the listener. An unsuccessful body is reported with its
 * own status code and message, a null body as status 0 with the localized server error text, and
 * transport errors pass through.
 */
package com.rentebex.flashsale;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.flashsale.FlashSaleResponse;
import com.rentebex.utils.AppPreferences;

import org.json.JSONObject;

public class FlashSaleRequest
{
    private ResponseListener<FlashSaleResponse> mVolleyResponseListener;

    public FlashSaleRequest( ResponseListener<FlashSaleResponse> responseListener)
    {
        this.mVolleyResponseListener = responseListener;
    }

    /**
     * Defers to Object.clone. Because the class does not implement Cloneable, any call throws
     * CloneNotSupportedException.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    public void execute()
    {
        // No parameters are added, so the body sent is the empty object "{}".
        JSONObject flashSaleParams = new JSONObject();


        ApiRequest apiRequest = new ApiRequest(this.getClass());
        apiRequest.postJson("https://billpay.example/api/getFlashSalesDetails", flashSaleParams);
        apiRequest.setCallback(FlashSaleResponse.class, new ApiRequest.ResponseCallback<FlashSaleResponse>()
        {
            @Override
            public void onSuccessfulResponse(FlashSaleResponse response)
            {
                if(null != response && response.isSuccess())
                {
                    // Sorting comes before storing, so the saved data and the data handed to the
                    // listener are in the same product order. The listener is notified only after
                    // the data is stored.
                    response.getData().sortProducts();
                    AppPreferences.setFlashSaleData(response.getData());
                    mVolleyResponseListener.onSuccessfulResponse(response);
                }
                else if(null != response)
                {
                    mVolleyResponseListener.onErrorResponse(response.getStatusCode(), new ErrorVo(response.getMessage()));
                }
                else
                {
                    mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo)
            {
                mVolleyResponseListener.onErrorResponse(statusCode, errorVo);
            }
        });

        apiRequest.execute();
    }

}
