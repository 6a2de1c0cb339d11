/*
 * Submits an eKYC record, identified by the id given at construction, as a form post and reports
 * the outcome to the listener. A body whose success flag is false becomes an error with status 0
 * that carries the server message, and transport errors are passed on unchanged.
 */
package com.rentebex.ekyc;

import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.ekyc.ekycstatus.EKYCStatusResponse;
import com.rentebex.utils.AppPreferences;

import java.util.HashMap;

public class EkycSubmit
{
	private ResponseListener<EKYCStatusResponse> mVolleyResponseListener;
	private int eKYCId;

	public EkycSubmit(int eKYCId, ResponseListener<EKYCStatusResponse> listener)
	{
		this.mVolleyResponseListener = listener;
		this.eKYCId = eKYCId;
	}

	public void execute()
	{
		// Without stored user data the method returns before any request is built, and the
		// listener is never called.
		if (null == AppPreferences.getUserData())
		{
			return;
		}

		HashMap<String, String> params = new HashMap<>();
		params.put("eKYCId", String.valueOf(eKYCId));

		ApiRequest apiRequest = new ApiRequest(this.getClass());
		apiRequest.post("https://billpay.example/api/ekyc/submit", params);
		apiRequest.setCallback(EKYCStatusResponse.class, new ApiRequest.ResponseCallback<EKYCStatusResponse>()
		{
			@Override
			public void onSuccessfulResponse(EKYCStatusResponse response)
			{
				// The listener gets onSuccessfulResponse only when the body's own success flag is
				// true, even if the HTTP call itself succeeded.
				if (response.isSuccess())
				{
					mVolleyResponseListener.onSuccessfulResponse(response);
				}
				else
				{
					ErrorVo errorVo = new ErrorVo();
					errorVo.setMessage(response.getMessage());
					errorVo.setSuccess(response.isSuccess());
					mVolleyResponseListener.onErrorResponse(0, errorVo);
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
