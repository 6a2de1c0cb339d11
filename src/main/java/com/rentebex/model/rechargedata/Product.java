/*
 * Holds one purchasable product of a biller: price and slash price as text, validity, fees, flags
 * for availability, stock, card payment and recommendation, and a priority. It is the second row
 * type in BillerAdapter's list, and AyoCategory sorts lists of it either by priority or by the
 * price parsed from rentebexPrice. showBestSellerNote derives its label once, from bestSellerNote
 * or an app string resource, and then keeps it.
 */
package com.rentebex.model.rechargedata;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.view.adapter.BillerAdapter;

public class Product implements BillerAdapter.ListItem {

	private String billerId;
	private String categoryCode;
	/**
	 * Kept as text, yet AyoCategory's price sort parses it with Long.parseLong, so it must hold
	 * digits only for that sort to work.
	 */
	private String rentebexPrice;
	private String bestSellerNote;
	/**
	 * Cache for showBestSellerNote; null means not yet computed.
	 */
	private String showBestSellerNote;
	private String description;
	private int priority;
	private String productName;
	private String slashPrice;
	private String validity;
	private String productID;
	private int pId;
	private boolean isFeatured;
	private boolean isCCTypeValue;
	private float creditcardFee;
	private boolean isUnavailable;
	private boolean isOutOfStock;
	private boolean isPostpaid;
	private boolean isSelected;
	private boolean isCCEnabled;
	private boolean isRecommended;
	private long processingFee;
	private String tags;

	public String getBillerId() {
		return billerId;
	}

	public void setBillerId(String billerId) {
		this.billerId = billerId;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public String getRentebexPrice() {
		return rentebexPrice;
	}

	public String getBestSellerNote() {
		return bestSellerNote;
	}

	public String showBestSellerNote() {
		if (showBestSellerNote == null) {
			// TextUtils.isEmpty covers null and empty; the trim check also sends whitespace-only
			// notes to the default label from R.string.best_seller, read through the AppController
			// instance.
			if (TextUtils.isEmpty(bestSellerNote) || bestSellerNote.trim().length() == 0) {
				this.showBestSellerNote = AppController.getInstance().getString(R.string.best_seller);
			} else {
				// A note of "  Hot deal " is stored and shown as "Hot deal"; the cached value
				// stays even after later calls to setBestSellerNote.
				this.showBestSellerNote = bestSellerNote.trim();
			}
		}

		return showBestSellerNote;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The int field is returned as a float; PriorityComparator in AyoCategory compares these
	 * values.
	 */
	public float getPriority() {
		return priority;
	}

	public String getProductName() {
		return productName;
	}

	public String getSlashPrice() {
		return slashPrice;
	}

	public String getValidity() {
		return validity;
	}

	public void setRentebexPrice(String rentebexPrice) {
		this.rentebexPrice = rentebexPrice;
	}

	public void setBestSellerNote(String bestSellerNote) {
		this.bestSellerNote = bestSellerNote;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setSlashPrice(String slashPrice) {
		this.slashPrice = slashPrice;
	}

	public void setValidity(String validity) {
		this.validity = validity;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	@Override
	public int getListItemType() {
		// Type 2 marks a product row; Biller returns 1.
		return 2;
	}

	public int getpId() {
		return pId;
	}

	public void setpId(int pId) {
		this.pId = pId;
	}

	public boolean isFeatured() {
		return isFeatured;
	}

	public void setFeatured(boolean featured) {
		isFeatured = featured;
	}

	public boolean isCCTypeValue() {
		return isCCTypeValue;
	}

	public void setCCTypeValue(boolean CCTypeValue) {
		isCCTypeValue = CCTypeValue;
	}

	public float getCreditcardFee() {
		return creditcardFee;
	}

	public void setCreditcardFee(float creditcardFee) {
		this.creditcardFee = creditcardFee;
	}

	public boolean isUnavailable() {
		return isUnavailable;
	}

	public void setUnavailable(boolean unavailable) {
		isUnavailable = unavailable;
	}

	public boolean isOutOfStock() {
		return isOutOfStock;
	}

	public void setOutOfStock(boolean outOfStock) {
		isOutOfStock = outOfStock;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	public long getProcessingFee() {
		return processingFee;
	}

	public void setProcessingFee(long processingFee) {
		this.processingFee = processingFee;
	}

	public boolean isCCEnabled() {
		return isCCEnabled;
	}

	public void setCCEnabled(boolean CCEnabled) {
		isCCEnabled = CCEnabled;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public boolean isRecommended() {
		return isRecommended;
	}

	public void setRecommended(boolean recommended) {
		isRecommended = recommended;
	}
}
