/*
 * Describes one segmentation program: its name, code, prices, icons, banner and index cards,
 * pages, FAQ, terms, onboarding choices, bonus, history data and a digital banner. Nearly every
 * member is a plain accessor. Bonus, buyButtonText, tncConsentText and programTinyIconUrl have
 * getters only, so they stay unset unless filled reflectively. The Gson SerializedName annotation
 * on ayoUntungLogo binds a JSON key spelled with a capital first letter to the lowercase field.
 */
package com.rentebex.model.others.extradata.segmentation;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Program {

    private String buyButtonText;
    private Bonus bonus;
    /**
     * bannerCard and indexCard share the BannerCard type but are separate fields, each with its
     * own getter and setter.
     */
    private BannerCard bannerCard;
    private BannerCard indexCard;
    /**
     * pages and FAQData start as null, not as empty lists, so callers must check for null before
     * iterating them.
     */
    private List<Page> pages = null;
    private String productId;
    private String programCode;
    private String programIconUrl;
    private String programTinyIconUrl;
    private HistoryDatum historyData;
    /**
     * The capitalised names FAQData and FAQText match Gson's default mapping, which uses the field
     * name as the key, so the keys must be spelled the same way.
     */
    private List<FAQDatum> FAQData = null;
    private String FAQText;
    private String month;
    private String programName;
    /**
     * Both prices are stored as long and default to 0. Nothing here checks slashPrice against
     * programPrice.
     */
    private long programPrice;
    private String remainingProgramText;
    private long slashPrice;
    private String tncText;
    private String tncUrl;
    private String tncConsentText;
    private ProgramOnBoarding programOnBoarding;

    private SpandukDigitalBannerInfo spandukDigitalBannerInfo;
    private String billerCode;

    /**
     * Without this annotation Gson would look for the key ayoUntungLogo. With it, only the
     * capitalised key fills this field.
     */
    @SerializedName("AyoUntungLogo")
    private String ayoUntungLogo;

    public String getBuyButtonText() {
        return buyButtonText;
    }

    public Bonus getBonus() {
        return bonus;
    }

    public HistoryDatum getHistoryData() {
        return historyData;
    }

    public void setHistoryData(HistoryDatum historyData) {
        this.historyData = historyData;
    }

    public BannerCard getBannerCard() {
        return bannerCard;
    }

    public void setBannerCard(BannerCard bannerCard) {
        this.bannerCard = bannerCard;
    }

    public String getBillerCode() {
        return billerCode;
    }

    public void setBillerCode(String billerCode) {
        this.billerCode = billerCode;
    }

    public BannerCard getIndexCard() {
        return indexCard;
    }

    public void setIndexCard(BannerCard indexCard) {
        this.indexCard = indexCard;
    }

    public List<Page> getPages() {
        return pages;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProgramCode() {
        return programCode;
    }

    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }

    public String getProgramIconUrl() {
        return programIconUrl;
    }

    public void setProgramIconUrl(String programIconUrl) {
        this.programIconUrl = programIconUrl;
    }

    public List<FAQDatum> getFAQData() {
        return FAQData;
    }

    public void setFAQData(List<FAQDatum> FAQData) {
        this.FAQData = FAQData;
    }

    public String getFAQText() {
        return FAQText;
    }

    public void setFAQText(String FAQText) {
        this.FAQText = FAQText;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public long getProgramPrice() {
        return programPrice;
    }

    public void setProgramPrice(long programPrice) {
        this.programPrice = programPrice;
    }

    public String getRemainingProgramText() {
        return remainingProgramText;
    }

    public void setRemainingProgramText(String remainingProgramText) {
        this.remainingProgramText = remainingProgramText;
    }

    public long getSlashPrice() {
        return slashPrice;
    }

    public void setSlashPrice(long slashPrice) {
        this.slashPrice = slashPrice;
    }

    public String getTncText() {
        return tncText;
    }

    public void setTncText(String tncText) {
        this.tncText = tncText;
    }

    public String getTncUrl() {
        return tncUrl;
    }

    public void setTncUrl(String tncUrl) {
        this.tncUrl = tncUrl;
    }

    public String getTncConsentText() {
        return tncConsentText;
    }

    public String getProgramTinyIconUrl() {
        return programTinyIconUrl;
    }

    public ProgramOnBoarding getProgramOnBoarding() {
        return programOnBoarding;
    }

    public void setProgramOnBoarding(ProgramOnBoarding programOnBoarding) {
        this.programOnBoarding = programOnBoarding;
    }

    public SpandukDigitalBannerInfo getSpandukDigitalBannerInfo() {
        return spandukDigitalBannerInfo;
    }

    public void setSpandukDigitalBannerInfo(SpandukDigitalBannerInfo spandukDigitalBannerInfo) {
        this.spandukDigitalBannerInfo = spandukDigitalBannerInfo;
    }

    public String getAyoUntungLogo() {
        return ayoUntungLogo;
    }

    public void setAyoUntungLogo(String ayoUntungLogo) {
        this.ayoUntungLogo = ayoUntungLogo;
    }
}
