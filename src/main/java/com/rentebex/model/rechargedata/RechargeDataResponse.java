/*
 * Response wrapper carrying a RechargeDataObject under data, with a getter and setter.
 */
package com.rentebex.model.rechargedata;

import com.rentebex.model.BaseResponse;

public class RechargeDataResponse extends BaseResponse {

	private RechargeDataObject data;

	public RechargeDataObject getData() {
		return data;
	}

	public void setData(RechargeDataObject data) {
		this.data = data;
	}
}
