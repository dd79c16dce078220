/*
 * Pairs a beacon id with a distance, both held as strings with no parsing or validation.
 */
package com.torleza.beacons.beacons.entities;

public class SharedBeacon {
    private String Distance;
    private String Id;

    public String getDistance() {
        return Distance;
    }

    public String getId() {
        return Id;
    }

    public void setDistance(String distance) {
        this.Distance = distance;
    }

    public void setId(String id) {
        this.Id = id;
    }



}
