// Stand-in for the Google Maps API, which is not served here: only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * Makes marker images.
 */
public class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
