/*
 * Single callback delivering the prepared list of HomeCategory items as an ArrayList.
 */
package com.rentebex.listeners;

import com.rentebex.model.category.HomeCategory;

import java.util.ArrayList;

public interface HomeCategoryDataListener {
    void onCategoryDataPrepared(ArrayList<HomeCategory> categoryArrayList);
}
