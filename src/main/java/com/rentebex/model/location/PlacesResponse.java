/*
 * Wraps a places reply: a status, a single result and a list of results. calculateDistance gives
 * each listed place its distance and display text measured from a given location, then sorts the
 * list nearest first. Callers that need distances or that order must call it before reading
 * getResults.
 */
package com.rentebex.model.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class PlacesResponse
{
    private String status;
    private Place result;

    private ArrayList<Place> results = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public ArrayList<Place> getResults() {
        return results;
    }

    public Place getResult()
    {
        return result;
    }

    /**
     * Each place's geometry location becomes a Location, and Location.distanceTo gives the
     * distance in meters. That value is stored both raw and as display text.
     */
    public void calculateDistance(Location currentLocation) {
        for (Place place : results) {
            Location destinationLocation = new Location("destination");
            destinationLocation.setLatitude(place.getGeometry().getLocation().getLat());
            destinationLocation.setLongitude(place.getGeometry().getLocation().getLng());
            float distanceInMeters = currentLocation.distanceTo(destinationLocation);
            place.setDistance(distanceInMeters);
            String displayDistance;
            // At 1000 m or more the text is in km with one decimal, e.g. 1534 m gives "1.5km".
            // Below that it is in meters, e.g. "850.4m". Locale.ENGLISH keeps a dot as the decimal
            // separator.
            if (distanceInMeters >= 1000) {
                float distanceInKiloMeter = distanceInMeters / 1000;
                displayDistance = String.format(Locale.ENGLISH, "%.1f", distanceInKiloMeter) + "km";
            }
            else
                displayDistance = String.format(Locale.ENGLISH, "%.1f", distanceInMeters) + "m";

            place.setDisplayDistance(displayDistance);
        }

        // Sorts the list in place, ascending by raw meters. Collections.sort is stable, so places
        // at equal distances keep their reply order.
        Collections.sort(results, new DistanceComparator());
    }

    /**
     * Compares the float distances with explicit branches and returns -1, 0 or 1. Casting the
     * difference to int would instead turn gaps under 1 m into 0.
     */
    private class DistanceComparator implements Comparator<Place> {
        @Override
        public int compare(Place o1, Place o2) {

            if ((o1.getDistance() - o2.getDistance()) == 0)
                return 0;
            else if (o1.getDistance() > o2.getDistance())
                return 1;
            else
                return -1;

        }
    }

}
