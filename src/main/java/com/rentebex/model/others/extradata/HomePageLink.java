/*
 * One home page shortcut: a title, a logo URL, a deep link, a category code and an app version
 * range. shouldShowOnHomePage returns VersionUtils.isUpdateRequired for the min and max version
 * strings.
 */
package com.rentebex.model.others.extradata;

import com.rentebex.utils.VersionUtils;

public class HomePageLink {

    private String title;
    private String logoUrl;
    private String deepLink;
    private String categoryCode;
    private String minAppVersion;
    private String maxAppVersion;

    public HomePageLink(){

    }

    /**
     * Leaves categoryCode and both version bounds null, so visibility depends on how
     * isUpdateRequired treats null bounds.
     */
    public HomePageLink(String title, String logoUrl, String deepLink){
        this.title = title;
        this.deepLink = deepLink;
        this.logoUrl = logoUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public boolean shouldShowOnHomePage(){
        return VersionUtils.isUpdateRequired(minAppVersion, maxAppVersion);
    }

}
