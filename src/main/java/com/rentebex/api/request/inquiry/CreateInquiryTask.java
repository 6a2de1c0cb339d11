/*
 * Creates an inquiry on the server for the current user and passes the resulting inquiry data to
 * an InquiryListener. execute posts the user's id together with the inquiry's phone and p_id. For
 * a reply with the success flag and status code 200, it first makes sure the socket connection is
 * running and then notifies success; any other parsed reply goes to the error path. A transport
 * failure is turned into an unsuccessful response carrying the generic server error string.
 */
package com.rentebex.api.request.inquiry;

import android.app.Activity;

import com.android.volley.Request;
import com.rentebex.R;
import com.rentebex.network.ResponseCallback;
import com.rentebex.api2.ApiRequest;
import com.rentebex.controller.AppController;
import com.rentebex.controller.pusher.PusherManager;
import com.rentebex.listeners.InquiryListener;
import com.rentebex.model.ResponseData;
import com.rentebex.model.inquiry.Inquiry;
import com.rentebex.model.inquiry.InquiryResponse;
import com.rentebex.utils.AppPreferences;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateInquiryTask {
	private Activity mActivity;
	private Inquiry inquiry;
	private InquiryListener listener;
	
	public CreateInquiryTask(Activity activity, Inquiry inquiry, InquiryListener listener)
	{
		mActivity = activity;
		this.inquiry = inquiry;
		this.listener = listener;
	}
	
	public void execute()
	{
        JSONObject jsonObject = new JSONObject();
        try {
          	jsonObject.put("userId", AppPreferences.getUserData().getUserId());
        	jsonObject.put("userPhone", inquiry.getUserPhone());
        	jsonObject.put("p_id", inquiry.getPId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

		new ApiRequest(new ResponseCallback<ResponseData>() {

			@Override
			public void onSuccess(ResponseData data, int responseCode) {

				Gson gson = new Gson();
				try {
					InquiryResponse response = gson.fromJson(data.getResponse(), InquiryResponse.class);

					if(response != null && response.getSuccess() && response.getStatusCode() == 200)
					{
						// Ordered before the success callback, and skipped when PusherManager
						// already reports a connection, so the start call is made only from a
						// disconnected state.
						if(!PusherManager.getInstance().isConnected())
							AppController.getInstance().startSocketConnection();
						listener.onSuccessListener(response.getData());
					}

					else
						listener.onErrorListener(response);
				} catch (Exception e) {
					// Parsing or listener exceptions are logged with the whole ResponseData
					// serialized to JSON, and handling of this reply ends after the logging.
					Crashlytics.log(gson.toJson(data));
					Crashlytics.logException(e);
				}
			}
			
			@Override
			public void onFailure(ResponseData data, int responseCode) {

				String message = mActivity.getString(R.string.server_error);

				InquiryResponse response = new InquiryResponse();
				response.setSuccess(false);
				response.setMessage(message);
				listener.onErrorListener(response);
			}
		},Request.Method.POST,2).execute(mActivity, "https://payments.example/api/inquiry/doInquiry", jsonObject.toString(), false);
	}
}
