package com.rentebex.listeners;

import com.rentebex.view.widgets.linearlayout.ProgramQuestionsView;

/**
 * Notifies when a {@link ProgramQuestionsView} is expanded or collapsed.
 */

public interface ProgramQuestionsViewListener {
    /**
     * Receives the view itself so one listener can serve several question views.
     */
    void onViewExpanded(ProgramQuestionsView programQuestionsView);

    void onViewCollapsed(ProgramQuestionsView programQuestionsView);
}
