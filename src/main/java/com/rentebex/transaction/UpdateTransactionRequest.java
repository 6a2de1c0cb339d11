/*
 * Posts an order number and bank details as form parameters to update a transaction and reports
 * the BaseResponse. The values are fixed at construction and sent as given. A null body, or one
 * whose isSuccess is false, is reported as an error with status 0 and a null ErrorVo. Transport
 * errors pass through unchanged, so the listener sees a null ErrorVo in some failure cases.
 */
package com.rentebex.transaction;

import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.BaseResponse;
import com.rentebex.model.ErrorVo;

import java.util.HashMap;

public class UpdateTransactionRequest {
	private String orderNumber;
	private String toBank;
	private String fromBank;
	private String custBankName;
	private ResponseListener<BaseResponse> mVolleyResponseListener;

	public UpdateTransactionRequest(String orderNumber, String toBank, String fromBank, String custBankName, ResponseListener<BaseResponse> volleyResponseListener) {
		this.orderNumber = orderNumber;
		this.toBank = toBank;
		this.fromBank  = fromBank;
		this.custBankName = custBankName;
		this.mVolleyResponseListener = volleyResponseListener;
	}
	public void execute(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderNo",orderNumber);
		params.put("toBank",toBank);
		params.put("fromBank",fromBank);
		params.put("custBankName",custBankName);
		ApiRequest request = new ApiRequest(this.getClass());
		request.post("https://app.example/api/transactions/updateTransaction", params);
		// Neither a timeout nor a retry count is set, so this request uses ApiRequest's defaults.
		request.setCallback(BaseResponse.class, new ApiRequest.ResponseCallback<BaseResponse>() {
			@Override
			public void onSuccessfulResponse(BaseResponse repsonse) {
				if (repsonse != null && repsonse.isSuccess()) {
						mVolleyResponseListener.onSuccessfulResponse(repsonse);
				} else {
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
