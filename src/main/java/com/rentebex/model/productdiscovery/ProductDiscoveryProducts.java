/*
 * Describes one product discovery entry: display fields, a numeric type and deeplink type, a
 * weight, a label and an optional inquiry. Two switch methods turn the numeric type and deeplink
 * type into text labels. shouldShowOnScreen decides visibility by comparing the platform code with
 * two constants.
 */
package com.rentebex.model.productdiscovery;

import com.rentebex.model.inquiry.Inquiry;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductDiscoveryProducts implements Serializable {

    private String name;
    private String code;
    private int type;
    private String logo;
    private int deeplinkType;
    private int weight;
    private boolean isViewAllItem;
    private ArrayList<ProductDiscoveryDeepLink> deepLink;
    private String labelName;
    private String labelColor;
    /**
     * Platform code that shouldShowOnScreen compares with the two constants below. It has no
     * setter in this class.
     */
    private int platform;

    public static final int PLATFORM_TYPE_ANDROID = 1;
    public static final int PLATFORM_TYPE_ALL = 3;
    private Inquiry inquiry;

    public Inquiry getInquiry() {
        return inquiry;
    }

    public void setInquiry(Inquiry inquiry) {
        this.inquiry = inquiry;
    }

    /**
     * The only constructor sets just the name and the view-all flag. Every other field keeps its
     * Java default (null, 0 or false) until its setter runs.
     */
    public ProductDiscoveryProducts(String name, boolean isViewAllItem) {
        this.name = name;
        this.isViewAllItem = isViewAllItem;
    }

    public int getType() {
        return type;
    }

    /**
     * Maps deeplinkType 1 to "Single" and 2 to "Multiple". Any other value, including the default
     * 0 of an unset field, returns an empty string rather than null.
     */
    public String getCleverTapClickType() {
        switch (deeplinkType) {
            case 1:
                return "Single";
            case 2:
                return "Multiple";
            default:
                return "";
        }
    }

    /**
     * Maps type 1, 2 and 3 to "Category", "Biller" and "Product". Any other code, such as an unset
     * 0, returns an empty string.
     */
    public String getCleverTapProductType() {
        switch (type) {
            case 1:
                return "Category";
            case 2:
                return "Biller";
            case 3:
                return "Product";

            default:
                return "";
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public ArrayList<ProductDiscoveryDeepLink> getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(ArrayList<ProductDiscoveryDeepLink> deepLink) {
        this.deepLink = deepLink;
    }

    public int getDeeplinkType() {
        return deeplinkType;
    }

    public void setDeeplinkType(int deeplinkType) {
        this.deeplinkType = deeplinkType;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean isViewAllItem() {
        return isViewAllItem;
    }

    public void setViewAllItem(boolean viewAllItem) {
        isViewAllItem = viewAllItem;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }

    /**
     * True only when platform equals PLATFORM_TYPE_ANDROID (1) or PLATFORM_TYPE_ALL (3). A
     * platform of 2 or an unset 0 returns false, so the entry is hidden.
     */
    public boolean shouldShowOnScreen() {
        return platform == PLATFORM_TYPE_ANDROID || platform == PLATFORM_TYPE_ALL;
    }
}
