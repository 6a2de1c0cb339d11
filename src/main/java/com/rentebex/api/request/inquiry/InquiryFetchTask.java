/*
 * Asks the server for the current user's inquiry, sending only the user id, and passes the result
 * to an InquiryListener. Unlike the create and cancel tasks, a status code of 201 also counts as
 * success, as long as the success flag is set. Malformed JSON is logged together with the raw body
 * and then treated as a null response, so it reaches onErrorListener.
 */
package com.rentebex.api.request.inquiry;

import android.app.Activity;

import com.android.volley.Request;
import com.rentebex.R;
import com.rentebex.network.ResponseCallback;
import com.rentebex.api2.ApiRequest;
import com.rentebex.listeners.InquiryListener;
import com.rentebex.model.ResponseData;
import com.rentebex.model.inquiry.InquiryResponse;
import com.rentebex.utils.AppPreferences;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class InquiryFetchTask {
	private Activity mActivity;
	private InquiryListener listener;
	
	public InquiryFetchTask(Activity activity, InquiryListener listener)
	{
		mActivity = activity;
		this.listener = listener;
	}
	
	public void execute()
	{
        JSONObject jsonObject = new JSONObject();
        try {
          	jsonObject.put("userId", AppPreferences.getUserData().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

		new ApiRequest(new ResponseCallback<ResponseData>() {
			
			@Override
			public void onSuccess(ResponseData data, int responseCode) {
				
				Gson gson = new Gson();
				InquiryResponse response = null;
				try {
					response = gson.fromJson(data.getResponse(), InquiryResponse.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					Crashlytics.log(data.getResponse());
					Crashlytics.logException(e);
					// Setting the response back to null sends malformed JSON down the error branch
					// below, where onErrorListener receives a null argument.
					response = null;
				}
				
				// For example, success true with statusCode 201 reaches onSuccessListener, while
				// success true with 500, or success false with 200, reaches onErrorListener.
				if(response != null && response.getSuccess() && (response.getStatusCode() == 200 || response.getStatusCode() == 201))
					listener.onSuccessListener(response.getData());
				else
					listener.onErrorListener(response);
			}
			
			@Override
			public void onFailure(ResponseData data, int responseCode) {

				String message = mActivity.getString(R.string.server_error);

				InquiryResponse response = new InquiryResponse();
				response.setSuccess(false);
				response.setMessage(message);
				listener.onErrorListener(response);
			}
		},Request.Method.POST,2).execute(mActivity, "https://payments.example/api/inquiry/checkInquiry", jsonObject.toString(), false);
	}

}
