/*
 * An immutable pair of coordinates fixed at construction; the getters return exactly what the
 * constructor got, with no range check.
 */
package com.pelladex.estram.variables;

/**
 * The position of one emergency bus stop.
 */
public class EmergencyStopVariable {

    private final double latitude;
    private final double longitude;

    public EmergencyStopVariable(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
