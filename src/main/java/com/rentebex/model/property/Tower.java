/*
 * Middle level of the property tree: a read-only tower holding its floors, with floors null when
 * the data has none.
 */
package com.rentebex.model.property;

import java.util.List;

/**
 * A tower of a property and its floors.
 */
public class Tower {

	private int towerId;
	private String towerName;
	private List<Floor> floors;

	public int getTowerId() {
		return towerId;
	}

	public String getTowerName() {
		return towerName;
	}

	public List<Floor> getFloors() {
		return floors;
	}
}
