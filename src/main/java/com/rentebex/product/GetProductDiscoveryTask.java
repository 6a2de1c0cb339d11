/*
 * Fetches the product discovery list with a GET request and relays the outcome to the listener
 * given at construction. Each execute call builds and sends a fresh request. In the callback, a
 * null body becomes a server-error message with code 0, and a body whose isSuccess is false passes
 * on its own status code and message. A transport failure with no ErrorVo also gets the
 * server-error message.
 */
package com.rentebex.product;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.productdiscovery.GetProductDiscoveryResponse;

public class GetProductDiscoveryTask {

	private ResponseListener<GetProductDiscoveryResponse> mVolleyResponseListener;

	public GetProductDiscoveryTask(ResponseListener<GetProductDiscoveryResponse> mVolleyResponseListener) {
		this.mVolleyResponseListener = mVolleyResponseListener;
	}

	public void execute() {
		ApiRequest request = new ApiRequest(this.getClass());
		request.get("https://app.example/api/getProductsDiscovery");
		// 180000 ms is three minutes.
		request.setTimeoutMs(180000);
		request.setCallback(GetProductDiscoveryResponse.class, new ApiRequest.ResponseCallback<GetProductDiscoveryResponse>() {
			@Override
			public void onSuccessfulResponse(GetProductDiscoveryResponse response) {
				if (response != null) {
					if (response.isSuccess()){
						mVolleyResponseListener.onSuccessfulResponse(response);
					} else {
						mVolleyResponseListener.onErrorResponse(response.getStatusCode(), new ErrorVo(response.getMessage()));
					}
				} else {
					mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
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
