/*
 * Titles the shared toolbar-and-container layout and puts a NotificationsFragment in its
 * container.
 */
package com.rentebex.view.activity.notifications;

import android.os.Bundle;

import com.rentebex.R;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.fragments.NotificationsFragment;
import com.rentebex.view.widgets.appbar.ToolbarView;

/**
 * The notification inbox: hosts NotificationsFragment under a toolbar.
 */
public class NotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_toolbar_container);
        ToolbarView toolbarView = findViewById(R.id.toolbar_screen_container);
        toolbarView.setToolbarTitle(getString(R.string.screens_notifications_title));
        // replace leaves just this fragment in the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frm_screen_container, new NotificationsFragment())
                .commit();
    }
}
