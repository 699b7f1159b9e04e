/*
 * Computes the great-circle distance in kilometres between two points given in degrees, using the
 * haversine formula with a mean Earth radius of 6371 km.
 */
package com.chat.bora.utils;

public class LocationUtils {
//Haversine formula
    public static Double haversineDistance(  Double initialLat, Double initialLong,
                                               Double finalLat, Double finalLong){


        Double latDistance = Math.toRadians(finalLat - initialLat);
        Double lngDistance = Math.toRadians(finalLong - initialLong);

        Double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(initialLat)) * Math.cos(Math.toRadians(finalLat))
                * Math.sin(lngDistance / 2) * Math.sin(lngDistance / 2);

        Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

        // Example: two equator points one degree of longitude apart give c ≈ 0.017453 rad, so
        // about 111.19 km.
        Double distance =  6371 * c;

        return distance;
    }

}
