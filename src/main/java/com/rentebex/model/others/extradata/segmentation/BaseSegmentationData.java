/*
 * Holds a last-updated timestamp and two SegmentationData copies, one per language, and picks
 * between them by reading the app's locale string resource.
 */
package com.rentebex.model.others.extradata.segmentation;

import com.rentebex.R;
import com.rentebex.controller.AppController;

public class BaseSegmentationData {

    private long lastUpdatedTime;
    private EN en = new EN();
    private ID id = new ID();

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public SegmentationData getSegmentationData() {
        // The locale resource is matched case-insensitively against the English locale resource. A
        // match returns en, and any other value falls through to id.
        if (AppController.getInstance().getResources().getString(R.string.locale).equalsIgnoreCase(AppController.getInstance().getResources().getString(R.string.locale_language_english))) {
            return en;
        }

        return id;
    }

    /**
     * Empty subclasses that only give the two language copies distinct types.
     */
    private class EN extends SegmentationData {
    }

    private class ID extends SegmentationData {
    }

}
