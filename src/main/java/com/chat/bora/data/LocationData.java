/*
 * Holds one pair of last known coordinates shared across the app through the instance getInstance
 * creates on first use; the synchronized method keeps two first callers from creating separate
 * copies.
 */
package com.chat.bora.data;

/**
 * This class is used to store the last known location of the user
 */

public class LocationData {
    private static LocationData instance;

    private LocationData() {
    }

    /**
     * Both coordinates read 0.0 until a setter runs, and as boxed Doubles they may also be set to
     * null.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;

    public static synchronized LocationData getInstance() {
        if(instance==null) {
            instance = new LocationData();
        }
        return instance;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
