// Stand-in for the Google Maps API, which is not served here: only the members the app calls.
package com.google.android.gms.maps;

/**
 * Told when a map fragment's map can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
