/*
 * Single callback receiving an opened product-discovery deep link plus an int listener-type code.
 */
package com.rentebex.listeners;

import com.rentebex.model.productdiscovery.ProductDiscoveryDeepLink;

public interface DeepLinkListener {
    void onDeepLinkOpened(ProductDiscoveryDeepLink productDiscoveryDeepLink, int deepLinkListenerType);
}
