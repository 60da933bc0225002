// Stand-in for the Google Maps API, which is not served here: only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * A point on the earth in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
