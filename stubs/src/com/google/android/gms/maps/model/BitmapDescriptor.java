// Stand-in for the Google Maps API, which is not served here: only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * A marker image. The placeholder map draws no markers, so it keeps nothing.
 */
public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
