// Stand-in for the Google Maps API, which is not served here: only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * A marker image, kept as the drawable resource it names.
 */
public class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
