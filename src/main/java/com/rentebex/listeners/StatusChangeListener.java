package com.rentebex.listeners;

public interface StatusChangeListener {
    /**
     * showTemp and pageNumber are passed through as given; their meanings belong to the
     * implementer.
     */
    void onStatusChanged(boolean showStatusView, int showTemp, String statusText,
                         String retryText, int pageNumber, boolean isAnimated);
}
