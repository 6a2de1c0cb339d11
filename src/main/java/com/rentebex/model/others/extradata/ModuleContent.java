/*
 * Holds per-module display texts and settings: support contacts, availability messages, a fee,
 * announcements and section titles. It also holds instruction, category and powered-by lists and
 * an auto-cancel time. It exposes only getters, so its values come from whatever fills the fields.
 */
package com.rentebex.model.others.extradata;

import java.util.ArrayList;
import java.util.List;

public class ModuleContent
{
    private String atmProcessingText;
    private String rentebexSupportNumber;
    private String rentebexSupportEmail;
    private String outOfStock;
    /**
     * Kept as a String despite the is prefix, and returned as raw text.
     */
    private String isUnavailable;
    private String agen46AdminFee;
    private String bankAnnouncementIcon;
    private String bankAnnouncementText;
    /**
     * The four VaInstruction lists start empty, so their getters return an empty list rather than
     * null when nothing fills them.
     */
    private List<VaInstruction> briVA=new ArrayList<>();
    private List<VaInstruction> bniVA=new ArrayList<>();
    private List<VaInstruction> mandiriVA=new ArrayList<>();
    private List<VaInstruction> bcaVA=new ArrayList<>();
    private String productDiscoveryText;
    private String featuredSectionTitle;
    private String profileTrustText;
    private String userTrustLogo;
    /**
     * Has no initializer, unlike the lists around it, so getOtherCategoryCodes returns null when
     * nothing sets this field.
     */
    private List<OtherCategoryCode> otherCategoryCodes;
    /**
     * A primitive int, so it reads as 0 when nothing sets it.
     */
    private int autoCancelInquiryTime;
    /**
     * Starts empty like the VaInstruction lists, so getPoweredByData does not return null on a
     * fresh instance.
     */
    private List<PoweredByData> poweredByData = new ArrayList<>();

    public List<PoweredByData> getPoweredByData() { return poweredByData; }

    public int getAutoCancelInquiryTime() {
        return autoCancelInquiryTime;
    }

    public List<OtherCategoryCode> getOtherCategoryCodes() {
        return otherCategoryCodes;
    }

    public String getOutOfStock()
    {
        return outOfStock;
    }


    public String getIsUnavailable() {
        return isUnavailable;
    }

    public String getAtmProcessingText()
    {
        return atmProcessingText;
    }

    public String getRentebexSupportNumber()
    {
        return rentebexSupportNumber;
    }


    public String getRentebexSupportEmail()
    {
        return rentebexSupportEmail;
    }

    public String getProductDiscoveryText()
    {
        return productDiscoveryText;
    }

    public String getFeaturedSectionTitle()
    {
        return featuredSectionTitle;
    }

    public String getProfileTrustText()
    {
        return profileTrustText;
    }

    public String getUserTrustLogo()
    {
        return userTrustLogo;
    }

    public List<VaInstruction> getBriVA() {
        return briVA;
    }

    public List<VaInstruction> getBniVA() {
        return bniVA;
    }

    public List<VaInstruction> getMandiriVA() {
        return mandiriVA;
    }

    public List<VaInstruction> getBcaVA() {
        return bcaVA;
    }

    public String getAgen46AdminFee() {
        return agen46AdminFee;
    }

    public String getBankAnnouncementIcon() {
        return bankAnnouncementIcon;
    }

    public String getBankAnnouncementText() {
        return bankAnnouncementText;
    }
}
