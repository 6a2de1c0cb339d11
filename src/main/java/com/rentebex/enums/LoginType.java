/*
 * Pairs each login kind with a lowercase name and maps a name back to its constant, accepting any
 * letter case and falling back to DEFAULT.
 */
package com.rentebex.enums;

public enum LoginType {
    DEFAULT("default"),
    FACEBOOK("facebook"),
    GOOGLE("gmail");

    String loginTypeName;

    LoginType(String loginTypeName) {
        this.loginTypeName = loginTypeName;
    }

    public String getLoginTypeName() {
        return loginTypeName;
    }

    /**
     * Lowercases the input first, so "GMAIL" yields GOOGLE and any unrecognised name yields
     * DEFAULT; a null argument throws on toLowerCase.
     */
    public static LoginType getLoginType(String loginType) {
        switch (loginType.toLowerCase()) {
            case "default":
                return DEFAULT;

            case "facebook":
                return FACEBOOK;

            case "gmail":
                return GOOGLE;

            default:
                return DEFAULT;
        }
    }

}
