/*
 * One level of the property tree read from data: a Tower holds Floors, and a Floor holds Units.
 */
package com.rentebex.model.property;

import java.util.List;

/**
 * A floor of a tower and its units.
 */
public class Floor {

	private int floorId;
	private String floorName;
	private List<Unit> units;

	public int getFloorId() {
		return floorId;
	}

	public String getFloorName() {
		return floorName;
	}

	public List<Unit> getUnits() {
		return units;
	}
}
