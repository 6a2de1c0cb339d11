/*
 * Shows either a maintenance screen or an app-update banner, chosen once in onCreate from the
 * extra data cached in AppPreferences. Maintenance takes priority: a whitelisted user is let
 * through by finishing at once, and anyone else sees the maintenance text. While alive, the
 * activity listens to ExtraDataManager, registering in onCreate and unregistering in onDestroy. It
 * closes itself when refreshed data turns maintenance off, but only after the maintenance view was
 * shown. The back, skip and update-now actions all send analytics events, and isSkippable decides
 * whether back simply closes the screen or needs a second press to exit the app.
 */
package com.rentebex.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.controller.firebase.ExtraDataManager;
import com.rentebex.model.others.extradata.AyoExtraData;
import com.rentebex.model.others.extradata.BaseExtraData;
import com.rentebex.model.others.extradata.WhiteListUser;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.textview.CustomTextView;

public class AppUpdateActivity extends BaseActivity implements ExtraDataManager.ExtraDataListener {

    /**
     * Set by the first back press on a screen that cannot be skipped and reset 2 seconds later; a
     * second press inside that window exits the app.
     */
    private boolean backPressedOnce;
    /**
     * Becomes true only in showMaintenance, so onExtraDataResult never auto-closes a screen that
     * is showing the update banner.
     */
    private boolean maintenanceShown;
    private Button updateButton;
    /**
     * Snapshot taken in onCreate; isSkippable and the analytics labels use it, while
     * onExtraDataResult reads the newer value from preferences instead.
     */
    private AyoExtraData extraData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);
        extraData = AppPreferences.getBaseExtraData().getExtraData();
        // Maintenance is checked before updates, so when both are flagged only maintenance is
        // handled; when neither is set the layout keeps its default content.
        if (extraData.getModuleStatus().isMaintenance()) {
            if (isUserWhiteListed()) {
                // The listener below is still registered after this finish(); onDestroy removes it
                // again.
                finish();
            } else {
                showMaintenance();
            }
        } else if (extraData.getUpdateAvailable().isAppUpdateAvailable()) {
            showUpdateBanner();
        }
        ExtraDataManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExtraDataManager.getInstance().removeListener(this);
    }

    /**
     * Returns true when the logged-in user appears in the maintenance whitelist, matched by user
     * id or by phone number, whichever entry hits first. It returns false when no user is stored
     * or when the maintenance data, the whitelist or its user list is null.
     */
    private boolean isUserWhiteListed() {
        if (AppPreferences.getUserData() != null && AppPreferences.getBaseExtraData().getExtraData().getMaintenance() != null && AppPreferences.getBaseExtraData().getExtraData().getMaintenance().getWhiteListData() != null &&
                AppPreferences.getBaseExtraData().getExtraData().getMaintenance().getWhiteListData().getUsers() != null) {
            for (WhiteListUser user : AppPreferences.getBaseExtraData().getExtraData().getMaintenance().getWhiteListData().getUsers()) {
                // The whitelist id is turned into text so that equals can compare it with the
                // stored user id; for example, whitelist id 42 matches a stored id "42".
                if (String.valueOf(user.getUserId()).equals(AppPreferences.getUserData().getUserId())) {
                    return true;
                } else if (user.getPhoneNumber().equals(AyoUtils.normalizePhoneNumber(AppPreferences.getUserData().getUserPhone()))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // A skippable update closes this screen and returns to the app; otherwise back works as a
        // double-tap exit from the whole app.
        if (isSkippable()) {
            AnalyticsTracker.getInstance().sendEvent("APP_UPDATE", extraData.getUpdateAvailable().canSkipUpdate() ?
                    "Can Skip Enable" : "Can Skip Disable", "BACKPRESSED");
            CleverTapManager.getInstance().trackAppUpdateDialogActionTaken(extraData.getUpdateAvailable().canSkipUpdate(), AppPreferences.getUserData() != null,
                    true, "FLEXIBLE");
            finish();
        } else {
            if (backPressedOnce) {
                // finishAffinity exists only from API 16, hence the guard; System.exit then ends
                // the process either way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                }
                System.exit(0);
            } else {
                backPressedOnce = true;
                SnackbarHelper.showMessage(findViewById(R.id.container), getString(R.string.tap_back_again_to_exit));
                // The reset runs on the main looper after 2000 ms: a press at 0 s shows the
                // snackbar, a press at 1.5 s exits, and a press at 2.5 s only shows the snackbar
                // again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * Fills the update panel from the update data and makes it visible; an empty or null banner
     * URL hides the image instead of loading it.
     */
    private void showUpdateBanner() {
        RelativeLayout parentContainer = findViewById(R.id.rl_top_parent_container_force_update);
        NetworkImageView appUpdateBannerImage = findViewById(R.id.iv_banner_image_force_update);
        CustomTextView titleText = findViewById(R.id.tv_title_force_update);
        CustomTextView descriptionText = findViewById(R.id.tv_desc_force_update);
        CustomTextView canSkipUpdate = findViewById(R.id.ctv_can_skip_update_available);
        updateButton = findViewById(R.id.btn_update_app_force_update);

        if (TextUtils.isEmpty(extraData.getUpdateAvailable().getBanner())) {
            appUpdateBannerImage.setVisibility(View.GONE);
        } else {
            appUpdateBannerImage.setImageUrl(extraData.getUpdateAvailable().getBanner());
        }
        titleText.setHtmlText(extraData.getUpdateAvailable().getTitle());
        descriptionText.setHtmlText(extraData.getUpdateAvailable().getDescription());
        parentContainer.setVisibility(View.VISIBLE);
        // A forced update shows only the update button and sends no "dialog shown" event. A
        // flexible update records that event, and shows the skip label and the button only when
        // skipping is allowed; otherwise both keep their layout visibility.
        if (extraData.getUpdateAvailable().isForceUpdate()) {
            updateButton.setVisibility(View.VISIBLE);
        } else {
            if (extraData.getUpdateAvailable().canSkipUpdate()) {
                canSkipUpdate.setVisibility(View.VISIBLE);
                updateButton.setVisibility(View.VISIBLE);
            }
            CleverTapManager.getInstance().trackAppUpdateDialogShown(extraData.getUpdateAvailable().canSkipUpdate(), AppPreferences.getUserData() != null,
                    "FLEXIBLE");
        }
    }

    /**
     * Reads the extra data from preferences again rather than the field, and sets maintenanceShown
     * so that a later data refresh can close the screen.
     */
    private void showMaintenance() {
        AyoExtraData extractedExtraData = AppPreferences.getBaseExtraData().getExtraData();
        RelativeLayout parentContainer = findViewById(R.id.rl_top_parent_layout_maintenance);
        CustomTextView maintenanceText = findViewById(R.id.ctv_maintenance_desc);
        maintenanceText.setHtmlText(extractedExtraData.getMaintenance().getMaintenanceText());
        parentContainer.setVisibility(View.VISIBLE);
        maintenanceShown = true;
    }

    /**
     * Records the action as not skipped and opens the Play Store; this activity stays open behind
     * it.
     */
    public void onUpdateNowClicked(View view) {
        AnalyticsTracker.getInstance().sendEvent("APP_UPDATE", extraData.getUpdateAvailable().canSkipUpdate()
                ? "Can Skip Enable" : "Can Skip Disable", "UPDATE NOW");
        CleverTapManager.getInstance().trackAppUpdateDialogActionTaken(extraData.getUpdateAvailable().canSkipUpdate(), AppPreferences.getUserData() != null,
                false, "FLEXIBLE");
        AyoUtils.openPlayStore(this);
    }

    /**
     * Maintenance always blocks skipping; otherwise both conditions must hold, so canSkip=true
     * with force=true still returns false and back requires the double press.
     */
    public boolean isSkippable() {
        if(extraData.getModuleStatus().isMaintenance()){
            return false;
        }
        return extraData.getUpdateAvailable().canSkipUpdate() && !extraData.getUpdateAvailable().isForceUpdate();
    }

    /**
     * Logs the skip with the same labels that onBackPressed uses, then closes only this screen.
     */
    public void onSkipUpdateClicked(View view) {
        AnalyticsTracker.getInstance().sendEvent("APP_UPDATE", extraData.getUpdateAvailable().canSkipUpdate()
                ? "Can Skip Enable" : "Can Skip Disable", "SKIP");
        CleverTapManager.getInstance().trackAppUpdateDialogActionTaken(extraData.getUpdateAvailable().canSkipUpdate(), AppPreferences.getUserData() != null,
                true, "FLEXIBLE");
        finish();
    }

    /**
     * Ignores the passed baseExtraData and reads preferences. It finishes only when the data
     * changed, this screen showed maintenance, and maintenance is now off.
     */
    @Override
    public void onExtraDataResult(BaseExtraData baseExtraData, boolean extraDataHasChanged) {
        AyoExtraData extractedExtraData = AppPreferences.getBaseExtraData().getExtraData();
        if (extraDataHasChanged && extractedExtraData != null && maintenanceShown && !extractedExtraData.getModuleStatus().isMaintenance()) {
            finish();
        }
    }
}
