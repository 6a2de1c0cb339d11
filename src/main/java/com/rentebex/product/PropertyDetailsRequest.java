/*
 * Posts form parameters holding the stored user id and a property id, and passes only the data
 * part of a successful PropertyResponse to the listener. A null body becomes a server-error
 * message with code 0, and a body whose isSuccess is false forwards its own status code and
 * message. A transport error without an ErrorVo gets the server-error message.
 */
package com.rentebex.product;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.property.PropertyData;
import com.rentebex.model.property.PropertyResponse;
import com.rentebex.utils.AppPreferences;

import java.util.HashMap;

public class PropertyDetailsRequest {
	private String propertyId;
	private ResponseListener<PropertyData> mVolleyResponseListener;

	public PropertyDetailsRequest(String propertyId, ResponseListener<PropertyData> mVolleyResponseListener) {
		this.propertyId = propertyId;
		this.mVolleyResponseListener = mVolleyResponseListener;
	}

	public void execute() {
		HashMap<String, String> params = new HashMap<>();
		// These lines are not wrapped in a try block, unlike in the JSON tasks, so an exception
		// while reading the user stops execute before any request is built.
		params.put("userId", String.valueOf(AppPreferences.getUserData().getUserId()));
		params.put("p_id", propertyId);

		ApiRequest request = new ApiRequest(this.getClass());
		request.post("https://app.example/api/property/getPropertyDetails", params);
		request.setTimeoutMs(180000);
		request.setCallback(PropertyResponse.class, new ApiRequest.ResponseCallback<PropertyResponse>() {
			@Override
			public void onSuccessfulResponse(PropertyResponse response) {
				if (response != null) {
					if (response.isSuccess()) {
						mVolleyResponseListener.onSuccessfulResponse(response.getData());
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
