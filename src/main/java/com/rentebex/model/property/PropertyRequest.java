/*
 * The constructor sets four ids and there are no getters, so the content is reached only through
 * serialization.
 */
package com.rentebex.model.property;

/**
 * The chosen property unit, sent as the "property" object of the bill and private data requests.
 */
public class PropertyRequest {

	private int propertyId;
	private int towerId;
	private int floorId;
	private int unitId;

	public PropertyRequest(int propertyId, int towerId, int floorId, int unitId) {
		this.propertyId = propertyId;
		this.towerId = towerId;
		this.floorId = floorId;
		this.unitId = unitId;
	}
}
