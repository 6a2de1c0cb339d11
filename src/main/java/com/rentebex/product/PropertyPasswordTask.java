/*
 * Posts a product id, an OTP with its flag, a unique-key flag and an optional property object to
 * fetch private property data, then reports the PropertyPrivateDataResponse to the listener. Every
 * input is fixed at construction, and the property is read only when execute runs. A body whose
 * isSuccess is false becomes an ErrorVo with its message and success flag at status 0. A transport
 * error keeps its status and falls back to a server-error message when no ErrorVo came with it.
 */
package com.rentebex.product;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.products.PropertyPrivateDataResponse;
import com.rentebex.model.property.PropertyRequest;
import com.google.gson.Gson;

import org.json.JSONObject;

public class PropertyPasswordTask {
	private final String productId;
	private final String otp;
	private final boolean hasOtp, hasUniqueKey;
	private PropertyRequest property;
	private ResponseListener<PropertyPrivateDataResponse> mVolleyResponseListener;

	public PropertyPasswordTask(String productId, String otp, boolean hasOtp, boolean hasUniqueKey, PropertyRequest property, ResponseListener<PropertyPrivateDataResponse> mVolleyResponseListener) {
		this.productId = productId;
		this.otp = otp;
		this.hasOtp = hasOtp;
		this.hasUniqueKey = hasUniqueKey;
		this.property = property;

		this.mVolleyResponseListener = mVolleyResponseListener;
	}

	public void execute() {

		JSONObject payloadObject = new JSONObject();
		try {
			payloadObject.put("p_id", productId);
			payloadObject.put("hasOTP", hasOtp);
			// In org.json, putting a null value removes the key, so a null otp leaves OTP out of
			// the body while hasOTP is still sent.
			payloadObject.put("OTP", otp);
			payloadObject.put("hasUniqueKey", hasUniqueKey);
			if (property != null) {
				// The Gson output is parsed back so that the property is nested as a JSON object.
				payloadObject.put("property", new JSONObject(new Gson().toJson(property)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ApiRequest request = new ApiRequest(this.getClass());
		request.postJson("https://app.example/api/getPrivateData", payloadObject);
		request.setTimeoutMs(180000);
		request.setCallback(PropertyPrivateDataResponse.class, new ApiRequest.ResponseCallback<PropertyPrivateDataResponse>() {
			@Override
			public void onSuccessfulResponse(PropertyPrivateDataResponse response) {
				if (response.isSuccess()) {
					mVolleyResponseListener.onSuccessfulResponse(response);
				} else {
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
