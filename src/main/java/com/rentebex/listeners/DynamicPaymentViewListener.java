package com.rentebex.listeners;

import com.rentebex.view.widgets.linearlayout.DynamicPaymentView;

/**
 * Notifies when a {@link DynamicPaymentView} is expanded or collapsed.
 */

public interface DynamicPaymentViewListener {
    /**
     * Receives the view itself so one listener can serve several payment views.
     */
    void onViewExpanded(DynamicPaymentView dynamicPaymentView);

    void onViewCollapsed(DynamicPaymentView dynamicPaymentView);
}
