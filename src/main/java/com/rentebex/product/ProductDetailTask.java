/*
 * Posts the product id as JSON to load one product's details and hands the parsed
 * ProductDetailResponse to the listener. A failure declared by the server becomes an ErrorVo
 * carrying the response's message and success flag, with status code 0. A transport failure keeps
 * its status code and gets a server-error message when no ErrorVo was supplied.
 */
package com.rentebex.product;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.products.productdetail.ProductDetailResponse;

import org.json.JSONObject;

public class ProductDetailTask {
	private String productId;
	private ResponseListener<ProductDetailResponse> mVolleyResponseListener;

	public ProductDetailTask(String productId, ResponseListener<ProductDetailResponse> mVolleyResponseListener) {
		this.productId = productId;
		this.mVolleyResponseListener = mVolleyResponseListener;
	}

	public void execute() {
		JSONObject payloadObject = new JSONObject();
		try {
			// An exception here is only printed, and the request is still sent with whatever the
			// payload holds.
			payloadObject.put("productId", productId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ApiRequest request = new ApiRequest(this.getClass());
		request.postJson("https://app.example/api/getProductDetails", payloadObject);
		request.setTimeoutMs(180000);
		request.setCallback(ProductDetailResponse.class, new ApiRequest.ResponseCallback<ProductDetailResponse>() {
			@Override
			public void onSuccessfulResponse(ProductDetailResponse response) {
				if (response.isSuccess()) {
					mVolleyResponseListener.onSuccessfulResponse(response);
				} else {
					// The ErrorVo is filled through setters so that the listener also sees the
					// success flag, which is always false on this branch.
					ErrorVo errorVo = new ErrorVo();
					errorVo.setMessage(response.getMessage());
					errorVo.setSuccess(response.isSuccess());
					mVolleyResponseListener.onErrorResponse(0, errorVo);
				}
			}

			@Override
			public void onErrorResponse(int statusCode, ErrorVo errorVo) {
				mVolleyResponseListener.onErrorResponse(statusCode,
						errorVo == null ? new ErrorVo(AppController.getInstance().getString(R.string.server_error)) : errorVo);
			}
		});
		request.execute();
	}
}
