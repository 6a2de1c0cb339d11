/*
 * Read-only agent record. Distance comes as text, so convert it before comparing or sorting agents
 * by it; the coordinates are already numbers.
 */
package com.rentebex.model.location.btpnwow;

/**
 * A BTPN Wow agent near the user, with its distance in metres and its coordinates.
 */
public class BTPNWowAgent {

    private String agentName;
    private String distance;
    private double latitude;
    private double longitude;

    public String getAgentName() {
        return agentName;
    }

    public String getDistance() {
        return distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
