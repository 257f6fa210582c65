/*
 * Holds one geofence as a request id, a centre latitude and longitude, and a radius, all fixed by
 * the constructor and read through getters; Serializable lets an instance be written out as a
 * whole.
 */
package com.solvavo.api.location;

import java.io.Serializable;

public final class GeofenceData implements Serializable {
    private String requestId;
    private Double latitude;
    private Double longitude;
    private Float radius;

    /**
     * Values are stored as given, so any argument may be null, since every field is a boxed type.
     */
    public GeofenceData(String requestId, Double latitude, Double longitude, Float radius) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public final String getRequestId() {
        return requestId;
    }

    public final Double getLatitude() {
        return latitude;
    }

    public final Double getLongitude() {
        return longitude;
    }

    public final Float getRadius() {
        return radius;
    }
}
