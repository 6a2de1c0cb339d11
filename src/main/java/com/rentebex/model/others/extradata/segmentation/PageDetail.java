/*
 * One read-only block; value holds HTML or a URL depending on type, so read type first. fontSize
 * and textColor are strings and are not parsed here.
 */
package com.rentebex.model.others.extradata.segmentation;

/**
 * One block of a feed page: type "text" with HTML in value, or type "image" with the image URL in
 * value.
 */
public class PageDetail {

    private String type;
    private String value;
    private String fontSize;
    private String textColor;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getTextColor() {
        return textColor;
    }
}
