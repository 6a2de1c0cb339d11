/*
 * Sends a cancel request for one inquiry and reports the outcome to an InquiryListener. execute
 * builds a JSON body from the stored user's id and the inquiry's id and status, posts it through
 * ApiRequest, and parses the reply with Gson. A reply counts as success only when its success flag
 * is set and its status code is 200; any other parsed reply goes to the listener's error path. A
 * transport failure becomes a new unsuccessful InquiryResponse carrying the generic server error
 * string.
 */
package com.rentebex.api.request.inquiry;

import android.app.Activity;

import com.android.volley.Request;
import com.rentebex.R;
import com.rentebex.network.ResponseCallback;
import com.rentebex.api2.ApiRequest;
import com.rentebex.controller.AppController;
import com.rentebex.listeners.InquiryListener;
import com.rentebex.model.ResponseData;
import com.rentebex.model.inquiry.Inquiry;
import com.rentebex.model.inquiry.InquiryResponse;
import com.rentebex.utils.AppPreferences;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelInquiryTask {
	private Activity mActivity;
	private Inquiry inquiry;
	private InquiryListener listener;
	/**
	 * Passed as the last argument to ApiRequest.execute; it starts true and only disableLoading
	 * clears it, so disableLoading must be called before execute to have any effect.
	 */
	private boolean showLoading;

	public CancelInquiryTask(Activity activity, Inquiry inquiry, InquiryListener listener)
	{
		mActivity = activity;
		this.inquiry = inquiry;
		this.listener = listener;
		showLoading = true;
	}
	
	public void disableLoading()
	{
		showLoading = false;
	}
	
	public void execute()
	{
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed here, so the request is still sent with whatever keys
        // were added before the failure.
        try {
          	jsonObject.put("userId", AppPreferences.getUserData().getUserId());
        	jsonObject.put("inquiryId", inquiry.getId());
        	jsonObject.put("status", inquiry.getStatus().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

		new ApiRequest(new ResponseCallback<ResponseData>() {

			@Override
			public void onSuccess(ResponseData data, int responseCode) {
				
				Gson gson = new Gson();
				InquiryResponse response = gson.fromJson(data.getResponse(), InquiryResponse.class);
				
				if(listener != null)
				{
					if(response != null && response.getSuccess() && response.getStatusCode() == 200)
						listener.onSuccessListener(response.getData());
					else
						listener.onErrorListener(response);
				}
			}

			@Override
			public void onFailure(ResponseData data, int responseCode) {

				if(listener != null)
				{
					InquiryResponse response = new InquiryResponse();
					response.setSuccess(false);
					response.setMessage(AppController.getInstance().getString(R.string.server_error));
					listener.onErrorListener(response);
				}
			}
		},Request.Method.POST,2).execute(mActivity, "https://payments.example/api/inquiry/cancelInquiry", jsonObject.toString(), showLoading);
	}
}
