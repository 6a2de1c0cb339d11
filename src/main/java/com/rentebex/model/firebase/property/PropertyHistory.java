/*
 * Mutable holder of one recently paid unit. It keeps an id and a display name each for the
 * property, tower, floor and unit, plus lastUsed, with a getter and setter for every field.
 */
package com.rentebex.model.firebase.property;

/**
 * An apartment unit the user paid for recently, stored in Firebase. lastUsed is the time in
 * milliseconds it was last chosen.
 */
public class PropertyHistory {

    /**
     * The int ids default to 0 when never set.
     */
    private int p_id;
    private String propertyName;
    private int towerId;
    private String towerName;
    private int floorId;
    private String floorName;
    private int unitId;
    private String unitName;
    /**
     * A larger value means the unit was chosen more recently, so sorting by it in descending order
     * lists the latest choices first.
     */
    private long lastUsed;

    /**
     * Firebase needs a public no-argument constructor to create the object before it fills the
     * fields through the setters.
     */
    public PropertyHistory() {
    }

    public int getP_id() {
        return p_id;
    }

    public void setP_id(int p_id) {
        this.p_id = p_id;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public int getTowerId() {
        return towerId;
    }

    public void setTowerId(int towerId) {
        this.towerId = towerId;
    }

    public String getTowerName() {
        return towerName;
    }

    public void setTowerName(String towerName) {
        this.towerName = towerName;
    }

    public int getFloorId() {
        return floorId;
    }

    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }
}
