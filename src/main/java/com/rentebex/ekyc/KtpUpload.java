/*
 * Uploads raw file bytes for the document kind given by type, sending type as a request parameter
 * alongside the bytes through postBytes. Replies are handled like the eKYC submit: a body with a
 * false success flag becomes an error with status 0 carrying its message, and transport errors
 * pass through unchanged.
 */
package com.rentebex.ekyc;

import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.ekyc.uploadktp.SubmitKtpDocumentResponse;
import com.rentebex.utils.AppPreferences;

import java.util.HashMap;

public class KtpUpload
{
	private ResponseListener<SubmitKtpDocumentResponse> mVolleyResponseListener;
	private int type;
	/**
	 * The array is kept by reference, so changes the caller makes to it before execute() runs are
	 * what gets uploaded.
	 */
	private byte[] fileData;

	public KtpUpload(int type, byte[] fileData, ResponseListener<SubmitKtpDocumentResponse> listener)
	{
		this.mVolleyResponseListener = listener;
		this.type = type;
		this.fileData = fileData;
	}

	public void execute()
	{
		// No request is made and no listener callback fires when there is no stored user data.
		if (null == AppPreferences.getUserData())
		{
			return;
		}

		HashMap<String, String> params = new HashMap<>();
		params.put("type", String.valueOf(type));

		ApiRequest apiRequest = new ApiRequest(this.getClass());
		apiRequest.postBytes("https://billpay.example/api/ekyc/upload", fileData, params);
		apiRequest.setCallback(SubmitKtpDocumentResponse.class, new ApiRequest.ResponseCallback<SubmitKtpDocumentResponse>()
		{
			@Override
			public void onSuccessfulResponse(SubmitKtpDocumentResponse response)
			{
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
