/*
 * Holds string and int constants for meta display items: the item kinds, the text style names, and
 * two copy-mode codes.
 */
package com.rentebex.model.metainfo;

public class MetaConstants {

    /**
     * constants used in meta parent object
     */
    public static final String META_TYPE_TEXT = "text";
    public static final String META_TYPE_IMAGE = "image";
    public static final String META_TYPE_BUTTON = "button";
    public static final String META_TYPE_HTML = "html";

    /**
     * constants for meta textinfo object
     */
    public static final String META_TEXT_STYLE_BOLD = "bold";
    public static final String META_TEXT_STYLE_ITALIC = "italic";
    public static final String META_TEXT_STYLE_MEDIUM = "medium";
    public static final String META_TEXT_STYLE_NORMAL = "normal";
    /**
     * The copy-mode codes are 2 and 1. MetaInfo.isCopiable defaults to 0, which is neither, so
     * code comparing against these constants sees an unset item as matching no mode.
     */
    public static final int TEXT_COPIABLE_AND_SELECTABLE = 2;
    public static final int TEXT_COPIABLE = 1;

}
