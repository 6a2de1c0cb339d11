/*
 * Read-only link entry that implements Serializable, so it can be passed whole in an Intent extra
 * or a Bundle; its four strings are its entire state.
 */
package com.rentebex.model.productdiscovery;

import java.io.Serializable;

/**
 * One link offered by a product discovery tile: its name, code, logo and the URL it opens.
 */
public class ProductDiscoveryDeepLink implements Serializable {

    private String name;
    private String code;
    private String logo;
    private String link;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getLogo() {
        return logo;
    }

    public String getLink() {
        return link;
    }
}
