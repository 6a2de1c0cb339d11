/*
 * Two read-only strings, title and description, each null when the data leaves it out.
 */
package com.rentebex.model.others.extradata.segmentation;

/**
 * One question of a program's FAQ with its answer.
 */
public class FAQDatum {

    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
