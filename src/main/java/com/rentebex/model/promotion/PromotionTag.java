/*
 * Pairs a tag label with a selected flag; the label is fixed at construction while the flag can be
 * changed later.
 */
package com.rentebex.model.promotion;

public class PromotionTag {

	private String tag;

	private boolean isSelected;

	public PromotionTag(String tag, boolean isSelected) {
		this.isSelected = isSelected;
		this.tag = tag;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	public boolean isTagSelected() {
		return isSelected;
	}

	public String getTag() {
		return tag;
	}
}
