/*
 * Response wrapper exposing its PropertyData payload through getData.
 */
package com.rentebex.model.property;

import com.rentebex.model.BaseResponse;

public class PropertyResponse extends BaseResponse {

	private PropertyData data;

	public PropertyData getData() {
		return data;
	}
}
