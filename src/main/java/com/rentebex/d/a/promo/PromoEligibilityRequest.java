/*
 * Posts a product id and price as JSON to fetch the promo the user is eligible for, and maps the
 * reply onto the listener. Besides isSuccess true, a reply with status 201 is also handed on as
 * success. Other statuses become errors carrying the body's message. A null body reports 0 with
 * server_error, and a null ErrorVo from the transport is replaced with one holding server_error,
 * so each error call in this class passes a non-null ErrorVo.
 */
package com.rentebex.d.a.promo;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.promocode.BasePromoData;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoEligibilityRequest {
    private int productId;
    /**
     * The price is held as a long and written into the JSON as a number.
     */
    private long productPrice;
    private ResponseListener<BasePromoData> mVolleyResponseListener;

    public PromoEligibilityRequest(int productId, long productPrice, ResponseListener<BasePromoData> mVolleyResponseListener) {
        this.productId = productId;
        this.productPrice = productPrice;
        this.mVolleyResponseListener = mVolleyResponseListener;
    }

    public void execute() {
        JSONObject params = new JSONObject();
        // If a put throws, the error is printed and execution continues, so the request is still
        // sent with whatever fields were added.
        try {
            params.put("productId", productId);
            params.put("productPrice", productPrice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequest request = new ApiRequest(getClass());
        request.postJson("https://service.example/api/promos/getUserEligiblePromo", params);
        request.setCallback(BasePromoData.class, new ApiRequest.ResponseCallback<BasePromoData>() {
            @Override
            public void onSuccessfulResponse(BasePromoData data) {
                if (data != null) {
                    // Example: isSuccess false with status 201 is passed on through
                    // onSuccessfulResponse, while isSuccess false with status 400 goes to
                    // onErrorResponse with 400 and the body's message.
                    if (data.isSuccess()) {
                        mVolleyResponseListener.onSuccessfulResponse(data);
                    } else if (!data.isSuccess() && data.getStatusCode() == 201) {
                        // A 201 status is still handed on as a regular response
                        mVolleyResponseListener.onSuccessfulResponse(data);
                    } else {
                        mVolleyResponseListener.onErrorResponse(data.getStatusCode(), new ErrorVo(data.getMessage()));
                    }
                } else {
                    mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                }
            }
            @Override
            public void onErrorResponse(int httpStatusCode, ErrorVo errorVo) {
                mVolleyResponseListener.onErrorResponse(httpStatusCode, (errorVo != null)? errorVo : new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
            }
        });
        request.execute();
    }
}
