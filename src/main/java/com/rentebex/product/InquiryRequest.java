/*
 * Posts a JSON body that names the stored user, phone and product, plus optional property and
 * extra-feature objects, and reports the resulting ProductBill to the listener. The setters must
 * be called before execute, because execute reads the fields once while building the payload.
 * Fields left unset are left out of the body.
 */
package com.rentebex.product;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.products.ExtraFeaturesData;
import com.rentebex.model.products.ProductBill;
import com.rentebex.model.property.PropertyRequest;
import com.rentebex.utils.AppPreferences;
import com.google.gson.Gson;

import org.json.JSONObject;

public class InquiryRequest {
	private String productId, userPhone;
	private PropertyRequest property;
	private ExtraFeaturesData extraFeatures;
	private ResponseListener<ProductBill> mVolleyResponseListener;

	public InquiryRequest(String userPhone, String productId, ResponseListener<ProductBill> mVolleyResponseListener) {
		this.userPhone = userPhone;
		this.productId = productId;
		this.mVolleyResponseListener = mVolleyResponseListener;
	}

	public void setProperty(PropertyRequest property) {
		this.property = property;
	}

	public void setExtraFeatures(ExtraFeaturesData extraFeatures) {
		this.extraFeatures = extraFeatures;
	}

	public void execute() {

		JSONObject payloadObject = new JSONObject();
		try {
			// Any exception inside this block, such as a null user from AppPreferences, is only
			// printed, and the keys added up to that point are still posted.
			payloadObject.put("userId", String.valueOf(AppPreferences.getUserData().getUserId()));
			payloadObject.put("userPhone", userPhone);
			payloadObject.put("p_id", productId);
			if (property != null) {
				// The model goes through Gson and back into a JSONObject so that it is nested as
				// an object rather than sent as a quoted string.
				payloadObject.put("property", new JSONObject(new Gson().toJson(property)));
			}
			if (extraFeatures != null) {
				payloadObject.put("extraFeatures", new JSONObject(new Gson().toJson(extraFeatures)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ApiRequest request = new ApiRequest(this.getClass());
		request.postJson("https://app.example/api/transactions/getProductData", payloadObject);
		request.setTimeoutMs(180000);
		request.setCallback(ProductBill.class, new ApiRequest.ResponseCallback<ProductBill>() {
			@Override
			public void onSuccessfulResponse(ProductBill response) {
				// Success is a string flag. Null or empty counts as a server error and exactly "1"
				// is success. Any other value, such as "0", forwards the body's error text with
				// status 0.
				if (response == null || TextUtils.isEmpty(response.getSuccess())) {
					mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
				} else {
					if (response.getSuccess().equals("1")) {
						mVolleyResponseListener.onSuccessfulResponse(response);
					} else {
						mVolleyResponseListener.onErrorResponse(0, new ErrorVo(response.getError()));
					}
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
