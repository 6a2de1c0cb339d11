/*
 * Read-only entry of three strings; deepLink is kept as text and is not parsed or checked here.
 */
package com.rentebex.model.others.extradata;

/**
 * An entry of the education module shown on the home screen, opened through its deep link.
 */
public class Education {
    private String title;
    private String logo;
    private String deepLink;

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }

    public String getDeepLink() {
        return deepLink;
    }
}
