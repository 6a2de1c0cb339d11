/*
 * Holds the text and version thresholds of an app-update prompt. From them it decides whether an
 * update is forced or may be skipped, each by comparing the literal "6.2.2" with a threshold
 * through VersionUtils.
 */
package com.rentebex.model.others.extradata;

import android.text.TextUtils;

import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.VersionUtils;

public class UpdateAvailable {
    private String banner;
    private String title;
    private String description;
    private String forceUpdateVersion;
    private String skipUpdateVersion;

    public String getBanner() {
        return banner;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getForceUpdateVersion() {
        return forceUpdateVersion;
    }

    public String getSkipUpdateVersion() {
        return skipUpdateVersion;
    }

    /**
     * An empty or null skipUpdateVersion gives false. Otherwise the result is true only when
     * compareVersions returns exactly -1.
     */
    public boolean canSkipUpdate() {
        if (TextUtils.isEmpty(skipUpdateVersion)) {
            return false;
        } else {
            return VersionUtils.compareVersions("6.2.2", skipUpdateVersion) == -1;
        }
    }

    /**
     * Applies the same rule as canSkipUpdate, using forceUpdateVersion.
     */
    public boolean isForceUpdate() {
        if (TextUtils.isEmpty(forceUpdateVersion)) {
            return false;
        } else {
            return VersionUtils.compareVersions("6.2.2", forceUpdateVersion) == -1;
        }
    }

    /**
     * Does not use this instance. It reads the UpdateAvailable stored in the AppPreferences extra
     * data and returns true if that one is forced or skippable, the same result
     * isAppUpdateAvailable gives.
     */
    public boolean shouldNavigateToAppUpdateActivity() {
        AyoExtraData ayoExtraData = AppPreferences.getBaseExtraData().getExtraData();
        return ayoExtraData.getUpdateAvailable().isForceUpdate() || ayoExtraData.getUpdateAvailable().canSkipUpdate();
    }

    public boolean isAppUpdateAvailable() {
        AyoExtraData ayoExtraData = AppPreferences.getBaseExtraData().getExtraData();
        return ayoExtraData.getUpdateAvailable().isForceUpdate() || ayoExtraData.getUpdateAvailable().canSkipUpdate();
    }

}
