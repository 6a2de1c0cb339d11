/*
 * Adds a read-only PropertyPrivateData payload to the shared base response fields.
 */
package com.rentebex.model.products;

import com.rentebex.model.BaseResponse;

public class PropertyPrivateDataResponse extends BaseResponse {

    private PropertyPrivateData data;

    public PropertyPrivateData getData() {
        return data;
    }
}
