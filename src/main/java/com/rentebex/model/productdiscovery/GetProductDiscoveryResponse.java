/*
 * Adds a single product discovery payload to the shared base response, read and replaced through
 * one getter and setter pair.
 */
package com.rentebex.model.productdiscovery;

import com.rentebex.model.BaseResponse;

import java.io.Serializable;

public class GetProductDiscoveryResponse extends BaseResponse implements Serializable {

    private ProductDiscoveryData data;

    public ProductDiscoveryData getData() {
        return data;
    }

    public void setData(ProductDiscoveryData data) {
        this.data = data;
    }
}
