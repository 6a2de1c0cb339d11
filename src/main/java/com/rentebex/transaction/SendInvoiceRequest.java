/*
 * Posts a transactions value and an email address as form parameters to send an invoice, and
 * reports the raw JSON reply. A "success" value of "1" in any letter case counts as success. Any
 * other value, or a reply with no "success" string, is reported as an error with status 0 and a
 * null ErrorVo, so the listener must handle a null ErrorVo.
 */
package com.rentebex.transaction;

import android.app.Activity;

import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendInvoiceRequest {
	private String transactions, email;
	private Activity mActivity;
	private ResponseListener<JSONObject> mVolleyResponseListener;

	public SendInvoiceRequest(Activity activity, String transactions, String email,ResponseListener<JSONObject> volleyResponseListener) {
		this.mActivity = activity;
		this.transactions = transactions;
		this.email = email;
		this.mVolleyResponseListener = volleyResponseListener;
	}
	public void execute(){
		HashMap<String, String> params = new HashMap<String, String>();
		ApiRequest request = new ApiRequest(this.getClass());
		params.put("transactions", transactions);
		params.put("email", email);
		// No timeout is set here, unlike in the product tasks, so ApiRequest's default applies.
		request.post("https://app.example/sendInvoiceApi", params);
		request.setCallback(JSONObject.class, new ApiRequest.ResponseCallback<JSONObject>() {
			@Override
			public void onSuccessfulResponse(JSONObject response) {
				try {
					if (response.getString("success").equalsIgnoreCase("1")) {
						mVolleyResponseListener.onSuccessfulResponse(response);
					} else {
						mVolleyResponseListener.onErrorResponse(0, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mVolleyResponseListener.onErrorResponse(0, null);
				}
			}

			@Override
			public void onErrorResponse(int statusCode, ErrorVo errorVo) {
				mVolleyResponseListener.onErrorResponse(statusCode,errorVo);
			}
		});
		request.execute();
	}
}
