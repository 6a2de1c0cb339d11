/*
 * Reads the dialog kind and texts from its intent extras, shows one InputDialog and finishes once
 * that dialog reports it was dismissed. onCreate runs initData, then showDialog; the dialog's
 * onDismiss callback leads to onDialogClosed, which for a logout starts a new task before
 * finishing. A missing DialogType falls back to the server-error dialog, and an empty message
 * falls back to the string resource for the chosen kind.
 */
package com.rentebex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.rentebex.Landing;
import com.rentebex.R;
import com.rentebex.view.activity.session.UserLoggedOutActivity;
import com.rentebex.enums.DialogType;
import com.rentebex.view.widgets.dialog.InputDialog;

/**
 * Translucent screen that shows one app-wide dialog over whatever activity is in front: the forced
 * logout, the maintenance notice or the server error, chosen by the DialogType extra. Closing the
 * logout dialog restarts the app on Landing; the others just close.
 */
public class DialogActivity extends BaseActivity {

    private DialogType dialogType;
    private String message;
    /**
     * Read from the intent only to be passed on to Landing after a logout; nothing else here uses
     * it.
     */
    private boolean shouldOpenInputNumberModel;
    /**
     * Sent to Landing as its source after a logout; when absent, "Logout" is sent instead.
     */
    private String reason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        showDialog();
    }

    private void initData() {
        dialogType = (DialogType) getIntent().getSerializableExtra(DialogType.class.getSimpleName());
        message = getIntent().getStringExtra("dialog_message");
        shouldOpenInputNumberModel = getIntent().getBooleanExtra("should_open_input_number_model", false);
        reason = getIntent().getStringExtra("reason");
        // A missing extra becomes SERVER_ERROR, so the switch in showDialog never receives null,
        // which would throw a NullPointerException.
        if (dialogType == null) {
            dialogType = DialogType.SERVER_ERROR;
        }
    }

    private void showDialog() {
        String title;
        String content;
        switch (dialogType) {
            case LOGOUT:
                title = getString(R.string.screens_dialog_logout_title);
                content = TextUtils.isEmpty(message) ? getString(R.string.screens_dialog_logout_message) : message;
                break;
            case MAINTENANCE:
                title = getString(R.string.screens_dialog_maintenance_title);
                content = TextUtils.isEmpty(message) ? getString(R.string.screens_dialog_maintenance_message) : message;
                break;
            // Covers SERVER_ERROR and any other DialogType value, and shows no title.
            default:
                title = "";
                content = TextUtils.isEmpty(message) ? getString(R.string.server_error) : message;
                break;
        }

        final InputDialog dialog = InputDialog.newInstance(title, content, getString(R.string.okay), "");
        // Not cancelable, so back or a tap outside cannot close it; OK is the only way out.
        dialog.setCancelable(false);
        dialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String inputString) {
                // Only closes the dialog; what comes next is handled in onDismiss.
                dialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
            }

            @Override
            public void onDismiss() {
                onDialogClosed();
            }
        });
        dialog.show(getSupportFragmentManager(), DialogActivity.class.getSimpleName());
    }

    private void onDialogClosed() {
        // A logout with a phone number extra goes to UserLoggedOutActivity, a logout without one
        // goes to Landing, and any other kind only finishes.
        if (dialogType == DialogType.LOGOUT && !TextUtils.isEmpty(getIntent().getStringExtra("user_phone_number"))) {
            // The logged-out screen offers to sign the same number in again, or another account.
            Intent intent = new Intent(this, UserLoggedOutActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every activity of the old task, so back
            // cannot return to screens of the ended session.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("user_phone_number", getIntent().getStringExtra("user_phone_number"));
            startActivity(intent);
        } else if (dialogType == DialogType.LOGOUT) {
            // The user data is already cleared by the caller, so the app starts again logged out.
            Intent intent = new Intent(this, Landing.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("landing_source", TextUtils.isEmpty(reason) ? "Logout" : reason);
            // Tells Landing whether to open the login flow; false when the extra was absent.
            intent.putExtra("should_call_login_flow_activity", shouldOpenInputNumberModel);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
        // Runs for every kind, so this screen never stays open behind the next one.
        finish();
    }
}
