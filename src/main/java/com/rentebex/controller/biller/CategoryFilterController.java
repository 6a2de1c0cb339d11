/*
 * Groups the billers of one category by the comma-separated tags each biller carries, and builds
 * the list of filter tags shown for them. prepare runs the steps in a fixed order: it clears
 * earlier results, indexes each biller under each of its tags, puts an "all" tag first in the tag
 * list, then adds an "all" entry to the map holding every biller. Callers read the results from
 * the shared instance through getTagMap and getFilterTags after prepare has run.
 */
package com.rentebex.controller.biller;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.listeners.CategoryDataListener;
import com.rentebex.model.category.CategoryFilterTag;
import com.rentebex.model.rechargedata.AyoCategory;
import com.rentebex.model.rechargedata.Biller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

public class CategoryFilterController {

    private static CategoryFilterController instance;

    /**
     * Keeps insertion order, so tags follow the order in which they are first met across the
     * billers.
     */
    private LinkedHashMap<String, ArrayList<Biller>> tagMap;
    private ArrayList<CategoryFilterTag> filterTags;

    private ArrayList<Biller> billers;
    private AyoCategory ayoCategory;

    public CategoryFilterController() {
        tagMap = new LinkedHashMap<>();
        filterTags = new ArrayList<>();
        billers = new ArrayList<>();
    }

    public static CategoryFilterController getInstance() {
        if (instance == null) instance = new CategoryFilterController();
        return instance;
    }

    /**
     * ayoCategory must be non-null because loadBillers reads from it at once. The listener is told
     * only after the map and the tag list are complete.
     */
    public void prepare(CategoryDataListener listener, AyoCategory ayoCategory) {
        this.ayoCategory = ayoCategory;
        clearData();

        loadBillers();
        addCategoryTags();
        addAllBillers();

        if(listener != null) listener.onCategoryDataPrepared();
    }

    private void addCategoryTags() {
        // The all tag comes first and starts selected. tagMap keys are read before addAllBillers
        // adds the all entry, so the all tag is not listed twice.
        filterTags.add(new CategoryFilterTag(AppController.getInstance().getResources().getString(R.string.referral_tag_all), true));

        for (String tag : tagMap.keySet())
            filterTags.add(new CategoryFilterTag(tag, false));
    }

    private void addAllBillers() {
        ArrayList<Biller> temp = new ArrayList<>();
        // The all entry gets its own new list. With no billers it maps to an empty list.
        if (billers != null) temp.addAll(billers);
        tagMap.put(AppController.getInstance().getResources().getString(R.string.referral_tag_all), temp);
    }

    private void loadBillers() {
        billers = ayoCategory.getRechargeData();

        if (billers != null) {
            for (Biller biller : billers)
                indexBillerTags(biller);
        }
    }

    /**
     * Example: tags " food, ,drink" give "food" and "drink", because the blank token trims to
     * empty and is skipped. A biller that lists the same tag twice is added to that tag's list
     * twice.
     */
    private void indexBillerTags(Biller biller) {
        StringTokenizer st = new StringTokenizer(biller.getTags(), ",");
        while (st.hasMoreTokens()) {
            String tag = st.nextToken().trim();
            if (!TextUtils.isEmpty(tag))
                indexBillerByTag(tag, biller);
        }
    }

    private void indexBillerByTag(String tag, Biller biller) {
        if (tagMap.containsKey(tag)) {
            ArrayList<Biller> billers = tagMap.get(tag);
            billers.add(biller);
            tagMap.put(tag, billers);
        } else {
            ArrayList<Biller> billers = new ArrayList<>();
            billers.add(biller);
            tagMap.put(tag, billers);
        }
    }

    private void clearData() {
        tagMap.clear();
        filterTags.clear();
    }

    public HashMap<String, ArrayList<Biller>> getTagMap() {
        return tagMap;
    }

    public ArrayList<CategoryFilterTag> getFilterTags() {
        return filterTags;
    }

    public void clearInstance() {
        instance = null;
    }
}
