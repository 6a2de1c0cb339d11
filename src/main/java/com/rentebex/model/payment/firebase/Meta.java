/*
 * Plain data holder for display attributes, such as text colour, style, font size, image, button,
 * link and a copy flag; it has no logic beyond getters and setters. Section builds one with type
 * "text" and typeStyle "italic" to describe how an exclusion message is shown.
 */
package com.rentebex.model.payment.firebase;

public class Meta {
    private String textColor;
    private String typeStyle;
    private String imageURL;
    private String uriType;
    /**
     * Kept as an int, so it is 0 when the source data gives no size.
     */
    private int fontSize;
    private String buttonType;
    /**
     * Stored as an int flag, not a boolean, so callers compare it numerically.
     */
    private int isCopiable;
    private String uri;
    private String type;

    public Meta() {
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getTypeStyle() {
        return typeStyle;
    }

    public void setTypeStyle(String typeStyle) {
        this.typeStyle = typeStyle;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getUriType () {
        return uriType;
    }

    public void setUriType (String uriType) {
        this.uriType = uriType;
    }

    public int getFontSize () {
        return fontSize;
    }

    public void setFontSize (int fontSize) {
        this.fontSize = fontSize;
    }

    public String getButtonType () {
        return buttonType;
    }

    public void setButtonType (String buttonType) {
        this.buttonType = buttonType;
    }

    public int getIsCopiable () {
        return isCopiable;
    }

    public void setIsCopiable (int isCopiable) {
        this.isCopiable = isCopiable;
    }

    public String getUri () {
        return uri;
    }

    public void setUri (String uri) {
        this.uri = uri;
    }

    public String getType () {
        return type;
    }

    public void setType (String type) {
        this.type = type;
    }
}
