// Stand-in for the Freshchat Android SDK (not served on Maven Central): options of the FAQ screen.
package com.freshchat.consumer.sdk;

public class FaqOptions {
    private boolean showFaqCategoriesAsGrid = true;

    public FaqOptions showFaqCategoriesAsGrid(boolean showAsGrid) {
        this.showFaqCategoriesAsGrid = showAsGrid;
        return this;
    }
}
