/*
 * Read-only set of four strings. buttonUri is kept as text for the caller to open, and any field
 * the data omits is null.
 */
package com.rentebex.model.others.extradata.segmentation;

/**
 * What a program shows when the transaction history is empty: an icon, a text and a button that
 * opens a deep link.
 */
public class EmptyHistoryData {

    private String iconUrl;
    private String description;
    private String buttonText;
    private String buttonUri;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonUri() {
        return buttonUri;
    }
}
