/*
 * Top-level recharge payload: the list of categories, which starts empty rather than null, and an
 * updatedTime value stored as a long.
 */
package com.rentebex.model.rechargedata;

import java.util.ArrayList;

public class RechargeDataObject {

	private long updatedTime;

	private ArrayList<AyoCategory> categories = new ArrayList< >();

	public ArrayList<AyoCategory> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<AyoCategory> categories) {
		this.categories = categories;
	}

	public long getUpdatedTime() {
		return updatedTime;
	}

	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}
}
