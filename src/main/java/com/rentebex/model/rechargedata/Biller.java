/*
 * Holds one biller of a recharge category: identity, display texts and images, flags, and its list
 * of products, and serves as a row type in BillerAdapter's list. getSearchableText builds a
 * lowercase search string from the name and the first product once, then caches it, so later edits
 * to the name or products do not change it. isSelected is a plain mutable flag kept alongside the
 * received data.
 */
package com.rentebex.model.rechargedata;

import com.rentebex.view.adapter.BillerAdapter;

import java.util.ArrayList;

public class Biller implements BillerAdapter.ListItem {
	private String categoryCode;
	private String bannerImg;
	private String bannerText;
	/**
	 * billerId is what AyoCategory compares with the stored favourite biller id when moving a
	 * favourite to the front.
	 */
	private String billerId;
	private String billerInfo;
	private String secondaryLogo;
	private String colorCode;
	private String billerName;
	private String deepLinkUrl;
	private boolean isFeatured;
	private boolean isInquiry;
	private String billerLogo;
	private String prefix;
	private String warningMessage;

	/**
	 * Priority of the biller itself; AyoCategory's priority sort works on products, not on this
	 * field.
	 */
	private int priority;
	private String tags;
	private String searchableText;
	private boolean isSelected;
	/**
	 * getSearchableText calls isEmpty on this list, so it must not be set to null before that
	 * call.
	 */
	ArrayList<Product> productDetails = new ArrayList<>();

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public String getBannerImg() {
		return bannerImg;
	}

	public String getBannerText() {
		return bannerText;
	}

	public String getBillerName() {
		return billerName;
	}

	public String getDeepLinkUrl() {
		return deepLinkUrl;
	}

	public boolean getIsFeatured() {
		return isFeatured;
	}

	public boolean getIsInquiry() {
		return isInquiry;
	}

	public String getLogo() {
		return billerLogo;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setBannerImg(String bannerImg) {
		this.bannerImg = bannerImg;
	}

	public void setBannerText(String bannerText) {
		this.bannerText = bannerText;
	}

	public void setBillerName(String billerName) {
		this.billerName = billerName;
	}

	public void setDeepLinkUrl(String deepLinkUrl) {
		this.deepLinkUrl = deepLinkUrl;
	}

	public void setIsFeatured(boolean isFeatured) {
		this.isFeatured = isFeatured;
	}

	public void setIsInquiry(boolean isInquiry) {
		this.isInquiry = isInquiry;
	}

	public void setLogo(String billerLogo) {
		this.billerLogo = billerLogo;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public ArrayList< Product > getProductDetails() {
		return productDetails;
	}

	public void setProductDetails(ArrayList< Product > productDetails) {
		this.productDetails = productDetails;
	}

	public String getBillerId() {
		return billerId;
	}

	public void setBillerId(String billerId) {
		this.billerId = billerId;
	}

	public String getColorCode() {
		return colorCode;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public String getSecondaryLogo() {
		return secondaryLogo;
	}

	public void setSecondaryLogo(String secondaryLogo) {
		this.secondaryLogo = secondaryLogo;
	}

	@Override
	public int getListItemType() {
		// Type 1 marks a biller row; Product returns 2.
		return 1;
	}

	public String getSearchableText() {
		if (searchableText != null)
			return searchableText;

		// Generate searchableText for the first time
		searchableText = getProductDetails().isEmpty() ? String.valueOf(getBillerName()) :
				getBillerName() + " " +
				getProductDetails().get(0).getProductName() + " " +
				getProductDetails().get(0).getDescription();
		// For example, name "Telco", product "Data 5GB" and description "30 Days" give "telco data
		// 5gb 30 days". With no products only the name is used, and a null name becomes "null"
		// through String.valueOf.
		searchableText = searchableText.toLowerCase();
		return searchableText;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getTags() {
		return tags;
	}

	public String getBillerInfo() {
		return billerInfo;
	}

	public void setBillerInfo(String billerInfo) {
		this.billerInfo = billerInfo;
	}

	public String getWarningMessage() {
		return warningMessage;
	}

	public void setWarningMessage(String warningMessage) {
		this.warningMessage = warningMessage;
	}
}
