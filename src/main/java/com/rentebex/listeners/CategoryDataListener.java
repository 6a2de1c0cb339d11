/*
 * Single parameterless callback signalling that category data has been prepared.
 */
package com.rentebex.listeners;

public interface CategoryDataListener {
    void onCategoryDataPrepared();
}
