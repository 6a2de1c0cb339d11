/*
 * Root of a read-only tree that runs from property to towers to floors to units; any list the data
 * omits is null.
 */
package com.rentebex.model.property;

import java.util.List;

/**
 * An apartment property with its towers, each tower with its floors and units.
 */
public class PropertyData {

	private int propertyId;
	private String propertyName;
	private List<Tower> towers;

	public int getPropertyId() {
		return propertyId;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public List<Tower> getTowers() {
		return towers;
	}
}
