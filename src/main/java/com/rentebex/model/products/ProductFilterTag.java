/*
 * A chip's text never changes after construction, while its selected flag can be toggled. The
 * static unique method collapses a list of chips to one chip per text.
 */
package com.rentebex.model.products;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A product filter chip: the tag text, fixed at construction, and whether it is selected.
 */
public class ProductFilterTag {

    private String tag;
    private boolean tagStatus;

    public ProductFilterTag(String tag, boolean tagStatus) {
        this.tag = tag;
        this.tagStatus = tagStatus;
    }

    public String getTag() {
        return tag;
    }

    public boolean isTagStatus() {
        return tagStatus;
    }

    public void setTagStatus(boolean tagStatus) {
        this.tagStatus = tagStatus;
    }

    /**
     * One entry per tag text, the first occurrence of each, in list order.
     */
    public static Collection<ProductFilterTag> unique(List<ProductFilterTag> tags) {
        // LinkedHashMap keeps insertion order, so the result follows the order of the input list;
        // chips with null text all collapse into one entry.
        LinkedHashMap<String, ProductFilterTag> byTag = new LinkedHashMap<>();
        for (ProductFilterTag filterTag : tags) {
            // Checking containsKey before put keeps the first chip, where a plain put would keep
            // the last. For A(on), B, A(off) the result is A(on), B.
            if (!byTag.containsKey(filterTag.getTag())) {
                byTag.put(filterTag.getTag(), filterTag);
            }
        }
        // Returns the map's live values view rather than a copy.
        return byTag.values();
    }
}
