/*
 * Single parameterless callback signalling that promotion data has been prepared.
 */
package com.rentebex.listeners;

public interface PromotionDataListener {
    void onDataPromotionDataPrepared();
}
