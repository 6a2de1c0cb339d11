/*
 * Models a nearby-search result read from data, plus two fields the device fills later through
 * setters. The nested Geometry and Location classes reach the coordinates as geometry.location.lat
 * and lng, and getPhotoUrl reduces the photo list to a single URL.
 */
package com.rentebex.model.location;

import java.util.List;

/**
 * One result of a Places nearby search. distance and displayDistance are filled on the device by
 * PlacesResponse.calculateDistance, and travel with the response to the stores list.
 */
public class Place {

    private String name;
    private String vicinity;
    private String place_id;
    private Geometry geometry;
    private List<Photo> photos;
    /**
     * Stays 0 until setDistance is called, so a 0 does not show that the place is at the user's
     * position.
     */
    private float distance;
    private String displayDistance;

    public String getName() {
        return name;
    }

    public String getVicinity() {
        return vicinity;
    }

    public String getPlace_id() {
        return place_id;
    }

    /**
     * May be null when the data has no geometry; check it before reading the location.
     */
    public Geometry getGeometry() {
        return geometry;
    }

    /**
     * URL of the place's first photo, or null when the place has no photo.
     */
    public String getPhotoUrl() {
        // A missing list and an empty one both give null rather than throwing, so callers need
        // only one null check.
        if (photos == null || photos.isEmpty()) {
            return null;
        }
        // Only the first photo is used; any later photos are ignored.
        return photos.get(0).getPhotoUrl();
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getDisplayDistance() {
        return displayDistance;
    }

    public void setDisplayDistance(String displayDistance) {
        this.displayDistance = displayDistance;
    }

    /**
     * Geometry of a place; only its location is read.
     */
    public static class Geometry {

        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    /**
     * Latitude and longitude of a place.
     */
    public static class Location {

        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
