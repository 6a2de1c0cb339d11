/*
 * Posts a caller-built JSON body to set a favourite and maps the reply onto the listener. Success
 * is decided by the status code inside the response body, not by the transport layer.
 */
package com.rentebex.favourite;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.BaseResponse;
import com.rentebex.model.ErrorVo;

import org.json.JSONObject;

public class SetFavourite
{
	private ResponseListener<BaseResponse> mVolleyResponseListener;
	private JSONObject favouriteBody;

	public SetFavourite(JSONObject favouriteBody, ResponseListener<BaseResponse> listener)
	{
		this.mVolleyResponseListener = listener;
		this.favouriteBody = favouriteBody;
	}

	public void execute()
	{
		ApiRequest apiRequest = new ApiRequest(this.getClass());
		apiRequest.postJson("https://billpay.example/api/users/setFavourite", favouriteBody);
		apiRequest.setCallback(BaseResponse.class, new ApiRequest.ResponseCallback<BaseResponse>()
		{
			@Override
			public void onSuccessfulResponse(BaseResponse response)
			{
				// A null body is reported as status 0 with the app's localized server error text.
				if (null != response)
				{
					// Only 200 and 202 count as success. Any other code, for example 400, goes to
					// onErrorResponse with that same code and the server message.
					if (response.getStatusCode() == 200 || response.getStatusCode() == 202)
					{
						mVolleyResponseListener.onSuccessfulResponse(response);
					}
					else
					{
						mVolleyResponseListener.onErrorResponse(response.getStatusCode(), new ErrorVo(response.getMessage()));
					}
				}
				else
				{
					mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
				}
			}

			@Override
			public void onErrorResponse(int statusCode, ErrorVo errorVo)
			{
				mVolleyResponseListener.onErrorResponse(statusCode, errorVo);
			}
		});

		apiRequest.execute();
	}
}
