/*
 * Leaf of the property tree: a read-only id and name.
 */
package com.rentebex.model.property;

/**
 * A unit on a floor.
 */
public class Unit {

	private int unitId;
	private String unitName;

	public int getUnitId() {
		return unitId;
	}

	public String getUnitName() {
		return unitName;
	}
}
